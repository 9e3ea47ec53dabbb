/*
 * Holds one user-written session summary with an optional team answer, and builds the dialog that
 * shows it. open puts the view from create into an AppAlertDialog with a single neutral button
 * that dismisses it. Inside a ScrollView, create stacks a coloured header with the session name
 * and date, then the summary text, then an answer card only when the answer is not blank, then a
 * grey divider. getMain and getAnswer turn the summary and its answer into new Comment objects
 * whose rate is -1.
 */
package drarotro.model;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.text.AppText;

public class Summary {
    private String session_id;
    /**
     * Unlike the int index in Session, this index is stored as a String, so comparing the two
     * needs a conversion.
     */
    private String session_index;
    private String session_name;
    private String summary_date;
    private String summary_text;
    private String summary_answer;
    private String username;
    private String user_id;
    private String user_icon;
    private boolean is_public;
    /**
     * No view or conversion in this class reads count or page; they are only stored and returned
     * through their getters and setters.
     */
    private int count;
    private int page;

    public String getSummary_answer() {
        return summary_answer;
    }

    public void setSummary_answer(String summary_answer) {
        this.summary_answer = summary_answer;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getSummary_date() {
        return summary_date;
    }

    public void setSummary_date(String summary_date) {
        this.summary_date = summary_date;
    }

    public boolean is_public() {
        return is_public;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_index() {
        return session_index;
    }

    public void setSession_index(String session_index) {
        this.session_index = session_index;
    }

    public String getSummary_text() {
        return summary_text;
    }

    public void setSummary_text(String summary_text) {
        this.summary_text = summary_text;
    }

    public static void open(final BaseActivity context, Summary summary) {
        // The view is built once, here, from the summary's current fields, so later changes to the
        // summary do not update a dialog that is already open.
        final AppAlertDialog dialog = new AppAlertDialog(context);
        dialog.setView(Summary.create(context, summary));
        dialog.setCancelable(true);
        // The neutral button is the only button, and it only dismisses the dialog without passing
        // any result back.
        dialog.setNeutralButton("بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    private static View create(BaseActivity context, Summary summary) {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        // FrameLayout params are used because the parent is a ScrollView, which extends
        // FrameLayout. The width fills the parent and the height wraps the content, which lets
        // tall content scroll.
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // The order of these calls fixes the visual stack: the header (true) sits above the body
        // text (false), followed by the optional answer card and then the divider.
        layout.addView(tv(context, true, summary));
        layout.addView(tv(context, false, summary));
        // Whitespace-only answers count as absent, because trim().length() > 0 skips the card for
        // "  " as well as for null or empty text.
        if (summary.getSummary_answer() != null && summary.getSummary_answer().trim().length() > 0)
            layout.addView(response(context, summary));
        layout.addView(line(context));
        // A ScrollView accepts only one direct child, so every part goes into the single vertical
        // layout before that layout is added.
        scrollView.addView(layout);
        return scrollView;
    }

    private static View response(BaseActivity context, Summary summary) {
        CardView layout = new CardView(context);
        layout.setRadius(context.small);
        // On material-capable devices the view elevation is also set to zero, and
        // setCardElevation(0) below removes the card's shadow either way.
        if (context.isMaterial)
            layout.setElevation(0);
        // -1 and -2 equal MATCH_PARENT and WRAP_CONTENT in Android layout params, and the margins
        // come from the activity's size fields.
        layout.setLayoutParams(LinearParams.get(-1, -2,
                new int[]{context.big, context.small, context.margin, context.medium}));
        layout.setCardBackgroundColor(context.color(R.color.lite_response));
        layout.setCardElevation(0);
        layout.addView(comment(context, summary));
        return layout;
    }

    private static View comment(BaseActivity context, Summary summary) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-1, -2,
                new int[]{context.medium, 0, context.medium, 0}));
        // Mode 0 adds the bold team title line and mode 1 adds the answer text, in that order,
        // inside the card.
        layout.addView(commentText(context, summary, 0));
        layout.addView(commentText(context, summary, 1));
        return layout;
    }

    private static View commentText(BaseActivity context, Summary summary, int mode) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT);
        // With a very high line cap and end ellipsis, only an extremely long answer would ever be
        // cut off.
        textView.setMaxLines(1000);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(LinearParams.get(-1, -2,
                new int[]{0, context.small, 0, context.small}));
        textView.setTextColor(Color.WHITE);
        // 0: team title, 1: answer text
        switch (mode) {
            case 0:
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setText("تیم مس به طلا");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setText(summary.getSummary_answer());
                break;
        }
        // The switch has no default case, so any mode other than 0 or 1 returns a view with no
        // text.
        return textView;
    }

    private static View line(BaseActivity context) {
        View line = new View(context);
        // The divider fills the width and takes its height from the activity's line size, closing
        // off the bottom of the content.
        line.setLayoutParams(LinearParams.get(-1, context.line));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    private static View tv(BaseActivity context, boolean header, Summary summary) {
        AppText textView = new AppText(context);
        // When header is true this builds the coloured title block with the name and date on two
        // lines; when false it builds the grey body text. Both versions fill the width.
        if (header) {
            textView.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, 0}));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setBackgroundColor(context.color(R.color.colorPrimary));
            // String concatenation turns a null name or date into the text "null" instead of
            // throwing.
            textView.setText("نام جلسه: " + summary.getSession_name() + "\n" + summary.getSummary_date());
            textView.setPadding(context.medium, context.medium, context.medium, context.medium);
        } else {
            textView.setLayoutParams(LinearParams.get(-1, -2,
                    new int[]{0, context.margin, 0, context.margin}));
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setGravity(Gravity.RIGHT);
            textView.setText(summary.getSummary_text());
            textView.setPadding(context.medium, 0, context.medium, 0);
        }
        return textView;
    }

    public Comment getMain() {
        // Each call builds a new Comment that carries the author's icon, name and id, with the
        // rate set to -1 and the summary flag set.
        Comment comment = new Comment();
        comment.setUser_icon(getUser_icon());
        comment.setUsername(getUsername());
        comment.setUser_id(getUser_id());
        comment.setComment_rate(-1);
        comment.setComment_date(getSummary_date());
        comment.setComment_text(getSummary_text());
        comment.setSummary(true);
        return comment;
    }

    public Comment getAnswer() {
        // The answer comment uses the team name as its author, leaves the icon and user id unset,
        // and reuses the summary's date because no separate answer date is stored.
        Comment comment = new Comment();
        comment.setUsername("تیم مس به طلا");
        comment.setComment_rate(-1);
        comment.setComment_date(getSummary_date());
        comment.setComment_text(getSummary_answer());
        return comment;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
