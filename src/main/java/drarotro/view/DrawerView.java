/*
 * Builds the side drawer for the main screen: a white, vertically scrolling column with a
 * status-bar strip, a gradient profile header, clickable menu rows separated by thin lines, and a
 * version label at the bottom. Each menu row is keyed by its icon's drawable id, and that same key
 * picks the row's label in tv() and its action in the click listener. Building the views stores
 * the header label, avatar and inbox dot in fields. reCheckUser then calls updateUser to fill them
 * from the activity's current user, so the view tree must exist before any update runs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import drarotro.R;
import drarotro.activity.AboutActivity;
import drarotro.activity.CounterActivity;
import drarotro.activity.DataListActivity;
import drarotro.activity.DownloadActivity;
import drarotro.activity.MainActivity;
import drarotro.activity.MessageActivity;
import drarotro.activity.ProfileActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppText;
import drarotro.model.User;

public class DrawerView extends BaseView<MainActivity> {

    /**
     * Drawable ids that serve both as row icons and as row keys in the switch statements of
     * field() and tv(), so each must stay a distinct constant; -1 is used separately for the
     * header name label.
     */
    private static final int
            PROFILE = R.drawable.ic_profile_view,
            FAVORITE = R.drawable.ic_favorite_theme,
            PROGRESS = R.drawable.drawer_progress,
            DOWNLOAD = R.drawable.drawer_download,
            TRANSACTIONS = R.drawable.drawer_transactions,
            SHARE = R.drawable.drawer_share,
            CONTENT = R.drawable.drawer_content,
            ABOUT = R.drawable.drawer_about,
            OUT = R.drawable.drawer_exit,
            CLEAN = R.drawable.drawer_date,
            INBOX = R.drawable.drawer_chat;

    private CircleImageView imageView;
    private AppText name;
    private View alert;

    /**
     * Phase codes passed to updateUser, each refreshing one part of the drawer.
     */
    public static final int
            CHANGE_NAME = 3,
            CHANGE_ALERT = 4,
            CHANGE_AVATAR = 5;

    public DrawerView(MainActivity context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // The view tree is built before reCheckUser because updateUser writes into name, alert and
        // imageView, which are assigned only while the rows and header are built.
        addView(container());
        reCheckUser();
    }

    private View container() {

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(RelativeParams.get(-1, -1));
        scrollView.setSmoothScrollingEnabled(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(-1, -2);
        layout.setLayoutParams(params);
        // Keeps the column at least dimen[1] tall even when the rows are shorter, so the spacer
        // and version label sit lower.
        layout.setMinimumHeight((int) dimen[1]);

        // Children are stacked top to bottom in call order, so the order of these calls is the
        // on-screen order of the menu.
        layout.addView(margin());
        layout.addView(profile());
        layout.addView(field(CONTENT));
        layout.addView(field(PROFILE));
        layout.addView(separator());
        layout.addView(field(DOWNLOAD));
        layout.addView(field(FAVORITE));
        layout.addView(field(PROGRESS));
        layout.addView(separator());
        layout.addView(field(CLEAN));
        layout.addView(field(INBOX));
        layout.addView(field(TRANSACTIONS));
        layout.addView(separator());
        layout.addView(field(SHARE));
        layout.addView(field(ABOUT));
        layout.addView(field(OUT));
        layout.addView(spaceV());
        layout.addView(separator());
        layout.addView(version());

        scrollView.addView(layout);

        return scrollView;
    }

    private View separator() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(-1, line));
        view.setBackgroundResource(R.color.lite);
        return view;
    }

    /**
     * Creates one 55dp menu row; ID picks the icon, the label and the action. The outer frame is
     * green only for the CONTENT row, and the inner layout uses the activity's background resource
     * and receives the clicks.
     */
    private View field(final int ID) {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, toPx(55)));
        if (ID == CONTENT)
            layout.setBackgroundResource(R.color.green);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(-1, -1));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(context.getBackground());

        // Only the INBOX row gets the unread dot, so the alert field is set exactly once and is
        // placed first in the horizontal row.
        if (ID == INBOX) linearLayout.addView(alert());

        linearLayout.addView(tv(ID));
        linearLayout.addView(icon(ID));

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (ID) {
                    case CONTENT:
                        // The list type is stored in the shared AppInstance before redirecting, so
                        // it has to be set before the list activity is opened; the same pattern
                        // applies to FAVORITE, PROGRESS and TRANSACTIONS.
                        AppInstance.getInstance().setType(DataListActivity.Type.PACKS);
                        context.redirect(DataListActivity.class);
                        break;
                    case PROFILE:
                        context.redirect(ProfileActivity.class);
                        break;
                    case DOWNLOAD:
                        context.redirect(DownloadActivity.class);
                        break;
                    case FAVORITE:
                        AppInstance.getInstance().setType(DataListActivity.Type.FAVORITE);
                        context.redirect(DataListActivity.class);
                        break;
                    case PROGRESS:
                        AppInstance.getInstance().setType(DataListActivity.Type.STATS);
                        context.redirect(DataListActivity.class);
                        break;
                    case TRANSACTIONS:
                        AppInstance.getInstance().setType(DataListActivity.Type.TRANSACTIONS);
                        context.redirect(DataListActivity.class);
                        break;
                    case SHARE:
                        // SHARE and OUT do not open an activity but call panels on the main view
                        // instead.
                        context.mainView.showHelper();
                        break;
                    case ABOUT:
                        context.redirect(AboutActivity.class);
                        break;
                    case OUT:
                        context.mainView.showExit();
                        break;
                    case CLEAN:
                        context.redirect(CounterActivity.class);
                        break;
                    case INBOX:
                        context.redirect(MessageActivity.class);
                        break;
                }
            }
        });

        layout.addView(linearLayout);
        return layout;
    }

    /**
     * Creates the red circle for unread messages and stores it in the alert field that updateUser
     * toggles with the CHANGE_ALERT phase.
     */
    private View alert() {
        alert = new View(context);
        alert.setLayoutParams(
                LinearParams.get(medium, medium,
                        new int[]{medium, small, small, small}, Gravity.CENTER_VERTICAL)
        );
        alert.setBackgroundResource(R.drawable.shape_circle_red);
        if (isMaterial) alert.setElevation(tiny);
        return alert;
    }

    /**
     * Builds a 20dp icon whose image is the row key itself, so the key constants must be drawable
     * ids.
     */
    private View icon(int ID) {

        int size = toPx(20);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(
                LinearParams.get(size, size,
                        new int[]{medium, 0, medium, 0}, Gravity.CENTER_VERTICAL)
        );
        imageView.setImageResource(ID);
        imageView.setAlpha(0.9f);
        return imageView;
    }

    /**
     * Every label starts as black 13dp right-aligned text of up to three lines; the switch then
     * sets the row's text or overrides the style. The CONTENT row and the header label are changed
     * to 14dp, white, bold and shadowed.
     */
    private View tv(int ID) {
        AppText appText = new AppText(context);
        // Zero width with weight 1 lets the label take all the space left over by the dot and the
        // icon.
        appText.setLayoutParams(LinearParams.get(0, -2, 1f,
                new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        appText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        appText.setMaxLines(3);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setTextColor(Color.BLACK);
        switch (ID) {
            case CONTENT:
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                appText.setShadowLayer(line, line, line, Color.DKGRAY);
                appText.setText("دوره های آموزشی (محصولات)");
                appText.setTextColor(Color.WHITE);
                appText.bold();
                break;
            case PROFILE:
                appText.setText("ویرایش پروفایل");
                break;
            case FAVORITE:
                appText.setText("جلسات مورد علاقه");
                break;
            case PROGRESS:
                appText.setText("روند پیشرفت");
                break;
            case DOWNLOAD:
                appText.setText("دانلودهای من");
                break;
            case TRANSACTIONS:
                appText.setText("تراکنش های من");
                break;
            case SHARE:
                appText.setText("درآمد زایی!");
                break;
            case ABOUT:
                appText.setText("ارتباط با ما");
                break;
            case OUT:
                appText.setText("خروج از حساب کاربری");
                break;
            case CLEAN:
                appText.setText("روزشمار پاکی");
                break;
            case INBOX:
                appText.setText("صندوق پیام");
                break;
            case -1:
                // user name label in the profile header, filled by updateUser
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                appText.setShadowLayer(line, line, line, Color.DKGRAY);
                appText.setTextColor(color(R.color.white));
                appText.bold();
                // Keeps a reference so updateUser can later set the username and contact line
                // here.
                name = appText;
                break;
        }
        return appText;
    }

    private View version() {
        AppText appText = new AppText(context);
        appText.setMaxLines(1);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appText.setTextColor(Color.LTGRAY);
        appText.setLayoutParams(LinearParams.get(-1, margin + margin));
        appText.setGravity(Gravity.CENTER);
        appText.setText("نسخه 2.2.4.0");
        return appText;
    }

    /**
     * Builds the 90dp gradient header, with the name label filling the width and the avatar after
     * it.
     */
    private View profile() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(-1, toPx(90)));
        linearLayout.addView(tv(-1));
        linearLayout.addView(image());
        linearLayout.setBackgroundResource(R.drawable.gradient);
        if (isMaterial) linearLayout.setElevation(tiny);
        return linearLayout;
    }

    /**
     * Stores the circular avatar in a field; it shows the default avatar until the CHANGE_AVATAR
     * update loads the user's image into it.
     */
    private View image() {
        int size = toPx(70);
        imageView = new CircleImageView(context);
        imageView.setLayoutParams(
                LinearParams.get(size, size,
                        new int[]{medium, medium, margin, medium}));
        imageView.setBorderColor(Color.WHITE);
        imageView.setBorderWidth(tiny);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) imageView.setElevation(tiny);
        imageView.setImageResource(R.mipmap.avatar_default);
        return imageView;
    }

    private View margin() {
        View view = new View(context);
        // On Material the strip is as tall as the status bar, so the header gradient continues
        // behind it; otherwise its height is 0 and it is also set to GONE.
        view.setLayoutParams(LinearParams.get(-1, isMaterial ? context.getStatusBarSize() : 0));
        view.setBackgroundResource(R.drawable.gradient);
        if (isMaterial) view.setElevation(tiny);
        else view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        // Each phase is a separate call with its own try/catch, so an exception in one refresh
        // does not skip the others.
        updateUser(CHANGE_ALERT);
        updateUser(CHANGE_AVATAR);
        updateUser(CHANGE_NAME);
    }

    /**
     * Does nothing when the activity has no user, and catches and prints any Throwable. An unknown
     * phase value matches no branch and changes nothing.
     */
    public void updateUser(int phase) {
        try {
            User user = context.user;
            if (user != null) {
                if (phase == CHANGE_NAME) {
                    String text = user.getUsername();
                    // The phone number wins over the email; the email is appended on a second line
                    // only when there is no phone.
                    if (user.getPhone() != null) text += "\n" + user.getPhone();
                    else if (user.getEmail() != null) text += "\n" + user.getEmail();
                    SpannableString spannableString = new SpannableString(text);
                    // The 15dp size applies only to the first line when a contact line exists. For
                    // example, with "sara\n0912" the span covers indices 0 to 4, so the second
                    // line keeps the label's 14dp. With only a username the whole text is 15dp.
                    if (user.getPhone() != null || user.getEmail() != null)
                        spannableString.setSpan(new AbsoluteSizeSpan(15, true),
                                0, text.indexOf("\n"), 0);
                    else
                        spannableString.setSpan(new AbsoluteSizeSpan(15, true),
                                0, text.length(), 0);
                    name.setText(spannableString);
                } else if (phase == CHANGE_ALERT) {
                    // INVISIBLE rather than GONE keeps the dot's space, so the inbox label does
                    // not shift when messages are read.
                    alert.setVisibility(user.getUnreadMessages() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else if (phase == CHANGE_AVATAR) {
                    context.loadImage(user.getUser_avatar(),
                            imageView, R.mipmap.avatar_default);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
