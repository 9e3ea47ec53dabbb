/*
 * Stacks three layers into a round profile picture: a circular image with a white border, a
 * full-size transparent overlay that gives the touch feedback, and a small accent-circle add badge
 * at the bottom right. setEditable shows the badge and attaches the listener to the overlay rather
 * than the badge, so a tap anywhere on the avatar fires it. The image setters post their work to
 * the UI thread, so they can be called from background threads.
 */
package drarotro.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.RelativeParams;

public class AppAvatar extends BaseView {

    /**
     * Typed as BaseActivity so its isMaterial flag, size fields and image helpers can be reached
     * directly.
     */
    private BaseActivity context;
    private CircleImageView avatar;
    private View clickable;
    private ImageView edit;

    public AppAvatar(BaseActivity context) {
        super(context);
        this.context = context;
        this.addView(avatar());
        this.addView(clickable());
        this.addView(edit());
    }

    private View clickable(){
        clickable = new View(context);
        clickable.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // On material devices, elevation 4 lifts the overlay above the image so its ripple draws
        // on top, and the badge's elevation 5 keeps the badge above the overlay.
        if (context.isMaterial) {
            clickable.setElevation(4);
            clickable
                    .setBackground
                            (context
                                    .getRipple(context
                                            .getResources()
                                            .getColor(R.color.colorAccent)));
        } else
            clickable.setBackgroundResource(context.getBackground());
        return clickable;
    }

    private View edit(){
        edit = new ImageView(context);

        if (context.isMaterial)
            edit.setElevation(5);

        edit.setLayoutParams(RelativeParams.get(context.big,context.big, new int[]{0,0,0, context.tiny},new long[]{RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM}));
        edit.setBackgroundResource(R.drawable.shape_circle_accent);
        edit.setImageResource(R.drawable.ic_add);
        edit.setPadding(context.tiny, context.tiny,context.tiny,context.tiny);
        // The badge stays hidden until setEditable is called; nothing in this class hides it
        // again.
        edit.setVisibility(GONE);

        return edit;
    }

    private View avatar(){
        avatar = new CircleImageView(context);
        avatar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        avatar.setBorderWidth(context.tiny);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBorderColor(color(R.color.white));

        return avatar;
    }

    /**
     * Without this call the overlay still shows touch feedback but has no click listener.
     */
    public void setEditable(View.OnClickListener listener){
        edit.setVisibility(VISIBLE);
        clickable.setOnClickListener(listener);
    }

    public void setImage(final String path){
        setImage(path,0);
    }

    public void setImage(final String path, int size){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.loadImage(path,avatar);
            }
        });
    }

    public void setImage(final int icon){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatar.setImageResource(icon);
            }
        });
    }

    public ImageView getImage(){
        return avatar;
    }

    public interface CallBack{
        void onResult(String url);
    }

}
