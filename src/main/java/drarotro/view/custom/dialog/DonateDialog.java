/*
 * Lets the user enter a donation amount for a given content item and hands a payment for it to the
 * payment screen. The constructor builds the view once: a header with a close button, an
 * explanatory line, the amount field with a currency label, and a green confirm bar. Tapping the
 * bar runs sendRequest, which rejects amounts under 1000 and builds a type 6 Payment whose
 * description names the content's title. It stores the payment, its type and the content on the
 * AppInstance singleton, then redirects and dismisses.
 */
package drarotro.view.custom.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import drarotro.R;
import drarotro.activity.PaymentActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.text.AppEditText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Content;
import drarotro.model.Payment;

public class DonateDialog extends AppAlertDialog {
    /**
     * The amount input. It is assigned in inputBox and then read by sendRequest and
     * showRefreshing, so those must run only after the view is built.
     */
    private AppEditText text;
    private BaseActivity context;
    /**
     * The content being supported. Its title goes into the payment description, and it is stored
     * on AppInstance with the payment.
     */
    private Content category;
    private FrameLayout function;

    public DonateDialog(BaseActivity context, Content category) {
        super(context);
        this.context = context;
        this.category = category;
        // The view is built in the constructor, so every field used by the click handlers is set
        // before the dialog can be shown.
        setView(createView());
    }

    private View createView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(header());
        layout.addView(hint());
        layout.addView(inputBox());
        layout.addView(function());
        return layout;
    }

    private View function() {
        function = new FrameLayout(context);
        // Full-width bar 50dp tall, with a medium top margin that separates it from the input box.
        function.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(50.0F), new int[]{0, context.medium, 0, 0}));
        function.setBackgroundResource(R.color.green);
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.bold();
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setText("تایید پرداخت");
        text.setBackgroundResource(context.getBackground());
        // The label fills the whole bar, so a tap anywhere on it starts sendRequest.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
        function.addView(text);
        return function;
    }

    private View inputBox() {
        FrameLayout layout = new FrameLayout(context);
        // The box is the toolbar size minus one margin tall, with a margin on every side.
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toolbar_size - context.margin, new int[]{context.margin, context.margin, context.margin, context.margin}));
        if (context.isMaterial)
            layout.setElevation(context.small);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(context.big);
        layout.setBackgroundDrawable(drawable);
        text = new AppEditText(context);
        // A left margin of toolbar_size leaves room for the square currency label at the left of
        // the same frame.
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{context.toolbar_size, 0, 0, 0}));
        text.setTextColor(context.color(R.color.black));
        text.setHintTextColor(Color.GRAY);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        text.setMaxLines(1);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setHint("مبلغ");
        text.setPadding(context.margin, 0, context.margin, 0);
        // Inside this watcher, text refers to the field, because the local AppText of the same
        // name is declared only further down.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty input is bold, 18dp and centred. Empty input returns to 12dp,
                // right-aligned regular text that matches the hint.
                if (editable.length() > 0) {
                    text.bold();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    text.setGravity(Gravity.CENTER);
                } else {
                    text.regular();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                // This runs after styling. If it modifies the Editable, Android calls
                // afterTextChanged again and the style is re-evaluated.
                text.filterNumber(editable);
            }
        });
        // This local shadows the field, which is why the edit field is added below as this.text.
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        text.setTypeface(context.getTypeface(), Typeface.BOLD);
        text.setMaxLines(1);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
        text.setText("  تومان  ");
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(context.color(R.color.colorAccentPressed));
        drawable2.setCornerRadius(context.big);
        text.setBackgroundDrawable(drawable2);
        // The edit field is added first, so the currency label is drawn above it where they meet.
        layout.addView(this.text);
        layout.addView(text);
        return layout;
    }

    private View hint() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.margin, context.margin, context.margin, 0}));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(50);
        text.setText("جهت حمایت مالی از این دوره با وارد نمودن مبلغ دلخواه خود وارد درگاه بانکی شوید.");
        return text;
    }

    private View header() {
        // A local 40dp size, separate from context.toolbar_size, sets both the header height and
        // the square close button.
        int toolbar_size = context.toPx(40.0F);
        FrameLayout header = new FrameLayout(context);
        header.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        header.setBackgroundResource(R.color.colorPrimary);
        if (context.isMaterial)
            header.setElevation(context.tiny);
        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, context.margin, 0}, Gravity.CENTER_VERTICAL));
        title.setTextColor(Color.WHITE);
        title.bold();
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setText("حمایت مالی");
        AppButton back = new AppButton(context);
        back.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.LEFT));
        back.setImageResource(R.drawable.ic_close);
        back.setScale(0.6F);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        header.addView(title);
        header.addView(back);
        return header;
    }

    /**
     * Disables the amount field while refreshing is true and enables it again otherwise.
     */
    private void showRefreshing(boolean refreshing) {
        if (refreshing)
            text.disable();
        else
            text.enable();
    }

    private void sendRequest() {
        // The value is widened to double. For example, 999 is rejected and 1000 is accepted, since
        // only amounts under 1000 fail.
        Double amount = (double) text.getNumberValue();
        if (amount < 1000) {
            text.setError("مبلغ وارد شده معتبر نمیباشد");
            // Returning here keeps the dialog open with the error shown on the field.
            return;
        }
        Payment payment = new Payment();
        payment.setPayment_amount(amount);
        payment.setPayment_type(6);
        // The description joins the content title with the formatted amount and the currency word.
        payment.setPayment_description("حمایت از دوره " + category.getContent_title() + " به مبلغ " + context.formatPrice(amount) + " تومان");
        AppInstance.getInstance().setPaymentType(6);
        AppInstance.getInstance().setPayment(payment);
        // Unlike a wallet charge, the supported content is stored here too, together with type 6
        // and the payment, before the redirect is issued.
        AppInstance.getInstance().setContent(category);
        context.redirect(PaymentActivity.class);
        // The dialog is dismissed only after the redirect call has been made.
        dismiss();
    }
}
