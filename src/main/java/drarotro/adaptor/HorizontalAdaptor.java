/*
 * Builds horizontally scrolled cards entirely in code, in one of two modes chosen by isSummary at
 * construction. In summary mode each entry of objects is read as a Comment: the card shows a small
 * circular avatar, a two-part bold title and the comment body, and a tap opens a SummaryDialog.
 * Otherwise each entry is a Content shown as a poster whose height is nine sixteenths of the card
 * width, with an optional badge, a title and a subtitle, and a tap calls its redirect. createItem,
 * layout, image, detail and text build the view tree and tag views with the constant ids, which
 * Holder then looks up and onBindViewHolder fills for each position.
 */
package drarotro.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import drarotro.R;
import drarotro.activity.MainActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.view.custom.dialog.SummaryDialog;

public class HorizontalAdaptor extends RecyclerView.Adapter<HorizontalAdaptor.Holder> {
    /**
     * Constant view ids shared between the builder methods and Holder.
     */
    private static final int CLICK = 56447841;
    private static final int CONTAINER = 547841;
    private static final int AVATAR_C = 5478419;
    private static final int AVATAR = 545701;
    private static final int VIP = 54148485;
    private static final int BIG = 8417817;
    private static final int SMALL = 841017;

    private BaseActivity context;
    /**
     * Holds Content items in normal mode and Comment items in summary mode; onBindViewHolder casts
     * each entry according to isSummary.
     */
    private ArrayList objects;
    /**
     * Card width in pixels, 180 converted by toPx; the heights below are derived from it.
     */
    private int size;
    /**
     * Fixed for the adapter's lifetime, it selects both the view tree built by layout, image and
     * text and the binding path.
     */
    private boolean isSummary;

    public HorizontalAdaptor(MainActivity context, ArrayList<Content> objects, boolean isSummary)
    {
        this.context = context;
        this.objects = objects;
        this.size = context.toPx(180);
        this.isSummary = isSummary;
    }

    public ArrayList<Content> getList(){
        return objects;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is 0 only for position 0 (see getItemViewType), so createItem receives 0 for
        // the first card and 1 for all the others.
        return new Holder(createItem(viewType));
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    private View createItem(int position)
    {
        CardView card = new CardView(context);
        card.setRadius(0);
        card.setCardElevation(context.tiny);
        card.setCardBackgroundColor(Color.WHITE);
        // The first card uses context.medium for its third margin value and every other card uses
        // context.small there; the other three margins are the same for all cards.
        if(position == 0)
            card.setLayoutParams(LinearParams.get(size,-2,new int[]{context.medium,context.small,context.medium,context.small}));
        else
            card.setLayoutParams(LinearParams.get(size,-2,new int[]{context.medium,context.small,context.small,context.small}));
        card.addView(layout());

        return card;
    }

    private View layout()
    {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(CONTAINER);

        if(isSummary){
            // Summary cards have a fixed height of 11/16 of the width: with size 360 px, 11 * 360
            // / 16 = 247.5, truncated to 247 px.
            layout.setLayoutParams(FrameParams.get(-1,(int) (11.0f * size / 16.0f)));

            // Both texts carry rules that refer to the avatar container's id AVATAR_C, so that
            // container must be a sibling in this same RelativeLayout.
            layout.addView(image());
            layout.addView(text(true));
            layout.addView(text(false));
        }
        else
        {
            // Normal cards wrap their content, which is the fixed-height poster from image plus
            // the detail block.
            layout.setLayoutParams(FrameParams.get(-1,-2));
            layout.addView(image());
            layout.addView(detail());
        }

        return layout;
    }

    private View detail()
    {
        RelativeLayout layout = new RelativeLayout(context);
        // The detail block carries a rule referring to AVATAR_C, the poster container, which is
        // its sibling in the card's RelativeLayout.
        layout.setLayoutParams(RelativeParams.get(-1,-2,new long[]{3,AVATAR_C}));
        layout.addView(detailTexts());
        return layout;
    }

    private View detailTexts()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Title and subtitle stack vertically inside the detail block, with context.small margins
        // on every side.
        layout.setLayoutParams(RelativeParams.get(-1,-2,new int[]{context.small,context.small,context.small,context.small},new long[]{15}));
        layout.addView(text(true));
        layout.addView(text(false));
        return layout;
    }

    private View text(boolean big)
    {
        AppText text = new AppText(context);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // Summary texts sit directly in the card's RelativeLayout and so get RelativeParams;
        // normal-mode texts sit in the LinearLayout from detailTexts and get LinearParams.
        if(isSummary)
        {
            if(big){
                text.setId(BIG);
                // The title is fixed at 30 dp high and two lines; onBindViewHolder fills it with
                // the username and the content title, split by a newline.
                text.setMaxLines(2);
                text.setLayoutParams(RelativeParams.get(-1,context.toPx(30),new int[]{context.small,context.small,0,context.small},new long[]{0,AVATAR_C,10}));
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
            }
            else{
                text.setId(SMALL);
                // The comment body gets up to four lines, ellipsized at the end.
                text.setMaxLines(4);
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                text.setLayoutParams(RelativeParams.get(-1,-2,new int[]{context.small,context.small,context.small,context.small},new long[]{3,AVATAR_C}));
            }
        }
        else
        {
            text.setMaxLines(4);
            text.setLayoutParams(LinearParams.get(-2,-2,5));
            if(big){
                text.setId(BIG);
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            }
            else{
                text.setId(SMALL);
                text.setTextColor(Color.LTGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            }
        }
        // Every text, in both modes, is right aligned and vertically centred.
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return text;
    }

    private View image()
    {
        FrameLayout layout = new FrameLayout(context);
        layout.setId(AVATAR_C);

        if(isSummary)
        {
            // Summary mode gets a 30 dp circular avatar in a wrapping container and returns before
            // the poster setup below.
            layout.setLayoutParams(RelativeParams.get(-2,-2,new long[]{11,10}));

            int _size = context.toPx(30);
            CircleImageView image = new CircleImageView(context);
            image.setId(AVATAR);
            image.setLayoutParams(FrameParams.get(_size,_size,new int[]{context.small,context.small,context.small,context.small}));
            layout.addView(image);
            return layout;
        }

        // The poster container is size wide and 9/16 of size high: with size 360 px, 9 * 360 / 16
        // = 202.5, truncated to 202 px.
        layout.setLayoutParams(RelativeParams.get(size,(int) (9.0f * size / 16.0f)));
        ImageView image = new ImageView(context);
        image.setId(AVATAR);
        // The lite_x colour is the view background, so it fills the poster area wherever no image
        // is drawn.
        image.setBackgroundResource(R.color.lite_x);
        image.setLayoutParams(FrameParams.get(-1,-1));

        AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        text.setMaxLines(1);
        // Elevation is set only when context.isMaterial is true.
        if(context.isMaterial)
            text.setElevation(context.tiny);
        text.setId(VIP);
        text.setLayoutParams(FrameParams.get(-2,-2,new int[]{context.small,context.small,context.small,context.small},Gravity.RIGHT | Gravity.TOP));
        text.setPadding(context.small,context.tiny,context.small,context.tiny);
        // The badge starts hidden; onBindViewHolder shows it for content type 2, and for type 0
        // when the sell price is positive.
        text.setVisibility(View.GONE);

        layout.addView(image);
        layout.addView(text);

        return layout;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        if(isSummary)
        {
            final Comment comment = (Comment) objects.get(position);

            holder.small.setText(comment.getComment_body());

            // The username and content title are joined by a newline, and the span greys
            // everything from the first newline to the end; for "user\nTitle" the newline is at
            // index 4, so characters 4 to 10 turn light grey while the username keeps the dark
            // grey set in text.
            String title = comment.getUser().getUsername() + "\n" + comment.getContent().getContent_title();
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.LTGRAY), title.indexOf("\n"), title.length(), 0);

            holder.big.setText(titleText);

            // The avatar is loaded by user id, with R.mipmap.ic_gap passed as the third argument.
            context.loadImage(comment.getUser().getUser_id(), holder.image,R.mipmap.ic_gap);

            holder.parent.setOnClickListener(view -> new SummaryDialog(context,comment).show());
        }
        else
        {
            final Content object = (Content) objects.get(position);

            // A null entry leaves the holder as its previous binding left it.
            if(object != null){
                holder.big.setText(object.getContent_title());
                holder.big.setText(object.getContent_title());
                // The container background is reset on every bind because type 2 replaces it with
                // category_shape; without the reset, a recycled holder would keep that shape for
                // other types.
                holder.container.setBackgroundResource(R.color.transparent);
                holder.parent.setOnClickListener(view -> object.redirect(context));
                context.loadImage(object.getContent_poster(), holder.image);

                // Content type 1 clears the subtitle and hides the badge; 2 shows a green badge
                // with a fixed label and the formatted view count plus a fixed suffix; 0 shows the
                // media type and shows a badge only when the sell price is above zero. Other
                // values leave the subtitle and badge unchanged.
                if(object.getContent_type() == 1)
                {
                    holder.small.setText("");
                    holder.vip.setVisibility(View.GONE);
                }
                else if(object.getContent_type() == 2)
                {
                    holder.vip.setText("دوره آموزشی");
                    holder.vip.setVisibility(View.VISIBLE);
                    holder.vip.setBackgroundResource(R.drawable.button_green);
                    holder.container.setBackgroundResource(R.drawable.category_shape);
                    holder.small.setText(BaseActivity.format(object.getContent_views()) + " بازدید");
                }
                else if(object.getContent_type() == 0)
                {
                    holder.small.setText(object.getMediaTypeFormat());
                    if(object.getContent_sell_price() > 0){
                        holder.vip.setText("محتوای ویژه");
                        holder.vip.setVisibility(View.VISIBLE);
                        holder.vip.setBackgroundResource(R.drawable.button_primary);
                    }
                    else
                        holder.vip.setVisibility(View.GONE);
                }

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position gets its own type, so createItem can give it different margins;
        // all other positions share type 1 and their holders are recycled among them.
        return position == 0 ? 0 : 1;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private View container,parent,click;
        private TextView big,small,vip;
        private ImageView image;

        public Holder(View parent)
        {
            super(parent);
            // Ids are looked up from the card root; in summary mode no view has the VIP id, so vip
            // stays null there and is used only on the normal-mode binding path.
            container = parent.findViewById(CONTAINER);
            image = parent.findViewById(AVATAR);
            click = parent.findViewById(CLICK);
            small = parent.findViewById(SMALL);
            vip = parent.findViewById(VIP);
            big = parent.findViewById(BIG);
            this.parent = parent;
        }
    }
}
