/*
 * Builds fixed-size cards for a horizontal RecyclerView entirely in code, with no XML. It has two
 * layouts, chosen by isSummary for the whole adapter. In summary mode a card has a round avatar
 * and two text blocks. Otherwise a card has a banner image with a hidden badge and a stacked title
 * and subtitle. Each child gets a fixed id, and Holder finds it by that id. onBindViewHolder
 * branches on the runtime class of each list entry (Step, Category, Session or Summary). It fills
 * the texts and image and sets a click handler. Most handlers store the item in AppInstance and
 * redirect to the matching activity.
 */
package com.drarotro.android.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.drarotro.android.R;
import com.drarotro.android.activity.CategoryActivity;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.activity.SessionActivity;
import com.drarotro.android.activity.StepActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Summary;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class HorizontalAdaptor extends RecyclerView.Adapter<HorizontalAdaptor.Holder> {
    /**
     * These ids are set with setId and looked up by Holder through findViewById, so they must be
     * distinct within one card; different cards can reuse them because each card is its own view
     * tree.
     */
    private static final int CONTAINER = 547841;
    private static final int CLICK = 56447841;
    private static final int AVATAR = 545701;
    private static final int AVATAR_C = 5478419;
    private static final int SMALL = 841017;
    private static final int BIG = 8417817;
    private static final int VIP = 54148485;
    /**
     * This is a raw list that may mix Step, Category, Session and Summary objects; null entries
     * and other types are skipped by onBindViewHolder.
     */
    private ArrayList objects;
    private BaseActivity context;
    /**
     * The base dimension in pixels: each card is 1.2 × size wide and 0.9 × size high, and the
     * non-summary banner is 0.6 × size high.
     */
    private int size;
    /**
     * Fixed for the adapter's lifetime; it picks the layout built by layout(), image() and text()
     * for every card.
     */
    private boolean isSummary;

    public HorizontalAdaptor(MainActivity context, int size, ArrayList objects, boolean isSummary) {
        this.context = context;
        this.objects = objects;
        this.size = size;
        this.isSummary = isSummary;
    }

    /**
     * Returns the same list the adapter reads, not a copy, so changes made through it show up once
     * the adapter is notified.
     */
    public ArrayList getList() {
        return objects;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(createItem(viewType));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first card gets type 0; the two types differ only in the third margin value,
        // medium for the first card and small for the rest.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    private View createItem(int viewType) {
        CardView cardView = new CardView(context);
        cardView.setRadius(context.tiny);
        cardView.setCardElevation(context.line);
        cardView.setCardBackgroundColor(Color.WHITE);

        if (viewType == 0) {
            // For example, size 200 gives a card of 240 × 180 px; the casts truncate any fraction.
            cardView.setLayoutParams(
                    LinearParams.get(
                            (int) (size * 1.2f),
                            (int) (size * 0.9f),
                            new int[]{
                                    context.medium,
                                    context.small,
                                    context.medium,
                                    context.small
                            }
                    )
            );
        } else {
            cardView.setLayoutParams(
                    LinearParams.get(
                            (int) (size * 1.2f),
                            (int) (size * 0.9f),
                            new int[]{
                                    context.medium,
                                    context.small,
                                    context.small,
                                    context.small
                            }
                    )
            );
        }

        // The clickable overlay is added after the content, so it is drawn on top and catches taps
        // anywhere on the card.
        cardView.addView(layout());
        cardView.addView(clickable());

        return cardView;
    }

    private View layout() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // The CONTAINER id lets Holder reach this layout, so each bind can swap its background.
        layout.setId(CONTAINER);

        // In summary mode the avatar and both texts sit directly in this RelativeLayout; otherwise
        // the texts go through the detail() wrapper.
        if (isSummary) {
            layout.addView(image());
            layout.addView(text(true));
            layout.addView(text(false));
        } else {
            layout.addView(image());
            layout.addView(detail());
        }

        return layout;
    }

    private View clickable() {
        View clickable = new View(context);
        clickable.setId(CLICK);
        clickable.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // The elevation is set only when context.isMaterial is true; it keeps the overlay above
        // the content.
        if (context.isMaterial) clickable.setElevation(5);
        clickable.setBackgroundResource(context.getBackground());

        return clickable;
    }

    private View detail() {
        RelativeLayout layout = new RelativeLayout(context);
        // The rule array references AVATAR_C, which places this block relative to the image frame
        // that image() creates.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{3, AVATAR_C}));
        layout.addView(detailTexts());

        return layout;
    }

    private View detailTexts() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The column gets context.small margins on two sides, and its texts stack vertically
        // inside it.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.small, 0, context.small, 0}, new long[]{15}));

        layout.addView(text(true));
        layout.addView(text(false));

        return layout;
    }

    /**
     * Four variants come from isSummary × isBig. Both modes assign the BIG and SMALL ids, so
     * Holder finds the two texts either way.
     */
    private View text(boolean isBig) {
        AppText text = new AppText(context);
        text.setEllipsize(TextUtils.TruncateAt.END);

        if (isSummary) {
            if (isBig) {
                text.setId(BIG);
                text.setMaxLines(2);
                // The summary header has a fixed height of 30 dp, and its text is cut to two
                // ellipsized lines.
                int size = context.toPx(30);
                text.setLayoutParams(RelativeParams.get(MATCH_PARENT, size, new int[]{context.small, context.small, 0, context.small}, new long[]{0, AVATAR_C, 10}));
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
            } else {
                text.setId(SMALL);
                text.setMaxLines(5);
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.small, context.small, context.small, context.small}, new long[]{3, AVATAR_C}));
            }
        } else {
            // In non-summary cards each text is limited to a single ellipsized line.
            text.setMaxLines(1);
            text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, 5));

            if (isBig) {
                text.setId(BIG);
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            } else {
                text.setId(SMALL);
                text.setTextColor(Color.LTGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }

        // Every variant aligns its text to the right and centers it vertically.
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        return text;
    }

    private View image() {
        FrameLayout layout = new FrameLayout(context);
        // The AVATAR_C id lets the sibling texts and the detail block position themselves against
        // this frame.
        layout.setId(AVATAR_C);

        if (isSummary) {
            layout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{11, 10}));
            // The summary avatar is a 30 dp circle with small margins on all sides.
            int size = context.toPx(30);
            ImageView imageView = new CircleImageView(context);
            imageView.setId(AVATAR);
            imageView.setLayoutParams(FrameParams.get(size, size, new int[]{context.small, context.small, context.small, context.small}));
            layout.addView(imageView);
        } else {
            // The banner fills the card width and is 12/20 of size high; size 200 gives 120 px.
            layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, (int) (size * 12f / 20f)));
            ImageView imageView = new ImageView(context);
            imageView.setId(AVATAR);
            // The lite_x colour shows until loadImage fills the image.
            imageView.setBackgroundResource(R.color.lite_x);
            imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));

            AppText vip = new AppText(context);
            vip.setTextColor(Color.WHITE);
            vip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            vip.setMaxLines(1);
            if (context.isMaterial) vip.setElevation(context.tiny);
            vip.setId(VIP);
            vip.setLayoutParams(FrameParams.get(
                    WRAP_CONTENT, WRAP_CONTENT,
                    new int[]{
                            context.small,
                            context.small,
                            context.small,
                            context.small
                    }, Gravity.RIGHT | Gravity.TOP
            ));
            vip.setPadding(context.small, context.tiny, context.small, context.tiny);
            // The badge starts hidden and only exists in non-summary cards; the Category and
            // paid-Session binds reveal it.
            vip.setVisibility(View.GONE);

            layout.addView(imageView);
            layout.addView(vip);
        }

        return layout;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object obj = objects.get(position);
        if (obj != null) {
            // Only Category sets category_shape, so every bind first resets the background;
            // otherwise a recycled card would keep the previous item's shape.
            holder.container.setBackgroundResource(R.color.transparent);

            if (obj instanceof Step) {
                final Step step = (Step) obj;
                holder.big.setText(step.getStep_name());
                // The subtitle is the step's session count followed by a Persian label.
                holder.small.setText(step.getSession_counter() + " جلسه");
                context.loadImage(step.getBanner(), holder.image);
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // StepActivity reads this value back with getStep in onCreate and finishes
                        // if it is null, so it must be stored before the redirect.
                        AppInstance.getInstance().setStep(step);
                        context.redirect(StepActivity.class);
                    }
                });
                // The badge is hidden explicitly because a recycled holder may still show a
                // Category or Session badge.
                holder.vip.setVisibility(View.GONE);
            } else if (obj instanceof Category) {
                final Category category = (Category) obj;
                holder.vip.setText("دوره آموزشی");
                holder.vip.setVisibility(View.VISIBLE);
                holder.vip.setBackgroundResource(R.drawable.button_green);
                holder.container.setBackgroundResource(R.drawable.category_shape);
                holder.big.setText(category.getCategory_name());
                // The visit count goes through BaseActivity.format before the label is appended.
                holder.small.setText(BaseActivity.format(category.getCategory_visits()) + " بازدید");
                context.loadImage(category.getCategory_banner(), holder.image);
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppInstance.getInstance().setCategory(category);
                        context.redirect(CategoryActivity.class);
                    }
                });
            } else if (obj instanceof Session) {
                final Session session = (Session) obj;
                holder.big.setText(session.getSession_name());
                holder.small.setText(session.getMediaTypeFormat());
                context.loadImage(session.getSession_banner(), holder.image);
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppInstance.getInstance().setSession(session);
                        context.redirect(SessionActivity.class);
                    }
                });

                // Only sessions with a positive amount show the badge; amount 0 takes the else
                // branch, which hides any badge left from a recycled card.
                if (session.getAmount() > 0) {
                    holder.vip.setText("محتوای ویژه");
                    holder.vip.setVisibility(View.VISIBLE);
                    holder.vip.setBackgroundResource(R.drawable.button_primary);
                } else {
                    holder.vip.setVisibility(View.GONE);
                }
            } else if (obj instanceof Summary) {
                final Summary summary = (Summary) obj;
                holder.small.setText(summary.getSummary_text());

                // This builds a two-line header. The span runs from the first newline to the end,
                // so the session name and the newline itself are light grey while the username
                // keeps the default colour.
                String text = summary.getUsername() + "\n" + summary.getSession_name();
                SpannableString spanString = new SpannableString(text);
                spanString.setSpan(new ForegroundColorSpan(Color.LTGRAY), text.indexOf("\n"), text.length(), 0);
                holder.big.setText(spanString);
                context.loadImage(summary.getUser_icon(), holder.image, R.mipmap.ic_gap);
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A Summary click goes to Summary.open instead of storing state in
                        // AppInstance and redirecting.
                        Summary.open(context, summary);
                    }
                });
            }
        }
    }

    /**
     * Holder resolves each child once by id when created. In summary mode no VIP view exists, so
     * vip is null there because findViewById returns null for missing ids.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView big, small, vip;
        private View click;
        private View container;

        public Holder(View itemView) {
            super(itemView);
            container = itemView.findViewById(CONTAINER);
            image = itemView.findViewById(AVATAR);
            click = itemView.findViewById(CLICK);
            small = itemView.findViewById(SMALL);
            vip = itemView.findViewById(VIP);
            big = itemView.findViewById(BIG);
        }
    }
}
