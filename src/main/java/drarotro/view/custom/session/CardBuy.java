/*
 * Offers one action on a session page, chosen by the session's summarized flag, as an explanatory
 * text with an icon above a full-width button. The constructor builds both views and hides the
 * card. fetch(int) fills them from context.session when asked to show the card, then applies the
 * requested visibility. When summarized is null or true, the button stores payment type 1 and the
 * session in AppInstance and opens PaymentActivity. When summarized is false, it stores the parent
 * content in AppInstance and asks that parent to redirect from this activity.
 */
package drarotro.view.custom.session;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import drarotro.R;
import drarotro.activity.PaymentActivity;
import drarotro.activity.SessionActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.text.AppClickableText;

public class CardBuy extends BaseView<SessionActivity> {
    /**
     * Both fields are assigned by locked and purchaseButton while the constructor builds the card,
     * so fetch can rely on them being set.
     */
    private AppClickableText text;
    private AppClickableText clickableText;

    public CardBuy(SessionActivity context) {
        super(context);
        setLayoutParams(LinearParams.get(-1, -2));
        setVisibility(GONE);
        addView(card());
    }

    private View card() {
        CardView card = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -2);
        params.setMargins(medium, medium, medium, small);
        card.setLayoutParams(params);
        card.setRadius(context.small);
        card.setCardElevation(context.tiny);
        card.setCardBackgroundColor(Color.WHITE);

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(FrameParams.get(-1, -2, new int[]{medium, 0, medium, 0}));

        linear.addView(locked());
        linear.addView(purchaseButton());

        card.addView(linear);
        return card;
    }

    private View locked() {
        text = new AppClickableText(context);
        text.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, medium, 0, medium}, Gravity.RIGHT));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        text.setMaxLine(10);
        text.setTextGravity(Gravity.RIGHT);
        // The inner TextView gets a fixed pixel width instead of wrapping: dimen[0] minus
        // toolbar_size and margin, truncated to int, with small margins on both sides.
        text.getTextView().setLayoutParams(LinearParams.get((int) (dimen[0] - toolbar_size - margin), -2, new int[]{small, 0, small, 0}, Gravity.CENTER_VERTICAL));
        return text;
    }

    private View purchaseButton() {
        clickableText = new AppClickableText(context);
        // Elevation is applied only when isMaterial is true.
        if (isMaterial)
            clickableText.setElevation(5f);

        clickableText.setLayoutParams(LinearParams.get(-1, toPx(45f), new int[]{medium, small, medium, medium}));
        // Only the key icon and text styling are fixed here; the label, background color and click
        // action are set by fetch.
        clickableText.setIcon(margin, R.drawable.ic_vpn_key);
        clickableText.setTextColor(Color.WHITE);
        clickableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        return clickableText;
    }

    public void fetch(int visibility) {
        // Content is rewritten only when showing the card. Any other value just applies the
        // visibility and leaves the last text and listener in place.
        if (visibility == VISIBLE) {

            // A null summarized flag is treated the same as true, so it takes the payment branch.
            if (context.session.getSummarized() == null || context.session.getSummarized()) {
                text.setText("برای دسترسی کامل و مشاهده این آموزش به صفحه دریافت این آموزش مراجعه نمایید.");
                text.setIcon(margin, R.drawable.ic_verified_user);
                clickableText.setBackgroundResource(R.color.green);
                clickableText.setText("صفحه دریافت آموزش");
                // setOnClickListener replaces any earlier listener, so repeated fetches leave
                // exactly one action on the button.
                clickableText.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The payment type and content are stored in the AppInstance
                                // singleton before redirect is called.
                                AppInstance.getInstance().setPaymentType(1);
                                AppInstance.getInstance().setContent(context.session);
                                context.redirect(PaymentActivity.class);
                            }
                        });
            } else {
                text.setText("کاربر گرامی برای مشاهده این جلسه، برای جلسات پیشین این مقام تجربه خود را ارسال کنید.");
                text.setIcon(margin, R.drawable.ic_verified_user_accent);
                clickableText.setBackgroundResource(R.color.colorAccentPressed);
                clickableText.setText("مشاهده جلسات قبل");
                clickableText.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The parent is stored as the current content first, then the
                                // parent redirects, using this activity as the starting context.
                                AppInstance.getInstance().setContent(context.session.getParent());
                                context.session.getParent().redirect(context);
                            }
                        });
            }
        }

        // This runs for both branches and for non-visible values, so fetch(GONE) hides the card
        // without touching its contents.
        setVisibility(visibility);
    }

}
