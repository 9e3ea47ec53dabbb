/*
 * Builds a three-page sign-in screen inside a pager: registration, login and code verification.
 * Each text field is created by input(), stored in mapHashMap under its page and field constant,
 * and copies its text into fields shared by all pages (name, pass, phoneNumber, email, smsCode).
 * On the register and login pages, tabs choose which fields are visible and record their index in
 * tabMap. The page's primary button then reads tabMap to run isValid() and pick the matching
 * context.register or context.login call. changePage() clears every field and moves the pager;
 * when it opens VERIFY it starts a countdown, run() reposted on handler once a second, that later
 * enables the resend button.
 */
package drarotro.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import drarotro.R;
import drarotro.activity.AboutActivity;
import drarotro.activity.SignActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.lock.AppLockPager;
import drarotro.lib.ui.text.AppEditText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Auth;

/**
 * Implements Runnable so the view itself can be posted to handler as the countdown tick.
 * changePage() removes it before posting it again, so only one countdown chain runs at a time.
 */
public class SignView extends BaseView<SignActivity> implements Runnable {

    /**
     * These constants serve both as view ids, applied with setId, and as keys in the per-page
     * field maps. Inside input() and isValid() the bare name VERIFY means this int; in switches
     * over a Page value, the same name means the enum constant.
     */
    private static final int NAME = 534068;
    private static final int VERIFY = 539468;
    private static final int PASS = 5340678;
    private static final int USER = 53406689;
    private static final int PHONE = 531468;
    private static final int EMAIL = 5340676;

    /**
     * Hold the latest text of each field, written by the TextWatcher in input(). They stay null
     * until a field first changes, which is why isValid() null-checks them. One set serves all
     * pages, so the email box on REGISTER and the one on LOGIN write to the same email value.
     */
    private String name, pass, phoneNumber, smsCode, email;

    /**
     * Seconds left before resend is offered; set to 60 by changePage(VERIFY) and lowered by one on
     * each run() tick.
     */
    private int counter;
    private AppLockPager pager;
    /**
     * Mirrors the refreshing flag from setRefreshing(); while it is true, onBackPressed() consumes
     * every back press.
     */
    private boolean isRequesting;
    /**
     * The VERIFY page's secondary button, captured when button() builds it. run() dereferences it,
     * so the VERIFY page must already be built when the countdown starts.
     */
    private Button resendButton;
    /**
     * Chooses where leaving VERIFY goes (REGISTER or LOGIN) and is passed to resendSms when a
     * resend is requested.
     */
    public boolean isRegister;

    /**
     * Ordinals double as pager positions: changePage() passes ordinal() to setCurrentItem, and
     * getPage() maps positions back. Reordering the constants would change both mappings.
     */
    public enum Page {
        REGISTER,
        LOGIN,
        VERIFY
    }

    /**
     * Changes only when onPageSelected fires. It starts as REGISTER to match pager item 0, and
     * isValid() and setRefreshing() act on whichever page it names.
     */
    private Page currentPage = Page.REGISTER;

    /**
     * Page -> (field constant -> edit text), filled by input() as each page is built; used to
     * toggle visibility, show errors, hide the keyboard and clear text.
     */
    private HashMap<Page, HashMap<Integer, AppEditText>> mapHashMap = new HashMap<>();
    /**
     * Holds only the primary (top) button of each page; setRefreshing() dims and disables the
     * current page's entry.
     */
    private HashMap<Page, Button> buttonHashMap = new HashMap<>();
    /**
     * Selected tab index per page, written by a tab click. REGISTER and LOGIN get an entry when
     * their default tab clicks itself on attach; VERIFY never gets one. isValid() unboxes these
     * values, so it relies on that entry existing.
     */
    private HashMap<Page, Integer> tabMap = new HashMap<>();
    /**
     * Per page, underline views kept in the order tab() was called. Index i here and in tabs
     * belongs to the same tab.
     */
    private HashMap<Page, View[]> underlines = new HashMap<>();
    private HashMap<Page, AppText[]> tabs = new HashMap<>();

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * the view; run() ticks execute there.
     */
    private Handler handler = new Handler();

    /**
     * Positions 0 and 1 map to REGISTER and LOGIN; every other position, including 2, falls to
     * VERIFY.
     */
    private Page getPage(int position) {
        switch (position) {
            case 0: return Page.REGISTER;
            case 1: return Page.LOGIN;
            default: return Page.VERIFY;
        }
    }

    public SignView(SignActivity activity) {
        super(activity);

        // The logo, the pager and the back button are added in that order; the pager fills the
        // whole parent, so the logo and the back button share the top edge with it.
        setBackgroundResource(R.drawable.gradient_reverse);
        addView(logo());
        addView(pager());

        addView(backButton());
    }

    private View logo() {

        ImageView logo = new ImageView(context);

        if (isMaterial) {
            logo.setElevation(small);
        }

        logo.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size,
                new int[]{medium, 0, medium, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}
        ));

        logo.setImageResource(R.mipmap.app_icon);

        return logo;
    }

    private View backButton() {

        AppButton backButton = new AppButton(context);

        if (isMaterial) {
            backButton.setElevation(margin);
        }

        backButton.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size,
                new int[]{0, 0, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}
        ));

        backButton.setImageResource(R.mipmap.ic_back_white);
        // Turned 180 degrees, so the same back icon points the other way; a click hands off to the
        // activity's own back handling.
        backButton.setRotation(180);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });

        return backButton;
    }

    private View pager() {

        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(-1, -1, new int[]{0, 0, 0, 0}));
        // A limit of 5 is above the three pages, so all pages are created once and never
        // destroyed. This keeps mapHashMap, tabs, underlines and resendButton pointing at live
        // views; rebuilding a page through instantiateItem would add a second set of tabs and
        // underlines to the stored arrays.
        pager.setOffscreenPageLimit(5);
        if (isMaterial) {
            pager.setElevation(medium);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Also fires for setCurrentItem from changePage(), keeping currentPage in step
                // with programmatic moves as well as swipes.
                currentPage = getPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Page.values().length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Each call builds a new page view from scratch and registers its fields and
                // buttons as a side effect; the view itself is the key that isViewFromObject
                // compares.
                View view = create(getPage(position));
                container.addView(view, 0);

                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }
        });

        return pager;
    }

    private View create(Page page) {

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        ScrollView scrollView = new ScrollView(context);
        if (isMaterial) {
            scrollView.setElevation(margin);
        }
        // Width matches the parent and height wraps the content, aligned to the bottom, so a short
        // form sits at the bottom of the page and a tall one scrolls.
        scrollView.setLayoutParams(RelativeParams.get(-1, -2, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        // The card is added before the avatar so the avatar draws over it. The avatar's top margin
        // is margin and it is 100dp tall; the card starts at 50dp + margin. The circle's centre
        // therefore sits exactly on the card's top edge.
        frameLayout.addView(layout(page));
        frameLayout.addView(avatar(page));

        scrollView.addView(frameLayout);
        relativeLayout.addView(scrollView);

        return relativeLayout;
    }

    private View avatar(Page page) {

        // The 100dp avatar size is also what the card's 50dp top margin and the hint's 70dp top
        // margin are set against.
        int profileSize = toPx(100);

        ImageView profile = new ImageView(context);
        profile.setLayoutParams(FrameParams.get(
                profileSize, profileSize,
                new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));

        if (isMaterial) {
            profile.setElevation(small);
        }

        switch (page) {
            default: break;
            case REGISTER: profile.setImageResource(R.mipmap.sign_pass); break;
            case LOGIN: profile.setImageResource(R.mipmap.sign_enter); break;
            case VERIFY: profile.setImageResource(R.mipmap.sign_verify); break;
        }


        profile.setPadding(big,big,big,big);
        profile.setBackgroundResource(R.drawable.shape_oval_white_outline_gray);

        return profile;
    }

    private View layout(Page page) {

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(
                -1, -2, new int[] {0, toPx(50) + margin,0,0}));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        layout.setBackgroundDrawable(bg);
        if (isMaterial) {
            layout.setElevation(tiny);
        }

        switch (page) {

            default: break;

            case REGISTER: {

                layout.addView(hint("اگر ساکن ایران هستید با شماره موبایل، و اگر ساکن خارج از ایران هستید با ایمیل ثبت نام کنید"));
                // Tabs are built before the inputs they toggle. This works because the default tab
                // clicks itself only in onAttachedToWindow, after input() has put every field of
                // the page in mapHashMap.
                layout.addView(tabs(page));

                layout.addView(line());

                layout.addView(input(NAME, page));
                layout.addView(input(PHONE, page));
                // Both the PHONE and the EMAIL fields are built; the selected tab hides whichever
                // one it does not use, while NAME stays visible.
                layout.addView(input(EMAIL, page));
                layout.addView(input(PASS, page));

                layout.addView(button(true, page));
                layout.addView(button(false, page));

                break;
            }

            case LOGIN: {

                layout.addView(hint("شماره موبایل و یا ایمیل خود را وارد کنید"));
                layout.addView(tabs(page));

                layout.addView(line());

                layout.addView(input(PHONE, page));
                layout.addView(input(EMAIL, page));
                layout.addView(input(PASS, page));

                layout.addView(button(true, page));
                layout.addView(button(false, page));

                layout.addView(smallHint());

                break;
            }

            case VERIFY: {

                layout.addView(hint("کد ارسالی به شماره همراه و یا ایمیل خود را وارد کنید"));
                // VERIFY has no tabs, so its single code field is always visible and the page
                // never gets a tabMap entry.
                layout.addView(input(VERIFY, page));

                layout.addView(button(true, page));
                layout.addView(button(false, page));
            }
        }

        // The trailing space keeps the bottom button's margin from touching the card's edge.
        layout.addView(space());


        return layout;
    }

    private View smallHint() {

        AppText hint = new AppText(context);
        hint.setLayoutParams(LinearParams.get(-1,-2, new int[]{margin, margin, margin, margin}));
        hint.setMaxLines(5);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        hint.setTextColor(Color.BLUE);
        hint.setAlpha(0.5f);
        // A tap anywhere on this text opens AboutActivity through context.redirect.
        hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(AboutActivity.class);
            }
        });

        hint.setText("در صورتی که نتوانستید با شماره قبلی خود در سیستم وارد شوید با پشتیبانی تماس حاصل فرمایید   • تماس با پشتیبانی •");

        return hint;
    }

    private View line() {

        View viewLine = new View(context);
        viewLine.setLayoutParams(LinearParams.get(-1, line, new int[]{0, 0, 0, margin}));
        viewLine.setBackgroundColor(Color.LTGRAY);

        return viewLine;
    }

    private View tabs(final Page page) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(LinearParams.get(-1, big + medium));

        // dimen[0] is split evenly among the tabs: three on LOGIN, two elsewhere. For example, a
        // dimen[0] of 1080 gives 360 per tab on LOGIN and 540 on REGISTER.
        int width = (int) (dimen[0] / (page == Page.LOGIN ? 3f : 2f));
        linearLayout.addView(tab(page, 0, width));
        linearLayout.addView(tab(page, 1, width));

        if (page == Page.LOGIN) {
            linearLayout.addView(tab(page, 2, width));
        }

        return linearLayout;
    }

    private View tab(final Page page, final int index, int width) {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(width, -1));

        // onAttachedToWindow can run again if the view is detached and reattached, and each run
        // repeats the click. Keeping every page offscreen-alive means this happens once per page.
        final AppText textView = new AppText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Select the default tab (mobile) once it is shown
                if (page == Page.LOGIN && index == 2) {
                    performClick();
                } else if (page == Page.REGISTER && index == 1) {
                    performClick();
                }
            }
        };

        textView.setLayoutParams(FrameParams.get(-1, -1));
        textView.setBackgroundResource(background());
        textView.setMaxLines(1);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(color(R.color.colorPrimary));

        // The click handler decides what each index does. On REGISTER, index 1 is the phone tab
        // and index 0 the email tab. On LOGIN, index 2 is phone only, index 1 is email with
        // password, and index 0 is email alone.
        switch (page) {
            default: break;
            case REGISTER:
                if (index == 1) {
                    textView.setText("ثبت نام با موبایل");
                } else {
                    textView.setText("ثبت نام با ایمیل");
                }
                break;
            case LOGIN:
                if (index == 2) {
                    textView.setText("ورود با موبایل");
                } else if (index == 1) {
                    textView.setText("ورود با ایمیل");
                } else {
                    textView.setText("فراموشی رمز عبور");
                }
        }

        // The array is grown by copying and appending, so its order follows the calls in tabs():
        // index 0, then 1, then 2. That order matches the index values tab() receives.
        AppText[] texts = tabs.get(page);
        if (texts == null) {
            texts = new AppText[] {textView};
        } else {
            ArrayList<AppText> arrayList = new ArrayList<>();
            Collections.addAll(arrayList, texts);
            arrayList.add(textView);
            texts = arrayList.toArray(new AppText[arrayList.size()]);
        }
        tabs.put(page, texts);

        final View lineView = new View(context);
        lineView.setLayoutParams(FrameParams.get(
                -1, tiny, Gravity.BOTTOM));
        lineView.setBackgroundResource(R.color.colorPrimary);

        // The underline stays invisible until its tab is chosen; the click handler shows it at
        // half opacity.
        lineView.setAlpha(0f);
        View[] viewHashMap = underlines.get(page);
        if (viewHashMap == null) {
            viewHashMap = new View[] {lineView};
        } else {
            ArrayList<View> arrayList = new ArrayList<>();
            Collections.addAll(arrayList, viewHashMap);
            arrayList.add(lineView);
            viewHashMap = arrayList.toArray(new View[arrayList.size()]);
        }
        underlines.put(page, viewHashMap);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Styles the clicked tab bold at 13dp and returns every other tab on the page to
                // regular at 12dp, so only one tab looks selected.
                for (AppText textView1 : tabs.get(page)) {
                    if (textView1 == textView) {
                        textView1.setAlpha(1);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        textView1.bold();
                    } else {
                        textView1.regular();
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    }
                }

                for (View v1 : underlines.get(page)) {
                    if (v1 == lineView) {
                        v1.setAlpha(0.5f);
                    } else {
                        v1.setAlpha(0f);
                    }
                }

                // LOGIN index 0 shows only EMAIL, index 1 shows EMAIL and PASS, and index 2 shows
                // only PHONE. These match the checks isValid() makes for each index.
                if (page == Page.LOGIN) {
                    switch (index) {
                        default: break;
                        case 0:
                            mapHashMap.get(page).get(EMAIL).setVisibility(View.VISIBLE);
                            mapHashMap.get(page).get(PHONE).setVisibility(View.GONE);
                            mapHashMap.get(page).get(PASS).setVisibility(View.GONE);
                            break;
                        case 1:
                            mapHashMap.get(page).get(PHONE).setVisibility(View.GONE);
                            mapHashMap.get(page).get(EMAIL).setVisibility(View.VISIBLE);
                            mapHashMap.get(page).get(PASS).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            mapHashMap.get(page).get(PHONE).setVisibility(View.VISIBLE);
                            mapHashMap.get(page).get(EMAIL).setVisibility(View.GONE);
                            mapHashMap.get(page).get(PASS).setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // On REGISTER, index 1 shows only PHONE, and any other index shows EMAIL and
                    // PASS; NAME is never touched, so it stays visible on both tabs.
                    mapHashMap.get(page).get(PASS).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
                    mapHashMap.get(page).get(PHONE).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
                    mapHashMap.get(page).get(EMAIL).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
                }

                // Records the choice that both isValid() and the primary button read to decide
                // which fields to check and send.
                tabMap.put(page, index);
            }
        });

        frameLayout.addView(textView);
        frameLayout.addView(lineView);

        return frameLayout;
    }

    private View space() {

        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(-1, margin));

        return space;
    }

    private View button(final boolean top, final Page page) {

        final Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);

        // top selects the primary button: it gets the accent style, is stored for setRefreshing(),
        // and runs the page's main action. The other button navigates.
        if (top) {
            button.setLayoutParams(LinearParams.get(
                    toPx(180),
                    toPx(40),
                    new int[]{margin, margin, margin, medium}, Gravity.CENTER_HORIZONTAL));
        } else {
            button.setLayoutParams(LinearParams.get(
                    toPx(180),
                    toPx(40),
                    new int[]{margin, medium, margin, margin}, Gravity.CENTER_HORIZONTAL));
        }

        if (top) {
            button.setTypeface(context.getTypeface(), Typeface.BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.button_accent);
            buttonHashMap.put(page, button);
        } else {
            button.setTypeface(context.getTypeface());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            button.setTextColor(Color.DKGRAY);
            button.setBackgroundResource(R.drawable.button_white_outline_accent);
        }

        switch (page) {
            default: break;
            case REGISTER:
                if (top) {
                    button.setText("ثبت نام");
                } else {
                    button.setText("حساب کاربری دارم");
                }
                break;
            case LOGIN:
                if (top) {
                    button.setText("ورود به حساب کاربری");
                } else {
                    button.setText("حساب کاربری ندارم");
                }
                break;
            case VERIFY:
                if (top) {
                    button.setText("نهایی سازی");
                } else {
                    // Text is set by the resend countdown in run()
                    button.setText("");
                    // Only the VERIFY page's secondary button is kept; its label and click
                    // listener are replaced on every run() tick.
                    resendButton = button;
                }
        }

        button.setPadding(0, 0, 0, 0);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard for every field on every page first; any throwable is printed
                // and swallowed so the page action below still runs.
                try {
                    for (Page page1 : mapHashMap.keySet()) {
                        for (int i : mapHashMap.get(page1).keySet()) {
                            AppEditText editText = mapHashMap.get(page1).get(i);
                            if (editText != null)
                                context.closeSoftKey(editText);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The switch uses the page this button was built for, while isValid() checks
                // currentPage. The two agree because only the visible page's button can be tapped.
                switch (page) {
                    default:
                        break;
                    case REGISTER:
                        if (top) {
                            if (isValid()) {
                                // On the phone tab, registration sends the phone number and name
                                // with a null password; on the email tab, it sends email, name and
                                // password.
                                if (tabMap.get(page) == 1) {
                                    context.register(phoneNumber, name, null);
                                } else {
                                    context.register(email, name, pass);
                                }
                            }
                        } else {
                            changePage(Page.LOGIN);
                        }
                        break;
                    case LOGIN:
                        if (top) {
                            if (isValid()) {
                                // LOGIN index 0 sends the email with a null password, index 1
                                // sends email and password, and index 2 sends the phone number
                                // with a null password.
                                switch (tabMap.get(page)) {
                                    default: break;
                                    case 0: context.login(email, null); break;
                                    case 1: context.login(email, pass); break;
                                    case 2: context.login(phoneNumber, null); break;
                                }
                            }
                        } else {
                            changePage(Page.REGISTER);
                        }
                        break;
                    case VERIFY:
                        if (top) {
                            if (isValid()) {
                                context.verify(smsCode);
                            }
                        } else {
                            // Returns to the page the user came from, as recorded in isRegister.
                            if (isRegister) {
                                changePage(Page.REGISTER);
                            } else {
                                changePage(Page.LOGIN);
                            }
                        }
                        break;
                }
            }
        });

        return button;
    }

    private View hint(String text) {

        AppText textView = new AppText(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(LinearParams.get(
                -1,-2,new int[]{margin, toPx(70), margin, margin}));
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setMaxLines(10);
        textView.setText(text);
        textView.bold();

        return textView;
    }

    private View input(final int id, Page page) {

        final AppEditText editText = new AppEditText(context);
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(color(R.color.colorPrimary)));
        // The same constant is used as the id on several pages (PHONE exists on REGISTER and
        // LOGIN), so fields are looked up through mapHashMap rather than by id.
        editText.setId(id);
        // Only VERIFY fields get a top margin (medium), since that page has no tab row or divider
        // line above its field.
        editText.setLayoutParams(LinearParams.get(-1, toPx(50), new int[]{margin, page == Page.VERIFY ? medium : 0, margin, margin}));
        editText.setMaxLines(1);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setHintTextColor(Color.GRAY);
        editText.setTextColor(Color.BLACK);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setSingleLine();

        switch (id) {

            case USER: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام کاربری");
                break;
            }

            case NAME: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام و نام خانوادگی");
                break;
            }

            case VERIFY: {

                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("__   __   __   __");
                // Limits the code to 4 characters, so isValid()'s check of at least 4 characters
                // in practice means exactly 4.
                InputFilter.LengthFilter inputFilter = new InputFilter.LengthFilter(4);
                editText.setFilters(new InputFilter[] {inputFilter});
                break;
            }

            case EMAIL: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("ایمیل");
                break;
            }

            case PASS: {

                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(context.getTypeface());
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("رمز عبور");
                break;
            }

            case PHONE: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Caps input at 11 digits. isValid() also requires a length of exactly 11 and a
                // leading "09": "09" followed by nine digits passes, while any 10-digit entry
                // fails.
                InputFilter.LengthFilter inputFilter = new InputFilter.LengthFilter(11);
                editText.setFilters(new InputFilter[] {inputFilter});
                editText.setHint("شماره موبایل");
                break;
            }
        }

        editText.setPadding(medium, 0, medium, 0);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty fields switch to bold 16dp text. PASS, PHONE and EMAIL also move from
                // right to left alignment; an empty field goes back to 13dp with the gravity it
                // had when built.
                if (editable.length() > 0) {
                    // Passing the current typeface with BOLD keeps the same font family and only
                    // changes the style.
                    editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    switch (id) {

                        case PASS:
                        case PHONE:
                        case EMAIL: {

                            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            break;
                        }

                        case NAME: {

                            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            break;
                        }
                    }

                } else {
                    editText.setTypeface(context.getTypeface());
                    if (id == VERIFY) {
                        editText.setGravity(Gravity.CENTER);
                    } else {
                        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }

                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }

                // Runs on every change, including setText("") from changePage() and setText from
                // helper(), so the shared fields are always updated through this one place.
                switch (id) {

                    case PHONE: phoneNumber = editable.toString(); break;
                    case EMAIL: email = editable.toString(); break;
                    case PASS: pass = editable.toString(); break;
                    case NAME: name = editable.toString(); break;
                    case VERIFY: smsCode = editable.toString(); break;
                }
            }
        });

        // Gets the page's map or creates it; calling input() twice with the same id on one page
        // replaces the earlier field in the map.
        HashMap<Integer, AppEditText> hashMap = mapHashMap.get(page);
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        hashMap.put(id, editText);
        mapHashMap.put(page, hashMap);

        return editText;
    }

    private boolean isValid() {

        // Returns true only when the fields for the current page and tab are acceptable. Otherwise
        // it sets an error on one field, focuses it and returns false; only the first failing
        // check in the order below is reported.
        switch (currentPage) {

            default: break;
            case REGISTER:

                // Unboxing tabMap's value would throw if the page's default tab had never been
                // clicked.
                if (tabMap.get(currentPage) == 1) {

                    if (phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.startsWith("09") &&
                            name != null && name.length() >= 4) {
                        return true;
                    } else {

                        // Name is checked before phone, so when both are wrong only the name error
                        // appears.
                        if (name == null || name.length() < 4) {
                            mapHashMap.get(currentPage).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                            mapHashMap.get(currentPage).get(NAME).requestFocus();
                        } else {
                            mapHashMap.get(currentPage).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                            mapHashMap.get(currentPage).get(PHONE).requestFocus();
                        }

                    }
                } else {

                    // If the password is acceptable, a short name is reported first and an email
                    // error second; if the password is short or null, only the password error is
                    // shown. For example, name "Ab" with an empty password shows the password
                    // error, not the name error.
                    if (email != null && context.isValidEmail(email)
                            && name != null && name.length() >= 4 && pass != null && pass.length() >= 4) {
                        return true;
                    } else if ((name == null || name.length() < 4) && pass != null && pass.length() >= 4){
                        mapHashMap.get(currentPage).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                        mapHashMap.get(currentPage).get(NAME).requestFocus();
                    } else if (pass != null && pass.length() >= 4) {
                        mapHashMap.get(currentPage).get(EMAIL).setError("ایمیل وارد شده معتبر نمیباشد.");
                        mapHashMap.get(currentPage).get(EMAIL).requestFocus();
                    } else {
                        mapHashMap.get(currentPage).get(PASS).setError("رمز ورود صحیح نیست");
                        mapHashMap.get(currentPage).get(PASS).requestFocus();
                    }
                }
                break;
            case LOGIN:

                // The phone tab needs only the number, with the same 11-digit "09" rule used for
                // registration.
                if (tabMap.get(currentPage) == 2) {

                    if (phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.startsWith("09")) {
                        return true;
                    } else {

                        mapHashMap.get(currentPage).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                        mapHashMap.get(currentPage).get(PHONE).requestFocus();

                    }
                } else if (tabMap.get(currentPage) == 1) {

                    // Email with password: with a valid password, the email is blamed; otherwise
                    // the password error is shown even if the email is also wrong.
                    if ((email != null && context.isValidEmail(email)) &&
                            (pass != null && pass.length() >= 4)) {
                        return true;
                    } else {

                        if (pass != null && pass.length() >= 4) {
                            mapHashMap.get(currentPage).get(EMAIL).setError("ایمیل وارد شده معتبر نمیباشد.");
                            mapHashMap.get(currentPage).get(EMAIL).requestFocus();
                        } else {
                            mapHashMap.get(currentPage).get(PASS).setError("رمز ورود صحیح نیست");
                            mapHashMap.get(currentPage).get(PASS).requestFocus();
                        }
                    }
                } else {

                    // Index 0 (and any index other than 1 or 2) checks only that the email is
                    // valid.
                    if (email != null && context.isValidEmail(email)) {
                        return true;
                    } else {

                        mapHashMap.get(currentPage).get(EMAIL).setError("ایمیل وارد شده معتبر نمیباشد.");
                        mapHashMap.get(currentPage).get(EMAIL).requestFocus();
                    }
                }
                break;

            case VERIFY: {

                // The length filter means a 4-character code is the only length that passes.
                if (smsCode != null && smsCode.length() >= 4) {
                    return true;
                } else {
                    mapHashMap.get(currentPage).get(VERIFY).setError("کد تایید صحیح نیست");
                    mapHashMap.get(currentPage).get(VERIFY).requestFocus();
                }
                break;
            }
        }

        // Reached by every failing branch and by any page not handled above.
        return false;
    }

    @Override
    public boolean onBackPressed() {

        // Returning true consumes the press, so the user cannot leave while a request is running.
        if (isRequesting) {
            return true;
        }

        // VERIFY goes back to the page recorded by isRegister, and LOGIN goes back to REGISTER;
        // only REGISTER lets the parent handle the press.
        if (currentPage == Page.VERIFY) {

            if (isRegister) {
                changePage(Page.REGISTER);
            } else {
                changePage(Page.LOGIN);
            }

            return true;
        } else if (currentPage == Page.LOGIN) {

            changePage(Page.REGISTER);
            return true;
        }

        return super.onBackPressed();
    }

    public void helper(Auth auth) {

        try {
            // Fills the VERIFY page's field with auth.getData().getCaptcha(); the TextWatcher then
            // copies it into smsCode, so the user can submit without typing. If the page or data
            // is missing, the throwable is caught and printed.
            for (int i : mapHashMap.get(Page.VERIFY).keySet()) {
                AppEditText editText = mapHashMap.get(Page.VERIFY).get(i);
                if (editText != null) {
                    context.closeSoftKey(editText);
                    editText.setText(auth.getData().getCaptcha());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void changePage(Page page) {

        try {
            // Stops any pending countdown tick first, so re-entering VERIFY starts one fresh chain
            // instead of running two.
            handler.removeCallbacks(this);
            // Clears every field on every page. Through the watchers, this sets all shared values
            // to empty strings, so no text from a previous page carries into the next check.
            for (Page page1 : mapHashMap.keySet()) {
                for (int i : mapHashMap.get(page1).keySet()) {
                    AppEditText editText = mapHashMap.get(page1).get(i);
                    if (editText != null) {
                        context.closeSoftKey(editText);
                        editText.setText("");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Moving the pager fires onPageSelected, which updates currentPage.
        pager.setCurrentItem(page.ordinal());
        if (page == Page.VERIFY) {

            // Start the resend countdown
            counter = 60;
            // The first tick runs at once: counter goes from 60 to 59 and the label shows 59.
            // After 60 ticks one second apart the label reads 0, and the next tick installs the
            // resend action.
            handler.post(this);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);

        isRequesting = refreshing;

        try {
            // Acts only on the current page's primary button. The secondary and navigation buttons
            // stay usable, but back presses are blocked through isRequesting.
            buttonHashMap.get(currentPage).setAlpha(refreshing ? 0.5f : 1);
            buttonHashMap.get(currentPage).setEnabled(!refreshing);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        // Ends the chain without reposting once the activity reports it is closed.
        if (context.isClosed) {
            return;
        }

        // At zero, the button goes to full opacity and gets the resend label, and its click calls
        // resendSms with isRegister. Nothing restarts the countdown here.
        if (counter <= 0) {

            resendButton.setAlpha(1);
            resendButton.setText("ارسال مجدد کد تایید");
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.resendSms(isRegister);
                }
            });
        } else {

            // Decrements before reposting and drawing, so the label shows the seconds that remain
            // after this tick.
            counter--;

            // Reposts itself one second later; the chain stops only at zero, on isClosed, or when
            // changePage() removes it.
            handler.postDelayed(this, 1000);

            resendButton.setAlpha(0.5f);
            resendButton.setText(counter + " ثانیه تا ارسال مجدد");
            // Resend is disabled while the countdown runs
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
