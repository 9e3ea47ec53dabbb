/*
 * Collects a comment, or an experience summary when summary is true, for one piece of content and
 * posts it through the activity's oracle. The constructor stores its arguments first, because
 * createView reads isSummary to decide whether to add the public-sharing checkbox row. It then
 * wires a back button and a submit button. Submit checks for text, closes the keyboard and calls
 * applyComment. applyComment builds a Comment model and handles progress, errors, retries and
 * success through a ResultInterface callback.
 */
package drarotro.view.custom.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import drarotro.activity.SessionActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.ViewInterface;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.text.AppEditText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Comment;
import drarotro.model.Content;

public class CommentDialog extends AppAlertDialog implements ViewInterface {
    private BaseActivity context;
    private AppEditText editText;
    private AppCompatCheckBox checkBox;
    /**
     * Selects summary mode. This changes the message and hint wording, adds the checkbox row and
     * sets comment type 1 instead of 0.
     */
    private boolean isSummary;
    private Content content;

    public CommentDialog(BaseActivity context, Content content) {
        this(context, content, false);
    }

    public CommentDialog(BaseActivity context, Content content, boolean summary) {
        super(context);
        isSummary = summary;
        this.context = context;
        this.content = content;
        setCancelable(true);
        // Content type 2 selects one noun for the message and every other type selects the other;
        // the first words depend on summary mode.
        setMessage((summary ? "تجربه و خلاصه" : "دیدگاه") + " خود را راجع به این " + (content.getContent_type().intValue() == 2 ? "دوره" : "جلسه") + " ثبت کنید.");
        // Called only after isSummary is assigned, because createView decides from it whether the
        // checkbox row exists.
        setView(createView());
        setNeutralButton("بازگشت", (dialog, which) -> dialog.dismiss());
        setPositiveButton("ثبت دیدگاه", (dialog, which) -> {
            // Empty text keeps the user on the field with an error and focus instead of posting.
            if (editText.length() == 0) {
                editText.setError("متنی وارد نشده است");
                editText.requestFocus();
            } else {
                editText.setError(null);
                context.closeSoftKey(editText);
                // A plain comment is always public, and a summary is public only when the box is
                // ticked. The || short-circuits, so checkBox is never read outside summary mode,
                // where it is never created.
                applyComment(editText.getText().toString(), !isSummary || checkBox.isChecked());
            }
        });
    }

    private View createView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(input());

        if (isSummary)
            layout.addView(checkBox());
        return layout;
    }

    private View input() {
        editText = new AppEditText(context);
        editText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.margin, 0, context.margin, context.big}));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        editText.setMaxLines(5);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setHint("متن " + (isSummary ? "تجربه و خلاصه" : "دیدگاه"));
        editText.setMinHeight(context.toolbar_size);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text grows from 12dp while empty to 14dp once anything is typed.
                if (editable.length() == 0)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                else
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        });
        // Padding is zeroed so the field lines up with the margins set in its layout params.
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    private View checkBox() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.margin, context.medium, context.medium, context.margin}));
        layout.addView(textView());
        layout.addView(compatBox());
        return layout;
    }

    private View compatBox() {
        checkBox = new AppCompatCheckBox(context);
        checkBox.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        // Starts unticked, so a summary stays private unless the user opts in.
        checkBox.setChecked(false);
        return checkBox;
    }

    private View textView() {
        AppText text = new AppText(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(5);
        // Zero width with weight 1 lets the text take the space in the row that the checkbox
        // leaves over.
        text.setLayoutParams(LinearParams.get(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));
        text.setGravity(Gravity.RIGHT);
        text.setText("تمایل دارم تجربه من به صورت همگانی ذخیره شود، کاربران دیگر امکان مشاهده این تجربه را خواهند داشت.");
        return text;
    }

    /**
     * The model is rebuilt on each call, so onRetry can resubmit by calling this method again with
     * the same text and visibility.
     */
    private void applyComment(String comment, boolean isPublic) {
        Comment comment_model = new Comment();
        comment_model.setComment_body(comment);
        comment_model.setComment_type(isSummary ? 1 : 0);
        comment_model.setContent_id(content.getContent_id());
        comment_model.setComment_public(isPublic);
        context.oracle().addComment(new ResultInterface() {
            @Override
            public void onBefore() {
                context.showWait();
            }

            @Override
            public void onResult(String result) {
                // Only a summary posted from a SessionActivity moves that session to FINISH; other
                // hosts are left unchanged.
                if (isSummary && context instanceof SessionActivity)
                    ((SessionActivity) context).setState(SessionActivity.StateType.FINISH);
                // The wait indicator is hidden and the dialog closed before the success toast is
                // shown.
                context.hideDialog();
                dismiss();
                BaseActivity.toast(context, "نظر شما با موفقیت ثبت شد و پس از بررسی نمایش داده خواهد شد.", Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String error) {
                // The callback itself is passed along with the error, as it is for connection
                // problems below.
                context.showError(this, error);
            }

            @Override
            public void onConnection() {
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                applyComment(comment, isPublic);
            }

            @Override
            public void onPermit(int permit) {

            }
        }, comment_model);
    }
}
