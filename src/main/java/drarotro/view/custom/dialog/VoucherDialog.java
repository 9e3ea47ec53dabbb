/*
 * Lets a user enter a discount code for one content package, checks it with the server, and on
 * success offers a payment button showing the discounted price. A small state machine in current
 * (EMPTY, WRONG, SUCCESS) drives the apply button's color and label, the styling of the message
 * line and whether the code field is editable. validate sends the code and content id, and its
 * callbacks set the message text, store the returned voucher and move the state. showRefreshing
 * dims the controls while the call runs. The payment panel stays invisible until SUCCESS fades it
 * in, and its click calls purchase on the activity only when it is fully visible and a voucher id
 * is known.
 */
package drarotro.view.custom.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import drarotro.Application;
import drarotro.R;
import drarotro.activity.PaymentActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.text.AppEditText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Content;
import drarotro.model.VoucherItem;

public class VoucherDialog extends AppAlertDialog {

    private PaymentActivity context;
    private AppText functionText;
    private AppEditText text;
    private FrameLayout function;
    private Button button;
    private AppText error;
    private Content subPackage;
    /**
     * Read by the apply button and the text watcher to decide whether a click validates or an edit
     * resets.
     */
    private State current;
    public enum State {EMPTY,WRONG,SUCCESS}
    /**
     * Voucher data from the last successful validation; it stays null until then, so the payment
     * click does nothing before that.
     */
    private VoucherItem voucher;

    public VoucherDialog(PaymentActivity context,Content subPackage) {
        super(context);

        this.context = context;
        this.subPackage = subPackage;

        // createView builds the fields that setState touches (button, error, text, function), so
        // it must run first or setState would dereference null.
        setView(createView());

        setState(State.EMPTY);
    }

    private View createView() {
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        main.addView(header());
        main.addView(hint());
        main.addView(inputBox());
        main.addView(error());
        main.addView(function());

        return main;
    }

    private View function() {
        function = new FrameLayout(context);
        // Fixed 50dp tall bar with no margins, spanning the dialog width at the bottom.
        function.setLayoutParams(LinearParams.get(-1,context.toPx(50), new int[]{0, 0, 0, 0}));
        function.setBackgroundResource(R.color.green);

        functionText = new AppText(context);
        functionText.setLayoutParams(FrameParams.get(-1,-1));
        functionText.setTextColor(Color.WHITE);
        functionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        functionText.bold();
        functionText.setGravity(Gravity.CENTER);
        functionText.setMaxLines(1);
        functionText.setBackgroundResource(context.getBackground());
        functionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any throwable from purchase or dismiss is caught and dropped; if purchase
                // throws, dismiss is skipped and the dialog stays open.
                try {
                    // Alpha is exactly 1 only after the SUCCESS fade completes; it starts at 0 and
                    // showRefreshing resets it to 0, so clicks while hidden or mid fade do
                    // nothing.
                    if (function.getAlpha() == 1) {
                        if (null != voucher && null != voucher.getVoucher_id()) {
                            context.purchase(voucher.getVoucher_id());
                            VoucherDialog.this.dismiss();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        });

        function.addView(functionText);
        // Hidden at start; only setState(SUCCESS) animates it back in.
        function.setAlpha(0);

        return function;
    }

    private View inputBox() {
        FrameLayout main = new FrameLayout(context);
        main.setLayoutParams(LinearParams.get(-1, context.toolbar_size - context.margin, new int[]{
                context.margin, context.margin,
                context.margin, context.margin
        }));
        if (context.isMaterial) main.setElevation(context.small);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(context.big);
        main.setBackgroundDrawable(background);

        text = new AppEditText(context);
        text.setLayoutParams(FrameParams.get(-1, -1));
        text.setTextColor(context.color(R.color.colorPrimary));
        text.setHintTextColor(Color.GRAY);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(1);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setHint("کد تخفیف؟");
        // The large left padding equals the button's width, keeping typed text clear of the button
        // placed over the field's left edge.
        text.setPadding(context.toolbar_size * 2, 0, context.margin, 0);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty input is shown bold at 18dip and the hint at regular 12dip, so the
                // style tracks whether anything has been typed.
                if (editable.length() > 0) {
                    text.bold();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else {
                    text.regular();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }

                // Editing after a rejected code returns to EMPTY, which blanks the message and
                // makes the apply button act again.
                if (current == State.WRONG) setState(State.EMPTY);
            }
        });

        button = new Button(context);
        button.setLayoutParams(FrameParams.get(context.toolbar_size * 2, context.toolbar_size,
                new int[]{0,0,0,0},Gravity.LEFT|Gravity.CENTER_VERTICAL));
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        button.setMaxLines(1);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only EMPTY acts on a click; in WRONG the user must edit the code first, and in
                // SUCCESS the button only serves as a label.
                switch (current) {
                    case EMPTY:
                        // Input made only of whitespace, such as three spaces, has trimmed length
                        // 0 and shows the field error instead of calling validate.
                        if (text.length() == 0 || text.getText().toString().trim().length() == 0)
                            text.setError("کد تخفیف وارد نشده است");
                        else validate();
                        break;
                }
            }
        });

        main.addView(text);
        main.addView(button);

        return main;
    }

    private View error() {
        error = new AppText(context);
        error.setLayoutParams(LinearParams.get(-1, context.toolbar_size, new int[]{
                context.margin, 0,
                context.margin, 0
        }));
        // Caps the message height at 50 pixels, whatever the toolbar-sized height given above.
        error.setMaxHeight(50);
        error.setGravity(Gravity.TOP|Gravity.RIGHT);

        return error;
    }

    private View hint() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{
                context.margin, context.margin,
                context.margin, 0
        }));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(50);
        text.setText("پس از وارد نمودن و اعمال کد تخفیف، در صورت صحیح بودن کد با لمس دکمه 'پرداخت آنلاین' وارد درگاه پرداخت شوید.");

        return text;
    }

    private View header() {
        // The header height is also used as the close button's width and height, giving a square
        // button at the left.
        int size = context.toPx(40);

        FrameLayout main = new FrameLayout(context);
        main.setLayoutParams(LinearParams.get(-1, size));
        main.setBackgroundResource(R.color.colorPrimary);
        if (context.isMaterial) main.setElevation(context.tiny);

        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(-1, -2, new int[]{
                0, 0, context.margin, 0
        }, Gravity.CENTER_VERTICAL));
        title.setTextColor(Color.WHITE);
        title.bold();
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setText("اعمال کد تخفیف");

        AppButton close = new AppButton(context);
        close.setLayoutParams(FrameParams.get(size,size, Gravity.LEFT));
        close.setImageResource(R.drawable.ic_close);
        close.setScale(0.6f);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoucherDialog.this.dismiss();
            }
        });

        main.addView(title);
        main.addView(close);

        return main;
    }

    private void setState(State state) {
        this.current = state;

        // A new rounded drawable is made on each call so the button color matches the new state.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(context.big);

        switch (state) {
            case EMPTY:
                gd.setColor(context.color(R.color.colorAccentPressed));
                button.setText("اعمال کد");
                error.setTextColor(Color.RED);
                error.regular();
                error.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                // A single space blanks the message line in EMPTY; WRONG sets no text, so it keeps
                // whatever onError set just before.
                error.setText(" ");
                text.enable();
                break;
            case WRONG:
                gd.setColor(context.color(R.color.colorPrimaryPressed));
                button.setText("کد اشتباه");
                error.setTextColor(Color.RED);
                error.regular();
                error.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                text.enable();
                break;
            case SUCCESS:
                gd.setColor(context.color(R.color.green));
                button.setText("کد صحیح");
                error.setTextColor(Color.BLACK);
                error.bold();
                error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                // Runs after onResult's showRefreshing(false) has re-enabled the field, so the
                // accepted code can no longer be edited.
                text.disable();
                function.animate().setDuration(500).alpha(1);
                break;
        }

        button.setBackgroundDrawable(gd);
        // Padding is reset to zero after the background is set, keeping the whole button area for
        // its label.
        button.setPadding(0,0,0,0);
    }

    private void validate() {
        VoucherItem item = new VoucherItem();
        // The code is sent as typed, untrimmed; the trim in the click handler only checks that it
        // is not blank.
        item.setVoucher_code(text.getText().toString());
        item.setContent_id(subPackage.getContent_id());

        context.oracle().validateVoucher(new ResultInterface() {
            @Override
            public void onResult(String result) {
                // Clears the busy state first; the order matters because setState(SUCCESS) then
                // disables the field that this call re-enables.
                showRefreshing(false);

                VoucherItem voucher = Application.GSON.fromJson(result,VoucherItem.class);
                VoucherDialog.this.voucher = voucher.getData();
                // The discount shown is the sell price minus the returned new amount, both
                // truncated to int; a price of 120000 and a new amount of 90000 show 30000.
                error.setText(voucher.getData().getVoucher_message()+"مبلغ "+context.formatPrice(subPackage.getContent_sell_price().intValue()-voucher.getData().getNew_amount().intValue()) + " تومان پس از اعمال کد تخفیف از هزینه این بسته کسر شد.");
                // The payment button label shows the new amount to be paid.
                functionText.setText("پرداخت آنلاین ( " + context.formatPrice(voucher.getData().getNew_amount().intValue()) + " تومان )");
                setState(State.SUCCESS);
            }

            @Override
            public void onError(String message) {
                showRefreshing(false);

                error.setText(message);
                // The server message stays on screen because WRONG, unlike EMPTY, does not
                // overwrite the error text.
                setState(State.WRONG);
            }

            @Override
            public void onConnection() {
                showRefreshing(false);
                // This callback is handed over so a retry from the connection prompt calls
                // validate again with the field's current text.
                context.showConnection(this);
            }

            @Override
            public void onBefore() {
                // Runs before the request is made, hiding the payment panel, dimming the button to
                // half opacity and locking the field.
                showRefreshing(true);
            }

            @Override
            public void onRetry() {
                validate();
            }

            @Override
            public void onPermit(int access) {

            }
        },item);
    }

    private void showRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            // Resetting alpha to 0 makes the payment click check fail until a later SUCCESS fades
            // the panel in; the false branch leaves it hidden.
            function.setAlpha(0);
            button.setAlpha(0.5f);
            text.disable();
        } else {
            button.setAlpha(1);
            text.enable();
        }
    }
}
