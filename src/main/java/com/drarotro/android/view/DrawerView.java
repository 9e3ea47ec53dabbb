/*
 * Builds the navigation drawer for the main activity as a scrolling vertical column: a status-bar
 * spacer, a profile banner with name and avatar, menu rows, a separator, more menu rows and a
 * version line. Each menu row is keyed by a drawable resource id, which serves as the row's icon
 * and as the switch key that chooses its label in tv() and its click action in field(). The
 * constructor builds the views first and then calls updateUser three times, because updateUser
 * writes into the name, alert and avatar views that container() creates. The activity can call
 * updateUser again later with one CHANGE_ code to refresh a single part.
 */
package com.drarotro.android.view;

import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarotro.android.R;
import com.drarotro.android.activity.AboutActivity;
import com.drarotro.android.activity.CounterActivity;
import com.drarotro.android.activity.DataListActivity;
import com.drarotro.android.activity.DownloadActivity;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.activity.MessageActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

public class DrawerView extends BaseView<MainActivity> {

    /**
     * Action codes for updateUser, each refreshing one part of the profile display.
     */
    public static final int CHANGE_NAME = 3;
    public static final int CHANGE_ALERT = 4;
    public static final int CHANGE_AVATAR = 5;

    /**
     * Key for tv() that styles the profile name label; it is not a drawable and gets no menu row.
     */
    private static final int NAME = 77145885;

    /**
     * Menu keys are drawable ids, used both as the row icon and as switch cases in tv() and
     * field().
     */
    private static final int PROFILE = R.drawable.ic_profile_view;
    private static final int FAVORITE = R.drawable.ic_favorite_theme;

    private static final int INBOX = R.drawable.drawer_chat;

    private static final int DOWNLOAD = R.drawable.drawer_download;
    private static final int SHARE = R.drawable.drawer_share;

    private static final int ABOUT = R.drawable.drawer_about;
    private static final int OUT = R.drawable.drawer_exit;
    private static final int CONTENT = R.drawable.drawer_content;

    private static final int CLEAN = R.drawable.drawer_date;

    /**
     * Set while the drawer is built and read by updateUser; alert exists only because the INBOX
     * row is created.
     */
    private AppText name;
    private View alert;
    private CircleImageView imageView;

    public DrawerView(MainActivity context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        addView(container());
        updateUser(context.auth, CHANGE_ALERT);
        updateUser(context.auth, CHANGE_AVATAR);
        updateUser(context.auth, CHANGE_NAME);
    }

    private View separator() {
        View line = new View(context);
        line.setLayoutParams(LinearParams.get(-1, this.line));
        line.setBackgroundResource(R.color.colorPrimary);
        return line;
    }

    /**
     * Builds a 55dp row, green behind the CONTENT entry, holding a horizontal layout with the
     * unread dot (INBOX only), the label, then the icon.
     */
    private View field(final int value) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(LinearParams.get(-1, toPx(55)));
        if (value == CONTENT) {
            view.setBackgroundResource(R.color.green);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -1));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(context.getBackground());

        if (value == INBOX) {
            layout.addView(alert());
        }
        layout.addView(tv(value));
        layout.addView(icon(value));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the row key; the FAVORITE case sets the list type before
                // redirecting so the list screen reads FAVORITE when it is built.
                switch (value) {
                    case PROFILE:
                        context.mainView.showEditDialog();
                        break;
                    case FAVORITE:
                        AppInstance.getInstance().setType(DataListActivity.Type.FAVORITE);
                        context.redirect(DataListActivity.class);
                        break;
                    case INBOX:
                        context.redirect(MessageActivity.class);
                        break;
                    case DOWNLOAD:
                        // Downloads open only when at least one collection is saved locally;
                        // otherwise a toast is shown and no screen opens.
                        if (UserInstance.getCollections(context).size() == 0) {
                            context.toast("جلسه ای ذخیره نشده است.", Toast.LENGTH_SHORT);
                            return;
                        }
                        context.redirect(DownloadActivity.class);
                        break;
                    case SHARE:
                        context.mainView.showHelper();
                        break;
                    case ABOUT:
                        context.redirect(AboutActivity.class);
                        break;
                    case OUT:
                        context.mainView.showExit();
                        break;
                    case CONTENT:
                        context.mainView.openContents();
                        break;
                    case CLEAN:
                        context.redirect(CounterActivity.class);
                        break;
                }
            }
        });

        view.addView(layout);
        return view;
    }

    /**
     * Red dot for unread messages; its visibility is set by updateUser with CHANGE_ALERT.
     */
    private View alert() {
        alert = new View(context);
        alert.setLayoutParams(LinearParams.get(medium, medium, new int[]{medium, small, small, small}, Gravity.CENTER_VERTICAL));
        alert.setBackgroundResource(R.drawable.shape_circle_red);
        if (isMaterial) {
            alert.setElevation(tiny);
        }
        return alert;
    }

    private View icon(int resource) {
        int take = toPx(25);
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(take, take, new int[]{medium, 0, margin, 0}, Gravity.CENTER_VERTICAL));
        image.setImageResource(resource);
        return image;
    }

    /**
     * Label with zero width and weight 1, so it fills the space left by the icon and dot,
     * right-aligned, at most three lines ending in an ellipsis; a key not listed below gives an
     * empty black label.
     */
    private View tv(int resource) {
        AppText view = new AppText(context);
        view.setLayoutParams(LinearParams.get(0, -2, 1, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view.setMaxLines(3);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(Color.BLACK);

        switch (resource) {
            // The name label is white with a shadow so it reads on the gradient banner, and it is
            // stored for updateUser.
            case NAME:
                view.setShadowLayer(line, line, line, Color.DKGRAY);
                view.setTextColor(color(R.color.white));
                this.name = view;
                break;
            case PROFILE:
                view.setText("ویرایش پروفایل");
                break;
            case INBOX:
                view.setText("صندوق پیام");
                break;
            case FAVORITE:
                view.setText("جلسات مورد علاقه");
                break;
            case DOWNLOAD:
                view.setText("دانلودهای من");
                break;
            case SHARE:
                view.setText("اشتراک رایگان بگیر!");
                break;
            case ABOUT:
                view.setText("ارتباط با ما");
                break;
            case OUT:
                view.setText("خروج از حساب کاربری");
                break;
            case CONTENT:
                view.setShadowLayer(line, line, line, Color.DKGRAY);
                view.setText("دوره های آموزشی (محصولات)");
                view.setTextColor(Color.WHITE);
                break;
            case CLEAN:
                view.setText("روزشمار پاکی");
                break;
        }

        return view;
    }

    /**
     * Single centered line of light gray fixed version text, margin plus medium tall.
     */
    private View version() {
        AppText view = new AppText(context);
        view.setMaxLines(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setTextColor(Color.LTGRAY);
        view.setLayoutParams(LinearParams.get(-1, margin + medium));
        view.setGravity(Gravity.CENTER);
        view.setText("نسخه 1.3.7");
        return view;
    }

    /**
     * Banner row 90dp tall with the name label before the avatar on the gradient background.
     */
    private View profile() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setLayoutParams(LinearParams.get(-1, toPx(90)));
        view.addView(tv(NAME));
        view.addView(image());
        view.setBackgroundResource(R.drawable.gradient);
        if (isMaterial) {
            view.setElevation(tiny);
        }
        return view;
    }

    /**
     * 70dp circular avatar with a white border; the default image stays until updateUser loads the
     * user's avatar.
     */
    private View image() {
        int take = toPx(70);
        imageView = new CircleImageView(context);
        imageView.setLayoutParams(LinearParams.get(take, take, new int[]{medium, medium, margin, medium}));
        imageView.setBorderColor(Color.WHITE);
        imageView.setBorderWidth(tiny);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) {
            imageView.setElevation(tiny);
        }
        imageView.setImageResource(R.mipmap.avatar_default);
        return imageView;
    }

    /**
     * The order of the addView calls below is the order of the drawer entries from top to bottom.
     */
    private View container() {
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(RelativeParams.get(-1, -1));
        scroll.setSmoothScrollingEnabled(true);

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        view.setMinimumHeight((int) dimen[1]);

        view.addView(margin());
        view.addView(profile());
        view.addView(field(CONTENT));
        view.addView(field(DOWNLOAD));
        view.addView(field(FAVORITE));
        view.addView(field(CLEAN));
        view.addView(field(PROFILE));
        view.addView(separator());
        view.addView(field(INBOX));
        view.addView(field(SHARE));
        view.addView(field(ABOUT));
        view.addView(field(OUT));
        view.addView(spaceV());
        view.addView(version());

        scroll.addView(view);
        return scroll;
    }

    /**
     * Spacer under the status bar: status-bar height with elevation on material devices, otherwise
     * zero height and GONE.
     */
    private View margin() {
        View mov = new View(context);
        mov.setLayoutParams(LinearParams.get(-1, isMaterial ? context.getStatusBarSize() : 0));
        mov.setBackgroundResource(R.drawable.gradient);
        if (isMaterial) {
            mov.setElevation(tiny);
        } else {
            mov.setVisibility(View.GONE);
        }
        return mov;
    }

    /**
     * Does nothing for a null user; each action has its own catch of Throwable, so a failure such
     * as a view that was never built only prints a stack trace and leaves the other parts alone.
     */
    public void updateUser(User user, int action) {
        if (user != null) {
            switch (action) {
                case CHANGE_NAME:
                    try {
                        String value = user.getUsername();
                        // When a phone number exists it goes on a second line, and the 15dp size
                        // span covers only the username, ending at the newline; for a
                        // five-character username the span runs from 0 to 5.
                        if (user.getPhone_number() != null) {
                            value += "\n" + user.getPhone_number();
                        }
                        SpannableString string = new SpannableString(value);
                        if (user.getPhone_number() != null) {
                            string.setSpan(new AbsoluteSizeSpan(15, true), 0, value.indexOf("\n"), 0);
                        } else {
                            // Without a phone number the span covers the whole text.
                            string.setSpan(new AbsoluteSizeSpan(15, true), 0, value.length(), 0);
                        }
                        name.setText(string);
                    } catch (Throwable er) {
                        er.printStackTrace();
                    }
                    break;
                case CHANGE_ALERT:
                    try {
                        // INVISIBLE rather than GONE keeps the dot's space, so the label does not
                        // shift when messages arrive.
                        alert.setVisibility(user.getNew_messages() <= 0 ? View.INVISIBLE : View.VISIBLE);
                    } catch (Throwable er) {
                        er.printStackTrace();
                    }
                    break;
                case CHANGE_AVATAR:
                    try {
                        // The default avatar resource is passed to loadImage along with the user's
                        // avatar and the target view.
                        context.loadImage(user.getUser_avatar(), imageView, R.mipmap.avatar_default);
                    } catch (Throwable er) {
                        er.printStackTrace();
                    }
                    break;
            }
        }
    }
}
