/*
 * Builds the payment screen for three values of the activity's paymentType: 1 shows a product card
 * with a voucher action, 0 shows a gateway description, and 6 shows a course-support description,
 * with 1 and 6 also adding a wallet switch when the user's wallet is positive. The constructor
 * lays out the views, keeping references in fields, then calls fetch to fill texts and wire the
 * bottom button to context.purchase. setRefreshing dims the button to half alpha, and each click
 * handler treats any alpha other than 1 as busy. setText switches the screen to a final result
 * state with a back action.
 */
package drarotro.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import drarotro.R;
import drarotro.activity.PaymentActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppText;
import drarotro.view.custom.dialog.VoucherDialog;

@SuppressLint("ViewConstructor")
public class PaymentView extends BaseView<PaymentActivity> {

    /**
     * Created by the builder methods; detailText comes from card() for type 1 and from detail()
     * for types 0 and 6, so for any other type it, card and credit stay null.
     */
    private AppText button , text , detailText ;
    private ImageView imageView ;
    private ProgressBar bar ;
    private FrameLayout credit;
    private CardView card ;
    /**
     * Public so the activity can read the wallet choice; stays null unless credit() ran, that is
     * for type 1 or 6 with a positive wallet.
     */
    public SwitchCompat compat ;

    /**
     * Guards the prerequisite alert in fetch so it is shown at most once per view even if fetch
     * runs again.
     */
    private boolean init ;

    public PaymentView(PaymentActivity context) {
        super(context);

        setBackgroundResource(R.color.white);
        if(isMaterial) addView(statusBar()) ;
        addView(toolbar()) ;
        addView(list());
        // fetch must run after list(), since it writes into detailText, card, bar and button
        // created there.
        fetch();

    }

    private View statusBar(){
        View view = new View(context) ;
        view.setId(45334353);
        if(isMaterial) view.setElevation(8f);
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view ;
    }

    private View toolbar(){
        AppToolbar toolbar = new AppToolbar(context) ;
        toolbar.setId(45354548);
        toolbar.setBackgroundResource(R.drawable.gradient);
        // Placed below the status bar's id; when isMaterial is false no sibling carries that id,
        // so RelativeLayout drops the rule and the toolbar sits at the top.
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353}));
        // Only types 1, 0 and 6 get a title; any other value leaves the toolbar without text.
        switch (context.paymentType){
            case 1:
                toolbar.setText("خرید محتوای آموزشی", Gravity.CENTER);
                break;
            case 0:
                toolbar.setText("افزایش اعتبار", Gravity.CENTER);
                break;
            case 6:
                toolbar.setText("حمایت از دوره",Gravity.CENTER);
                break;
        }
        toolbar.setBackButton(5);
        return toolbar;
    }

    private View list(){
        LinearLayout linearLayout = new LinearLayout(context) ;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 45354548}));
        linearLayout.setMinimumHeight((int) (dimen[1] - toolbar_size - big));

        linearLayout.addView(progressLayout());
        linearLayout.addView(hint());

        // Children go in this order: progress icon, hint, the type-specific rows, then a spacer
        // and the button bar; the wallet row is added only when getUser_wallet() is above zero.
        if(context.paymentType == 1){

            linearLayout.addView(card());

            if(context.user.getUser_wallet() > 0)
                linearLayout.addView(credit());

        }else if(context.paymentType == 0){

            linearLayout.addView(detail());

        }else if(context.paymentType == 6){

            linearLayout.addView(detail());

            if(context.user.getUser_wallet() > 0)
                linearLayout.addView(credit());

        }



        linearLayout.addView(spaceV());
        linearLayout.addView(function());
        return linearLayout ;
    }

    private View credit() {
        credit = new FrameLayout(context);
        credit.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, small, margin, small}));

        AppText appText = new AppText(context);
        appText.setLayoutParams(FrameParams.get(-2, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        appText.setTextColor(Color.DKGRAY);
        appText.setMaxLines(1);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        appText.bold();
        appText.setText("کسر مبلغ خرید از اعتبار کیف پول");

        compat = new SwitchCompat(context);
        compat.setLayoutParams(FrameParams.get(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        // Starts checked, so the wallet option is on by default.
        compat.setChecked(true);

        credit.addView(appText);
        credit.addView(compat);

        return credit ;
    }

    private View card() {
        card = new CardView(context) ;
        card.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, margin, margin, margin}));
        card.setRadius(context.small);
        card.setCardElevation(context.small);
        card.setCardBackgroundColor(Color.WHITE);

        RelativeLayout feature = new RelativeLayout(context) ;
        feature.setLayoutParams(FrameParams.get(-1, toPx(100)));

        AppText appText = new AppText(context);
        appText.setId(408636);
        // The voucher action gets id 408636 so detailText can be laid out RIGHT_OF it;
        // RelativeLayout resolves this by id, so adding detailText first still works.
        appText.setLayoutParams(RelativeParams.get(-2, -1, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));
        appText.setMaxLines(1);
        appText.setTextColor(Color.WHITE);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.bold();
        appText.setGravity(Gravity.CENTER);
        appText.setBackgroundResource(R.color.blue);
        appText.setText("    کد تخفیف دارم    ");
        appText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the activity's root is loaded, since the dialog is built from it.
                if(context.root == null)return;
                new VoucherDialog(context, context.root).show();
            }
        });

        detailText = new AppText(context);
        detailText.setLayoutParams(RelativeParams.get(-1, -2, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.RIGHT_OF, 408636, RelativeLayout.CENTER_VERTICAL}));
        detailText.setMaxLines(30);
        detailText.setTextColor(Color.BLACK);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        detailText.bold();
        detailText.setGravity(Gravity.RIGHT);

        feature.addView(detailText);
        feature.addView(appText);

        card.addView(feature);
        // Hidden at zero alpha until fetch has root data and fades it in over 500 ms.
        card.setAlpha(0f);
        return card ;
    }

    private View detail() {
        detailText = new AppText(context) ;
        detailText.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, big, margin, medium}));
        detailText.setGravity(Gravity.RIGHT);
        // Long descriptions are cut with an ellipsis after 30 lines.
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailText.setTextColor(Color.DKGRAY);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        detailText.setMaxLines(30);
        return detailText ;
    }

    private View function() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(-1, toolbar_size));
        frameLayout.setBackgroundColor(context.color(R.color.green));

        button = new AppText(context) ;
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(context.getBackground());
        button.setLayoutParams(FrameParams.get(-1, -1));
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        frameLayout.addView(button);
        return frameLayout ;
    }

    private View hint(){
        text = new AppText(context) ;
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, margin, margin, margin}));
        text.setMaxLines(100);
        text.bold();

        // Type 0 shows a centered black notice, types 1 and 6 show right-aligned gray
        // instructions, and any other type leaves the text empty but bold.
        if(context.paymentType == 0){
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setText("در حال انتقال به درگاه پرداخت");
        }
        else if(context.paymentType == 1){
            text.setTextColor(Color.DKGRAY);
            text.setGravity(Gravity.RIGHT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setText("برای دسترسی کامل به این محتوای آموزشی، در صورت داشتن کد تخفیف با لمس 'کد تخفیف دارم'، کد تخفیف خود را وارد نمایید و در غیر اینصورت با لمس 'تکمیل خرید محتوای آموزشی'، این محتوای آموزشی را خریداری نمایید.");
        }else if(context.paymentType == 6){
            text.setTextColor(Color.DKGRAY);
            text.setGravity(Gravity.RIGHT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setText("جهت حمایت از محتوای دوره، با لمس 'حمایت از دوره'، از این محتوای آموزشی حمایت نمایید.");
        }
        return text ;
    }

    private View progressLayout() {
        int size = toPx(80);
        FrameLayout frameLayout = new FrameLayout(context) ;
        frameLayout.setLayoutParams(LinearParams.get(size, size, new int[]{0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));

        imageView = new ImageView(context) ;
        imageView.setLayoutParams(FrameParams.get(-1, -1));

        // The icon shows only for types 1 and 6; for type 0 the frame holds just the spinner.
        if(context.paymentType == 1 || context.paymentType == 6)
            imageView.setImageResource(R.mipmap.app_icon);

        bar = new ProgressBar(context);
        bar.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));

        frameLayout.addView(imageView) ;
        frameLayout.addView(bar) ;
        return frameLayout ;
    }

    public void setText(String hint, boolean status){
        // Wrapped so any failure, such as a field left null for an unhandled type, is printed and
        // swallowed instead of crashing the activity.
        try {
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setText(hint);
            // Result state: spinner hidden, icon chosen by status, and the button becomes a gray
            // back action that replaces the purchase listener.
            bar.setVisibility(View.INVISIBLE);

            if(status)imageView.setImageResource(R.drawable.pay_success);
            else imageView.setImageResource(R.drawable.ic_close_red);

            button.setBackgroundColor(Color.LTGRAY);
            button.setText("بازگشت به صفحه قبلی");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.onBackPressed();
                }
            });

            // These rows may never have been built for the current type, hence the null checks.
            if(detailText != null) detailText.setVisibility(View.GONE);
            if(card != null) card.setVisibility(View.GONE);
            if(credit != null) credit.setVisibility(View.GONE);
        }catch (Throwable run){
            run.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean status) {
        super.setRefreshing(status);
        // The alpha doubles as the busy flag read by the click handlers in fetch, so 0.5 blocks
        // purchases until refreshing ends.
        button.setAlpha(status ? 0.5f : 1f);
    }

    @Override
    public void fetch() {
        super.fetch();

        if(context.paymentType == 1){
            // Without root the spinner stays visible and the card stays invisible; the button is
            // still wired, but its handler rejects clicks while root is null.
            if(context.root != null){
                bar.setVisibility(View.INVISIBLE);
                String price = context.formatPrice(context.root.getContent_sell_price());
                String detail = context.root.getContent_title() +
                        "\n" +
                        context.root.getTypeFormat() +
                        (context.root.getContent_discount() > 0 ? " با" + context.root.getContent_discount() + "درصد تخفیف ویژه" : "") +
                        "\n" +
                        price +
                        " تومان";

                SpannableString spannable = new SpannableString(detail);
                // Spans are placed by searching the text: everything after the first newline
                // becomes 13dp gray, then from the price up to the currency word becomes 17dp
                // green, applied later so it wins there. For example title A, type B, no discount
                // and a price formatted as 1,000 give A, newline, B, newline, 1,000, space,
                // currency word; the first newline is at index 1, so 1 to the end is gray, and
                // 1,000 starts at 4 while the currency word starts at 10, so 4 to 10 is large and
                // green.
                spannable.setSpan(new AbsoluteSizeSpan(13, true), detail.indexOf("\n"), detail.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(Color.GRAY), detail.indexOf("\n"), detail.length(), 0);
                spannable.setSpan(new AbsoluteSizeSpan(17, true), detail.indexOf(price), detail.indexOf("تومان"), 0);
                spannable.setSpan(new ForegroundColorSpan(color(R.color.greenPressed)) ,detail.indexOf(price), detail.indexOf("تومان"), 0);
                detailText.setText(spannable);
                card.animate().setDuration(500).alpha(1f);

                // getPrecoursed returns a nullable Boolean, so null is checked before unboxing;
                // with init the alert appears only on the first fetch that sees it true.
                if(context.root.getPrecoursed() != null){
                    if(context.root.getPrecoursed() && !init){
                        init = true ;
                        context.showAlertMessage("همراه مس به طلائی عزیز،\nلطفا ابتدا مقام های قبل از این مقام را تهیه و آموزش های آنها را کار کنید تا بتوانید وارد این مقام شوید. زیرا آموزشهای این دوره، به هم متصل و مرتبط است و بایستی گام به گام این آموزشها را طی کنید. موفق باشید.");
                    }
                }
            }
            else bar.setVisibility(View.VISIBLE);



            button.setText("تکمیل خرید محتوای آموزشی");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Purchasing needs both a loaded root and full alpha, that is not refreshing.
                    if(context.root == null || button.getAlpha() != 1f)return;
                    context.purchase(null);
                }
            });

        }else if(context.paymentType == 0){
            // Types 0 and 6 read the description from context.payment and check only the alpha
            // before purchasing.
            detailText.setText(context.payment.getPayment_description());

            button.setText("انتقال به درگاه پرداخت");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(button.getAlpha() != 1f)return;
                    context.purchase(null);
                }
            });
        }else if(context.paymentType == 6){
            detailText.setText(context.payment.getPayment_description());

            button.setText("حمایت از دوره");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(button.getAlpha() != 1f)return;
                    context.purchase(null);
                }
            });
        }
    }
}
