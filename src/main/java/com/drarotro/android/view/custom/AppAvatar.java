/*
 * Shows a circular profile image with a full-size tap overlay stacked above it and a small add
 * badge on top. The badge stays hidden until setEditable makes it visible and attaches a click
 * handler to the overlay. Images come either from a path through the activity's loader or from a
 * resource id, and both setters post their work to the UI thread.
 */
package com.drarotro.android.view.custom;

import android.view.View;
import android.widget.ImageView;

import com.drarotro.android.R;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.RelativeParams;

import de.hdodenhof.circleimageview.CircleImageView;

public class AppAvatar extends BaseView {

    private BaseActivity context;
    private View clickable;
    private CircleImageView avatar;
    private ImageView edit;

    public AppAvatar(final BaseActivity context) {
        super(context);
        this.context = context;
        // Order sets the stacking: the image first, the tap overlay above it, the badge last so it
        // stays visible over the overlay.
        addView(avatar());
        addView(clickable());
        addView(edit());
    }


    private View clickable() {
        clickable = new View(context);
        clickable.setLayoutParams(RelativeParams.get(-1, -1));
        // Material devices get a raised overlay with a ripple tinted in the accent color; others
        // get the activity's plain background drawable.
        if (context.isMaterial) {
            clickable.setElevation(4);
            clickable.setBackground(context.getRipple(context.getResources().getColor(R.color.colorAccent)));
        } else {
            clickable.setBackgroundResource(context.getBackground());
        }
        return clickable;
    }

    private View edit() {
         edit = new ImageView(context);
        if (context.isMaterial) edit.setElevation(5);
        edit.setLayoutParams(RelativeParams.get(context.big, context.big,new int[]{0, 0,0,context.tiny},11,12));
        edit.setBackgroundResource(R.drawable.shape_circle_accent);
        edit.setImageResource(R.drawable.ic_add);
        edit.setPadding(context.tiny, context.tiny, context.tiny, context.tiny);
        // Hidden by default, so an avatar that is never made editable shows no add badge.
        edit.setVisibility(GONE);
        return edit;
    }

    private View avatar() {
        avatar = new CircleImageView(context);
        avatar.setLayoutParams(RelativeParams.get(-1, -1));
        avatar.setBorderWidth(context.tiny);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBorderColor(color(R.color.white));
        return avatar;
    }

    public void setEditable(OnClickListener callBack) {
        edit.setVisibility(VISIBLE);
        // The listener goes on the full-size overlay, so taps across the whole avatar area reach
        // it, not only taps on the badge.
        clickable.setOnClickListener(callBack);
    }


    public void setImage(String path) {
        setImage(path, 0);
    }


    public void setImage(final String path, final int resource) {
        // Posting lets background threads call this; on the UI thread runOnUiThread runs the load
        // at once.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.loadImage(path, avatar);
            }
        });
    }

    public void setImage(final int resource) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatar.setImageResource(resource);
            }
        });
    }

    public ImageView getImage() {
        return avatar;
    }


    public interface CallBack {
        void onResult(String result);
    }
}
