/*
 * Builds every list row in code and fills it from a raw list whose element class depends on the
 * mode passed to the constructor: Comment, Content, Message, Payment or User. The same mode picks
 * the view builder in createView and the binder in onBindViewHolder. The two sides meet through
 * integer view ids: builders call setId with the private constants, and Holder looks them up with
 * findViewById, leaving a field null where a row lacks that id. getItemViewType splits STEP_INFO
 * lists into a header row and item rows, and COMMENT lists into user comments and team replies.
 * Tapping a comment's like button sends a request through context.oracle() and updates the comment
 * when the result arrives.
 */
package drarotro.adaptor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import drarotro.R;
import drarotro.activity.PaymentActivity;
import drarotro.activity.StepActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.ViewInterface;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppProgress;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.lib.ui.text.AppText;
import drarotro.lib.util.DateHelper;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.Message;
import drarotro.model.Payment;
import drarotro.model.User;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static android.widget.RelativeLayout.LEFT_OF;
import static android.widget.RelativeLayout.RIGHT_OF;

public class ItemAdaptor extends RecyclerView.Adapter<ItemAdaptor.Holder> implements ViewInterface{


    /**
     * Serves as the Android context for every created view and also supplies the size values
     * (tiny, small, medium, margin, big, line), colors, typeface, image loading and the oracle
     * used for liking.
     */
    private BaseActivity context;
    /**
     * Raw list shared with the caller. Its element class must match the mode, since each binder
     * casts list.get(position) without checking.
     */
    private ArrayList list;
    /**
     * Mode fixed for the adapter's life. Both createView and onBindViewHolder switch on it rather
     * than on the per-row view type.
     */
    private int type;
    /**
     * From here through DESCRIPTION_REFER, plus PROGRESS, the private values are view ids that
     * builders set and Holder looks up; RESPONSE is the exception, being a view type.
     */
    private static final int TIME=1666600;
    private static final int RATE_IMAGE=5445145;
    private static final int RATE_VIEW=54451404;
    private static final int CONTAINER=259825;
    private static final int CONTAINER_SEASON=51484514;
    private static final int CLICK=656868;
    private static final int FUNCTION_A=651882;
    private static final int FUNCTION_B=652882;
    private static final int PRICE=651114;
    private static final int TITLE=65403686;
    private static final int DETAIL_SEASON=408636;
    private static final int LOCK=54181400;
    private static final int IMAGE=65402636;
    private static final int MORE=625924588;
    /**
     * DESCRIPTION has the same value as DETAIL_SEASON, so in STEPS rows Holder.text resolves to
     * the season detail line built by seasonText(DETAIL_SEASON).
     */
    private static final int DESCRIPTION=408636;
    private static final int DETAIL=99666204;
    private static final int DATE=6583341;
    private static final int LIKE_CONTAINER=5717000;
    /**
     * BUTTON has the same value as LOCK, so in STEPS rows Holder.button resolves to the lock
     * button from seasonLock, which setSteps uses for the lock and unlock icons.
     */
    private static final int BUTTON=54181400;
    private static final int LABEL=514514;
    /**
     * View type returned for comments with no user; createView gives those rows the reply card
     * color and margins.
     */
    private static final int RESPONSE=5;
    private static final int VIP=41989817;
    private static final int DESCRIPTION_REFER=65198333;
    /**
     * Public mode values, one per list kind, passed to the constructor. A value with no case of
     * its own falls to createView's default branch and is not bound by onBindViewHolder.
     */
    public static final int CONTENT=7;
    public static final int RELATED_CATEGORIES=1;
    public static final int STEPS=2;
    /**
     * COMMENT's value 0 is also the view type getItemViewType returns for the STEP_INFO header row
     * and for comments that have a user.
     */
    public static final int COMMENT=0;
    public static final int STEP_INFO=4;
    public static final int MESSAGES=5;
    public static final int SEARCH=6;
    public static final int TRANSACTION=8;
    public static final int STATS=9;
    public static final int REFER=10;
    /**
     * Id of the stats progress bar, which setStats casts back to AppProgress.
     */
    private static final int PROGRESS=9777948;

    /**
     * Stores the list reference itself, so changes made to it through getList show up once the
     * caller notifies the adapter.
     */
    public ItemAdaptor(BaseActivity context, int type, ArrayList list){

        this.context=context;
        this.list=list;
        this.type=type;
    }

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public ArrayList getList() {
        return list;
    }

    /**
     * viewtype is the value from getItemViewType; a fresh card with its content is built for each
     * holder RecyclerView requests.
     */
    public Holder onCreateViewHolder(ViewGroup parent, int viewtype){

        return new Holder(createView(viewtype));
    }
    /**
     * Holds one row's views, looked up once by id. Every builder draws on the same id constants,
     * so one Holder class fits all modes, with fields left null where the row has no such id.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        AppClickableText time,more;
        AppText title,text,rate,date,label,vip,detail,description,price;
        AppButton button;
        ImageView rateImage,image;
        View container,click,functionA,functionB,likeContainer,progress;

        public Holder(final View itemView){
            super(itemView);
            // findViewById searches the whole row and returns the first view with that id. An id
            // the row's builder never set leaves the field null, so binders must only touch fields
            // their mode creates.
            detail=(AppText)itemView.findViewById(DETAIL);
            text=(AppText)itemView.findViewById(DESCRIPTION);
            title=(AppText)itemView.findViewById(TITLE);
            rate=(AppText)itemView.findViewById(RATE_VIEW);
            time=(AppClickableText)itemView.findViewById(TIME);
            rateImage=(ImageView)itemView.findViewById(RATE_IMAGE);
            more=(AppClickableText)itemView.findViewById(MORE);
            date=(AppText)itemView.findViewById(DATE);
            button=(AppButton)itemView.findViewById(BUTTON);
            functionA=itemView.findViewById(FUNCTION_A);
            functionB=itemView.findViewById(FUNCTION_B);
            image=(ImageView)itemView.findViewById(IMAGE);
            click=itemView.findViewById(CLICK);
            container=itemView.findViewById(CONTAINER);
            label=(AppText)itemView.findViewById(LABEL);
            likeContainer=itemView.findViewById(LIKE_CONTAINER);
            vip=(AppText)itemView.findViewById(VIP);
            price=(AppText)itemView.findViewById(PRICE);
            progress=itemView.findViewById(PROGRESS);
            description=(AppText)itemView.findViewById(DESCRIPTION_REFER);
        }
    }

    /**
     * Row kind within the mode. For STEP_INFO, position 0 returns 0 (the header built by overView)
     * and every other position returns 1 (an episode row). For COMMENT, a comment with a null user
     * returns RESPONSE and one with a user returns COMMENT.
     */
    public int getItemViewType(int position) {

        if(type==STEP_INFO){
            if(position==0){
                return COMMENT;
            }
            else return 1;
        }
        else if(type==COMMENT){
            // Casts the element, so a COMMENT list must hold only Comment objects.
            Comment comment=(Comment)list.get(position);
            if(comment.getUser()==null)
                return RESPONSE;
            return COMMENT;
        }
        // Other modes use a single row kind and get RecyclerView's default of 0.
        return super.getItemViewType(position);
    }

    /**
     * An empty list shows no rows.
     */
    public int getItemCount(){

        return list.size();
    }

    /**
     * Wraps every row in a white rounded CardView and picks the content and its outer margins by
     * mode. viewType only matters in the default (comment) branch and in STEP_INFO. The -1 and -2
     * size arguments equal Android's MATCH_PARENT and WRAP_CONTENT values.
     */
    private View createView(int viewType){

        CardView view=new CardView(context);
        view.setRadius(context.small);
        view.setCardElevation(context.tiny);
        view.setCardBackgroundColor(Color.WHITE);



        switch (type){
            // Reached for COMMENT and for any mode without a case of its own.
            default:

                // Team replies get the lite_response background and a margin set that starts with
                // big instead of margin, setting them apart from normal comments.
                if(viewType==RESPONSE) {
                    view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.big,context.small,context.margin,context.medium}));
                    view.setCardBackgroundColor(context.color(R.color.lite_response));
                }
                else
                    view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.margin,context.medium,context.margin,context.tiny}));
                // comment builds the header, body and like row for both comment kinds.
                view.addView(comment(viewType));
                break;
            case STEPS:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.small,context.medium,context.tiny}));
                view.addView(season());
                break;
            case RELATED_CATEGORIES:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                // RELATED_CATEGORIES rows use the banner layout from similar and are bound by
                // setRelated.
                view.addView(similar());
                break;
            case STEP_INFO:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                // viewType 0 is the header row from getItemViewType; anything else is an episode
                // row.
                if(viewType==0)
                    view.addView(overView());
                else
                    view.addView(episode());
                break;

            // SEARCH and CONTENT share the episode layout and the same binder, setContent.
            case SEARCH:
            case CONTENT:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                view.addView(episode());
                break;

            case MESSAGES:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                view.addView(message());
                break;

            case TRANSACTION:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.margin,context.medium,context.margin,context.small}));
                view.addView(transaction());
                break;

            case STATS:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                // A CardView lays its children on top of each other, so statProgress carries a
                // 45dp top margin, the height of the title row, to sit below it.
                view.addView(statTitles());
                view.addView(statProgress());
                break;


            case REFER:

                view.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.tiny}));
                view.addView(referBox());
                break;
        }
        return view;
    }

    /**
     * Three stacked right-aligned text lines for a referred user; setRefer fills them through the
     * TITLE, DESCRIPTION_REFER and DETAIL ids.
     */
    private View referBox() {

        LinearLayout layout=new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,-2 ,new int[]{context.medium,context.medium,context.medium,context.medium}));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(referText(TITLE));
        layout.addView(referText(DESCRIPTION_REFER));
        layout.addView(referText(DETAIL));

        return layout;
    }

    /**
     * Styles by id: TITLE is the largest and black bold, DESCRIPTION_REFER mid-size dark gray
     * bold, and DETAIL the smallest in gray. Each line is capped at two lines.
     */
    private View referText(int i) {

        AppText text=new AppText(context);
        text.setId(i);
        text.setLayoutParams(LinearParams.get(-1,-2));
        text.setMaxLines(2);
        text.setGravity(Gravity.RIGHT);

        if(i==DETAIL){
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            text.setTextColor(Color.GRAY);
        }
        else if(i==DESCRIPTION_REFER){
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setTextColor(Color.DKGRAY);
            text.bold();
        }
        else if(i==TITLE){
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            text.setTextColor(Color.BLACK);
            text.bold();
        }

        return text;
    }

    /**
     * A label on top, then the title/price box and the detail/date box. setTransactions hides the
     * label on every bind.
     */
    private View transaction() {

        LinearLayout layout=new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,-2 ,new int[]{0,0,0,0}));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(transactionTv(LABEL));
        layout.addView(transactionItemBox(true));
        layout.addView(transactionItemBox(false));

        return layout;
    }

    /**
     * A 45dp relative row with the title at the right edge and the count label at the left edge.
     */
    private View statTitles() {

        RelativeLayout layout=new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,context.toPx(45) ,new int[]{context.medium,0,context.medium,0}));
        layout.addView(statTitle(true));
        layout.addView(statTitle(false));
        return layout;
    }

    /**
     * setStats replaces this max of 100 with the item's total on every bind.
     */
    private View statProgress() {

        AppProgress progress=new AppProgress(context);
        progress.setId(PROGRESS);
        progress.setLayoutParams(FrameParams.get(-1,context.toPx(15) ,new int[]{context.medium,context.toPx(45),context.medium,context.margin}));
        progress.setMax(100);

        return progress;
    }

    /**
     * start picks TITLE at the right edge in darker 14dp text; otherwise it builds LABEL at the
     * left edge in gray 13dp text.
     */
    private View statTitle(boolean start) {

        AppText text=new AppText(context);
        if(start)
            text.setId(TITLE);
        else
            text.setId(LABEL);

        text.setLayoutParams(RelativeParams.get(-2,-1, new long[]{start?ALIGN_PARENT_RIGHT:ALIGN_PARENT_LEFT}));
        text.setTextColor(start ? Color.DKGRAY : Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, start?14:13);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * total selects the TITLE and PRICE pair, otherwise the DETAIL and DATE pair. The two choices
     * also swap which of margin and medium go to the top and bottom.
     */
    private View transactionItemBox(boolean total) {

        RelativeLayout layout=new RelativeLayout(context);
        layout.setLayoutParams(LinearParams.get(-1,-2 ,new int[]{context.margin,total?context.margin:context.medium,context.margin,total?context.medium:context.margin}));
        if(total){
            layout.addView(transactionTv(TITLE));
            layout.addView(transactionTv(PRICE));
        }
        else{
            layout.addView(transactionTv(DETAIL));
            layout.addView(transactionTv(DATE));
        }
        return layout;
    }

    /**
     * Each id gets its own size and placement. TITLE and DETAIL stretch to the right of PRICE and
     * DATE respectively, which sit at the top-left, so the pairs never overlap inside their
     * RelativeLayout.
     */
    private View transactionTv(int type){

        AppText text=new AppText(context);
        text.setTextColor(Color.DKGRAY);
        text.setMaxLines(1);
        text.setId(type);
        text.setGravity(Gravity.RIGHT);
        switch (type){
            case TITLE:
                text.setMaxLines(2);
                // RIGHT_OF PRICE makes the title take the width left over after the price at the
                // top-left.
                text.setLayoutParams(RelativeParams.get(-1,-2 ,new int[]{context.medium,0,0,0},new long[]{RIGHT_OF,PRICE,ALIGN_PARENT_TOP}));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                text.bold();
                break;
            case DETAIL:
                text.setMaxLines(2);
                text.setLayoutParams(RelativeParams.get(-1,-2 ,new int[]{context.medium,0,0,0},new long[]{RIGHT_OF,DATE,ALIGN_PARENT_TOP}));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // This later call overrides the two-line cap above, letting the description run to
                // 100 lines.
                text.setMaxLines(100);
                break;
            case DATE:
                text.setLayoutParams(RelativeParams.get(-2,-2 ,new int[]{0,0,0,0},new long[]{ALIGN_PARENT_TOP,ALIGN_PARENT_LEFT}));
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                break;
            case PRICE:
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setLayoutParams(RelativeParams.get(-2,-2 ,new int[]{0,0,0,0},new long[]{ALIGN_PARENT_TOP,ALIGN_PARENT_LEFT}));
                break;
            // The LABEL uses linear params because its parent is the vertical LinearLayout from
            // transaction(). Elevation is set only when context.isMaterial is true.
            case LABEL:
                if(context.isMaterial)
                    text.setElevation(context.tiny);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setTextColor(Color.WHITE);
                text.bold();
                text.setMaxLines(1);
                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(LinearParams.get(-2,-2,new int[]{context.margin,context.medium,context.margin,context.small},3));
                break;
        }
        return text;
    }

    /**
     * Header of STEP_INFO lists: title, description and the purchase area, all filled by
     * setStepInfo at position 0.
     */
    private View overView() {

        LinearLayout container=new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(FrameParams.get(-1,-2));

        container.addView(overView(true));
        container.addView(overView(false));
        container.addView(purchaseLayout());
        return container;
    }

    /**
     * title picks a centered, bold, single-line TITLE; otherwise it builds a right-aligned
     * DESCRIPTION allowed up to 1000 lines. Both end with an ellipsis when cut.
     */
    private View overView(boolean title) {
        AppText appText = new AppText(context);
        if (title) {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{context.medium, context.medium, context.medium, context.medium}));
            appText.setId(TITLE);
            appText.setGravity(Gravity.CENTER_HORIZONTAL);
            appText.setTypeface(appText.getTypeface(), Typeface.BOLD);
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            appText.setMaxLines(1);
        } else {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{context.medium, context.medium, context.medium, context.medium}));
            appText.setId(DESCRIPTION);
            appText.setGravity(Gravity.RIGHT);
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            appText.setMaxLines(1000);
        }
        appText.setTextColor(Color.DKGRAY);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        return appText;
    }

    /**
     * Header, body and like row stacked vertically; viewType RESPONSE switches the header and body
     * to reply styling.
     */
    private View comment(int viewType) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(-1, -2, new int[]{context.medium, 0, context.medium, 0}));
        linearLayout.addView(commentHeader(viewType == RESPONSE));
        linearLayout.addView(commentText(viewType == RESPONSE));
        linearLayout.addView(commentLike());
        return linearLayout;
    }

    /**
     * A square like button of size big + medium, followed by the count label, inside a
     * LIKE_CONTAINER row aligned left. setComments swaps the button's icon and fills the label.
     */
    private View commentLike() {
        int size = context.big + context.medium;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(LIKE_CONTAINER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(-2, size, Gravity.LEFT));

        AppText label = new AppText(context);
        label.setId(LABEL);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#009900"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        label.setMaxLines(1);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setLayoutParams(LinearParams.get(-2, -2, Gravity.CENTER_VERTICAL));

        AppButton button = new AppButton(context);
        button.setId(BUTTON);
        button.setImageResource(R.drawable.ic_favorite_border_colored);
        button.setLayoutParams(LinearParams.get(size, size, Gravity.CENTER_VERTICAL));
        button.setScale(1f);

        linearLayout.addView(button);
        linearLayout.addView(label);

        return linearLayout;
    }

    /**
     * Replies get a 45dp header, shorter than the 65dp header of normal comments.
     */
    private View commentHeader(boolean subComment) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        if (subComment)
            relativeLayout.setLayoutParams(LinearParams.get(-1, context.toPx(45)));
        else
            relativeLayout.setLayoutParams(LinearParams.get(-1, context.toPx(65)));
        relativeLayout.addView(headerImage(subComment));
        relativeLayout.addView(headerRate(subComment));
        relativeLayout.addView(headerDetail(subComment));

        return relativeLayout;
    }

    private View headerDetail(boolean subComment) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The name/date column sits between the avatar at the right edge and the rate image at the
        // left edge, centered vertically.
        linearLayout.setLayoutParams(RelativeParams.get(-1, -2, new long[]{CENTER_VERTICAL, LEFT_OF, IMAGE, RIGHT_OF, RATE_IMAGE}));
        linearLayout.addView(headerText(TITLE, subComment));
        linearLayout.addView(headerText(DATE, subComment));
        return linearLayout;
    }

    /**
     * comment is the reply flag passed down from commentHeader. Replies use white names and black
     * dates; normal comments use dark gray names and gray dates. Names may wrap to two lines,
     * while dates stay on one.
     */
    private View headerText(int id, boolean comment) {
        AppText appText = new AppText(context);
        appText.setId(id);
        appText.setLayoutParams(LinearParams.get(-2, -2, Gravity.RIGHT));
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, id == DATE ? 12 : 14);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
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

    private View headerRate(boolean subComment) {
        ImageView imageView = new ImageView(context);
        imageView.setId(RATE_IMAGE);
        imageView.setLayoutParams(RelativeParams.get(context.toPx(85), -2, new int[]{0, 0, context.medium, 0}, new long[]{ALIGN_PARENT_LEFT, CENTER_VERTICAL}));
        // INVISIBLE rather than GONE keeps the view in layout, so it still occupies its 85dp slot
        // in replies.
        if (subComment)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * For replies (comment true) the avatar is sized 0 by 0, so it takes no space and shows
     * nothing. Normal comments get a 50dp circle at the right edge with a medium margin.
     */
    private View headerImage(boolean comment) {
        int size = context.toPx(50);
        CircleImageView circleImageView = new CircleImageView(context);
        circleImageView.setId(IMAGE);
        circleImageView.setImageResource(R.color.lite);
        if (comment)
            circleImageView.setLayoutParams(RelativeParams.get(0, 0, new int[]{0, 0, 0, 0}, new long[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL}));
        else
            circleImageView.setLayoutParams(RelativeParams.get(size, size, new int[]{context.medium, 0, 0, 0}, new long[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL}));
        return circleImageView;
    }

    /**
     * Reply bodies are white with small vertical margins; normal comment bodies are dark gray with
     * a medium top margin.
     */
    private View commentText(boolean comment) {
        AppText appText = new AppText(context);
        appText.setId(DESCRIPTION);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appText.setGravity(Gravity.RIGHT);
        appText.setMaxLines(1000);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        if (comment) {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, context.small, 0, context.small}));
            appText.setTextColor(Color.WHITE);
        } else {
            appText.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, context.medium, 0, context.small}));
            appText.setTextColor(Color.DKGRAY);
        }

        return appText;
    }

    /**
     * The price text on the right and the action button on the left share a FrameLayout. Both
     * start GONE, and setStepInfo shows them only when the header needs a purchase or refund
     * action.
     */
    private View purchaseLayout() {

        FrameLayout price=new FrameLayout(context);
        price.setLayoutParams(LinearParams.get(-1,-2));

        AppText price2=new AppText(context);
        price2.setLayoutParams(FrameParams.get(-2,-2,new int[]{context.medium,context.medium,context.medium,context.medium},Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        price2.setTextColor(context.color(R.color.greenPressed));
        price2.setMaxLines(2);
        price2.setGravity(Gravity.RIGHT);
        price2.setId(PRICE);
        price2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        price2.setVisibility(View.GONE);

        // Button extends TextView, which lets setStepInfo cast functionA to TextView to set its
        // label.
        Button button=new Button(context);
        button.setId(FUNCTION_A);
        button.setTypeface(context.getTypeface());
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setLayoutParams(FrameParams.get(context.toPx(110),context.toPx(40),new int[]{context.medium,context.medium,context.medium,context.medium},Gravity.LEFT | Gravity.CENTER_VERTICAL));
        button.setBackgroundResource(R.drawable.button_green);
        button.setPadding(0,0,0,0);
        button.setVisibility(View.GONE);

        price.addView(button);
        price.addView(price2);

        return price;
    }

    /**
     * Date strip, title and body for one message; the minimum height keeps very short messages at
     * 50dp.
     */
    private View message() {

        LinearLayout container=new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(FrameParams.get(-1,-2));
        container.setMinimumHeight(context.toPx(50));

        container.addView(message(DATE));
        container.addView(message(TITLE));
        container.addView(message(DESCRIPTION));

        return container;
    }

    private View message(int type){

        AppText title2=new AppText(context);
        title2.setId(type);
        switch (type){
            case DATE:
                title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                if(context.isMaterial)
                    title2.setElevation(5);
                title2.setLayoutParams(LinearParams.get(-1, context.toPx(30)));
                title2.setBackgroundResource(R.color.colorAccent);
                title2.setTextColor(Color.WHITE);
                title2.setMaxLines(1);
                title2.setGravity(Gravity.CENTER_VERTICAL);
                // The strip starts empty; setMessages always sets its text and background color.
                title2.setText("");
                title2.setPadding(context.medium,0, context.medium,0);
                break;
            case TITLE:
                title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                title2.setMaxLines(1000);
                title2.setTypeface(title2.getTypeface(),Typeface.BOLD);
                title2.setLayoutParams(LinearParams.get(-1, -2, new int[]{context.medium,context.medium,context.medium,context.medium}));
                title2.setTextColor(Color.DKGRAY);
                title2.bold();
                title2.setGravity(Gravity.RIGHT);
                break;
            case DESCRIPTION:
                title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                title2.setMaxLines(1000);
                title2.setLayoutParams(LinearParams.get(-1, -2, new int[]{context.medium,0,context.medium,context.medium}));
                title2.setTextColor(Color.DKGRAY);
                title2.setGravity(Gravity.RIGHT);
                // A failure to set the link color is printed and ignored, so the row still builds.
                try{title2.setLinkTextColor(context.color(R.color.colorPrimaryDark));}
                catch (Throwable e){e.printStackTrace();}
                break;
        }
        return title2;
    }

    /**
     * Fixed 90dp row: picture on the right, duration at the bottom-left, and the text column
     * between them. An extra pair of LABEL badges is added when the list holds a summary comment.
     * The tap overlay is added last, so it sits above everything.
     */
    private View episode() {

        RelativeLayout container=new RelativeLayout(context);
        container.setId(CONTAINER);
        container.setLayoutParams(FrameParams.get(-1,context.toPx(90)));

        container.addView(episodeImage());
        container.addView(episodeTime());
        container.addView(episodeDetail());
        // isSummary scans the whole list on each call, so building a row costs time that grows
        // with the list length.
        if(isSummary()) {
            container.addView(episodeText(LABEL));
            container.addView(episodeText(LABEL));
        }
        container.addView(clickable());
        return container;
    }

    /**
     * True as soon as any element is a Comment whose comment_type is 1. Lists of Content, Message,
     * Payment or User give false.
     */
    private boolean isSummary() {

        for(Object content : list){
            if(content instanceof Comment && ((Comment)content).getComment_type()==1)
                return true;
        }
        return false;
    }

    /**
     * Covers the whole row and carries the background from context.getBackground(); binders attach
     * the row's tap action to this view.
     */
    private View clickable() {

        View click=new View(context);
        click.setId(CLICK);
        click.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        click.setBackgroundResource(context.getBackground());
        if(context.isMaterial){
            // Raised elevation puts it above sibling views with lower elevation, such as the image
            // badges, in both drawing and touch order.
            click.setElevation(10);
        }
        return click;
    }

    private View episodeDetail() {

        LinearLayout container=new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Stretches between the picture card (CONTAINER_SEASON) and the time text, centered
        // vertically.
        container.setLayoutParams(RelativeParams.get(-1,-2, new int[]{context.medium,0,0,0}  ,new long[]{LEFT_OF,CONTAINER_SEASON,RIGHT_OF,TIME,CENTER_VERTICAL}));
        container.addView(episodeText(TITLE));
        container.addView(episodeText(DETAIL_SEASON));

        return container;
    }

    /**
     * Base styling keys off DESCRIPTION and TITLE; DETAIL_SEASON shares DESCRIPTION's value, so
     * the column's second line also gets gray 12dp text. The switch then turns LABEL into a green
     * badge with fixed text at the top-left, and gives every other id linear params for the text
     * column.
     */
    private View episodeText(int type){

        AppText title2=new AppText(context);
        title2.setId(type);
        title2.setTextColor(type==DESCRIPTION ? Color.GRAY : Color.DKGRAY);
        title2.setEllipsize(TextUtils.TruncateAt.END);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,type==DESCRIPTION ? 12 : 14);
        title2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if(type==TITLE) {
            title2.setMaxLines(2);
            title2.setTypeface(title2.getTypeface(),Typeface.BOLD);
        }
        else
            title2.setMaxLines(1);

        switch (type) {
            case LABEL:
                title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
                title2.setTextColor(context.color(R.color.white));
                title2.setBackgroundResource(R.drawable.button_green);
                title2.setLayoutParams(RelativeParams.get(-2,-2, new int[]{context.small,context.small,0,0}  ,new long[]{ALIGN_PARENT_TOP,ALIGN_PARENT_LEFT}));
                title2.setText("مشاهده");
                title2.setPadding(context.small,context.small,context.small,context.small);
                break;
            default:
                title2.setLayoutParams(LinearParams.get(-1,-2,Gravity.RIGHT));
                break;
        }
        return title2;
    }

    /**
     * Clickable text with a time icon at the bottom-left; setContent decides whether it shows.
     */
    private View episodeTime() {

        AppClickableText time2=new AppClickableText(context,true);
        time2.setId(TIME);
        time2.setIcon(context.medium, R.mipmap.icon_time);
        time2.setTextColor(Color.DKGRAY);
        time2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
       time2.setMaxLine(1);
        time2.setLayoutParams(RelativeParams.get(-2,-2,  new int[]{context.small,0,0,context.small},new long[]{ALIGN_PARENT_LEFT,ALIGN_PARENT_BOTTOM}));
        return time2;
    }


    private View episodeImage() {

        // The card side is the 90dp row height minus twice the small margin, so it fits
        // vertically. For example, toPx(90) = 270 with small = 12 gives 246, and the rate icon
        // inside is half of that, 123.
        int w= context.toPx(90)-2*context.small;
        CardView layout=new CardView(context);
        layout.setId(CONTAINER_SEASON);
        layout.setRadius(context.small);
        layout.setCardBackgroundColor(Color.WHITE);
        layout.setCardElevation(context.line);
        layout.setLayoutParams(RelativeParams.get(w,w,  new int[]{context.medium,0,context.small,0},new long[]{ALIGN_PARENT_RIGHT,CENTER_VERTICAL}));


        // Summary lists get a white-bordered circle for the picture. isSummary is evaluated again
        // for the casts, which gives the same answer for an unchanged list.
        ImageView image2=isSummary() ? new CircleImageView(context) : new ImageView(context);
        if(isSummary()) {
            ((CircleImageView) image2).setBorderColor(Color.WHITE);
            ((CircleImageView) image2).setBorderWidth(context.tiny);
            image2.setImageResource(R.color.lite);
        }
        image2.setId(IMAGE);
        image2.setLayoutParams(FrameParams.get(-1,-1));
        image2.setBackgroundResource(R.color.lite);


        ImageView rate2=new ImageView(context);
        rate2.setId(RATE_IMAGE);
        // Rate icon centered over the picture at half the card's side.
        rate2.setLayoutParams(FrameParams.get(w/2, w/2,new int[]{0,context.tiny,0,0}, Gravity.CENTER));
        if(context.isMaterial){
            rate2.setElevation(context.line);
        }

        AppText vip2=new AppText(context);
        vip2.setTextColor(Color.WHITE);
        vip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        vip2.setMaxLines(2);
        vip2.setGravity(Gravity.CENTER);
        if(context.isMaterial)
            vip2.setElevation(context.tiny);
        vip2.setId(VIP);
        vip2.setLayoutParams(FrameParams.get(-2,-2,new int[]{context.small,context.small,context.small,context.small},Gravity.CENTER));
        vip2.setPadding(context.medium,context.tiny,context.medium,context.tiny);
        // The badge starts hidden; setContent and setSteps show it for discounts and for content
        // types 2 and 3.
        vip2.setVisibility(View.GONE);

        layout.addView(image2);
        layout.addView(rate2);
        layout.addView(vip2);


        return layout;
    }

    /**
     * The whole block is the CLICK target: banner, title/price row and date line.
     */
    private View similar() {

        LinearLayout layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(context.getBackground());
        layout.setId(CLICK);
        layout.setLayoutParams(FrameParams.get(-1,-2));

        layout.addView(similarBanner());
        layout.addView(similarDetail(TITLE,DESCRIPTION));
        layout.addView(similarDetail(DATE));

        return layout;
    }

    private View similarBanner() {

        // 16:9 banner. The width is context.dimen[0] minus the two side margins, and the height is
        // 9/16 of that truncated to int. For example, 1080 - 2*24 = 1032 gives a height of 580.
        float w= context.dimen[0]-2*context.medium;
        int h= (int) (9*w/16);

        ImageView thumbnail=new ImageView(context);
        thumbnail.setLayoutParams(LinearParams.get(-1,h));
        thumbnail.setBackgroundResource(R.color.lite_x);
        thumbnail.setId(IMAGE);

        return thumbnail;
    }

    /**
     * Two ids give a 30dp row with the first at the right edge and the second at the left; one id
     * gives a wrap-height row with a bottom margin.
     */
    private View similarDetail(int... type) {

        RelativeLayout layout=new RelativeLayout(context);


        layout.addView(similarText(type[0],ALIGN_PARENT_RIGHT));

        if (type.length==2) {

            layout.setLayoutParams(LinearParams.get(-1, context.toPx(30),new int[]{context.medium,0,context.medium,0}));
            layout.addView(similarText(type[1],ALIGN_PARENT_LEFT));
        }
        else{

            layout.setLayoutParams(LinearParams.get(-1, -2,new int[]{context.medium,0,context.medium,context.medium}));
        }
        return layout;
    }

    /**
     * align is the parent-edge rule. DATE fills the row in gray. TITLE is bold and sits right of
     * the DESCRIPTION text, so a long title stops before it. DESCRIPTION wraps its content in the
     * primary color.
     */
    private View similarText(int i,int align){

        AppText text=new AppText(context);
        text.setId(i);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if(i==DATE){

            text.setLayoutParams(RelativeParams.get(-1,-2,new long[] {CENTER_VERTICAL,align}));
            text.setTextColor(Color.GRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        else{

            text.setTextColor(i==DESCRIPTION?context.color(R.color.colorPrimary) : Color.DKGRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == DESCRIPTION ? 13 : 14);
            if(i==TITLE) {
                text.setLayoutParams(RelativeParams.get(-1,-2,new long[] {CENTER_VERTICAL,align,RIGHT_OF,DESCRIPTION}));
                text.setTypeface(text.getTypeface(),Typeface.BOLD);
            }
            else {
                text.setGravity(Gravity.LEFT | Gravity.CENTER);
                text.setLayoutParams(RelativeParams.get(-2,-2,new int[]{0,context.small,0,0}  ,new long[]{CENTER_VERTICAL,align}));
            }
        }
        return text;
    }

    /**
     * 75dp step row: picture on the right, lock button on the left, text column between them, and
     * the tap overlay last on top.
     */
    private View season() {

        RelativeLayout layout=new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(-1,context.toPx(75)));

        layout.addView(seasonImage());
        layout.addView(seasonLock());
        layout.addView(seasonDetail());
        layout.addView(clickable());

        return layout;
    }

    private View seasonDetail() {

        LinearLayout layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Placed between the picture card and the lock button, centered vertically.
        layout.setLayoutParams(RelativeParams.get(-1,-2, new long[]{LEFT_OF,CONTAINER_SEASON,RIGHT_OF,LOCK,CENTER_VERTICAL}));

        layout.addView(seasonText(TITLE));
        layout.addView(seasonText(DETAIL_SEASON));

        return layout;
    }

    /**
     * DETAIL_SEASON lines are smaller and in the primary color; titles are bold and allowed two
     * lines.
     */
    private View seasonText(int type){

        AppText text2=new AppText(context);
        text2.setId(type);
        text2.setLayoutParams(LinearParams.get(-2, -2,Gravity.RIGHT));
        text2.setTextColor(type==DETAIL_SEASON?context.color(R.color.colorPrimary) : Color.DKGRAY);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,type==DETAIL_SEASON?12:14);
        text2.setEllipsize(TextUtils.TruncateAt.END);
        text2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if(type==TITLE){
            text2.setMaxLines(2);
            text2.setTypeface(text2.getTypeface(),Typeface.BOLD);
        }
        else
            text2.setMaxLines(1);

        return text2;
    }

    /**
     * Square lock button at the left, sized to context.toolbar_size. setSteps reaches it through
     * Holder.button because BUTTON and LOCK share a value.
     */
    private View seasonLock() {

        AppButton lock=new AppButton(context);
        lock.setLayoutParams(RelativeParams.get(context.toolbar_size,context.toolbar_size,new long[]{CENTER_VERTICAL,ALIGN_PARENT_LEFT}));
        lock.setId(LOCK);

        return lock;
    }

    private View seasonImage() {

        // Same sizing rule as episodeImage, but from a 75dp row.
        int w= context.toPx(75)-2*context.small;
        CardView layout=new CardView(context);
        layout.setId(CONTAINER_SEASON);
        layout.setRadius(context.small);
        layout.setCardBackgroundColor(Color.WHITE);
        layout.setCardElevation(context.line);
        layout.setLayoutParams(RelativeParams.get(w,w,  new int[]{context.medium,0,context.small,0},new long[]{ALIGN_PARENT_RIGHT,CENTER_VERTICAL}));


        ImageView image2=new ImageView(context);
        image2.setId(IMAGE);
        image2.setLayoutParams(FrameParams.get(-1,-1));
        image2.setBackgroundResource(R.color.lite);


        AppText vip2=new AppText(context);
        vip2.setTextColor(Color.WHITE);
        vip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        vip2.setMaxLines(2);
        vip2.setGravity(Gravity.CENTER);
        if(context.isMaterial)
            vip2.setElevation(context.tiny);
        vip2.setId(VIP);
        vip2.setLayoutParams(FrameParams.get(-2,-2,new int[]{context.small,context.small,context.small,context.small},Gravity.CENTER));
        vip2.setPadding(context.medium,context.tiny,context.medium,context.tiny);
        vip2.setVisibility(View.GONE);

        layout.addView(image2);
        layout.addView(vip2);


        return layout;
    }

    /**
     * Dispatches on the adapter's mode; a mode with no case binds nothing.
     */
    public void onBindViewHolder(final Holder views,final int position){

        switch (type){
            case REFER:
                setRefer(views,position);
                break;
            case SEARCH:
            case CONTENT:
                setContent(views,position);
                break;
            case MESSAGES:
                setMessages(views,position);
                break;
            case COMMENT:
                setComments(views,position);
                break;
            case STEPS:
                setSteps(views,position);
                break;
            case RELATED_CATEGORIES:
                setRelated(views,position);
                break;
            case STEP_INFO:
                setStepInfo(views,position);
                break;
            case TRANSACTION:
                setTransactions(views,position);
                break;
            case STATS:
                setStats(views,position);
                break;
        }
    }

    /**
     * Each line is a fixed prefix plus a user field.
     */
    private void setRefer(Holder views, int position) {

        User user=(User)list.get(position);
        views.title.setText("نام کاربری: "+user.getUsername());
        // The contact line prefers the phone and falls back to the email when the phone is null.
        views.description.setText("موبایل/ایمیل: "+ (user.getPhone()!=null ? user.getPhone() : user.getEmail()));
        views.detail.setText("تاریخ عضویت: "+ DateHelper.format(user.getCreate_at()));
    }

    /**
     * Resets the badge, time and container background first, because recycled rows keep whatever
     * the previous item set. content_type 0 to 3 then each set their own text, icon and badge;
     * other values keep only the resets.
     */
    private void setContent(final Holder views, final int position) {

        final Content thing=(Content)list.get(position);
        // The episode layout always has a VIP view; the null check only guards a layout without
        // one.
        if(views.vip!=null)
            views.vip.setVisibility(View.GONE);
        views.time.setVisibility(View.INVISIBLE);
        views.container.setBackgroundResource(R.color.transparent);
        views.title.setText(thing.getContent_title());
        context.loadImage(thing.getContent_poster(),views.image);
        views.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                thing.redirect(context);
            }
        });

        switch (thing.getContent_type()){
            case 0:

                // Blank or null durations hide the time with GONE, whereas the reset above only
                // made it INVISIBLE.
                if(thing.getContent_duration()!=null && thing.getContent_duration().trim().length()>0){
                    views.time.setText(thing.getContent_duration());
                    views.time.setVisibility(View.VISIBLE);
                }
                else
                    views.time.setVisibility(View.GONE);

                views.text.setText(thing.getMediaTypeFormat());
                views.rateImage.setVisibility(View.VISIBLE);
                views.rateImage.setImageResource(thing.getMediaTypeResource());
                break;
            case 1:

                views.rateImage.setVisibility(View.INVISIBLE);
                // SEARCH shows the author instead of any price state. Otherwise purchased wins
                // over free, and free wins over a price.
                if(type==SEARCH) {
                    views.text.setText(thing.getContent_author());
                }
                else if(thing.isPurchased()){
                    SpannableString string=new SpannableString("خریداری شده");
                    string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,string.length(),0);
                    views.text.setText(string);
                }
                else if(thing.getContent_sell_price()==0) {
                    SpannableString string=new SpannableString("رایگان");
                    string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,string.length(),0);
                    views.text.setText(string);
                }
                else{

                    // The whole text is first colored dark gray, then the part before the currency
                    // word is recolored green. For example, a formatted price P gives "P " plus
                    // the currency word, with only "P " green.
                    String price=BaseActivity.format(thing.getContent_sell_price())+" تومان";
                    SpannableString string=new SpannableString(price);
                    string.setSpan(new ForegroundColorSpan(Color.DKGRAY),0,price.length(),0);
                    string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,price.indexOf("تومان"),0);
                    views.text.setText(string);
                    // The badge shows the discount percent above a fixed second line; for example,
                    // 20 shows "20%" on the first line.
                    if(thing.getContent_discount()>0){
                        int discount=thing.getContent_discount();
                        if(discount>0) {
                            views.vip.setVisibility(View.VISIBLE);
                            views.vip.setText(discount + "%\nتخفیف");
                            views.vip.setBackgroundResource(R.drawable.button_green);
                        }
                    }
                }
                break;
            // Types 2 and 3 swap in their own card backgrounds and always show the badge with
            // fixed two-line text: green for type 2, primary color for type 3.
            case 2:

                views.container.setBackgroundResource(R.drawable.category);
                views.rateImage.setVisibility(View.INVISIBLE);
                views.text.setText(BaseActivity.format(thing.getContent_views())+" بازدید");
                views.time.setVisibility(View.GONE);
                views.vip.setVisibility(View.VISIBLE);
                views.vip.setText("دوره\nآموزشی");
                views.vip.setBackgroundResource(R.drawable.button_green);
                break;

            case 3:
                views.container.setBackgroundResource(R.drawable.classified);
                views.rateImage.setVisibility(View.INVISIBLE);
                // A blank or null brief shows an empty line.
                views.text.setText(thing.getContent_brief()!=null && thing.getContent_brief().trim().length()>0? thing.getContent_brief() : "");
                views.time.setVisibility(View.GONE);
                views.vip.setVisibility(View.VISIBLE);
                views.vip.setText("حوزه\nآموزشی");
                views.vip.setBackgroundResource(R.drawable.button_primary);
                break;
        }
    }

    /**
     * The bar runs from 0 to the total. For example, progress 3 with total 10 fills 30%, and the
     * label reads 3/10.
     */
    private void setStats(Holder views, int position) {

        Content content=(Content) list.get(position);
        ((AppProgress)views.progress).setMax(content.getTotal());
        ((AppProgress)views.progress).setProgress(content.getProgress());
        views.title.setText(content.getContent_title());
        views.label.setText(content.getProgress()+"/"+content.getTotal());
    }

    /**
     * payment_type picks a fixed title for values 0 through 6; any other value sets no title, so
     * the view keeps its earlier text.
     */
    private void setTransactions(Holder views, int position) {

        Payment thing=(Payment)list.get(position);

        // The label from transaction() is never shown in this mode.
        views.label.setVisibility(View.GONE);
        switch (thing.getPayment_type()){
            case 0:
                views.title.setText("افزایش اعتبار");
                break;
            case 1:
                views.title.setText("خرید محتوای آموزشی");
                break;
            case 2:
                views.title.setText("پورسانت خرید توسط دعوت شده");
                break;
            case 3:
                views.title.setText("پورسانت خرید دعوت شده (معلق)");
                break;
            case 4:
                views.title.setText("هدیه نصب دعوت شده");

                break;
            case 5:
                views.title.setText("هدیه اولین خرید دعوت شده");

                break;
            case 6:
                views.title.setText("حمایت از دوره");

                break;
        }
        views.detail.setText(thing.getPayment_description());
        // state 30: refunded payment
        if(thing.getPayment_state()==30) {
            // The refund mark goes on its own line after the description.
            views.detail.append("\n");
            views.detail.append("(بازگشت وجه)");
        }
        views.date.setText(DateHelper.format(thing.getCreate_at(),true));
        // The sign is dropped here; the direction is shown by the suffix chosen below.
        double amount=thing.getPayment_amount();
        if(amount<0)
            amount*=-1;
        // calc true means money in, shown with + in green. Type 1 counts as money out unless
        // refunded (state 30), and type 6 always counts as out. For example, type 1 with state 30
        // shows +, while type 1 with state 0 shows -.
        boolean calc=true;
        if(thing.getPayment_type()==1 && thing.getPayment_state()!=30)
            calc=false;
        else if(thing.getPayment_type()==6)
            calc=false;
        // context.formatPrice renders the absolute amount; the sign follows it directly, before
        // the space and the currency word.
        final String price=context.formatPrice(amount)+(calc ? "+" : "-")+" تومان";
        SpannableString string=new SpannableString(price);
        // Only the part before the first space, the amount with its sign, is enlarged to 17dp and
        // colored.
        string.setSpan(new AbsoluteSizeSpan(17,true),0,price.indexOf(" "),0);
        if(calc)
            string.setSpan(new ForegroundColorSpan(context.color(R.color.greenPressed)),0,price.indexOf(" "),0);
        else
            string.setSpan(new ForegroundColorSpan(context.color(R.color.colorAccentPressed)),0,price.indexOf(" "),0);
        views.price.setText(string);
    }


    /**
     * Row 0 is the header describing the content itself; later rows are items shown in the episode
     * layout.
     */
    private void setStepInfo(Holder views,final int position) {

        final Content content=(Content)list.get(position);
        if(position==0){

            views.text.setText(content.getContent_description());
            views.title.setText(content.getContent_title());
            // getRefundable is a nullable Boolean. Only an explicit true shows the refund action,
            // which takes precedence over the buy action.
            if(content.getRefundable()!=null && content.getRefundable()){
                views.price.setVisibility(View.VISIBLE);
                ((TextView)views.functionA).setText("بازگشت وجه");
                views.functionA.setVisibility(View.VISIBLE);
                SpannableString str=new SpannableString("امکان ثبت درخواست\nگارانتی بازگشت وجه را دارید");
                str.setSpan(new AbsoluteSizeSpan(11,true),0,str.length(),0);
                views.price.setText(str);
                views.functionA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The refund dialog appears only when the hosting activity is a
                        // StepActivity; elsewhere the tap does nothing. Confirming calls
                        // refundContent with the header content and dismisses the dialog.
                        if(context instanceof StepActivity) {
                            context.showAlertMessage("در صورت ارسال درخواست بازگشت وجه، مبلغ پرداخت شده بابت این محتوا به کیف پول درون برنامه ای شما واریز میگردد." +
                                    " توجه داشته باشید هر کاربر تنها یک بار امکان ثبت درخواست گارانتی بازگشت وجه را دارا میباشد." +
                                    " پس از ثبت درخواست جهت دریافت نمودن وجه پرداختی خود، با پشتیبانی آموزشیار تماس حاصل فرمایید." +
                                    " در صورت اطمینان 'ادامه فرآیند بازگشت وجه' را لمس کنید.", "   ادامه فرآیند بازگشت وجه   ",
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    ((StepActivity) context).refundContent(content);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
            else{
                // Owned or free content needs no action, so the price text and button are hidden.
                if(content.isPurchased() || content.getContent_sell_price()==0) {
                    views.functionA.setVisibility(View.GONE);
                    views.price.setVisibility(View.GONE);
                }
                else {
                    views.price.setVisibility(View.VISIBLE);
                    ((TextView) views.functionA).setText("خرید این مقام");
                    views.functionA.setVisibility(View.VISIBLE);
                    String price = "قیمت مقام:\n" + context.formatPrice(content.getContent_sell_price()) + " تومان";
                    SpannableString str = new SpannableString(price);
                    // The first line, up to the newline, becomes 13dp dark gray, and the currency
                    // word through the end becomes 11dp gray. The amount keeps the greenPressed
                    // color set in purchaseLayout.
                    str.setSpan(new AbsoluteSizeSpan(13, true), 0, price.indexOf("\n"), 0);
                    str.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, price.indexOf("\n"), 0);
                    str.setSpan(new ForegroundColorSpan(Color.GRAY), price.indexOf("تومان"), price.length(), 0);
                    str.setSpan(new AbsoluteSizeSpan(11, true), price.indexOf("تومان"), price.length(), 0);
                    views.price.setText(str);
                    views.functionA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Payment type 1 and the content are stored on the AppInstance
                            // singleton before the redirect, so both are already set when
                            // PaymentActivity opens.
                            AppInstance.getInstance().setPaymentType(1);
                            AppInstance.getInstance().setContent(content);
                            context.redirect(PaymentActivity.class);
                        }
                    });
                }
            }
        }
        else{
            // Item rows fill the episode layout's title, media type, duration, icon and picture,
            // and open the item on tap.
            views.title.setText(content.getContent_title());
            views.text.setText(content.getMediaTypeFormat());
            views.time.setText(content.getContent_duration());
            views.rateImage.setImageResource(content.getMediaTypeResource());
            context.loadImage(content.getContent_poster(),views.image);
            views.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    content.redirect(context);
                }
            });

        }
    }

    private void setMessages(Holder views, int position) {

        Message content=(Message)list.get(position);
        // message_state 0 colors the date strip with the accent color; any other value uses the
        // primary color.
        views.date.setBackgroundResource(content.getMessage_state()==0 ? R.color.colorAccent : R.color.colorPrimary);
        views.title.setText(content.getMessage_title());
        views.text.setText(content.getMessage_body());
        // A null create_at shows a fixed greeting in place of the date.
        views.date.setText(content.getCreate_at() ==null ? "کاربر گرامی": DateHelper.format(content.getCreate_at()));
        try {
            // Links are added for web addresses and phone numbers first, then for all kinds. A
            // failure is printed and leaves the text without links.
            Linkify.addLinks(views.text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(views.text, Linkify.ALL);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Rows are recycled, so every field the two comment kinds differ in is set on both branches.
     */
    private void setComments(Holder holder, int position) {

        final Comment comment=(Comment)list.get(position);
        holder.rateImage.setVisibility(View.INVISIBLE);
        // A null user marks a team reply: the row shows a fixed team name, the body with a
        // trailing newline and a lighter date color. Otherwise it shows the user's name, the plain
        // body and a gray date.
        if(comment.getUser()==null){
            holder.title.setText("تیم آموزشیار");
            holder.text.setText(comment.getComment_body()+"\n");
            holder.date.setTextColor(0xffcccccc);
        }
        else {
            holder.title.setText(comment.getUser().getUsername());
            holder.text.setText(comment.getComment_body());
            holder.date.setTextColor(Color.GRAY);
        }


        holder.date.setVisibility(View.VISIBLE);
        holder.date.setText(DateHelper.format(comment.getCreate_at()));
        holder.likeContainer.setVisibility(View.VISIBLE);
        // Positive counts show "+ " and the formatted count; zero or less shows a fixed word
        // instead.
        if(comment.getComment_like()>0)
            holder.label.setText("+ "+BaseActivity.format(comment.getComment_like()));
        else
            holder.label.setText("پسندیدم");
        // A null liked value counts as not liked.
        if(comment.getLiked()!=null && comment.getLiked())
            holder.button.setImageResource(R.drawable.ic_favorite_colored);
        else
            holder.button.setImageResource(R.drawable.ic_favorite_border_colored);
        // The listener captures this binding's comment, so a tap likes the item currently shown in
        // the row.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setLike(comment);
            }
        });
        // Only user comments have an avatar. Reply rows have a 0-by-0 image, so nothing is loaded
        // for them.
        if(comment.getUser()!=null){
            context.loadImage(comment.getUser().getUser_avatar(),holder.image, R.mipmap.ic_gap);
        }
    }

    /**
     * Four price states. Purchased shows the unlock icon. Free hides the lock. Full price shows
     * one green amount. A discounted price shows the struck original, then the sell price in green
     * parentheses.
     */
    private void setSteps(Holder views, int position) {

        final Content thing=(Content)list.get(position);
        views.title.setText(thing.getContent_title());

        if(thing.isPurchased()){
            views.button.setVisibility(View.VISIBLE);
            views.button.setImageResource(R.mipmap.icon_unlock);
            SpannableString string=new SpannableString("خریداری شده");
            string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,string.length(),0);
            views.text.setText(string);
        }
        else if(thing.getContent_sell_price()==0){
            views.button.setVisibility(View.GONE);
            views.button.setImageResource(R.mipmap.icon_lock);
            SpannableString string=new SpannableString("رایگان");
            string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,string.length(),0);
            views.text.setText(string);
        }
        else  if(thing.getContent_sell_price().equals(thing.getContent_price())){
            views.button.setVisibility(View.VISIBLE);
            views.button.setImageResource(R.mipmap.icon_lock);

            String price=BaseActivity.format(thing.getContent_sell_price())+" تومان";
            SpannableString string=new SpannableString(price);
            string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,price.length(),0);
            views.text.setText(string);
        }
        else{

            views.button.setVisibility(View.VISIBLE);
            views.button.setImageResource(R.mipmap.icon_lock);
            // sellPrice holds the formatted getContent_price and offPrice the sell price in
            // parentheses. For example, A and B give "A (B) " plus the currency word, with A
            // struck through and everything from "(B)" to the end in green.
            String sellPrice=BaseActivity.format(thing.getContent_price());
            String offPrice="("+BaseActivity.format(thing.getContent_sell_price())+")";
            String price=sellPrice+" "+offPrice+" تومان";
            SpannableString string=new SpannableString(price);
            string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),price.indexOf(offPrice),price.length(),0);
            string.setSpan(new StrikethroughSpan(),price.indexOf(sellPrice),price.indexOf(sellPrice)+sellPrice.length(),0);
            views.text.setText(string);
        }
        // A tap opens the content through its own redirect.
        views.click.setOnClickListener((View.OnClickListener) view -> thing.redirect(context));

        // The badge is hidden first, so a recycled row does not keep an earlier one.
        views.vip.setVisibility(View.GONE);

        if(thing.getContent_discount()>0){

            int discount=thing.getContent_discount();
            if(discount>0) {
                views.vip.setVisibility(View.VISIBLE);
                views.vip.setText(discount + "%\nتخفیف");
                views.vip.setBackgroundResource(R.drawable.button_green);
            }
        }
        context.loadImage(thing.getContent_poster(),views.image);
    }

    private void setRelated(Holder views, int position) {

        final Content thing=(Content)list.get(position);

        // Free items show a green label; priced items clear the text.
        if(thing.getContent_sell_price()==0){
            SpannableString string=new SpannableString("رایگان");
            string.setSpan(new ForegroundColorSpan(context.color(R.color.green)),0,string.length(),0);
            views.text.setText(string);
        }
        else
            views.text.setText("");
        views.date.setText(thing.getContent_duration());
        views.title.setText(thing.getContent_title());
        views.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other tap handlers, this one sets the activity's removeFlag before
                // redirecting.
                context.removeFlag=true;
                thing.redirect(context);
            }
        });
        context.loadImage(thing.getContent_poster(),views.image);
    }


    /**
     * The requesting flag on the comment stops a second request until the current one ends. Every
     * exit path clears it, and onRetry clears it before calling back in.
     */
    private void setLike(final Comment comment) {

        // While a request is in flight, taps are ignored. The retry made from onRetry clears the
        // flag first, so it sends a new request.
        if(comment.getRequesting())
            return;

        comment.setRequesting(true);
        // The request carries only the comment id. The local comment changes only when the result
        // arrives, not when the tap happens.
        Comment request=new Comment();
        request.setComment_id(comment.getComment_id());
        // Every callback works on the captured comment, and the row position is looked up again at
        // result time.
        context.oracle().likeComment(new ResultInterface() {
            @Override
            public void onResult(String json) {

                context.hideSnack();
                // Toggles liked, with null counting as not liked, and moves the count by one in
                // the matching direction. For example, an unliked comment with 4 likes becomes
                // liked with 5.
                comment.setLiked(comment.getLiked()==null || !comment.getLiked());
                if(comment.getLiked())
                    comment.setComment_like(comment.getComment_like()+1);
                else
                    comment.setComment_like(comment.getComment_like()-1);
                // Rebinds only this comment's row, found by its current index in the list.
                notifyItemChanged(list.indexOf(comment));
                comment.setRequesting(false);
            }

            @Override
            public void onPermit(int permission) {

            }

            @Override
            public void onError(String message) {

                // Passes this callback along with the message, then unlocks the comment so a later
                // tap can send a new request.
                context.showErrorSnack(this,message);
                comment.setRequesting(false);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {

                // A connection failure is handled like an error: this callback is handed over and
                // the comment is unlocked.
                context.showConnection(this);
                comment.setRequesting(false);
            }

            @Override
            public void onRetry() {

                comment.setRequesting(false);
                setLike(comment);
            }
        },request);

    }

}
