/*
 * Shows the current session's attachments in a white card: a gray hint, then one row per
 * attachment, with thin gray lines between them. Each row shows the attachment's key as
 * right-aligned text and has a button that passes its value to the activity's intentBrowse. The
 * constructor builds the empty card once and hides it. Each fetch clears the rows, rebuilds them
 * from context.session and shows the card only when the attachment list is non-null and non-empty.
 */
package drarotro.view.custom.session;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import drarotro.R;
import drarotro.activity.SessionActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Attach;

public class CardAttachment extends BaseView<SessionActivity> {
    /**
     * Vertical container inside the card; fetch empties and refills it, so it only holds the rows
     * built by the latest fetch.
     */
    private LinearLayout box;

    public CardAttachment(SessionActivity context) {
        super(context);
        setLayoutParams(LinearParams.get(-1, -2));
        // Hidden from the start; only fetch makes it visible, and only when there is at least one
        // attachment.
        setVisibility(GONE);
        addView(card());
    }

    private View card() {
        CardView card = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.setMargins(medium, medium, medium, small);
        card.setLayoutParams(params);
        card.setRadius(context.small);
        card.setCardElevation(context.tiny);
        card.setCardBackgroundColor(Color.WHITE);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, 0, 0}));
        card.addView(box);

        return card;
    }

    private View hint() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, medium}));
        text.setMaxLines(50);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        text.setText("فایلهای ضمیمه را در این بخش مشاهده کنید.");
        return text;
    }

    private View attachment(final Attach attach) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, -2));
        // The text and the button share one FrameLayout. The button sits at the left, vertically
        // centered, and the text's large left margin keeps its words clear of the button.
        layout.addView(attachmentTv(attach));
        layout.addView(attachmentBtn(attach));
        return layout;
    }

    private View attachmentBtn(final Attach attach) {
        Button text = new Button(context);
        text.setLayoutParams(FrameParams.get(-2, toPx(35f), new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        text.setAllCaps(false);
        text.setTypeface(context.getTypeface(), Typeface.BOLD);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(big);
        shape.setColor(context.color(R.color.colorPrimary));
        text.setBackgroundDrawable(shape);

        // Padding is zeroed right after the background is set, so the spaces around the label are
        // what give the rounded button its horizontal room.
        text.setText("   نمایش   ");
        text.setPadding(0, 0, 0, 0);
        text.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button captures its own attach parameter, so a click opens that
                        // row's value, not the value of the last row built.
                        context.intentBrowse(attach.getValue());
                    }
                }
        );

        return text;
    }

    private View attachmentTv(final Attach attach) {
        AppText text = new AppText(context);
        // The left margin of margin plus toolbar_size reserves the strip that attachmentBtn
        // overlaps.
        text.setLayoutParams(FrameParams.get(-1, -2, new int[]{margin + toolbar_size, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        text.setMaxLines(50);
        text.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        text.setText(attach.getKey());
        return text;
    }

    private View line() {
        View line = new View(context);
        // The height comes from the inherited line field; the local variable has the same name, so
        // this.line is needed to reach the field.
        line.setLayoutParams(LinearParams.get(-1, this.line));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    /**
     * الحاق فایل ها
     */
    @Override
    public void fetch() {
        super.fetch();
        // Hiding first means a null or empty attachment list leaves the card GONE after this call.
        setVisibility(GONE);
        // Clearing first stops repeated fetches from stacking duplicate hints and rows.
        box.removeAllViews();
        if(context.session.getContent_attachments() != null && context.session.getContent_attachments().length > 0){
            box.addView(hint());
            box.addView(line());
            for(Attach attach : context.session.getContent_attachments()){
                box.addView(attachment(attach));
                box.addView(line());
            }
            // Every attachment is followed by a divider, so the last child is always a line, and
            // removing it leaves no divider under the final row. For example, two attachments give
            // hint, line, a1, line, a2, line, which becomes five children.
            box.removeViewAt(box.getChildCount() - 1);
            setVisibility(VISIBLE);
        }
    }

}
