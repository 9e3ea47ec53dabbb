/*
 * Shows a wallet top-up dialog that asks for an amount and hands a payment to the payment screen.
 * The constructor builds the whole view tree once through createView, which stacks a header with a
 * close button, an explanatory line, the amount field and a green confirm bar. The amount field is
 * kept in the text field so that sendRequest can read it and flag errors on it. Tapping the bar
 * validates the amount, fills a Payment, stores it on the AppInstance singleton, then redirects
 * and dismisses.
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
import drarotro.model.Payment;

public class ChargeDialog extends AppAlertDialog {
    /**
     * The amount input. It is assigned in inputBox and then read by sendRequest and
     * showRefreshing, so those must run only after the view is built.
     */
    private AppEditText text;
    private BaseActivity context;
    /**
     * Bottom confirm bar, assigned in function().
     */
    private FrameLayout function;

    public ChargeDialog(BaseActivity context) {
        super(context);
        this.context = context;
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
        text.setText("انتقال به درگاه بانکی");
        text.setBackgroundResource(context.getBackground());
        // The label fills the whole bar, so a tap anywhere on the bar runs the validation and
        // redirect in sendRequest.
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
        // A left margin of toolbar_size leaves room for the square currency label placed at the
        // left of the same frame, so the two do not overlap.
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{context.toolbar_size, 0, 0, 0}));
        text.setTextColor(context.color(R.color.black));
        text.setHintTextColor(Color.GRAY);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        text.setMaxLines(1);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setHint("مبلغ شارژ");
        text.setPadding(context.margin, 0, context.margin, 0);
        // Inside this watcher, text still means the field, because the local AppText of the same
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
                // Typed digits are shown large, bold and centred. Once the field is emptied, it
                // goes back to the small right-aligned style that suits the hint.
                if (editable.length() > 0) {
                    text.bold();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    text.setGravity(Gravity.CENTER);
                } else {
                    text.regular();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                // This runs last so it sees the final text. If it edits the Editable, Android
                // calls afterTextChanged again and the style branch above runs again.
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
        // The edit field is added before the label, so the label is drawn on top where they meet.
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
        text.setText("جهت افزایش اعتبار و شارژ کیف پول با وارد نمودن مبلغ دلخواه خود وارد درگاه بانکی شوید.");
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
        title.setText("افزایش اعتبار");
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
        // The value is widened to double. For example, 500 fails the check below and 1000 passes,
        // since only amounts under 1000 are rejected.
        Double amount = (double) text.getNumberValue();
        if (amount < 1000) {
            text.setError("مبلغ شارژ وارد شده معتبر نمیباشد");
            // Returning here leaves the dialog open with the error on the field, so the user can
            // correct it.
            return;
        }
        Payment payment = new Payment();
        payment.setPayment_amount(amount);
        payment.setPayment_type(0);
        String amount_text = context.formatPrice(amount);
        // The description shows the requested amount and the current wallet balance. intValue
        // drops any fractional part of the balance before formatting.
        payment.setPayment_description("افزایش اعتبار به مبلغ: " + "  " + amount_text + " تومان" + "\n\n" + "اعتبار فعلی شما: " + "  " + context.formatPrice(context.user.getUser_wallet().intValue()) + " تومان");
        // The type is set to 0 on both the Payment and the singleton, and the Payment is stored
        // before the redirect is issued.
        AppInstance.getInstance().setPaymentType(0);
        AppInstance.getInstance().setPayment(payment);
        context.redirect(PaymentActivity.class);
        // The dialog is dismissed only after the redirect call has been made.
        dismiss();
    }

}
