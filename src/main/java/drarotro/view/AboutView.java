/*
 * Builds a screen in code with a status-bar strip (material devices only), a toolbar, and a
 * vertical column holding the app icon with a version label, a row of social avatars and a
 * linkified message taken from the stored handshake. The constructor assembles every view and then
 * calls fetch, which asks the activity's oracle for the social list. Each parsed entry becomes one
 * circular avatar appended to the socials row, so that row must exist before any result arrives.
 * Refresh state is switched on before the request and off on result, error or connection
 * callbacks.
 */
package drarotro.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import drarotro.R;
import drarotro.activity.AboutActivity;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Social;

public class AboutView extends BaseView<AboutActivity> {

    /**
     * Avatar side length, 30 dp converted to pixels; it sizes each avatar and, plus medium, the
     * height of the row holding them.
     */
    private final int          size = toPx(30);
    private       LinearLayout socials;

    public AboutView(AboutActivity context) {
        super(context);

        setBackgroundResource(R.color.white);

        // The toolbar's layout rule points at R.id.statusBar, so the strip is added first; when it
        // is skipped no sibling carries that id.
        if (isMaterial) addView(statusBar());

        addView(toolbar());
        addView(layout());

        // Runs after layout() so that socials, created inside social(), is non-null when onResult
        // appends avatars to it.
        fetch();
    }

    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT, and 3 equals RelativeLayout.BELOW, paired with the toolbar id so the
        // column starts under the toolbar.
        layout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{3, R.id.toolbar}));

        layout.addView(spaceV(1));
        layout.addView(icon());
        layout.addView(social());
        layout.addView(spaceV(1));
        layout.addView(textField());
        layout.addView(spaceV(2));

        return layout;
    }

    private View statusBar() {
        View view = new View(context);
        view.setId(R.id.statusBar);
        if (isMaterial) view.setElevation(8);
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.gradient);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{3, R.id.statusBar}));
        toolbar.setText("ارتباط با ما", Gravity.CENTER);
        toolbar.setBackButton(Gravity.RIGHT);
        return toolbar;
    }

    private View textField() {
        AppText text = new AppText(context);
        // Full width (-1) and wrap-content height (-2), with big margins on the left and right
        // only.
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{big, 0, big, 0}));
        text.setMaxLines(1000);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setGravity(Gravity.RIGHT);

        // Any Throwable while reading the handshake message or adding links is printed and
        // swallowed, so the screen is still built with whatever text was set.
        try {
            text.setText(UserInstance.getHandshake(context).getContact_message());
            text.setLinkTextColor(context.color(R.color.colorPrimaryDark));
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(text, Linkify.ALL);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return text;
    }

    private View icon() {
        // This local 120 dp size shadows the 30 dp avatar field inside this method only.
        final int size = toPx(120);

        FrameLayout mainLayout = new FrameLayout(context);
        mainLayout.setLayoutParams(LinearParams.get(size, size, new int[]{0, medium, 0, medium}, Gravity.CENTER_HORIZONTAL));

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(FrameParams.get(-1, -1, Gravity.CENTER_HORIZONTAL));
        icon.setImageResource(R.mipmap.app_icon);

        AppText version = new AppText(context);
        // A FrameLayout draws children in add order, so the label added after the icon sits on top
        // of it at the bottom centre.
        version.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        version.setTextColor(context.color(R.color.colorPrimary));
        version.setMaxLines(1);
        version.setText("2.2.4.0");

        mainLayout.addView(icon);
        mainLayout.addView(version);

        return mainLayout;
    }

    private View social() {
        socials = new LinearLayout(context);
        socials.setOrientation(LinearLayout.HORIZONTAL);
        socials.setLayoutParams(LinearParams.get(-2, size + medium, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL));
        return socials;
    }

    private View socialItem(Social social) {
        CircleImageView item = new CircleImageView(context);
        item.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) item.setElevation(tiny);
        item.setLayoutParams(LinearParams.get(size, size, new int[]{small, small, small, small}));

        // The avatar image is loaded asynchronously by the activity into this view; the circle
        // shape comes from the view, with a white circle drawable behind it.
        context.loadImage(social.getSocial_avatar(), item);

        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Appending "" turns a null title into the text "null" rather than passing null to
                // toast.
                context.toast(social.getSocial_title() + "");
                // Returning false leaves the long press unconsumed, so on release the click
                // listener below also runs and opens the URL after the toast.
                return false;
            }
        });

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping hands the entry's URL to the activity to open.
                context.intentBrowse(social.getSocial_url());
            }
        });

        return item;
    }

    private void openLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetch() {
        super.fetch();
        context.oracle().getSocials(new ResultInterface() {
            @Override
            public void onBefore() {
                // Called before the request is sent, so the loading state is visible for its whole
                // duration.
                setRefreshing(true);
            }

            @Override
            public void onResult(String string) {
                // The response is parsed as a Social wrapper whose getData holds the entries; a
                // null array adds nothing but still clears the refresh state.
                Social data = GSON.fromJson(string, Social.class);
                if (data.getData() != null) {
                    // Avatars are appended without clearing the row, so each successful result
                    // adds its entries after any already present.
                    for (Social social : data.getData()) socials.addView(socialItem(social));
                }
                setRefreshing(false);
            }

            @Override
            public void onError(String string) {
                setRefreshing(false);
            }

            @Override
            public void onPermit(int what) {
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retrying re-runs the whole fetch, including super.fetch, and issues a new
                // request with the same callbacks.
                fetch();
            }
        });
    }
}
