/*
 * Compound view with an optional icon and a single-line text side by side in a centered
 * LinearLayout, plus a separate overlay View that takes clicks and draws the background. The
 * constructor builds both, putting the icon first when leftIcon is true. Icon and text stay GONE
 * until setIcon or setText first runs. The overlay stays zero-sized until setOnClickListener
 * stretches it over the whole view. An optional line is aligned to the layout through its fixed
 * id.
 */
package drarotro.lib.ui.text;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import drarotro.R;
import drarotro.lib.BaseView;
import drarotro.lib.activity.ViewManager;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;

public class AppClickableText extends BaseView{

    private View clickable;

    private boolean leftIcon, setIcon, setText;

    private AppText text;

    private ImageView icon;

    private View lineView;

    private LinearLayout layout;

    /**
     * Fixed id so showLine can align the line to the layout with RelativeLayout rules.
     */
    private static final int LAYOUT = 65292;

    public AppClickableText(ViewManager context) {
        this(context, false);
    }

    public AppClickableText(ViewManager context, boolean leftIcon) {
        super(context);

        this.leftIcon = leftIcon;

        // The overlay is added after the layout and has elevation 5, so it draws above the layout
        // and above the line, which has elevation 4.
        addView(box());

        addView(clickable());
    }

    private View box(){
        layout = new LinearLayout(context);

        layout.setId(LAYOUT);

        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        if(leftIcon){
            layout.addView(icon());
            layout.addView(text());
        }else{
            layout.addView(text());
            layout.addView(icon());
        }

        return layout;
    }

    private View icon(){
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        return icon;
    }

    private View text(){
        text = new AppText(context);
        text.setMaxLines(1);
        text.setVisibility(GONE);
        return text;
    }


    private View clickable(){
        clickable = new View(context);
        clickable.setElevation(5);
        clickable.setBackgroundResource(context.getBackground());
        // Zero width and height, so the overlay neither covers the content nor catches touches
        // until setOnClickListener resizes it.
        clickable.setLayoutParams(RelativeParams.get(0, 0, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return clickable;
    }


    public void setRules(int[] intVerb, long...longVerb){
        // Replaces the layout's params and drops the CENTER_IN_PARENT rule set in box() unless the
        // caller passes it again.
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, intVerb, longVerb));
    }

    public void setRules(long...intVerb){
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, intVerb));
    }

    public void setTextSize(int verb, float size){
        text.setTextSize(verb, size);
    }

    public void setTextColorResource(int id){
        text.setTextColorResource(id);
    }

    public void setText(CharSequence title){
        text.setText(title);
        // Margins, gravity and visibility are set only on the first call; later calls change the
        // text alone.
        if(!setText){
            setText = true;
            text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{tiny,0,tiny,0}, Gravity.CENTER_VERTICAL));
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color){
        text.setTextColor(color);
    }

    public void setIconEmpty(int size){
        // Reserves a size x size slot filled with the transparent color resource.
        setIcon(size, R.color.transparent);
    }

    public void setIcon(int size, int drawable){
        setIcon(size, drawable, 1f);
    }

    public void setIcon(int size, int drawable, float scale){
        icon.setImageResource(drawable);
        icon.setScaleY(scale);
        icon.setScaleX(scale);
        // size is applied only on the first call, and later calls change just the drawable and
        // scale. For example, setIcon(40, a) followed by setIcon(60, b) leaves b at 40 x 40.
        if(!setIcon){
            setIcon = true;
            icon.setLayoutParams(LinearParams.get(size, size, new int[]{tiny,0,tiny,0}, Gravity.CENTER_VERTICAL));
            icon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setClickable(boolean flag) {
        clickable.setClickable(flag);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stretches the overlay over the whole view so taps anywhere reach the listener.
        clickable.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        clickable.setOnClickListener(listener);
    }

    public String getText() {
        return text.getText().toString();
    }

    public void showLine(){
        if(lineView != null){
            lineView.setVisibility(VISIBLE);
        }else{
            lineView = new View(context);
            lineView.setBackgroundColor(Color.WHITE);
            // Built once. Its width follows the ALIGN_LEFT and ALIGN_RIGHT rules to LAYOUT, its
            // height is the inherited line value, and ALIGN_BOTTOM sets it on the layout's bottom
            // edge. Later calls only make it visible again.
            lineView.setLayoutParams(RelativeParams.get(LayoutParams.WRAP_CONTENT, line, new long[]{RelativeLayout.ALIGN_RIGHT, LAYOUT, RelativeLayout.ALIGN_LEFT, LAYOUT, RelativeLayout.ALIGN_BOTTOM, LAYOUT}));
            lineView.setElevation(4);
            addView(lineView);
        }
    }

    public void hideLine(){
        if(lineView != null){
            // INVISIBLE keeps the line in place for showLine to reuse.
            lineView.setVisibility(INVISIBLE);
        }
    }

    public void setRippleWide(){
        // Without isMaterial the overlay keeps the background from context.getBackground().
        if(context.isMaterial) {
            clickable.setBackground(context.getWideRipple());
        }
    }

    public void setIconResource(int resource){
        icon.setImageResource(resource);
    }

    public void setMaxLine(int line){
        text.setMaxLines(line);
    }

    public void setTextGravity(int gravity){
        text.setGravity(gravity);
    }

    public void setLineSpacing(float line, float mult){
        text.setLineSpacing(line, mult);
    }

    public LinearLayout getLayout(){
        return layout;
    }

    public AppText getTextView(){
        return text;
    }

    public void setTypeface(int style){
        // Keeps the text's current typeface and applies the style to it.
        text.setTypeface(text.getTypeface(), style);
    }

    public void setIconBackgroundResource(int resource){
        icon.setBackgroundResource(resource);
    }

    public void setIconPadding(int padding) {
        icon.setPaddingRelative(padding, padding, padding, padding);
    }

    public void setRotationIcon(int rotation){
        if(icon != null){
            icon.setRotation(rotation);
        }
    }
}
