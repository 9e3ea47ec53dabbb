/*
 * Builds the referral screen from three children: a tall toolbar header holding a promo text block
 * and a back button, a three-column grid of items below it, and a white card that overlaps the
 * header's lower part. The card shows three counters read from the activity's user, each formatted
 * through formatPrice and given a gray caption, with thin separators between them and a blue bar
 * beneath. All sections and the bar share one listener. It sets the REFER type on the shared
 * AppInstance and then redirects to DataListActivity. The header's fixed id is the anchor of the
 * grid's BELOW rule, so the two constants must match.
 */
package drarotro.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import drarotro.R;
import drarotro.activity.DataListActivity;
import drarotro.activity.ShareActivity;
import drarotro.adaptor.AppAdaptor;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppText;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ShareView extends BaseView<ShareActivity> {

    public ShareView(ShareActivity context) {
        super(context);
        setBackgroundResource(R.color.colorAccent);
        // Child order sets the default drawing order, so the card, added last, is drawn after the
        // header and grid it overlaps. Elevation, set on some children when isMaterial holds, can
        // also affect stacking.
        this.addView(header());
        this.addView(grid());
        this.addView(card());
    }

    private View card() {

        CardView end = new CardView(context);
        end.setRadius(small);
        end.setCardBackgroundColor(Color.WHITE);
        end.setCardElevation(tiny);
        end.setId(65402633);

        // No position rule is given, so the card is laid out from the parent's top. Its top margin
        // is two toolbar heights and the header is three tall, so the card covers the header's
        // bottom third. For example, with toolbar_size 56 the card starts at 112 while the header
        // ends at 168.
        RelativeLayout.LayoutParams params = RelativeParams.get(MATCH_PARENT,WRAP_CONTENT,new int[]{margin,toolbar_size * 2,margin,medium});
        end.setLayoutParams(params);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(FrameParams.get(MATCH_PARENT,WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        // One listener serves all three sections and the bar below them, so every tap leads to the
        // same list screen. The type is stored on the shared AppInstance before the redirect, so
        // the opened screen can read REFER from it.
        View.OnClickListener sectionClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInstance.getInstance().setType(DataListActivity.Type.REFER);
                context.redirect(DataListActivity.class);
            }
        };

        LinearLayout menu = new LinearLayout(context);
        // The row is toolbar_size plus big tall and holds section, line, section, line, section in
        // that order.
        menu.setLayoutParams(LinearParams.get(MATCH_PARENT,toolbar_size + big, new int[]{0,0,0,0}));
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.addView(section(0,sectionClick));
        menu.addView(line());
        menu.addView(section(1,sectionClick));
        menu.addView(line());
        menu.addView(section(2,sectionClick));

        AppText more = new AppText(context);
        more.setLayoutParams(LinearParams.get(MATCH_PARENT,big));
        more.setGravity(Gravity.CENTER);
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        more.bold();
        more.setBackgroundResource(R.color.blue);
        more.setTextColor(Color.WHITE);
        more.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u0644\u06cc\u0633\u062a \u062f\u0639\u0648\u062a \u0634\u062f\u06af\u0627\u0646 \u0645\u0646");
        more.setOnClickListener(sectionClick);

        container.addView(menu);
        container.addView(more);

        end.addView(container);

        return end;
    }

    /**
     * Builds one tappable cell. Width 0 with weight 1 makes the three cells split equally whatever
     * width the separators leave. The position selects which counter and caption sectionText
     * shows.
     */
    private View section(int position,View.OnClickListener click){

        FrameLayout root = new FrameLayout(context);
        LinearLayout.LayoutParams params = LinearParams.get(0,MATCH_PARENT, 1f, Gravity.CENTER);
        root.setLayoutParams(params);
        // Material devices get a ripple tinted with the accent color; others fall back to the
        // activity's background resource.
        if (isMaterial)
            root.setBackground(context.rippleWideBackground(context.color(R.color.colorAccent)));
        else
            root.setBackgroundResource(context.getBackground());

        root.setOnClickListener(click);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(FrameParams.get(WRAP_CONTENT,WRAP_CONTENT, Gravity.CENTER));

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(sectionText(position,true));
        container.addView(sectionText(position,false));

        root.addView(container);

        return root;
    }

    /**
     * Returns either the value line (isTop) or the caption line for a cell. Position 0 reads the
     * invite wallet, 1 the purchased invites and 2 the invite count; any other position leaves the
     * text empty. Both lines are limited to one line and ellipsized at the end.
     */
    private View sectionText(int position,boolean isTop){
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT,WRAP_CONTENT, 1));
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);

        if (isTop) {
            text.bold();
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            text.setTextColor(context.color(R.color.colorAccent));
            // Each counter is narrowed with intValue before formatPrice, so any fractional part is
            // dropped; for example, 1250.75 would be formatted as 1250.
            if (position == 0)
                text.setText(context.formatPrice(context.user.getUser_invite_wallet().intValue()));
            else if (position == 1)
                text.setText(context.formatPrice(context.user.getUser_purchased_invites().intValue()));
            else if (position == 2)
                text.setText(context.formatPrice(context.user.getUser_invites().intValue()));

        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            text.setTextColor(Color.DKGRAY);
            if (position == 0)
                text.setText("\u0627\u0639\u062a\u0628\u0627\u0631 \u0647\u062f\u06cc\u0647");
            else if (position == 1)
                text.setText("\u062f\u0639\u0648\u062a \u0645\u0648\u062b\u0631");
            else if (position == 2)
                text.setText("\u062a\u0639\u062f\u0627\u062f \u062f\u0639\u0648\u062a");
        }

        return text;
    }

    private View line(){
        View line = new View(context);
        // this.line is the inherited thickness field, not this method. The vertical margins of big
        // keep the separator shorter than the row it divides.
        line.setLayoutParams(LinearParams.get(this.line, MATCH_PARENT,new int[]{0, big,0, big }));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    /**
     * Fills the space below the header, anchored BELOW the toolbar id 45354548, with a
     * three-column grid fed by AppAdaptor. The card drawn later covers its top. Over-scroll adds a
     * vertical bounce at both ends.
     */
    private View grid(){
        RecyclerView grid = new RecyclerView(context);
        grid.setBackgroundResource(R.color.colorAccent);
        grid.setLayoutParams(RelativeParams.get(MATCH_PARENT,MATCH_PARENT,new long[]{RelativeLayout.BELOW,45354548L}));
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        grid.setLayoutManager(manager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        grid.setHasFixedSize(true);
        AppAdaptor adapter = new AppAdaptor(context);
        grid.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(grid,OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        return grid;
    }

    private View header(){

        AppToolbar toolbar = new AppToolbar(context);
        // Must equal the id used in grid()'s BELOW rule, or the grid is no longer placed under the
        // header.
        toolbar.setId(45354548);
        if (isMaterial)
            toolbar.setElevation(line);
        // Three toolbar heights tall, leaving room for the promo text and for the card that
        // overlaps its lower third.
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT,toolbar_size * 3));

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(FrameParams.get(MATCH_PARENT,MATCH_PARENT));
        container.addView(logoLayer());

        toolbar.getContainer().addView(container);
        return toolbar;
    }

    private View logoLayer(){

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(FrameParams.get(MATCH_PARENT,MATCH_PARENT));

        if (isMaterial)
            root.setElevation(medium);

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setLayoutParams(FrameParams.get(MATCH_PARENT,WRAP_CONTENT,new int[]{0,0,0,0}, Gravity.CENTER_HORIZONTAL));

        AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT,WRAP_CONTENT,new int[]{0,big,0,0 }));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setMaxLines(5);


        // The same literal is repeated in the indexOf call below, so both copies must stay
        // identical. The text must also keep a newline: with none, indexOf returns -1 and setSpan
        // throws.
        SpannableString string = new SpannableString("مس به طلا\nبا ارسال کد معرفی به دوستان و همکاران خود،\nکسب درآمد کنید." );
        // enlarge the first line only
        string.setSpan(new AbsoluteSizeSpan(25,true), 0,"مس به طلا\nبا ارسال کد معرفی به دوستان و همکاران خود،\nکسب درآمد کنید.".indexOf("\n"), 0);

        text.setText(string);

        center.addView(text);

        root.addView(center);
        root.addView(backButton());
        return root;
    }

    private View backButton(){
        AppButton back = new AppButton(context);
        if (isMaterial)
            back.setElevation(margin);
        // A square of toolbar_size pinned to the top-right corner. The icon is rotated 180 degrees
        // so it points opposite to its drawable.
        back.setLayoutParams(FrameParams.get(toolbar_size,toolbar_size, new int[]{0,0,0,0}, Gravity.TOP|Gravity.RIGHT));
        back.setImageResource(R.mipmap.ic_back_white);
        back.setRotation(180f);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return back;
    }

}
