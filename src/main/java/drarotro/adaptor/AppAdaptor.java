/*
 * Lists the installed activities that accept a plain-text ACTION_SEND and shares a referral text
 * through whichever one the user taps. The constructor fills the list once through getApps and
 * sorts it by label. RecyclerView then calls onCreateViewHolder and createView to build an
 * icon-over-label tile for each item, and onBindViewHolder fills the tile and attaches a click
 * that calls share. Because getItemViewType returns the position, every item has its own view
 * type, so createView can style a tile by its position and a holder is only reused for that same
 * position.
 */
package drarotro.adaptor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drarotro.R;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Handshake;

public class AppAdaptor extends RecyclerView.Adapter<AppAdaptor.Holder> {
    /**
     * View ids assigned in createView and looked up again in Holder; they only need to be distinct
     * within one item view.
     */
    private static final int IMAGE = 54515;
    private static final int TEXT = 14815;
    private BaseActivity context;
    private ArrayList<ResolveInfo> list;
    /**
     * Icon side length in pixels, 55 converted by context.toPx, computed once in the constructor
     * and used by every tile.
     */
    private int size;

    public AppAdaptor(BaseActivity context)
    {
        this.context = context;

        list = getApps();

        // An empty result from getApps skips sorting.
        if(list.size() > 0)
            Collections.sort(list, new Comparator<ResolveInfo>() {
                @Override
                public int compare(final ResolveInfo a1, final ResolveInfo a2) {
                    // Labels are loaded from the package manager on every comparison and are not
                    // cached.
                    final String tmpA1 = String.valueOf(a1.loadLabel(context.getPackageManager()));
                    final String tmpA2 = String.valueOf(a2.loadLabel(context.getPackageManager()));
                    // The arguments are reversed, so the order is descending and case-insensitive:
                    // with labels Alpha and beta, compare(Alpha, beta) is positive, which puts
                    // beta first.
                    return tmpA2.compareToIgnoreCase(tmpA1);
                }
            });

        size = context.toPx(55);
    }

    private ArrayList<ResolveInfo> getApps()
    {
        ArrayList<ResolveInfo> list = new ArrayList<>();

        // Any Throwable is printed and the items gathered so far are returned, so the constructor
        // gets a possibly empty list rather than an exception.
        try{
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name));
            shareIntent.setType("text/plain");

            List<ResolveInfo> lists = context.getPackageManager().queryIntentActivities(shareIntent, 0);

            // Null entries from the query are dropped, so onBindViewHolder and share can
            // dereference every item.
            for (ResolveInfo info : lists)
                if(info != null)
                    list.add(info);

        }catch (Throwable e){
            e.printStackTrace();
        }

        return list;
    }

    private void share(ResolveInfo info){
        try{

            Handshake handshake = UserInstance.getHandshake(context);

            // Sharing needs both the signed-in user and the handshake; if either is null the tap
            // does nothing.
            if(context.user != null && handshake != null){

                // The share id is appended directly to the handshake's share text, with no
                // separator.
                String text = handshake.getShare_text() + context.user.getUser_share_id();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                // The component is set to the exact activity that was tapped, so the intent goes
                // straight to that app.
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                share.setPackage(info.resolvePackageName);
                context.startActivity(share);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // i is the view type, which getItemViewType makes equal to the adapter position.
        return new Holder(createView(i));
    }

    private View createView(int i){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        MarginLayoutParams params = new MarginLayoutParams(-1,-2);
        // Positions 0, 1 and 2 get a top margin of one and a half toolbar heights and all later
        // items get none; with a toolbar_size of 112 px the first three get 168 px.
        params.setMargins(0,i <= 2 ? (int) (context.toolbar_size * 1.5f) : 0,0,0);
        layout.setLayoutParams(params);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(size,size);
        paramsImage.topMargin = context.small;
        paramsImage.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(paramsImage);
        image.setId(IMAGE);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        AppText text = new AppText(context);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        text.setGravity(Gravity.CENTER);
        text.setId(TEXT);
        text.setLayoutParams(LinearParams.get(-1,-2,new int[]{0,context.medium,0,context.small}));
        text.bold();

        // The ripple background is used only when context.isMaterial is true; otherwise the
        // activity's plain background resource is used.
        if(context.isMaterial)
            layout.setBackground(context.rippleWideBackground(context.color(R.color.colorAccent)));
        else
            layout.setBackgroundResource(context.getBackground());

        layout.addView(image);
        layout.addView(text);
        return layout;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        // Icon and label are loaded from the package manager on each bind.
        final ResolveInfo app = list.get(i);

        holder.avatar.setImageDrawable(app.loadIcon(context.getPackageManager()));
        holder.text.setText(app.loadLabel(context.getPackageManager()));
        // The listener captures this position's item and replaces any listener set by an earlier
        // bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position){
        // A distinct view type per position lets createView apply the position-based top margin; a
        // holder made for one position is never rebound to another.
        return position;
    }

    public static class Holder extends RecyclerView.ViewHolder{
        private ImageView avatar;
        private AppText text;
        private View layout;

        public Holder(@NonNull View itemView) {
            super(itemView);
            // Views are found by the ids createView assigned; layout is the tile root, so the
            // whole tile receives clicks.
            avatar = itemView.findViewById(IMAGE);
            text = itemView.findViewById(TEXT);
            layout = itemView;
        }
    }
}
