/*
 * Shows Content items as a vertical list of rows built in code, each with a square poster card, a
 * text block and a divider line. onCreateViewHolder builds the row tree through createItem, whose
 * builders tag views with the constant ids that Holder looks up. onBindViewHolder puts the title
 * and a smaller grey description into the text, loads the poster and makes a tap call the item's
 * redirect.
 */
package drarotro.adaptor;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import drarotro.R;
import drarotro.activity.MainActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Content;

public class VerticalAdaptor extends RecyclerView.Adapter<VerticalAdaptor.Holder> {
    /**
     * View ids shared by the builders and Holder; TEXT and AVATAR_LAYOUT are also referenced by
     * the layout rules of sibling views.
     */
    private static final int AVATAR_LAYOUT = 7871_48;
    private static final int CLICK = 5644_41;
    private static final int AVATAR = 545_7011;
    private static final int TEXT = 84101_70;
    private BaseActivity context;
    private ArrayList<Content> categoryArray;
    /**
     * Base dimension, 130 converted by toPx; the poster side and the text's minimum height are
     * both 70% of it.
     */
    private int size;

    public VerticalAdaptor(MainActivity context, ArrayList<Content> categoryArray)
    {
        this.context = context;
        this.categoryArray = categoryArray;

        size = context.toPx(130);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(createItem());
    }

    @Override
    public int getItemCount() {
        return categoryArray.size();
    }

    private View createItem()
    {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(CLICK);
        // The row root also serves as the tap target, and Holder stores it as click.
        layout.setBackgroundResource(context.getBackground());
        layout.setLayoutParams(LinearParams.get(-1,-2));

        layout.addView(image());
        layout.addView(text());
        layout.addView(line());

        return layout;
    }

    private View line(){
        View line = new View(context);
        // The divider is context.line thick and carries a rule referring to TEXT, so its position
        // follows the text's height.
        line.setLayoutParams(RelativeParams.get(-1,context.line,new int[]{context.margin,0,context.margin,0},new long[]{3,TEXT}));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    private View text()
    {
        // Uses the same 0.7 factor as image: at a base of 260 px, (int) (260 * 0.7f) gives 182 px,
        // so the text block is never shorter than the poster beside it.
        int size = (int) (this.size * 0.7f);
        AppText text = new AppText(context);
        text.setId(TEXT);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLayoutParams(RelativeParams.get(-1,-2,new int[]{context.margin,context.margin,0,context.margin},new long[]{0,AVATAR_LAYOUT,10}));
        text.setMinHeight(size);
        text.setGravity(Gravity.TOP | Gravity.RIGHT);
        text.setTextColor(Color.DKGRAY);
        text.setMaxLines(100);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        return text;
    }

    private View image()
    {
        int size = (int) (this.size * 0.7f);
        CardView card = new CardView(context);
        card.setId(AVATAR_LAYOUT);
        card.setCardElevation(context.line);
        card.setRadius(context.tiny);
        // Square card of the reduced size, with context.margin on all four sides.
        card.setLayoutParams(RelativeParams.get(size,size,new int[]{context.margin,context.margin,context.margin,context.margin},new long[]{10,11}));
        ImageView image = new ImageView(context);
        image.setId(AVATAR);
        image.setLayoutParams(FrameParams.get(-1,-1));
        // The lite_x colour is the image background, so it fills the card wherever no poster is
        // drawn.
        image.setBackgroundResource(R.color.lite_x);
        card.addView(image);
        return card;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {

        final Content object = categoryArray.get(i);

        // Title and description are joined by a newline, and both spans start at the first
        // newline. For "Title\nDesc", characters 5 to 10 become 13 dp (true means the size is in
        // dip) and grey, while the title keeps 15 dp dark grey. A newline inside the title would
        // move that boundary into the title.
        String title = object.getContent_title() + "\n" + object.getContent_description();
        SpannableString titleText = new SpannableString(title);
        titleText.setSpan(new AbsoluteSizeSpan(13,true), title.indexOf("\n"), title.length(), 0);
        titleText.setSpan(new ForegroundColorSpan(Color.GRAY), title.indexOf("\n"), title.length(), 0);

        holder.text.setText(titleText);
        // The listener captures this row's item and replaces the one set by any earlier bind.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.redirect(context);
            }
        });

        context.loadImage(object.getContent_poster(), holder.image);
    }

    public static class Holder extends RecyclerView.ViewHolder{
        private TextView text;
        private ImageView image;
        private View click;

        public Holder(View root)
        {
            super(root);
            text = root.findViewById(TEXT);
            image = root.findViewById(AVATAR);
            // click is the root itself, the same view that createItem gave the CLICK id.
            click = root;
        }
    }
}
