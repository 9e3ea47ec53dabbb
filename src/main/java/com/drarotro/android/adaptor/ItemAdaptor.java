/*
 * Drives a RecyclerView whose rows are built entirely in code. The row shape comes from an
 * adapter-wide mode given at construction, and the data is one untyped object whose class depends
 * on that mode. getItemCount and getItemViewType read the mode and data. onCreateViewHolder has
 * createView assemble a CardView from the private builder methods, and Holder then looks up the
 * tagged children by the private id constants. onBindViewHolder fills those children for the mode
 * and wires click handlers that put the chosen model into the AppInstance singleton before
 * redirecting to another activity. For comments it sends like requests through setLike, and each
 * mode's binder reads only ids that its own builder adds.
 */
package com.drarotro.android.adaptor;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.drarotro.android.R;
import com.drarotro.android.activity.CategoryActivity;
import com.drarotro.android.activity.PurchaseActivity;
import com.drarotro.android.activity.SessionActivity;
import com.drarotro.android.activity.StepActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Comment;
import com.drarotro.android.model.Message;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Summary;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.Gravity.CENTER;
import static android.view.Gravity.CENTER_HORIZONTAL;
import static android.view.Gravity.CENTER_VERTICAL;
import static android.view.Gravity.RIGHT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Keeps no copy of the data; count, view type and binding are all computed on demand from type and
 * object. If object's contents change, the usual RecyclerView notify calls are needed before the
 * rows reflect it.
 */
public class ItemAdaptor extends RecyclerView.Adapter<ItemAdaptor.Holder> {
    /**
     * Public values select the adapter mode given to the constructor, and getItemCount, createView
     * and onBindViewHolder each switch on it. Each mode also fixes the expected class of object.
     */
    public static final int COMMENT = 0;
    public static final int SIMILAR = 1;
    public static final int SEASONS = 2;
    public static final int ABOUT = 3;
    public static final int EPISODE = 4;
    public static final int MESSAGES = 5;
    public static final int FAVORITE = 7;
    public static final int SEARCH = 6;
    /**
     * Private values from here on serve as view ids that the builders set and Holder resolves with
     * findViewById. They only need to be distinct within one item tree, because lookups are always
     * made from a row's own root.
     */
    private static final int TEXT = 6886289;
    private static final int DATE = 541184;
    private static final int TITLE = 864181;
    public static final int MIX = 8;
    private static final int RATE_VIEW = 54451404;
    private static final int RATE_IMAGE = 5445145;
    private static final int TIME = 561481451;
    private static final int MORE = 625924588;
    private static final int BUTTON = 54181400;
    private static final int FUNCTION_A = 651882;
    private static final int FUNCTION_B = 652882;
    private static final int IMAGE = 8147778;
    private static final int CLICK = 656868;
    private static final int CONTAINER = 259825;
    /**
     * Used only as a view type, never as a view id. getItemViewType returns it for reply comments,
     * and createView and comment branch on it, so sharing its value with the MESSAGES mode does
     * not collide.
     */
    private static final int RESPONSE = 5;
    private static final int LABEL = 2598005;
    private static final int LIKE_CONTAINER = 5717000;
    private static final int VIP = 41989817;
    private static final int LAYOUT = 6541984;
    /**
     * Supplies the pixel dimensions (tiny, small, medium, margin, big, line, toolbar_size) and the
     * colour, format, image-loading and navigation helpers used by every builder and binder.
     */
    private BaseActivity context;
    /**
     * Shape depends on type: an ArrayList for COMMENT, FAVORITE, MIX, SEASONS, SEARCH and
     * MESSAGES, a Category[] for SIMILAR, a Category for ABOUT and a Step for EPISODE.
     */
    private Object object;
    private int type;

    /**
     * Stores references only, with no check that type and object match. A mismatched pair surfaces
     * later as a ClassCastException in getItemCount or onBindViewHolder.
     */
    public ItemAdaptor(BaseActivity context, int type, Object object) {
        this.context = context;
        this.object = object;
        this.type = type;
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. The Holder constructor resolves every tagged child
        // once here, so binding reuses those references instead of searching the tree again.
        return new Holder(createView(viewType));
    }

    @Override
    public int getItemCount() {
        int n = 0;
        // Any mode outside the switch yields zero rows, so an unknown type shows an empty list
        // rather than failing.
        switch (type) {
            case COMMENT:
            case FAVORITE:
            case MIX:
            case SEASONS:
            case SEARCH:
            case MESSAGES:
                // For list-backed modes the count is simply the list size, and an empty list gives
                // zero rows.
                n = ((ArrayList) object).size();
                break;
            case SIMILAR:
                n = ((Category[]) object).length;
                break;
            case ABOUT:
                // ABOUT always has exactly two rows: the description card at position 0 and the
                // pricing card at position 1.
                n = 2;
                break;
            case EPISODE:
                // overview row plus one row per session
                n = ((Step) object).getSessions().length + 1;
                break;
            default:
                n = 0;
        }
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are local to each mode. ABOUT maps the position straight to 0 or 1, EPISODE
        // separates the header row from the session rows, and COMMENT separates replies. Every
        // other mode uses super's type, which is 0 for a plain adapter, so all its rows share one
        // layout.
        int n = 0;
        if (type == ABOUT) {
            n = position;
        } else if (type == EPISODE) {
            n = position == 0 ? 0 : 1;
        } else if (type == COMMENT) {
            // A list of comment, reply, comment yields types 0, RESPONSE, 0. RecyclerView
            // therefore never recycles a reply card into a top-level comment slot, or the reverse.
            Comment comment = (Comment) ((ArrayList) object).get(position);
            n = comment.isReply() ? RESPONSE : 0;
        } else n = super.getItemViewType(position);
        return n;
    }

    /**
     * Every row is wrapped in a rounded white CardView whose radius and elevation come from
     * context dimensions. The switch then sets margins and adds child content for the mode.
     * COMMENT shares the default branch, so any unlisted type would also get the comment layout.
     */
    private View createView(int viewType) {
        CardView cardView = new CardView(context);
        cardView.setRadius(context.small);
        cardView.setCardElevation(context.line);
        // -1 as an ARGB int is opaque white; SEARCH later replaces it with light grey.
        cardView.setCardBackgroundColor(-1);
        switch (type) {
            case COMMENT:
            default:
                // Reply cards are flat (elevation 0) and tinted with the response colour. Their
                // first margin value is context.big, where top-level comments use context.margin.
                if (viewType == RESPONSE) {
                    if (context.isMaterial)
                        cardView.setElevation(0);
                    cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.big, context.small, context.margin, context.medium}));
                    cardView.setCardBackgroundColor(context.color(R.color.lite_response));
                    cardView.setCardElevation(0);
                } else {
                    cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.margin, context.medium, context.margin, context.tiny}));
                }
                cardView.addView(comment(viewType));
                break;
            case MESSAGES:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.tiny}));
                cardView.addView(message());
                break;
            case EPISODE:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.tiny}));
                // View type 0 is position 0, which gets the step overview with its purchase
                // button. Every later position gets the same episode row that FAVORITE and MIX
                // use.
                if (viewType == 0)
                    cardView.addView(overView());
                else cardView.addView(episode());
                break;
            case ABOUT:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.tiny}));
                // For ABOUT the view type equals the position, so 0 builds the description card
                // and 1 the pricing card.
                if (viewType == 0)
                    cardView.addView(about());
                else cardView.addView(price());

                break;
            case SEASONS:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.small, context.medium, context.tiny}));
                cardView.addView(season());
                break;
            case SIMILAR:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.big, context.medium, context.big, context.tiny}));
                cardView.addView(similar());
                break;
            case FAVORITE:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.tiny}));
                // FAVORITE reuses the shared episode row; its binder hides the time label it does
                // not need.
                cardView.addView(episode());
                break;
            case SEARCH:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.small, context.medium, context.tiny}));
                // Search rows use a light grey card instead of the default white.
                cardView.setCardBackgroundColor(Color.parseColor("#eeeeee"));
                cardView.addView(search());
                break;
            case MIX:
                cardView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.tiny}));
                cardView.addView(episode());
        }

        return cardView;
    }

    /**
     * Header card for EPISODE position 0: a centred bold title, a multi-line description, then a
     * purchase button that stays GONE until the binder finds the step locked.
     */
    private View overView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.addView(overView(true));
        linearLayout.addView(overView(false));
        linearLayout.addView(purchaseLayout());
        return linearLayout;
    }

    private View purchaseLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        linearLayout.addView(purchase());
        return linearLayout;
    }

    /**
     * Shares the FUNCTION_A id with the first button of price(), so Holder.functionA works for
     * both layouts. It is created GONE, and only the EPISODE binder makes it visible.
     */
    private View purchase() {
        Button button = new Button(context);
        button.setId(FUNCTION_A);
        button.setTypeface(context.getTypeface());
        button.setTextColor(-1);
        button.setTextSize(COMPLEX_UNIT_DIP, 14);
        button.setLayoutParams(LinearParams.get(context.toPx(110), context.toPx(40), new int[]{context.medium, context.medium, context.medium, context.medium}, Gravity.LEFT));
        button.setBackgroundResource(R.drawable.button_green);
        button.setText("خرید این مقام");
        button.setPadding(0, 0, 0, 0);
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * Fixed 75dp row made of a thumbnail card, a title and description column, and a transparent
     * click overlay. The overlay is added last so it covers the whole row.
     */
    private View search() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(CONTAINER);
        relativeLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, context.toPx(75)));
        relativeLayout.addView(searchImage());
        relativeLayout.addView(searchDetail());
        relativeLayout.addView(clickable());
        return relativeLayout;
    }

    private View searchDetail() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The rule array positions this column against the thumbnail card by its LAYOUT id, so
        // searchImage must keep that id on the card.
        linearLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, 0, 0}, new long[]{0, LAYOUT, 15}));
        linearLayout.addView(seasonText(TITLE));
        linearLayout.addView(seasonText(TEXT));
        return linearLayout;
    }

    private View searchImage() {
        // Thumbnail side = row height minus twice context.small. For example, if 75dp is 150px and
        // small is 8px, the card is 134px square, leaving the small gap above and below inside the
        // row.
        int size = context.toPx(75) - (context.small * 2);

        CardView cardView = new CardView(context);
        cardView.setId(LAYOUT);

        cardView.setRadius(context.small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(context.line);
        cardView.setLayoutParams(RelativeParams.get(size, size, new int[]{context.medium, 0, context.small, 0}, new long[]{11, 15}));

        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite_x);
        // The vip badge overlays the thumbnail and starts GONE. Only Category results make it
        // visible.
        AppText vip = new AppText(context);
        vip.setTextColor(-1);
        vip.setTextSize(COMPLEX_UNIT_DIP, 11);
        vip.setMaxLines(2);
        vip.setGravity(CENTER_HORIZONTAL | CENTER_VERTICAL);
        if (context.isMaterial)
            vip.setElevation(context.tiny);
        vip.setId(VIP);
        vip.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.small, context.small, context.small, context.small}, Gravity.CENTER));
        vip.setPadding(context.medium, context.tiny, context.medium, context.tiny);
        vip.setVisibility(View.GONE);

        cardView.addView(imageView);
        cardView.addView(vip);
        return cardView;
    }


    /**
     * Stacked date bar, bold title and body text. The ids DATE, TITLE and TEXT map onto
     * Holder.date, Holder.title and Holder.text.
     */
    private View message() {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.setMinimumHeight(context.toPx(50));
        linearLayout.addView(message(DATE));
        linearLayout.addView(message(TITLE));
        linearLayout.addView(message(TEXT));
        return linearLayout;
    }

    private View message(int id) {
        AppText appText = new AppText(context);
        appText.setId(id);
        switch (id) {
            case DATE:
                appText.setTextSize(COMPLEX_UNIT_DIP, 12);
                if (context.isMaterial)
                    appText.setElevation(5);
                // Fixed 30dp single-line bar. Its accent background is only a default; the binder
                // overwrites it for every message to mark read state.
                appText.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(30)));
                appText.setBackgroundResource(R.color.colorAccent);
                appText.setTextColor(-1);
                appText.setMaxLines(1);
                appText.setGravity(CENTER_VERTICAL);
                appText.setText("");
                appText.setPadding(context.medium, 0, context.medium, 0);
                break;

            case TITLE:
                appText.setTextSize(COMPLEX_UNIT_DIP, 14);
                // A 1000-line limit lets long titles and bodies show in full instead of being cut.
                appText.setMaxLines(1000);
                appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
                appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.medium}));
                appText.setTextColor(Color.DKGRAY);
                appText.setGravity(RIGHT);
                break;

            case TEXT:
                appText.setTextSize(COMPLEX_UNIT_DIP, 12);
                appText.setMaxLines(1000);
                appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, context.medium, context.medium}));
                appText.setTextColor(Color.GRAY);
                appText.setGravity(RIGHT);
                // A failure while resolving the link colour is printed and ignored, so the body
                // text is still returned and usable.
                try {
                    appText.setLinkTextColor(context.color(R.color.colorPrimaryDark));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }


        return appText;
    }

    /**
     * Shared 90dp row for EPISODE sessions, FAVORITE and MIX. When the backing list holds any
     * Summary, two identical LABEL badges are added, and Holder.label resolves to the first one
     * findViewById reaches.
     */
    private View episode() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(CONTAINER);
        relativeLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, context.toPx(90)));
        relativeLayout.addView(episodeImage());
        relativeLayout.addView(episodeTime());
        relativeLayout.addView(episodeDetail());
        if (isSummary()) {
            relativeLayout.addView(episodeText(LABEL));
            relativeLayout.addView(episodeText(LABEL));
        }
        // The overlay is added after all content so it lies above its siblings and receives the
        // row's clicks.
        relativeLayout.addView(clickable());
        return relativeLayout;
    }

    private View episodeDetail() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The column is placed by rules that name both the image card (LAYOUT) and the time label
        // (TIME), so both views must live in the same RelativeLayout.
        linearLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, 0, 0}, new long[]{0, LAYOUT, 1, TIME, 15}));
        linearLayout.addView(episodeText(TITLE));
        linearLayout.addView(episodeText(TEXT));
        return linearLayout;
    }


    /**
     * Builds three variants from one id. TITLE is a bold two-line DKGRAY text and TEXT a
     * single-line grey 12dip text, both with LinearLayout params for the detail column. LABEL is a
     * green single-line badge whose earlier size and colour are overwritten in its own branch. It
     * uses RelativeLayout params because it sits directly in the row.
     */
    private View episodeText(int id) {
        AppText appText = new AppText(context);
        appText.setId(id);
        appText.setTextColor(id == TEXT ? Color.GRAY : Color.DKGRAY);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setTextSize(COMPLEX_UNIT_DIP, id == TEXT ? 12 : 14);
        appText.setGravity(RIGHT | CENTER_VERTICAL);
        if (id == TITLE) {
            appText.setMaxLines(2);
            appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
        } else
            appText.setMaxLines(1);
        if (id == LABEL) {
            appText.setTextSize(COMPLEX_UNIT_DIP, 11);
            appText.setTextColor(context.color(R.color.white));
            appText.setBackgroundResource(R.drawable.button_green);
            appText.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.small, context.small, 0, 0}, new long[]{10, 9}));
            appText.setText("مشاهده");
            appText.setPadding(context.small, context.small, context.small, context.small);

        } else
            appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.RIGHT));
        return appText;
    }


    /**
     * Duration label with a clock icon. EPISODE sessions fill it, while FAVORITE and MIX hide it.
     */
    private View episodeTime() {
        AppClickableText appClickableText = new AppClickableText(context, true);
        appClickableText.setId(TIME);
        appClickableText.setIcon(context.medium, R.mipmap.icon_time);
        appClickableText.setTextColor(Color.DKGRAY);
        appClickableText.setTextSize(COMPLEX_UNIT_DIP, 11);
        appClickableText.setMaxLine(1);
        appClickableText.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.small, 0, 0, context.small}, new long[]{9, 12}));

        return appClickableText;
    }

    private View episodeImage() {
        // Same sizing rule as the other thumbnails, but against the 90dp row height.
        int size = context.toPx(90) - (context.small * 2);

        CardView cardView = new CardView(context);
        cardView.setId(LAYOUT);

        cardView.setRadius(context.small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(context.line);
        cardView.setLayoutParams(RelativeParams.get(size, size, new int[]{context.medium, 0, context.small, 0}, new long[]{11, 15}));
        ImageView imageView;
        // Summary lists get a round image with a white border, while all other lists keep a plain
        // square ImageView.
        if (isSummary()) {
            imageView = new CircleImageView(context);
            ((CircleImageView) imageView).setBorderColor(-1);
            ((CircleImageView) imageView).setBorderWidth(context.tiny);
            ((CircleImageView) imageView).setImageResource(R.color.lite);
        } else imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite);

        ImageView rate = new ImageView(context);
        rate.setId(RATE_IMAGE);
        // The overlay icon is half the thumbnail side (for example, a 160px thumbnail gives an
        // 80px icon) and is centred on it. The binder puts the media-type play icon here.
        rate.setLayoutParams(FrameParams.get(size / 2, size / 2, new int[]{0, context.tiny, 0, 0}, Gravity.CENTER));
        if (context.isMaterial)
            rate.setElevation(context.line);

        AppText vip = new AppText(context);
        vip.setTextColor(-1);
        vip.setTextSize(COMPLEX_UNIT_DIP, 12);
        vip.setMaxLines(2);
        vip.setGravity(CENTER_HORIZONTAL | CENTER_VERTICAL);
        if (context.isMaterial)
            vip.setElevation(context.tiny);
        vip.setId(VIP);
        vip.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.small, context.small, context.small, context.small}, Gravity.CENTER));
        vip.setPadding(context.medium, context.tiny, context.medium, context.tiny);
        vip.setVisibility(View.GONE);

        cardView.addView(imageView);
        cardView.addView(rate);
        cardView.addView(vip);
        return cardView;
    }

    /**
     * Scans the whole list and returns true when any element is a Summary. A non-list object, such
     * as EPISODE's Step, or an empty list gives false. It runs for each created episode row and
     * again inside episodeImage, with a full pass each time.
     */
    private boolean isSummary() {
        boolean is = false;
        if (object instanceof ArrayList) {
            for (Object o : (ArrayList) object) {
                if (o instanceof Summary)
                    is = true;
            }
        }
        return is;
    }

    /**
     * true builds the centred single-line bold title; false builds the right-aligned description
     * with a 1000-line limit. Both get equal margins and end ellipsizing.
     */
    private View overView(boolean title) {
        AppText appText = new AppText(context);
        if (title) {
            appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.medium}));
            appText.setId(TITLE);
            appText.setGravity(Gravity.CENTER_HORIZONTAL);
            appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
            appText.setTextSize(COMPLEX_UNIT_DIP, 14);
            appText.setMaxLines(1);
        } else {
            appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.medium}));
            appText.setId(TEXT);
            appText.setGravity(RIGHT);
            appText.setTextSize(COMPLEX_UNIT_DIP, 12);
            appText.setMaxLines(1000);
        }
        appText.setTextColor(Color.DKGRAY);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        return appText;
    }

    /**
     * viewType == RESPONSE switches the header, text and colours to the compact reply style. The
     * like bar is built either way, and the binder hides it when it is not needed.
     */
    private View comment(int viewType) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, context.medium, 0}));
        linearLayout.addView(commentHeader(viewType == RESPONSE));
        linearLayout.addView(commentText(viewType == RESPONSE));
        linearLayout.addView(commentLike());
        return linearLayout;
    }

    private View commentLike() {
        // The like button is square with side context.big + context.medium, and that value is also
        // the bar height.
        int size = context.big + context.medium;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(LIKE_CONTAINER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, size, Gravity.LEFT));

        AppText label = new AppText(context);
        label.setId(LABEL);
        label.setGravity(CENTER);
        label.setTextColor(Color.parseColor("#009900"));
        label.setTextSize(COMPLEX_UNIT_DIP, 13);
        label.setMaxLines(1);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        AppButton button = new AppButton(context);
        button.setId(BUTTON);
        button.setImageResource(R.drawable.ic_favorite_border_colored);
        button.setLayoutParams(LinearParams.get(size, size, Gravity.CENTER_VERTICAL));
        button.setScale(1f);

        // The button is added before the label, so the heart comes first and the count or fallback
        // label follows it.
        linearLayout.addView(button);
        linearLayout.addView(label);

        return linearLayout;
    }

    /**
     * Replies get a 45dp header and top-level comments 65dp, which fits the zero-size avatar and
     * hidden rate image that replies use.
     */
    private View commentHeader(boolean subComment) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        if (subComment)
            relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(45)));
        else
            relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(65)));
        relativeLayout.addView(headerImage(subComment));
        relativeLayout.addView(headerRate(subComment));
        relativeLayout.addView(headerDetail(subComment));

        return relativeLayout;
    }

    private View headerDetail(boolean subComment) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The detail column is placed by rules that reference the avatar (IMAGE) and the rate
        // image (RATE_IMAGE), so both must exist in this RelativeLayout.
        linearLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{15, 0, IMAGE, 1, RATE_IMAGE}));
        linearLayout.addView(headerText(TITLE, subComment));
        linearLayout.addView(headerText(DATE, subComment));
        return linearLayout;
    }

    /**
     * The comment flag here is the reply flag. Replies use a WHITE name and a BLACK date on the
     * tinted card; top-level comments use DKGRAY and GRAY.
     */
    private View headerText(int id, boolean comment) {
        AppText appText = new AppText(context);
        appText.setId(id);
        appText.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT));
        appText.setTextSize(COMPLEX_UNIT_DIP, id == DATE ? 12 : 14);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setGravity(RIGHT | CENTER_VERTICAL);
        if (id == TITLE) {
            appText.setMaxLines(2);
            appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
        } else
            appText.setMaxLines(1);
        if (comment)
            appText.setTextColor(id == DATE ? Color.BLACK : Color.WHITE);
        else appText.setTextColor(id == DATE ? Color.GRAY : Color.DKGRAY);

        return appText;
    }

    /**
     * INVISIBLE rather than GONE keeps the rate image's 85dp width reserved, so the detail column
     * positioned against it keeps the same placement in replies.
     */
    private View headerRate(boolean subComment) {
        ImageView imageView = new ImageView(context);
        imageView.setId(RATE_IMAGE);
        imageView.setLayoutParams(RelativeParams.get(context.toPx(85), WRAP_CONTENT, new int[]{0, 0, context.medium, 0}, new long[]{9, 15}));
        if (subComment)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * Replies get a 0x0 avatar that takes no space, which is why the binder also skips loading an
     * image for replies.
     */
    private View headerImage(boolean comment) {
        int size = context.toPx(50);
        CircleImageView circleImageView = new CircleImageView(context);
        circleImageView.setId(IMAGE);
        circleImageView.setImageResource(R.color.lite
        );
        if (comment)
            circleImageView.setLayoutParams(RelativeParams.get(0, 0, new int[]{0, 0, 0, 0}, new long[]{11, 15}));
        else
            circleImageView.setLayoutParams(RelativeParams.get(size, size, new int[]{context.medium, 0, 0, 0}, new long[]{11, 15}));
        return circleImageView;
    }

    /**
     * Reply text is white with a small top margin; top-level text is DKGRAY with a medium top
     * margin.
     */
    private View commentText(boolean comment) {
        AppText appText = new AppText(context);
        appText.setId(TEXT);
        appText.setTextSize(COMPLEX_UNIT_DIP, 12);
        appText.setGravity(RIGHT);
        appText.setMaxLines(1000);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        if (comment) {
            appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.small, 0, context.small}));
            appText.setTextColor(Color.WHITE);
        } else {
            appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.medium, 0, context.small}));
            appText.setTextColor(Color.DKGRAY);
        }

        return appText;
    }

    /**
     * Vertical card with a 130dp banner, a title and price row, and a duration line. The root
     * itself carries CLICK, so Holder.click is the whole card with context.getBackground() rather
     * than a separate overlay.
     */
    private View similar() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(context.getBackground());
        linearLayout.setId(CLICK);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.addView(similarBanner());
        linearLayout.addView(similarDetail(TITLE, TEXT));
        linearLayout.addView(similarDetail(DATE));
        return linearLayout;
    }

    /**
     * The number of ids decides the row shape. Two ids build a fixed 30dp row holding both texts;
     * one id builds a wrap-content line with a bottom margin, used for the date.
     */
    private View similarDetail(int... ids) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.addView(similarText(ids[0], 11));
        if (ids.length == 2) {
            relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(30), new int[]{context.medium, 0, context.medium, 0}));
            relativeLayout.addView(similarText(ids[1], 9));
        } else {
            relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, context.medium, context.medium}));
        }
        return relativeLayout;
    }

    /**
     * DATE is a full-width grey line. TITLE is bold and full-width, positioned by a rule naming
     * the TEXT view. TEXT is the wrap-content, left-aligned price whose colour the binder replaces
     * with spans.
     */
    private View similarText(int id, int rule) {
        AppText appText = new AppText(context);
        appText.setId(id);
        appText.setMaxLines(1);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setGravity(RIGHT | CENTER_VERTICAL);
        if (id == DATE) {
            appText.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{15, rule}));
            appText.setTextColor(Color.GRAY);
            appText.setTextSize(COMPLEX_UNIT_DIP, 12);
        } else {
            appText.setTextColor(id == TEXT ? context.color(R.color.colorPrimary) : Color.DKGRAY);
            appText.setTextSize(COMPLEX_UNIT_DIP, id == TEXT ? 13 : 14);
            if (id == TITLE) {
                appText.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{15, rule, 1, TEXT}));
                appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
            } else {
                appText.setGravity(Gravity.LEFT | CENTER_VERTICAL);
                appText.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{15, rule}));
            }
        }
        return appText;
    }

    private View similarBanner() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toPx(130)));
        imageView.setBackgroundResource(R.color.lite_x);
        imageView.setId(IMAGE);
        return imageView;
    }

    /**
     * 75dp row made of a thumbnail card, a lock button, a title and price column, and a click
     * overlay added last.
     */
    private View season() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, context.toPx(75)));
        relativeLayout.addView(seasonImage());
        relativeLayout.addView(seasonLock());
        relativeLayout.addView(seasonDetail());
        relativeLayout.addView(clickable());
        return relativeLayout;
    }

    /**
     * Transparent full-size overlay that takes the row's clicks. Plain ViewGroup.LayoutParams let
     * any parent stretch it. On material devices its elevation of 10 raises it above children with
     * smaller elevation, such as the vip badge.
     */
    private View clickable() {
        View view = new View(context);
        view.setId(CLICK);
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        view.setBackgroundResource(context.getBackground());
        if (context.isMaterial)
            view.setElevation(10);
        return view;
    }

    private View seasonDetail() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Column rules reference both the thumbnail (LAYOUT) and the lock button (BUTTON), so the
        // column sits between them.
        linearLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{0, LAYOUT, 1, BUTTON, 15}));
        linearLayout.addView(seasonText(TITLE));
        linearLayout.addView(seasonText(TEXT));
        return linearLayout;
    }

    private View seasonText(int id) {
        AppText appText = new AppText(context);
        appText.setId(id);
        appText.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT));
        appText.setTextColor(id == TEXT ? context.color(R.color.colorPrimary) : Color.DKGRAY);
        appText.setTextSize(COMPLEX_UNIT_DIP, id == TEXT ? 12 : 14);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setGravity(RIGHT | CENTER_VERTICAL);
        if (id == TITLE) {
            appText.setMaxLines(2);
            appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
        } else
            appText.setMaxLines(1);
        return appText;
    }

    /**
     * Square AppButton sized to context.toolbar_size. The binder picks the lock or unlock icon, or
     * hides it for free steps.
     */
    private View seasonLock() {
        AppButton imageView = new AppButton(context);
        imageView.setLayoutParams(RelativeParams.get(context.toolbar_size, context.toolbar_size, new long[]{15, 9}));
        imageView.setId(BUTTON);
        return imageView;
    }

    private View seasonImage() {
        int size = context.toPx(75) - (context.small * 2);
        CardView cardView = new CardView(context);
        cardView.setId(LAYOUT);
        cardView.setRadius(context.small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(context.line);
        cardView.setLayoutParams(RelativeParams.get(size, size, new int[]{context.medium, 0, context.small, 0}, new long[]{11, 15}));

        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite);

        AppText vip = new AppText(context);
        vip.setTextColor(-1);
        vip.setTextSize(COMPLEX_UNIT_DIP, 11);
        vip.setMaxLines(2);
        vip.setGravity(CENTER_HORIZONTAL | CENTER_VERTICAL);
        if (context.isMaterial)
            vip.setElevation(context.tiny);
        vip.setId(VIP);
        vip.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.small, context.small, context.small, context.small}, Gravity.CENTER));
        vip.setPadding(context.medium, context.tiny, context.medium, context.tiny);
        vip.setVisibility(View.GONE);

        cardView.addView(imageView);
        cardView.addView(vip);
        return cardView;
    }

    /**
     * Description card holding the title with duration, the visit count with rate image, a
     * five-line description, and the expand toggle. The toggle stays GONE until the binder shows
     * it.
     */
    private View about() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.medium, 0, context.medium}));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(aboutField());
        linearLayout.addView(aboutRate());
        linearLayout.addView(aboutDescription());
        linearLayout.addView(more());
        return linearLayout;
    }

    /**
     * The arrow icon starts rotated 180 for the collapsed state. The ABOUT toggle switches it to 0
     * when expanding and back to 180 when collapsing.
     */
    private View more() {
        AppClickableText appText = new AppClickableText(context, true);
        appText.setLayoutParams(LinearParams.get(context.toPx(120), context.toPx(32), new int[]{context.medium, context.medium, 0, context.medium}, Gravity.LEFT));
        appText.setMaxLine(1);
        appText.setId(MORE);
        appText.setIcon(context.margin, R.drawable.ic_arrow_up_white);
        appText.setRotationIcon(180);
        appText.setTextColor(context.color(R.color.green));
        appText.setTextSize(COMPLEX_UNIT_DIP, 13);
        appText.setBackgroundResource(R.drawable.button_accent_outline);
        appText.setVisibility(View.GONE);
        appText.setText("مشاهده بیشتر");
        appText.setScaleX(0.9f);
        appText.setScaleY(0.9f);

        return appText;
    }

    private View aboutRate() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, context.medium, 0}, Gravity.RIGHT));
        linearLayout.addView(aboutView());
        linearLayout.addView(aboutRateImage());
        return linearLayout;
    }


    private View aboutView() {
        AppText appText = new AppText(context);
        appText.setId(RATE_VIEW);
        appText.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.medium, 0, context.medium, 0}, Gravity.CENTER_VERTICAL));
        appText.setTextColor(Color.GRAY);
        appText.setMaxLines(1);
        appText.setTextSize(COMPLEX_UNIT_DIP, 12);
        return appText;
    }

    private View aboutRateImage() {
        ImageView imageView = new ImageView(context);
        imageView.setId(RATE_IMAGE);
        imageView.setLayoutParams(LinearParams.get(context.toPx(90), context.toPx(30), Gravity.CENTER_VERTICAL));
        return imageView;
    }

    private View aboutField() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, 0, context.medium, context.small}));
        relativeLayout.addView(aboutTitle());
        relativeLayout.addView(aboutTime());
        return relativeLayout;
    }


    private View aboutTime() {
        AppClickableText appText = new AppClickableText(context, true);
        appText.setId(TIME);
        appText.setIcon(context.medium + context.small, R.mipmap.icon_time);
        appText.setTextColor(Color.DKGRAY);
        appText.setTextSize(COMPLEX_UNIT_DIP, 13);
        appText.setMaxLine(1);
        appText.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{9, 15}));
        return appText;
    }

    /**
     * The title's rules reference TIME, so it fills the space beside the duration label instead of
     * overlapping it.
     */
    private View aboutTitle() {
        AppText tv = new AppText(context);
        tv.setId(TITLE);
        tv.setTextColor(Color.DKGRAY);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(COMPLEX_UNIT_DIP, 14);
        tv.setGravity(RIGHT | CENTER_VERTICAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{1, TIME, 15}));
        return tv;
    }

    /**
     * Five lines is the collapsed limit. The toggle in onBindViewHolder raises it to 1000 and
     * later restores 5.
     */
    private View aboutDescription() {
        AppText appText = new AppText(context);
        appText.setId(TEXT);
        appText.setTextColor(Color.DKGRAY);
        appText.setTextSize(COMPLEX_UNIT_DIP, 12);
        appText.setGravity(RIGHT);
        appText.setMaxLines(5);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, 0}));
        return appText;
    }

    /**
     * Pricing card holding a TEXT line for the spanned price and two buttons whose visibility
     * comes from the category's purchase flags.
     */
    private View price() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.medium}));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(title());
        linearLayout.addView(functions());
        return linearLayout;
    }

    private View functions() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        linearLayout.addView(function(FUNCTION_A));
        linearLayout.addView(function(FUNCTION_B));
        return linearLayout;
    }

    /**
     * Same size and margins for both ids. FUNCTION_A gets the accent background and FUNCTION_B the
     * green one. The binder routes A to context.onSwitchTab and B to the purchase screen with the
     * category.
     */
    private View function(int id) {
        Button button = new Button(context);
        button.setId(id);
        button.setTypeface(context.getTypeface());
        button.setTextColor(-1);
        button.setTextSize(COMPLEX_UNIT_DIP, 13);
        button.setMaxLines(2);
        if (id == FUNCTION_A) {
            button.setLayoutParams(LinearParams.get(context.toPx(110), context.toPx(50), new int[]{context.medium, context.medium, context.medium, context.medium}));
            button.setText("خرید آنلاین\nمقام به مقام");
            button.setBackgroundResource(R.drawable.button_accent);
        } else {
            button.setLayoutParams(LinearParams.get(context.toPx(110), context.toPx(50), new int[]{context.medium, context.medium, context.medium, context.medium}));
            button.setText("خرید آنلاین\nکل دوره");
            button.setBackgroundResource(R.drawable.button_green);
        }
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    /**
     * Fixed to context.big in height, so the spanned price line is expected to fit one line at
     * that size.
     */
    private View title() {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(MATCH_PARENT, context.big));
        appText.setId(TEXT);
        appText.setTextColor(Color.DKGRAY);
        appText.setTextSize(COMPLEX_UNIT_DIP, 13);
        appText.setGravity(CENTER_HORIZONTAL);
        return appText;
    }


    /**
     * Caches every child the builders may tag. A field stays null when the current row's tree has
     * no view with that id, so each field is usable only in modes whose builder creates it.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        AppText text;
        AppText title;
        AppText rate;
        ImageView rateImage;
        AppClickableText time;
        AppClickableText more;
        AppText date;
        AppButton button;
        View functionA;
        View functionB;
        ImageView image;
        View click;
        View container;
        AppText label;
        View likeContainer;
        AppText vip;

        public Holder(View itemView) {
            super(itemView);
            // The casts rely on each id being attached to the same widget class in every builder
            // here. For example, TIME is always an AppClickableText, BUTTON always an AppButton
            // and TEXT always an AppText.
            text = (AppText) itemView.findViewById(TEXT);
            title = (AppText) itemView.findViewById(TITLE);
            rate = (AppText) itemView.findViewById(RATE_VIEW);
            rateImage = (ImageView) itemView.findViewById(RATE_IMAGE);
            time = (AppClickableText) itemView.findViewById(TIME);
            more = (AppClickableText) itemView.findViewById(MORE);
            date = (AppText) itemView.findViewById(DATE);
            button = (AppButton) itemView.findViewById(BUTTON);
            functionA = itemView.findViewById(FUNCTION_A);
            functionB = itemView.findViewById(FUNCTION_B);
            image = (ImageView) itemView.findViewById(IMAGE);
            click = itemView.findViewById(CLICK);
            container = itemView.findViewById(CONTAINER);
            label = (AppText) itemView.findViewById(LABEL);
            likeContainer = itemView.findViewById(LIKE_CONTAINER);
            vip = (AppText) itemView.findViewById(VIP);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Dispatches on the adapter mode, not the view type. Rows are recycled, so several cases
        // reset visibility, backgrounds and listeners that an earlier bind may have changed before
        // applying the new element.
        switch (type) {
            case SEARCH: {
                Object object = ((ArrayList) this.object).get(position);
                String title = "", image = "", description = "";
                // Reset to transparent on each bind because the recycled row may have shown a
                // Category, which sets a different drawable.
                holder.container.setBackgroundResource(R.color.transparent);
                if (object instanceof Step) {
                    title = ((Step) object).getStep_name();
                    image = ((Step) object).getBanner();
                    description = ((Step) object).getCategory_name();
                    // Step results hide the badge. Category results show it with a fixed two-line
                    // label on a green background.
                    holder.vip.setVisibility(View.GONE);
                } else if (object instanceof Category) {
                    holder.container.setBackgroundResource(R.drawable.category);
                    title = ((Category) object).getCategory_name();
                    image = ((Category) object).getCategory_banner();
                    description = ((Category) object).getCategory_description();
                    holder.vip.setVisibility(View.VISIBLE);
                    holder.vip.setText("دوره\nآموزشی");
                    holder.vip.setBackgroundResource(R.drawable.button_green);
                }
                holder.title.setText(title);
                holder.text.setText(description);
                holder.text.setTextColor(Color.GRAY);
                // Final copy for the anonymous listener. The local object shadows the adapter
                // field of the same name inside this case.
                final Object getObject = object;
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getObject instanceof Step) {
                            // The chosen model goes through the AppInstance singleton rather than
                            // an intent extra, and it is set before redirect is called.
                            AppInstance.getInstance().setStep((Step) getObject);
                            context.redirect(StepActivity.class);
                        } else if (getObject instanceof Category) {
                            AppInstance.getInstance().setCategory((Category) getObject);
                            context.redirect(CategoryActivity.class);
                        }
                    }
                });
                context.loadImage(image, holder.image);
                break;
            }
            case COMMENT: {
                Comment comment = ((ArrayList<Comment>) object).get(position);
                holder.title.setText(comment.getUsername());
                holder.rateImage.setImageResource(comment.getResource());
                // A rate of -1 combined with one specific username literal hides the date entirely
                // and appends a trailing newline to the text instead. Any other comment shows the
                // formatted date.
                if (comment.getComment_rate() == -1 && comment.getUsername() != null && comment.getUsername().equalsIgnoreCase("تیم مس به طلا")) {
                    holder.date.setText("");
                    holder.date.setVisibility(View.GONE);
                    holder.text.setText(comment.getComment_text() + "\n");
                } else {
                    holder.text.setText(comment.getComment_text());
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(context.format(comment.getComment_date()));
                }

                // Any -1 rating hides the like bar, whatever the username. Otherwise a positive
                // count shows as "+ " plus the formatted number (for example 3 likes gives "+ 3"),
                // and zero shows a fixed label.
                if (comment.getComment_rate() == -1)
                    holder.likeContainer.setVisibility(View.GONE);
                else {
                    holder.likeContainer.setVisibility(View.VISIBLE);
                    if (comment.getAll_likes() > 0)
                        holder.label.setText("+ " + context.format(comment.getAll_likes()));
                    else
                        holder.label.setText("پسندیدم");
                    if (comment.isLiked())
                        holder.button.setImageResource(R.drawable.ic_favorite_colored);
                    else
                        holder.button.setImageResource(R.drawable.ic_favorite_border_colored);
                    // Reassigned on every bind so the click targets the comment now at this
                    // position, not one from an earlier bind of the recycled row.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setLike(comment);
                        }
                    });
                }
                // Replies skip avatar loading because their avatar view is built at zero size.
                if (!comment.isReply())
                    context.loadImage(comment.getUser_icon(), holder.image, R.mipmap.ic_gap);
                break;
            }
            case ABOUT: {
                Category category = (Category) this.object;
                if (position == 0) {

                    holder.text.setText(category.getCategory_description());
                    holder.time.setText(category.getCategory_duration());
                    holder.rate.setText(context.format(category.getCategory_visits()) + " بازدید");
                    holder.title.setText(category.getCategory_name());
                    holder.rateImage.setImageResource(category.getRateResource());
                    // One listener serves both the description and the toggle. holder.text's tag
                    // is the expanded flag: null means collapsed at 5 lines, non-null means
                    // expanded at 1000 lines. The flip happens in the fade-out end callback, then
                    // the text fades back in, each phase lasting 200ms.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    if (holder.text.getTag() == null) {
                                        holder.text.setTag("");
                                        holder.text.setMaxLines(1000);
                                        holder.more.setRotationIcon(0);
                                        holder.more.setText("مشاهده کمتر ");
                                    } else {
                                        holder.text.setTag(null);
                                        holder.text.setMaxLines(5);
                                        holder.more.setRotationIcon(180);
                                        holder.more.setText("مشاهده بیشتر");
                                    }
                                    YoYo.with(Techniques.FadeIn).duration(200).playOn(holder.text);
                                }
                            }).playOn(holder.text);
                        }
                    };
                    holder.text.setOnClickListener(onClickListener);
                    holder.more.setOnClickListener(onClickListener);
                    holder.more.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    float discount = category.getCategory_discount();
                    double price = category.getCategory_price();
                    String title = "هزینه دوره  ";
                    String key, value;
                    SpannableString spanString;
                    // Four cases. If price is 0 and the abs price is positive, the raw price is
                    // struck through and a green suffix follows. If price is 0 otherwise, a single
                    // green literal is shown. With no discount, the price and unit are shown. With
                    // a discount, the struck raw price is followed by the discounted price in
                    // green parentheses.
                    if (price == 0 && category.getAbs_price() > 0) {
                        String oldPrice = context.format(category.getRawPrice()) + " تومان";
                        value = "   پرداخت شده";
                        key = title + oldPrice + value;
                        spanString = new SpannableString(key);
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), key.indexOf(value), key.indexOf(value) + value.length(), 0);
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        spanString.setSpan(strikethroughSpan, key.indexOf(oldPrice), key.indexOf(oldPrice) + oldPrice.length(), 0);

                    } else if (price == 0) {
                        value = "رایگان";
                        key = title + value;
                        spanString = new SpannableString(key);
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), key.indexOf(value), key.length(), 0);
                    } else if (discount == 0) {
                        value = "تومان";
                        key = context.format(price);
                        key = title + key + " " + value;
                        spanString = new SpannableString(key);
                        // The green span runs from index 0 up to the unit, so it covers the
                        // leading title as well as the number.
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, key.indexOf(value), 0);
                    } else {
                        // For example, if format yields 120,000 for the raw price and 90,000 for
                        // the price, key becomes title + "120,000 (90,000) " + unit. The first
                        // number is struck through and "(90,000)" is green.
                        String normal = context.format(category.getRawPrice());
                        String discountString = "(" + context.format(price) + ")";
                        key = title + normal + " " + discountString + " تومان";
                        spanString = new SpannableString(key);
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), key.indexOf(discountString), key.indexOf(discountString) + discountString.length(), 0);
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        spanString.setSpan(strikethroughSpan, key.indexOf(normal), key.indexOf(normal) + normal.length(), 0);
                    }

                    // Every key starts with title, whose trailing two spaces are the first "  "
                    // found. The 15dip size therefore runs from the end of the title word to the
                    // end of the string, while the title keeps the view's 13dip.
                    spanString.setSpan(new AbsoluteSizeSpan(15, true), key.indexOf("  "), key.length(), 0);

                    if (key.contains("تومان")) {
                        int tomanKeyIndex = key.indexOf("تومان");
                        // 5 is the length of the unit literal, so only that word gets the extra
                        // 12dip size span. The free case has no unit and skips this step.
                        spanString.setSpan(new AbsoluteSizeSpan(12, true), tomanKeyIndex, tomanKeyIndex + 5, 0);
                    }
                    holder.text.setText(spanString);

                    // When price is 0, both buttons are hidden. Otherwise functionB is shown only
                    // when only_full_buy is non-zero and functionA only when buy_steps is
                    // non-zero.
                    if (price == 0) {
                        holder.functionA.setVisibility(View.GONE);
                        holder.functionB.setVisibility(View.GONE);
                    } else {

                        holder.functionB.setVisibility(View.VISIBLE);

                        if (category.getOnly_full_buy() == 0)
                            holder.functionB.setVisibility(View.GONE);
                        else
                            holder.functionB.setVisibility(View.VISIBLE);

                        if (category.getBuy_steps() == 0)
                            holder.functionA.setVisibility(View.GONE);
                        else
                            holder.functionA.setVisibility(View.VISIBLE);

                        holder.functionA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // functionA opens no screen; it asks the hosting activity to
                                // switch tab.
                                context.onSwitchTab();
                            }
                        });

                        holder.functionB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppInstance.getInstance().setPurchaseObject(category);
                                context.redirect(PurchaseActivity.class);
                            }
                        });
                    }
                }
                break;
            }
            case EPISODE: {
                final Step step = (Step) object;
                if (position == 0) {
                    holder.text.setText(step.getDescription());
                    holder.title.setText(step.getStep_name());
                    // Locked steps reveal the header's purchase button, which hands the step to
                    // the purchase screen; unlocked steps hide it.
                    if (step.isLock()) {
                        holder.functionA.setVisibility(View.VISIBLE);
                        holder.functionA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppInstance.getInstance().setPurchaseObject(step);
                                context.redirect(PurchaseActivity.class);
                            }
                        });
                    } else
                        holder.functionA.setVisibility(View.GONE);

                } else {

                    // Sessions start at position 1 because row 0 is the overview, so position 3
                    // reads sessions[2].
                    final Session session = step.getSessions()[position - 1];
                    holder.title.setText(session.getSession_name());
                    holder.text.setText(session.getMediaTypeFormat());
                    holder.time.setText(session.getSession_duration());
                    // The media type picks the overlay icon, and unrecognised strings fall back to
                    // the video icon. A null type skips the switch and leaves the icon as it was.
                    if (session.getMedia_type() != null) {
                        switch (session.getMedia_type()) {
                            case "Video":
                                holder.rateImage.setImageResource(R.mipmap.icon_play);
                                break;
                            case "Sound":
                                holder.rateImage.setImageResource(R.mipmap.icon_play_voice);
                                break;
                            case "Image":
                                holder.rateImage.setImageResource(R.mipmap.icon_play_image);
                                break;
                            default:
                                holder.rateImage.setImageResource(R.mipmap.icon_play);
                        }
                    }
                    context.loadImage(session.getSession_banner(), holder.image);
                    holder.click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Locked steps block playback with a dialog whose button dismisses it
                            // and opens the purchase screen for the step. Unlocked steps open the
                            // session.
                            if (step.isLock())
                                context.showAlertMessage("شما میتوانید برای مشاهده جلسات این مقام، از طریق صفحه خرید اقدام کرده و پس از پرداخت هزینه به این جلسات دسترسی داشته باشید.", "صفحه خرید", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppInstance.getInstance().setPurchaseObject(step);
                                        context.redirect(PurchaseActivity.class);
                                    }
                                }).show();
                            else {
                                AppInstance.getInstance().setSession(session);
                                context.redirect(SessionActivity.class);
                            }
                        }
                    });
                }
                break;
            }
            case MESSAGES: {
                Message message = ((ArrayList<Message>) object).get(position);
                // Unread messages (is_read 0) get the accent date bar, and any other value gets
                // the primary colour.
                holder.date.setBackgroundResource(message.getIs_read() == 0 ? R.color.colorAccent : R.color.colorPrimary);
                holder.title.setText(message.getMessage_title());
                holder.text.setText(message.getMessage_description());
                holder.date.setText(context.format(message.getMessage_date()));
                // Linkify runs twice, first for web URLs and phone numbers, then for all link
                // types. Any exception is printed and the text stays as set.
                try {
                    Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                    Linkify.addLinks(holder.text, Linkify.ALL);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case FAVORITE: {
                final Session episode = (Session) ((ArrayList) this.object).get(position);
                holder.title.setText(episode.getSession_name());
                holder.text.setText(episode.getMediaTypeFormat());
                // INVISIBLE hides the time but keeps its space, so the detail column laid out
                // against TIME does not shift. Every favourite uses the video icon.
                holder.time.setVisibility(View.INVISIBLE);
                holder.rateImage.setImageResource(R.mipmap.icon_play);
                context.loadImage(episode.getSession_banner(), holder.image);
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstance.getInstance().setSession(episode);
                        context.redirect(SessionActivity.class);
                    }
                });
                break;
            }
            case MIX: {
                // A recycled row may last have shown a discounted Step or a Category, so the
                // badge, time and container background are reset before the element's kind is
                // checked.
                if (holder.vip != null)
                    holder.vip.setVisibility(View.GONE);
                final Object thing = ((ArrayList) this.object).get(position);
                holder.time.setVisibility(View.INVISIBLE);
                holder.container.setBackgroundResource(R.color.transparent);
                if (thing instanceof Session) {
                    holder.title.setText(((Session) thing).getSession_name());
                    holder.text.setText(((Session) thing).getMediaTypeFormat());
                    holder.rateImage.setVisibility(View.VISIBLE);
                    if (((Session) thing).getMedia_type() != null) {
                        switch (((Session) thing).getMedia_type()) {
                            case "Video":
                                holder.rateImage.setImageResource(R.mipmap.icon_play);
                                break;
                            case "Sound":
                                holder.rateImage.setImageResource(R.mipmap.icon_play_voice);
                                break;
                            case "Image":
                                holder.rateImage.setImageResource(R.mipmap.icon_play_image);
                                break;
                            default:
                                holder.rateImage.setImageResource(R.mipmap.icon_play);
                        }
                    }
                    context.loadImage(((Session) thing).getSession_banner(), holder.image);
                    holder.click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppInstance.getInstance().setSession(((Session) thing));
                            context.redirect(SessionActivity.class);
                        }
                    });
                    // Session and Category rows end with the time GONE, while Step rows keep the
                    // INVISIBLE set above.
                    holder.time.setVisibility(View.GONE);

                } else if (thing instanceof Step) {
                    holder.rateImage.setVisibility(View.INVISIBLE);
                    holder.title.setText(((Step) thing).getStep_name());
                    if (((Step) thing).isLock()) {
                        // For a locked step, the whole string is first set to a fixed dark colour,
                        // then the part before the unit is recoloured green, which leaves only the
                        // unit dark.
                        String key = context.format(((Step) thing).getPrice()) + " تومان";
                        SpannableString spanString = new SpannableString(key);
                        spanString.setSpan(new ForegroundColorSpan(0xFF444444), 0, key.length(), 0);
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, key.indexOf("تومان"), 0);
                        holder.text.setText(spanString);
                        if (((Step) thing).getStep_discount() > 0) {
                            // The discount is a fraction truncated to a whole percent: 0.25 gives
                            // 25 and shows "25%" with a label, while 0.004 gives 0 and leaves the
                            // badge hidden from the reset above.
                            int percent = (int) (((Step) thing).getStep_discount() * 100);
                            if (percent > 0) {
                                holder.vip.setVisibility(View.VISIBLE);
                                holder.vip.setText(percent + "%\nتخفیف");
                                holder.vip.setBackgroundResource(R.drawable.button_green);
                            }
                        }

                    } else if (((Step) thing).getPrice() == 0) {
                        SpannableString spanString = new SpannableString("رایگان");
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                        holder.text.setText(spanString);
                    } else {
                        SpannableString spanString = new SpannableString("خریداری شده");
                        spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                        holder.text.setText(spanString);
                    }

                    context.loadImage(((Step) thing).getBanner(), holder.image);
                    holder.click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppInstance.getInstance().setStep((Step) thing);
                            context.redirect(StepActivity.class);
                        }
                    });

                } else if (thing instanceof Category) {
                    // Only Category rows use the category drawable; the other kinds keep the
                    // transparent background set at the top.
                    holder.container.setBackgroundResource(R.drawable.category);
                    holder.rateImage.setVisibility(View.INVISIBLE);
                    holder.title.setText(((Category) thing).getCategory_name());
                    holder.text.setText(context.format(((Category) thing).getCategory_visits()) + " بازدید");

                    holder.click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppInstance.getInstance().setCategory(((Category) thing));
                            context.redirect(CategoryActivity.class);
                        }
                    });
                    context.loadImage(((Category) thing).getCategory_banner(), holder.image);
                    holder.time.setVisibility(View.GONE);

                    holder.vip.setVisibility(View.VISIBLE);
                    holder.vip.setText("دوره\nآموزشی");
                    holder.vip.setBackgroundResource(R.drawable.button_green);
                }
                break;
            }
            case SIMILAR: {
                final Category category = ((Category[]) object)[position];
                // Same three-way split as ABOUT pricing: price 0 with a positive abs price, price
                // 0 alone, and a priced category whose number part is green up to the unit.
                if (category.getCategory_price() == 0 && category.getAbs_price() > 0) {
                    SpannableString spanString = new SpannableString("خریداری شده");
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                    holder.text.setText(spanString);
                } else if (category.getCategory_price() == 0) {
                    SpannableString spanString = new SpannableString("رایگان");
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                    holder.text.setText(spanString);
                } else {
                    String key = context.format(category.getCategory_price()) + " تومان";
                    SpannableString spanString = new SpannableString(key);
                    spanString.setSpan(new ForegroundColorSpan(0xFF444444), 0, key.length(), 0);
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, key.indexOf("تومان"), 0);
                    holder.text.setText(spanString);
                }
                holder.date.setText(category.getCategory_duration());
                holder.title.setText(category.getCategory_name());
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the category clicks in SEARCH and MIX, this one sets the
                        // activity's removeFlag before redirecting.
                        context.removeFlag = true;
                        AppInstance.getInstance().setCategory(category);
                        context.redirect(CategoryActivity.class);
                    }
                });
                context.loadImage(category.getCategory_banner(), holder.image);
                break;
            }
            case SEASONS: {
                final Step step = (Step) ((ArrayList) object).get(position);
                holder.title.setText(step.getStep_name());
                // Locked steps show the lock icon and their price. Free steps (price 0) hide the
                // button. Any other step shows the unlock icon with a green literal.
                if (step.isLock()) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setImageResource(R.mipmap.icon_lock);
                    String key = context.format(step.getPrice()) + " تومان";
                    SpannableString spanString = new SpannableString(key);
                    spanString.setSpan(new ForegroundColorSpan(0xFF444444), 0, key.length(), 0);
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, key.indexOf("تومان"), 0);
                    holder.text.setText(spanString);
                } else if (step.getPrice() == 0) {
                    holder.button.setVisibility(View.GONE);
                    holder.button.setImageResource(R.mipmap.icon_lock);
                    SpannableString spanString = new SpannableString("رایگان");
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                    holder.text.setText(spanString);
                } else {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setImageResource(R.mipmap.icon_unlock);
                    SpannableString spanString = new SpannableString("خریداری شده");
                    spanString.setSpan(new ForegroundColorSpan(context.color(R.color.green)), 0, spanString.length(), 0);
                    holder.text.setText(spanString);
                }
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstance.getInstance().setStep(step);
                        context.redirect(StepActivity.class);
                    }
                });
                // The badge is hidden first so a recycled row drops an earlier discount. It then
                // uses the same truncated-percent rule as MIX.
                holder.vip.setVisibility(View.GONE);
                if(step.getStep_discount()>0){
                    int percent = (int) (step.getStep_discount() * 100);
                    if (percent > 0) {
                        holder.vip.setVisibility(View.VISIBLE);
                        holder.vip.setText(percent + "%\nتخفیف");
                        holder.vip.setBackgroundResource(R.drawable.button_green);
                    }
                }
                context.loadImage(step.getBanner(), holder.image);
                break;
            }
        }
    }

    /**
     * The comment's requesting flag ignores repeated taps while a request is in flight, and
     * onResult, onError and onConnection each clear it. onRetry re-enters setLike and passes
     * through the same flag check.
     */
    private void setLike(Comment comment) {
        if (!comment.isRequesting()) {
            comment.setRequesting(true);
            context.oracle().likeComment(new ResultInterface() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onResult(String result) {
                    context.hideSnack();
                    // The liked state flips only after the call succeeds, and the count moves by
                    // one (4 likes, unliked, becomes 5, liked). A failed request leaves both
                    // unchanged.
                    comment.setLiked(!comment.isLiked());
                    if (comment.isLiked())
                        comment.setAll_likes(comment.getAll_likes() + 1);
                    else
                        comment.setAll_likes(comment.getAll_likes() - 1);
                    // The row is refreshed at the comment's current index in the backing list,
                    // which the click listener does not capture at bind time.
                    notifyItemChanged(((ArrayList) object).indexOf(comment));
                    comment.setRequesting(false);
                }

                @Override
                public void onError(String result) {
                    context.showErrorSnack(this, result);
                    comment.setRequesting(false);
                }

                @Override
                public void onConnection() {
                    context.showConnection(this);
                    comment.setRequesting(false);
                }

                @Override
                public void onRetry() {
                    setLike(comment);
                }
            }, comment);
        }
    }
}
