/*
 * Builds a purchase screen for the item held as the app's purchase object, which may be a Session,
 * Step or Category. The screen has a header, a card with the item's title, subtitle and price, a
 * voucher card, and a bottom pay bar that calls the activity's pay. Building the card calls get
 * for each field, and get records the base price in priceValue as a side effect. Applying a
 * voucher sends the code through the activity's oracle; on success, enableVoucher locks the input
 * and shows a reduced price computed from priceValue, and removing the voucher restores the base
 * price. The apply and delete buttons keep their state only in their alpha: 1 means active, 0.5
 * inactive.
 */
package com.drarotro.android.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.PurchaseActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppEditText;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Voucher;

public class PurchaseView extends BaseView<PurchaseActivity> {

    /**
     * Base price of the purchase object, set by get when the price label is built; voucher
     * handling never changes it, so removing a voucher can restore the original price from it.
     */
    private double priceValue;
    /**
     * Code of the applied voucher, set on a successful check and cleared to null on removal; it
     * stays null until a voucher is applied.
     */
    public String voucherCode;
    /**
     * text is the description line under the voucher card and price is the price label in the item
     * card; both are assigned while the constructor builds the children.
     */
    private AppText text, price;

    /**
     * View ids used by the RelativeLayout rules: PRICE anchors the title column, while HEADER and
     * COMMENT bound the container from above and below.
     */
    private static final int PRICE = 3543165, CATEGORY = 30143165, TITLE = 354316605, COMMENT = 87980011;
    private static final int HEADER = 87981411;

    private Button btnDelete, btnExecute;
    private AppEditText editText;

    public PurchaseView(final PurchaseActivity context) {
        super(context);
        setBackgroundResource(R.color.lite);
        if (isMaterial) {
            addView(statusBar());
        }
        addView(header());
        addView(addComment());
        addView(container());
    }

    private View statusBar() {
        final View view = new View(context);
        view.setId(45334353);
        if (isMaterial) {
            view.setElevation(8);
        }
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        final AppToolbar header = new AppToolbar(context);
        header.setId(HEADER);
        header.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353}));
        header.setBackgroundResource(R.drawable.gradient);
        header.setBackButton(Gravity.RIGHT | Gravity.CENTER_VERTICAL).setRotation(180);
        header.setText("صفحه خرید", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return header;
    }

    private View addComment() {
        final AppClickableText purchase = new AppClickableText(context);
        if (isMaterial) {
            purchase.setElevation(5);
        }
        purchase.setId(COMMENT);
        purchase.setLayoutParams(RelativeParams.get(-1, toPx(50), new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        purchase.setText("پرداخت آنلاین");
        purchase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        purchase.setTextColor(Color.WHITE);
        purchase.setBackgroundResource(R.drawable.gradient);
        purchase.setIcon(margin, R.drawable.ic_credit_card_black_24dp);
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is delegated to the activity; at this point voucherCode holds the
                // applied code, or null when none is applied.
                context.pay();
            }
        });
        return purchase;
    }

    private View detail() {
        final AppText detect = new AppText(context);
        detect.setMaxLines(5);
        detect.setTextColor(Color.DKGRAY);
        detect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        detect.setGravity(Gravity.RIGHT);
        detect.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, margin, medium, medium}));
        detect.setText("شما در این مرحله محصولات مورد نظر برای خرید خود را مشاهده کرده و میتوانید خرید خود را مدیریت نمایید.");
        return detect;
    }

    private View container() {
        final LinearLayout view = new LinearLayout(context);
        // Placed BELOW HEADER and ABOVE COMMENT, so it fills the space between the header and the
        // pay bar.
        view.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, HEADER, RelativeLayout.ABOVE, COMMENT}));
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(detail());
        view.addView(card());
        view.addView(voucher());
        view.addView(description());
        return view;
    }

    private View description() {
        text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, medium, margin, medium}));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setMaxLines(5);
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.RIGHT);
        return text;
    }

    private View voucher() {
        final CardView voucher = new CardView(context);
        voucher.setLayoutParams(LinearParams.get(-1, toPx(60), new int[]{medium, small, medium, small}));
        voucher.setCardElevation(line);
        voucher.setRadius(tiny);
        voucher.addView(button(false));
        voucher.addView(button(true));
        voucher.addView(inputTv());
        return voucher;
    }

    private View button(final boolean flag) {
        final Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setSingleLine();
        button.setAllCaps(false);
        button.setTypeface(context.getTypeface());
        button.setGravity(Gravity.CENTER);
        // flag true builds the apply button, which starts active; false builds the delete button,
        // which starts inactive because no voucher is applied yet. The apply button's first offset
        // adds the delete button's 60-unit width and a small gap to the delete button's offset.
        if (flag) {
            button.setLayoutParams(FrameParams.get(toPx(60), toolbar_size - margin, new int[]{medium + toPx(60) + small, small, small, small}, Gravity.CENTER_VERTICAL));
            button.setBackgroundResource(R.drawable.button_green);
            button.setText("اعمال");
            this.btnExecute = button;
            this.btnExecute.setAlpha(1f);
        } else {
            button.setLayoutParams(FrameParams.get(toPx(60), toolbar_size - margin, new int[]{medium, small, small, small}, Gravity.CENTER_VERTICAL));
            button.setBackgroundResource(R.drawable.button_accent);
            button.setText("حذف");
            this.btnDelete = button;
            this.btnDelete.setAlpha(0.5f);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha is the only enabled flag, so a click on a half-transparent button does
                // nothing; apply also needs non-empty input, while delete needs no further check.
                if (button.getAlpha() == 1) {
                    if (flag) {
                        if (editText.length() > 0) {
                            checkVoucher(editText.getText().toString());
                        }
                    } else {
                        disableVoucher();
                    }
                }
            }
        });
        return button;
    }

    private View inputTv() {
        this.editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(-1, -1, new int[]{context.toPx(140), medium, medium, medium}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setBackgroundResource(R.drawable.button_base);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setHint("کد تخفیف دارم");
        editText.setMaxLines(1);
        editText.setPadding(small, 0, small, 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the right-aligned hint at size 13; once text is typed, the
                // code is centred and drawn at size 15.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s.length() == 0 ? 13 : 15);
                editText.setGravity(s.length() == 0 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
        });
        return editText;
    }

    private View card() {
        final CardView card = new CardView(context);
        card.setLayoutParams(LinearParams.get(-1, toPx(80), new int[]{medium, small, medium, small}));
        card.setCardElevation(line);
        card.setRadius(tiny);
        final RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -1));
        layout.addView(text(PRICE));
        layout.addView(textLayout());
        card.addView(layout);
        return card;
    }

    private View textLayout() {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Takes the width to the right of the PRICE label, which is aligned to the card's left
        // edge, and centres vertically in the card.
        layout.setLayoutParams(RelativeParams.get(-1, -2, new int[]{small, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.RIGHT_OF, PRICE}));
        layout.addView(text(TITLE));
        layout.addView(text(CATEGORY));
        return layout;
    }

    /**
     * Builds one of the three item-card labels; the local text here shadows the field of the same
     * name, so the description view is untouched.
     */
    private View text(final int id) {
        final AppText text = new AppText(context);
        text.setId(id);
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case CATEGORY:
                text.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, small, 0, 0}, Gravity.RIGHT));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setTextColor(Color.GRAY);
                break;
            case TITLE:
                text.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, 0, small}, Gravity.RIGHT));
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setTextColor(Color.DKGRAY);
                break;
            case PRICE:
                text.setLayoutParams(RelativeParams.get(-2, -2, new int[]{medium, 0, small, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setTextColor(color(R.color.green));
                // Kept so that enableVoucher and disableVoucher can rewrite the shown price.
                this.price = text;
                break;
        }
        // get returns an empty string for an unmatched id or an unknown purchase object, and such
        // labels are hidden with GONE so they take no space; a Category with no discount gets its
        // subtitle hidden this way.
        text.setText(get(id));
        if (text.getText().length() == 0) {
            text.setVisibility(GONE);
        }
        return text;
    }

    /**
     * Reads the current purchase object on each call and picks the field by id; asking for PRICE
     * also stores the numeric price in priceValue, so the PRICE label must be built before any
     * voucher is applied.
     */
    private String get(final int id) {
        final Object object = AppInstance.getInstance().getPurchaseObject();
        if ((object instanceof Session)) {
            switch (id) {
                case TITLE:
                    return ((Session) object).getSession_name();
                case CATEGORY:
                    return ((Session) object).getMediaTypeFormat();
                case PRICE:
                    this.priceValue = ((Session) object).getAmount();
                    return BaseActivity.format(priceValue) + " تومان";
            }
        } else if (object instanceof Step) {
            switch (id) {
                case TITLE:
                    return ((Step) object).getStep_name();
                case CATEGORY:
                    // The discount fraction is scaled to a whole percent by truncation: 0.25 gives
                    // 25 and a discount label, while 0 falls back to the step's category name.
                    final int percent = (int) (((Step) object).getStep_discount() * 100);
                    return percent == 0 ? ((Step) object).getCategory_name() : "با " + (percent) + "% تخفیف";
                case PRICE:
                    this.priceValue = ((Step) object).getPrice();
                    return BaseActivity.format(priceValue) + " تومان";
            }
        } else if (object instanceof Category) {
            switch (id) {
                case TITLE:
                    return ((Category) object).getCategory_name();
                case CATEGORY:
                    final int percent = (int) (((Category) object).getCategory_discount() * 100);
                    // Unlike a Step, a Category without a discount gets an empty subtitle, which
                    // text() then hides.
                    return percent == 0 ? "" : "با " + (percent) + "% تخفیف";
                case PRICE:
                    this.priceValue = ((Category) object).getCategory_price();
                    return BaseActivity.format(priceValue) + " تومان";
            }
        }
        return "";
    }

    private void checkVoucher(final String code) {
        // The request carries the code plus the step id or category id of the purchase object; a
        // Session adds neither id.
        final Voucher voucher = new Voucher();
        voucher.setCode(code);
        final Object object = AppInstance.getInstance().getPurchaseObject();
        if ((object instanceof Step)) {
            voucher.setStep_id(((Step) object).getStep_id());
        } else if ((object instanceof Category)) {
            voucher.setCategory_id(((Category) object).getCategory_id());
        }
        context.oracle().checkVoucher(new ResultInterface() {
            @Override
            public void onBefore() {
                context.showWait();
            }

            @Override
            public void onResult(String result) {
                context.hideDialog();
                // voucherCode is set only here, after the check succeeds, and it holds the code
                // that was sent, not whatever the field shows later.
                voucherCode = code;
                enableVoucher(result);
            }

            @Override
            public void onError(String error) {
                // Both error paths hand the callback itself to the activity; its onRetry repeats
                // the request with the same code.
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                checkVoucher(code);
            }
        }, voucher);
    }

    private void enableVoucher(final String result) {
        // The input is locked and the buttons are swapped before the response is parsed, so they
        // switch even when the response yields no usable discount.
        editText.setBackgroundResource(R.drawable.button_lite_outline);
        editText.setText("کد تخفیف اعمال شد");
        editText.disable();
        btnDelete.setAlpha(1);
        btnExecute.setAlpha(0.5f);
        final Voucher voucher = new Gson().fromJson(result, Voucher.class);
        if (voucher != null) {
            double amount = 0;
            // A value of 1 marks a fixed amount; any other value is handled as a percent.
            if (voucher.getAmount_not_percent() == 1) {
                if (voucher.getAmount() > 0) {
                    text.setText("کد تخفیف با ارزش " + BaseActivity.format(voucher.getAmount()) + " تومان اعمال شد.");
                    // A fixed discount is subtracted from the base price and clamped at zero, so
                    // 50,000 with a 60,000 voucher shows 0; a non-positive amount leaves the price
                    // and description unchanged.
                    amount = priceValue - voucher.getAmount();
                    if (amount < 0) {
                        amount = 0;
                    }
                    price.setText(BaseActivity.format(amount) + " تومان");
                }
            } else {
                if (voucher.getPercent() > 0) {
                    if (voucher.getHas_max_amount() == 1) {
                        text.setText("کد تخفیف تا سقف " + BaseActivity.format(voucher.getMax_amount()) + " تومان و با ارزش " + voucher.getPercent() + "% اعمال شد.");
                        // The percent discount is truncated to a whole value and capped at
                        // max_amount: 45,000 at 15% gives 6,750, a 5,000 cap lowers that to 5,000,
                        // and the shown price is 40,000.
                        double discount = (long) (priceValue * ((voucher.getPercent() * 1f) / 100f));
                        if (discount > voucher.getMax_amount()) {
                            discount = voucher.getMax_amount();
                        }
                        amount = priceValue - discount;
                    } else {
                        text.setText("کد تخفیف با ارزش " + voucher.getPercent() + "% اعمال شد.");
                        // Without a cap, the truncated discount applies in full: 45,000 at 15%
                        // shows 38,250.
                        double discount = (long) (priceValue * ((voucher.getPercent() * 1f) / 100f));
                        amount = priceValue - discount;
                    }
                    // The clamp keeps the shown price from going negative when the percent is
                    // above 100.
                    if (amount < 0) {
                        amount = 0;
                    }
                    price.setText(BaseActivity.format(amount) + " تومان");
                }
            }
        }
    }

    private void disableVoucher() {
        // Restores the input, swaps the buttons back and clears the description; the price is
        // rebuilt from the unchanged priceValue.
        editText.setBackgroundResource(R.drawable.button_base);
        editText.setText("");
        editText.enable();
        btnExecute.setAlpha(1);
        btnDelete.setAlpha(0.5f);
        voucherCode = null;
        text.setText("");
        price.setText(BaseActivity.format(priceValue) + " تومان");
    }

}
