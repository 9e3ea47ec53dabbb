/*
 * Builds a two-card panel for a category screen: an about card with title, duration, view count,
 * rating image and a collapsible description, and a price card with a styled price line and up to
 * four action buttons. The constructor builds every view first and keeps the changing ones in
 * fields, then fetch() fills them from the activity's category through setPaymentTab and
 * setAboutTab, which need those fields to be non-null. The description starts with no practical
 * line cap so its full line count can be measured after layout. A posted runnable then caps it at
 * six lines, shows the toggle if the text was longer, and fades the panel in. Tapping the
 * description or the toggle fades the text out, flips the expanded flag and line cap, and fades it
 * back in.
 */
package drarotro.view.custom;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import drarotro.R;
import drarotro.activity.CategoryActivity;
import drarotro.activity.PaymentActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Content;
import drarotro.view.custom.dialog.DonateDialog;

public class CategoryAbout  extends BaseView<CategoryActivity> {

    /**
     * text holds the price line of the second card; title, description and rateView belong to the
     * about card and are refilled on every fetch().
     */
    private AppText text, title, description, rateView;
    private AppClickableText more, time;
    /**
     * Each button is stored by function() according to the id it was built with; setPaymentTab
     * later switches their visibility and listeners.
     */
    private Button functionA, functionB, functionC, functionD;
    private ImageView rateImage;
    /**
     * False until the first toggle tap, which sets the description to its full length; each later
     * tap flips it.
     */
    private boolean expanded;

    public CategoryAbout(CategoryActivity context) {
        super(context);

        // Views must exist before fetch(), which fills them in; when there is a description, the
        // whole view stays transparent until it is measured.
        addView(layout());
        fetch();
        if (context.category.getContent_description() != null) {
            setAlpha(0);
        }
    }


    /**
     * Stacks the about card above the price card in one vertical column that wraps its height.
     */
    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(section(true));
        layout.addView(section(false));
        return layout;
    }

    /**
     * The flag picks both the content and the margins: the about card has a small bottom margin
     * and the price card a small top margin, so the gap between them is small plus small while the
     * outer edges get medium.
     */
    private View section(boolean about) {
        CardView view = new CardView(context);
        view.setRadius(context.small);
        view.setCardElevation(context.tiny);
        view.setCardBackgroundColor(Color.WHITE);

        if (about) {
            view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.small}));
            view.addView(about());
        } else {
            view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, context.small, context.medium, context.medium}));
            view.addView(price());
        }
        return view;
    }

    //======================= about view ===========================

    private View about() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, context.medium, 0, context.medium}));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(aboutField());
        layout.addView(aboutRate());
        layout.addView(aboutDescription());
        layout.addView(more());
        return layout;
    }

    private View more() {
        more = new AppClickableText(context, true);
        // Fixed size of 120 by 32 dp, left-aligned, while the rest of the card is right-aligned.
        more.setLayoutParams(LinearParams.get(context.toPx(120), context.toPx(32), new int[]{context.medium, context.medium, 0, context.medium}, Gravity.LEFT));
        more.setMaxLine(1);
        more.setIcon(context.margin, R.drawable.ic_arrow_up_white);
        // 180 is the collapsed state; the toggle listener in setAboutTab sets 0 when expanding and
        // 180 again when collapsing.
        more.setRotationIcon(180);
        more.setTextColor(context.color(R.color.green));
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        more.setBackgroundResource(R.drawable.button_accent_outline);
        // Stays hidden unless the posted runnable in setAboutTab measures more than six
        // description lines.
        more.setVisibility(GONE);
        more.setText("مشاهده بیشتر");
        more.setScaleX(0.9f);
        more.setScaleY(0.9f);
        return more;
    }

    private View aboutRate() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, context.medium, 0}, Gravity.RIGHT));
        layout.addView(aboutView());
        layout.addView(aboutRateImage());

        return layout;
    }

    private View aboutView() {
        rateView = new AppText(context);
        rateView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, 0, context.medium, 0}, Gravity.CENTER_VERTICAL));
        rateView.setTextColor(Color.GRAY);
        rateView.setMaxLines(1);
        rateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        return rateView;
    }

    private View aboutRateImage() {
        rateImage = new ImageView(context);
        rateImage.setLayoutParams(LinearParams.get(context.toPx(90), context.toPx(30), Gravity.CENTER_VERTICAL));
        return rateImage;
    }

    private View aboutField() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, 0, context.medium, context.small}));
        layout.addView(aboutTitle());
        layout.addView(aboutTime());
        return layout;
    }

    private View aboutTime() {
        time = new AppClickableText(context, true);
        time.setIcon(context.medium + context.small, R.mipmap.icon_time);
        time.setTextColor(Color.DKGRAY);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        time.setMaxLine(1);
        time.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{9, 15}));

        return time;
    }


    private View aboutTitle() {
        title = new AppText(context);
        title.setTextColor(Color.DKGRAY);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{1, 1666600, 15}));
        return title;
    }

    private View aboutDescription() {
        description = new AppText(context);
        description.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, 0}));
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        description.setGravity(Gravity.RIGHT);
        description.setEllipsize(TextUtils.TruncateAt.END);
        // 1000 lines is effectively no cap, so getLineCount() in the posted runnable sees the
        // whole wrapped text before it is cut to six.
        description.setMaxLines(1000);
        return description;
    }

    //======================= price view ===========================

    private View price() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{context.medium, context.medium, context.medium, context.medium}));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title());
        layout.addView(functions());
        return layout;
    }

    private View functions() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The third argument is passed as the layout weight of the button column.
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(function(146845));
        layout.addView(function(146846));
        layout.addView(function(146847));
        layout.addView(function(146851));
        return layout;
    }

    /**
     * The id decides label, background and which field keeps the button; an id other than the four
     * listed leaves the button with no label, no background and no field reference.
     */
    private View function(int id) {
        Button button = new Button(context);
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setMaxLines(2);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, context.toPx(50), new int[]{context.margin, context.medium, context.margin, context.medium}));

        if (id == 146845) {
            button.setText("     خرید آنلاین مقام به مقام     ");
            button.setBackgroundResource(R.drawable.button_blue);
            functionA = button;
        } else if (id == 146846) {
            button.setText("     خرید آنلاین کل دوره     ");
            button.setBackgroundResource(R.drawable.button_green);
            functionB = button;
        } else if (id == 146847) {
            button.setText("   مشاهده مقام ها و جلسات     ");
            button.setBackgroundResource(R.drawable.button_green);
            functionC = button;
        } else if (id == 146851) {
            button.setText("     حمایت از دوره     ");
            button.setBackgroundResource(R.drawable.button_green);
            functionD = button;
        }

        // Comes after setBackgroundResource, which can apply the drawable's own padding, so the
        // zero padding here is what remains.
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    private View title() {
        text = new AppText(context);
        // Fixed height of context.big; the text is centred horizontally only.
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, context.big));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        return text;
    }

    @Override
    public void fetch() {
        // Payment runs before about, and both read context.category, so whatever the activity
        // holds at call time is what gets shown.
        super.fetch();
        setPaymentTab(context.category);
        setAboutTab(context.category);
    }

    private void setAboutTab(Content category) {
        time.setText(category.getContent_duration());

        // The view count is formatted by BaseActivity.format and followed by a fixed suffix.
        rateView.setText(BaseActivity.format(category.getContent_views()) + " بازدید");

        title.setText(category.getContent_title());
        rateImage.setImageResource(category.getRateResource());

        // The tag works as a one-time marker: the first fetch with a description wires the
        // listeners and schedules measurement, and later fetch calls only refresh the texts above.
        if (context.category.getContent_description() != null && getTag() == null) {
            setTag("View");
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state change runs in onEnd of a 200 ms fade-out, so the line cap jumps
                    // while the text is invisible, and the fade-in then shows the new length.
                    YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            if (!expanded) {
                                expanded = true;
                                description.setMaxLines(1000);
                                more.setRotationIcon(0);
                                more.setText("مشاهده کمتر ");

                            } else {
                                expanded = false;
                                description.setMaxLines(6);
                                more.setRotationIcon(180);
                                more.setText("مشاهده بیشتر");
                            }

                            YoYo.with(Techniques.FadeIn).duration(200).playOn(description);
                        }
                    }).playOn(description);
                }
            };

            description.setOnClickListener(listener);

            // The text is set before posting so that the runnable measures this text and not an
            // empty view.
            description.setText(category.getContent_description());

            // Runs after the pending layout pass; before that getLineCount() may not yet reflect
            // wrapped lines.
            post(new Runnable() {
                @Override
                public void run() {
                    // The same listener object serves both the toggle and the description, so both
                    // share the expanded flag.
                    more.setOnClickListener(listener);
                    if (description.getLineCount() > 6) {

                        more.setVisibility(VISIBLE);
                    } else {
                        more.setVisibility(GONE);
                    }
                    // The six-line cap is applied whatever the length; with six lines or fewer the
                    // text is fully visible anyway.
                    description.setMaxLines(6);
                    // Fades in from the alpha of 0 that the constructor set when a description
                    // exists.
                    animate().setDuration(250).alpha(1);
                }
            });


        }
    }


    /**
     * Chooses one of four price line layouts: already bought, free, full price, or discounted.
     */
    private void setPaymentTab(Content category) {

        SpannableString spannable;
        String line;

        // Bought: the sell price with its currency word is struck through and the paid suffix is
        // coloured green.
        if (category.isPurchased()) {

            String price = BaseActivity.format(category.getContent_sell_price()) + " تومان";
            line = "هزینه دوره  " + price + "   پرداخت شده";
            spannable = new SpannableString(line);

            spannable.setSpan(new ForegroundColorSpan(context.color(R.color.green)),
                    line.indexOf("   پرداخت شده"),
                    line.indexOf("   پرداخت شده") + "   پرداخت شده".length(),
                    0);

            spannable.setSpan(new StrikethroughSpan(),
                    line.indexOf(price),
                    line.indexOf(price) + price.length(),
                    0);


        } else if (category.getContent_sell_price() == 0) {

            // Free: only the free word is coloured green; the line has no currency word, so the
            // smaller size span further down is skipped.
            line = "هزینه دوره  " + "رایگان";
            spannable = new SpannableString(line);
            spannable.setSpan(new ForegroundColorSpan(context.color(R.color.green)),
                    line.indexOf("رایگان"),
                    line.length(),
                    0);

        }else if (category.getContent_sell_price().equals(category.getContent_price())) {


                // No discount: everything before the currency word is green, including the leading
                // label.
                line = "هزینه دوره  " + BaseActivity.format(category.getContent_sell_price()) + " تومان";
                spannable = new SpannableString(line);

                spannable.setSpan(new ForegroundColorSpan(context.color(R.color.green)),
                        0,
                        line.indexOf("تومان"),
                        0);



        } else {

            // Discounted: the list price follows the label and the sell price follows in
            // parentheses, as in label, P, (S), currency word.
            String price = BaseActivity.format(category.getContent_price());
            String sell_price = "(" + BaseActivity.format(category.getContent_sell_price()) + ")";
            line = "هزینه دوره  " + price + " " + sell_price + " تومان";
            spannable = new SpannableString(line);

            // Primary colour covers from just after the label up to the opening parenthesis, so it
            // spans the list price and the space after it.
            spannable.setSpan(new ForegroundColorSpan(context.color(R.color.colorPrimary)),
                    "هزینه دوره  ".length(),
                    line.indexOf(sell_price),
                    0);

            spannable.setSpan(new ForegroundColorSpan(context.color(R.color.green)),
                    line.indexOf(sell_price),
                    line.length(),
                    0);

            // Striking through the list price leaves the parenthesised sell price as the readable
            // amount.
            spannable.setSpan(new StrikethroughSpan(),
                    line.indexOf(price),
                    line.indexOf(price) + price.length(),
                    0);
        }

        //all text
        spannable.setSpan(new AbsoluteSizeSpan(15, true),
                line.indexOf("  "),
                line.length(),
                0);

        //تومان text
        if (line.contains("تومان")) {
            // 5 is the character length of the currency word, so the 12 dp span covers exactly
            // that word inside the 15 dp span.
            int tomanIndex = line.indexOf("تومان");
            spannable.setSpan(new AbsoluteSizeSpan(12, true),
                    tomanIndex,
                    tomanIndex + 5,
                    0);
        }

        text.setText(spannable);

        // Reset to visible because an earlier call may have hidden it for a non-purchasable
        // category.
        text.setVisibility(VISIBLE);

        // Bought or free leaves only the sessions button among the first three; it switches the
        // activity's tab instead of starting payment.
        if (category.isPurchased() || category.getContent_sell_price() == 0) {
            functionA.setVisibility(GONE);
            functionB.setVisibility(GONE);
            functionC.setVisibility(VISIBLE);
            functionC.setOnClickListener(view -> context.categoryView.onSwitchTab());
        } else {
            functionC.setVisibility(GONE);
            functionB.setVisibility(VISIBLE);

            // A category that cannot be bought whole also hides the price line, even though the
            // line was just set.
            if (category.getContent_purchasable() == false) {
                functionB.setVisibility(GONE);
                text.setVisibility(GONE);
            } else {
                functionB.setVisibility(VISIBLE);
            }

            if (category.getContent_sub_purchasable() == false) {
                functionA.setVisibility(GONE);
            } else {
                functionA.setVisibility(VISIBLE);
            }

            // The per-section button only switches tabs; only the whole-course button starts
            // payment.
            functionA.setOnClickListener(view -> context.categoryView.onSwitchTab());
            functionB.setOnClickListener(view -> {
                // Payment type 1 and the category are put into the shared AppInstance before the
                // redirect, so they are in place when the payment screen opens.
                AppInstance.getInstance().setPaymentType(1);
                AppInstance.getInstance().setContent(category);
                context.redirect(PaymentActivity.class);
            });
        }


        // Checks null first so a missing donation flag counts as not donatable instead of failing
        // to unbox.
        if (category.getContent_donatable() != null && category.getContent_donatable() == true) {
            functionD.setVisibility(VISIBLE);
        } else {
            functionD.setVisibility(GONE);
        }

        // The listener is attached even when the button is hidden, so showing it later needs no
        // rewiring.
        functionD.setOnClickListener(view -> {
            new DonateDialog(context, category).show();
        });

    }

}
