/*
 * Lists Collection entries as rows of fixed height, all built in code. Each row has a rounded card
 * image, one text with the name over a smaller grey description, a bottom divider, and a clickable
 * overlay across the whole row. Holder finds the image, text and overlay by fixed ids. On click,
 * three values are stored in the AppInstance singleton (type MIX, a cleared category list and the
 * chosen collection) and DataListActivity opens.
 */
package com.drarotro.android.adaptor;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.drarotro.android.R;
import com.drarotro.android.activity.DataListActivity;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Collection;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class VerticalAdaptor extends RecyclerView.Adapter<VerticalAdaptor.Holder> {
    /**
     * Holder looks these ids up with findViewById. AVATAR_LAYOUT is also referenced in the text's
     * rule array, which places the text relative to the card.
     */
    private static final int AVATAR_LAYOUT = 787148;
    private static final int AVATAR = 5457011;
    private static final int TEXT = 8410170;
    private static final int CLICK = 564441;
    private ArrayList<Collection> categoryArray;
    private BaseActivity context;
    private int size;

    public VerticalAdaptor(MainActivity context, ArrayList<Collection> categoryArray) {
        this.context = context;
        this.categoryArray = categoryArray;
        // The row height is 130 dp converted to pixels; the image side is 0.7 of it, so 390 px
        // gives a 273 px square.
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

    private View createItem() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, size));
        layout.addView(image());
        layout.addView(text());
        layout.addView(line());
        // The overlay is added last, so it is drawn over the image, text and divider and catches
        // taps across the row.
        layout.addView(clickable());
        return layout;
    }

    private View clickable() {
        View clickable = new View(context);
        clickable.setId(CLICK);
        clickable.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        if (context.isMaterial) clickable.setElevation(5);
        clickable.setBackgroundResource(context.getBackground());
        return clickable;
    }

    private View line() {
        View line = new View(context);
        // The divider is context.line thick with context.margin on two sides; its rule array is
        // what places it in the row.
        line.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.line, new int[]{context.margin, 0, context.margin, 0}, new long[]{12}));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    private View text() {
        AppText text = new AppText(context);
        text.setMaxLines(5);
        text.setId(TEXT);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // The text gets up to five lines, ellipsized at the end, with a context.margin margin on
        // one side.
        text.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{context.margin, 0, 0, 0}, new long[]{0, AVATAR_LAYOUT, 15}));
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return text;
    }

    private View image() {
        int imageSize = (int) (size * 0.7f);

        CardView cardView = new CardView(context);
        cardView.setId(AVATAR_LAYOUT);
        cardView.setCardElevation(context.line);
        cardView.setRadius(context.tiny);
        // The card is a square of imageSize with context.margin on two sides.
        cardView.setLayoutParams(RelativeParams.get(imageSize, imageSize, new int[]{context.margin, 0, context.margin, 0}, new long[]{15, 11}));

        ImageView imageView = new ImageView(context);
        imageView.setId(AVATAR);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite_x);
        cardView.addView(imageView);
        return cardView;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Collection category = categoryArray.get(position);

        // The name and description are joined with a newline. Both spans run from that newline to
        // the end, so the description appears at 13 dp in grey while the name keeps 15 dp dark
        // grey.
        String text = category.getTop_category_name() + "\n" + category.getTop_category_description();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), text.indexOf("\n"), text.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), text.indexOf("\n"), text.length(), 0);
        holder.text.setText(spannableString);

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // All three singleton values are set before the redirect; any Throwable is
                    // only logged, and the user stays on this screen.
                    AppInstance.getInstance().setType(DataListActivity.Type.MIX);
                    AppInstance.getInstance().setCategoryList(null);
                    AppInstance.getInstance().setCollection(category);
                    context.redirect(DataListActivity.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // The banner loads last; until it arrives the image shows the lite_x background set in
        // image().
        context.loadImage(category.getTop_category_banner(), holder.image);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView text;
        private View click;

        public Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(TEXT);
            image = itemView.findViewById(AVATAR);
            click = itemView.findViewById(CLICK);
        }
    }
}
