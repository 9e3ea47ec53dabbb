/*
 * Shows one comment in a scrollable alert dialog. The dialog holds a colored header with the
 * content title and formatted creation date, the comment body, an initially empty container and a
 * gray divider. Once the view is built, the constructor asks the server for the comment's summary
 * by id. Each returned Comment is appended to that container as a rounded card holding a fixed
 * bold label and the reply body. The container is shared through the layout field, which the view
 * building assigns before the request is sent.
 */
package drarotro.view.custom.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;

import drarotro.Application;
import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.text.AppText;
import drarotro.lib.util.DateHelper;
import drarotro.model.Comment;

public class SummaryDialog extends AppAlertDialog {

    /**
     * Kept so the view builders can read its spacing sizes, colors and isMaterial flag, and so
     * sendRequest can reach its oracle.
     */
    private BaseActivity context;
    private Comment item;

    public SummaryDialog(BaseActivity context,Comment item) {
        super(context);

        this.context = context;
        this.item = item;

        // create must run before sendRequest below, because create calls reply, which assigns the
        // layout field that the result callback appends to.
        setView(create(item));

        setCancelable(true);
        setNeutralButton("بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Called from the constructor, so the request goes out as soon as the dialog object
        // exists; replies are added to the already set view when they arrive.
        sendRequest();
    }

    private View create(Comment item) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        LinearLayout main = new LinearLayout(context);
        main.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(tv(true,item));
        main.addView(tv(false,item));
        // Placeholder that stays empty until sendRequest's result arrives; its reference is stored
        // in layout.
        main.addView(reply());
        main.addView(line(context));
        scrollView.addView(main);

        return scrollView;
    }

    private View line(BaseActivity context) {
        View line = new View(context);
        // Width -1 fills the parent and the height is the activity's line size, giving a thin full
        // width divider.
        line.setLayoutParams(LinearParams.get(-1,context.line));
        line.setBackgroundColor(Color.LTGRAY);

        return line;
    }

    private View tv(boolean header, Comment item) {
        AppText textView = new AppText(context);

        if (header) {
            // The header has no margins so its primary color background runs edge to edge.
            textView.setLayoutParams(LinearParams.get(-1,-2,new int[]{0,0,0,0}));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setBackgroundColor(context.color(R.color.colorPrimary));
            textView.setText("نام جلسه: " + item.getContent().getContent_title()+"\n"+ DateHelper.format(item.getCreate_at()));
            textView.setPadding(context.medium,context.medium,context.medium,context.medium);

        }else {
            // Body text gets vertical margins only; its side spacing comes from the padding set
            // below.
            textView.setLayoutParams(LinearParams.get(-1,-2,new int[]{0,context.margin,0,context.margin}));
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            textView.setGravity(Gravity.RIGHT);
            textView.setText(item.getComment_body());
            textView.setPadding(context.medium,0,context.medium,0);
        }

        return textView;
    }

    private View reply() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(-1,-2));

        return layout;
    }

    private LinearLayout layout;
    private View response(Comment item) {
        CardView cardView = new CardView(context);
        cardView.setRadius(context.small);
        // Elevation is zeroed here on material devices and card elevation is zeroed below as well,
        // so the card draws flat on its tinted background.
        if (context.isMaterial) cardView.setElevation(0);
        cardView.setLayoutParams(LinearParams.get(-1,-2,new int[]{
                context.big,context.small,
                context.margin,context.medium
        }));
        cardView.setCardBackgroundColor(context.color(R.color.lite_response));
        cardView.setCardElevation(0);

        cardView.addView(comment(item));

        return cardView;
    }

    private View comment(Comment item) {
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        // FrameParams is used because the parent is a CardView, which is a FrameLayout.
        main.setLayoutParams(FrameParams.get(-1,-2,new int[]{
                context.medium,0,context.medium,0
        }));
        main.addView(commentText(item,0));
        main.addView(commentText(item,1));

        return main;
    }

    private View commentText(Comment item,int mode) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT);
        // A high line cap with end ellipsis lets long reply bodies wrap in full and only truncates
        // text beyond that many lines.
        textView.setMaxLines(1000);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(LinearParams.get(-1,-2,new int[]{0,context.small,0,context.small}));
        textView.setTextColor(Color.WHITE);

        // Mode 0 is the bold title line with a fixed label and mode 1 is the reply body from the
        // given item; any other mode leaves an empty styled text view.
        switch (mode) {
            case 0:
                textView.setTypeface(textView.getTypeface(),Typeface.BOLD);
                textView.setText("گروه نمونه");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                break;
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                textView.setText(item.getComment_body());
                break;
        }

        return textView;
    }

    private void sendRequest() {
        // Only the id is copied into a fresh Comment, so the request carries just the identifier
        // of the displayed comment.
        Comment comment = new Comment();
        comment.setComment_id(item.getComment_id());

        context.oracle().getSummary(new ResultInterface() {
            @Override
            public void onResult(String result) {
                // The response is parsed as a Comment wrapper whose data array holds the replies;
                // a null array adds nothing, and the loop variable shadows the item field.
                Comment data = Application.GSON.fromJson(result,Comment.class);
                Comment[] comments = data.getData();
                if (comments != null) {
                    for (Comment item:comments)
                        layout.addView(response(item));
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onConnection() {
                // Passes this callback so the connection prompt can call onRetry, which sends the
                // same request again.
                context.showConnection(this);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onRetry() {
                sendRequest();
            }

            @Override
            public void onPermit(int access) {

            }
        },comment);
    }
}
