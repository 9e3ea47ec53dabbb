/*
 * Builds the sign-up, sign-in and code-verification screen in code: a collapsing header with a tab
 * strip over a blank ViewPager, a scrolling box holding input cards, an action button and a helper
 * line. setView picks the screen, gives the pager an adapter with one or two blank pages, rebuilds
 * the form inside box and calls fetch, which styles the tabs and labels for the selected page. Tab
 * changes reach fetch again through onPageSelected. The action button runs check, which validates
 * the inputs and stores them in the String fields, then passes them to the activity's verify or
 * sign. On the verify screen the view itself is a Runnable posted to resendHandler for the resend
 * countdown, and setRefreshing dims the button, which the click handler treats as a busy flag.
 */
package com.drarotro.android.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.drarotro.android.R;
import com.drarotro.android.activity.SignActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.CoordinatorParams;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppEditText;
import com.drarotro.android.lib.ui.text.AppText;

/**
 * Acts as its own page-change listener so tab changes re-style the form, and as its own Runnable
 * so the countdown can be posted to and removed from resendHandler by the same reference.
 */
public class SignView extends BaseView<SignActivity> implements
        ViewPager.OnPageChangeListener, Runnable {

    /**
     * VERIFY shows only the code field; SIGN shows the PHONE, NAME and FROM fields under two tabs.
     */
    public enum Screen { VERIFY, SIGN }

    /**
     * Fixed view ids: each input EditText gets one so findViewById can locate it later, and every
     * icon view gets ICON, which the inputs' RelativeParams rules refer to.
     */
    private static final int VERIFY = 7385873, ICON = 89766778;
    private static final int FROM = 6148400, NAME = 5418154, PHONE = 5418155;
    /**
     * Pager page indexes, matching getTitle's order and the selected == 0 checks in check and the
     * button's click handler.
     */
    private static final int SIGN_UP = 0, SIGN_IN = 1;

    private Screen screen;
    /**
     * selected mirrors the pager page and setView resets it to 0; typeH is each card's height,
     * size the header height, elapsed the countdown seconds left.
     */
    private int selected, typeH, size, elapsed;
    /**
     * Kept so fetch can fade the NAME and FROM cards; item reassigns them whenever setView builds
     * the sign form.
     */
    private CardView nameCard, fromCard;

    /**
     * box is the scrolling container whose single child setView replaces on every screen change.
     */
    private FrameLayout box;
    private ViewPager pager;
    private AppText text;
    /**
     * Runs the countdown on the thread that created the view; setView removes this view's pending
     * posts when switching screens.
     */
    private Handler resendHandler;
    private AppClickableText function;
    private SpinKitView spinKitView;
    private PagerSlidingTabStrip tabLayout;

    /**
     * Filled by check only after validation and passed to the activity; phoneField is also what
     * the resend click sends.
     */
    private String smsField, phoneField, nameField, fromField;

    /**
     * size and typeH must be set before layout() and setView run, because header and item read
     * them; setView also needs pager, tabLayout and box, which layout() creates.
     */
    public SignView(SignActivity context) {
        super(context);
        resendHandler = new Handler();
        typeH = toPx(50);
        size = toPx(180);

        setBackgroundResource(R.color.lite);
        addView(layout());
        addView(policy());

        setView(Screen.SIGN);
    }

    /**
     * Header first, then the pager and scroll list, both using ScrollingViewBehavior so they sit
     * below the header and collapse it as they scroll.
     */
    private View layout() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(header());
        layout.addView(pager());
        layout.addView(list());
        return layout;
    }

    private View list() {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        // Scrolling this view drives the header's collapse through the coordinator.
        nestedScrollView.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        nestedScrollView.setVerticalScrollBarEnabled(false);
        nestedScrollView.setSmoothScrollingEnabled(true);

        box = new FrameLayout(context);
        // box can hold focus itself in touch mode, rather than only an input holding it.
        box.setFocusable(true);
        box.setFocusableInTouchMode(true);

        nestedScrollView.addView(box);
        return nestedScrollView;
    }

    /**
     * Re-styles the tab strip and the controls below it for the current screen and selected page.
     * With fetch true (right after setView) it also applies font, padding, single line and
     * background to each tab, and animations get zero duration so the cards jump to their end
     * state; with fetch false (a tab change) only colors and labels change and fades last 200 ms.
     */
    private void fetch(boolean fetch) {

        // Relies on the tab strip keeping its tabs in a LinearLayout as its first child; children
        // that are not TextViews are skipped.
        LinearLayout box = (LinearLayout) this.tabLayout.getChildAt(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) box.getChildAt(i);
                if (fetch) {
                    tv.setTypeface(context.getTypeface());
                    tv.setPadding(0, 0, 0, 0);
                    tv.setSingleLine();
                    tv.setBackgroundResource(background());

                }
                // The selected tab is white and the rest use the lite color; with selected 1, only
                // the tab at index 1 is white.
                tv.setTextColor(i == selected ? Color.WHITE : color(R.color.lite));
            }
        }

        int duration = fetch ? 0 : 200;
        // On the verify screen the helper line becomes the countdown started by resetTimer, and no
        // fades or tab toggling are applied.
        if (screen == Screen.VERIFY) {
            function.setText("تایید و ادامه");
            resetTimer();
        } else {
            text.setTextColorResource(R.color.colorPrimary);
            Techniques techniques;
            // Sign-in fades the NAME and FROM cards out and disables their inputs; sign-up fades
            // them back in and enables them.
            if (selected == SIGN_IN) {
                techniques = Techniques.FadeOut;
                function.setText("تایید و ادامه");
                text.setText("ساختن حساب, حساب کاربری ندارم");
            } else {
                techniques = Techniques.FadeIn;
                function.setText("ثبت و ادامه");
                text.setText("ورود به حساب, حساب کاربری دارم");
            }

            // A fresh listener replaces any countdown handler on the helper, so tapping it
            // switches to the other tab, which comes back here through onPageSelected.
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected == SIGN_IN)
                        pager.setCurrentItem(SIGN_UP);
                    else
                        pager.setCurrentItem(SIGN_IN);
                }
            });

            YoYo.with(techniques).duration(duration).playOn(nameCard);
            YoYo.with(techniques).duration(duration).playOn(fromCard);
            // Disabling instead of removing keeps the typed text; check still reads NAME and FROM
            // but enforces the name length only on sign-up.
            setTextParameters(selected == SIGN_UP);
        }
    }

    private View pager() {
        pager = new ViewPager(context);
        // A height of 1 with blank pages: the pager only supplies titles and the current selection
        // to the tab strip.
        pager.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, 1, new AppBarLayout.ScrollingViewBehavior()));
        return  pager;
    }

    private CharSequence getTitle(int position) {
        // Two titles on SIGN (index 0 for sign-up, 1 for sign-in); on VERIFY every position gets
        // the same single title.
        return screen == Screen.SIGN ? ( position == 0 ? "ثبت نام" : "ورود") : "تایید شماره همراه";
    }

    private View header() {

        AppBarLayout toolbar = new AppBarLayout(context);
        // The header is size tall (toPx(180)) and starts expanded with no animation; elevation is
        // set only when isMaterial holds.
        toolbar.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, size));
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setExpanded(true, false);
        if (isMaterial) toolbar.setElevation(8.0F);
        toolbar.addView(collapse());
        return toolbar;
    }

    private View collapse() {

        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED lets the header shrink down to its pinned parts rather
        // than scroll off entirely.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
        // Once the visible header height drops to medium, the gradient scrim fades in over 100 ms.
        collapsingToolbarLayout.setScrimVisibleHeightTrigger(medium);
        collapsingToolbarLayout.setContentScrimResource(R.drawable.gradient);
        collapsingToolbarLayout.setScrimAnimationDuration(100);

        collapsingToolbarLayout.addView(image());
        collapsingToolbarLayout.addView(toolbar());
        collapsingToolbarLayout.addView(tabs());

        return collapsingToolbarLayout;
    }

    private View tabs() {

        tabLayout = new PagerSlidingTabStrip(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size);
        // Pinned to the header's bottom so the tabs stay visible when the header is collapsed;
        // setShouldExpand spreads them over the full width.
        params.gravity = Gravity.BOTTOM;
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        tabLayout.setLayoutParams(params);
        tabLayout.setTextSize(toPx(16));

        tabLayout.setShouldExpand(true);
        // -1 is the int value of Color.WHITE, so the indicator is white.
        tabLayout.setIndicatorColor(-1);
        tabLayout.setIndicatorHeight(tiny);
        tabLayout.setUnderlineColor(Color.TRANSPARENT);
        tabLayout.setDividerColor(Color.TRANSPARENT);
        // The strip becomes the pager's listener in setViewPager and forwards page events to this
        // view.
        tabLayout.setOnPageChangeListener(this);

        return tabLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);

        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
        // The top margin clears the status bar only when isMaterial holds.
        params.topMargin = isMaterial ? context.getStatusBarSize() : 0;
        params.gravity = Gravity.TOP;
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setBackButton(Gravity.TOP | Gravity.LEFT);

        return toolbar;
    }

    private View image() {

        ImageView imageView = new ImageView(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Parallax mode moves the gradient image more slowly than the header while it collapses.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.gradient);

        return imageView;
    }

    private View helper() {
        // Helper line under the button; fetch turns it into a tab-switch link and run into the
        // countdown or resend link.
        text = new AppText(context);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(40)));
        text.setTextColorResource(R.color.colorPrimary);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setSingleLine();
        text.setBackgroundResource(background());
        text.setPadding(0, 0, 0, 0);
        return text;
    }

    private View function() {

        // The width is dimen[0] minus both margins, capped at toPx(400); with dimen[0] at 1080 and
        // margin at 48 it is 984, unless toPx(400) is smaller.
        int width = (int) (dimen[0] - margin * 2);
        if (width > toPx(400)) width = toPx(400);

        CardView cardView = defaultCard();
        cardView.setLayoutParams(LinearParams.get(width, typeH, 1));

        function = new AppClickableText(context);
        function.setBackgroundResource(R.color.colorPrimary);
        function.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        function.setTextColor(Color.WHITE);
        function.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        function.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // a dimmed button means a request is in progress
                if (function.getAlpha() == 1 && check()) {
                    // Verify sends the stored phone and code; sign-up passes false with name and
                    // FROM, while sign-in passes true with the phone only.
                    if (screen == Screen.VERIFY) {
                        context.verify(phoneField, smsField);
                    } else {
                        if (selected == 0)
                            context.sign(false, phoneField, nameField, fromField);
                        else
                            context.sign(true, phoneField, null, null);
                    }
                }
            }
        });

        // The spinner sits at the button's right edge at half size and stays hidden until
        // setRefreshing(true).
        spinKitView = new SpinKitView(context);
        if (isMaterial) spinKitView.setElevation(line);
        spinKitView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER | Gravity.RIGHT));
        spinKitView.setColor(Color.WHITE);
        spinKitView.setIndeterminateDrawable(new FoldingCube());
        spinKitView.setScaleX(.5f);
        spinKitView.setScaleY(.5f);
        spinKitView.setVisibility(View.GONE);

        cardView.addView(function);
        cardView.addView(spinKitView);
        return cardView;
    }

    /**
     * Wraps one input and its icon in a card with the button's width and height typeH; the NAME
     * and FROM cards are remembered for fetch's fades.
     */
    private View item(int id) {

        int width = (int) (dimen[0] - margin * 2);
        if (width > toPx(400)) width = toPx(400);

        CardView cardView = defaultCard();
        if (id == NAME) {
            nameCard = cardView;
        } else if (id == FROM) {
            fromCard = cardView;
        }

        cardView.setLayoutParams(LinearParams.get(width, typeH, new int[]{0, 0, 0, 0}, 1));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

        layout.addView(icon(id));
        layout.addView(input(id));

        cardView.addView(layout);
        return cardView;
    }

    private View input(int id) {

        AppEditText editText = new AppEditText(context);
        // The id is how check, setTextParameters and setSmsCode later find this field, so the ids
        // must differ from each other.
        editText.setId(id);
        editText.setMaxLines(1);
        editText.setTextColor(Color.DKGRAY);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHintTextColor(Color.GRAY);

        // The code field is centered across the card; the other fields are right-aligned and
        // placed relative to the ICON view.
        if (id == VERIFY) {
            editText.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL}));
            editText.setGravity(Gravity.CENTER);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            editText.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{medium, 0, 0, 0}, new long[]{0, ICON, RelativeLayout.CENTER_VERTICAL}));
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        // hint and typed text use different alignment and size
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field goes back to the hint styling set above; typed text grows, for
                // example the code from 16 to 19 dip, the phone to 17, and NAME or FROM to 15, and
                // these last three drop right alignment.
                if (s.length() == 0) {
                    if (id == VERIFY) {
                        editText.setGravity(Gravity.CENTER);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    } else {
                        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }
                } else {
                    if (id == VERIFY) {
                        editText.setGravity(Gravity.CENTER);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                    } else if(id == PHONE) {
                        editText.setGravity(Gravity.CENTER_VERTICAL);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    } else {
                        editText.setGravity(Gravity.CENTER_VERTICAL);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }
                }
            }
        });

        // The length filters cap input at 6 digits for the code, 20 for the phone and 30 for NAME;
        // any other id, which here means FROM, takes the last branch.
        if (id == VERIFY) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
            editText.setHint("کد تایید");
        } else if (id == NAME) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
            editText.setHint("نام کاربری");
        } else if (id == PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
            editText.setHint("شماره تلفن همراه");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
            editText.setHint("کد معرف");
        }
        return editText;
    }

    private View icon(int id) {

        View view = new View(context);
        view.setId(ICON);
        // The icon square is 80% of typeH and is drawn at half scale, pinned right and centered
        // vertically. Every icon shares the ICON id, but each sits in its own RelativeLayout, so
        // an input's rule resolves to its sibling icon.
        int size = (int) (typeH * .8f);
        view.setLayoutParams(RelativeParams.get(size, size, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));

        if (id == VERIFY) {
            view.setBackgroundResource(R.drawable.sign_verify);
        } else if (id == NAME) {
            view.setBackgroundResource(R.drawable.sign_person);
        } else if (id == PHONE) {
            view.setBackgroundResource(R.drawable.sign_phone);
        } else {
            view.setBackgroundResource(R.drawable.sign_from);
        }

        view.setScaleX(.5f);
        view.setScaleY(.5f);
        return view;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    @Override public void onPageScrollStateChanged(int state) { }
    @Override
    public void onPageSelected(int position) {
        // Keeps selected in step with the tab strip, then re-styles without the setup pass.
        selected = position;
        fetch(false);
    }

    private void setTextParameters(boolean isEnabled) {
        AppEditText nameField = (AppEditText) findViewById(NAME);
        AppEditText fromField = (AppEditText) findViewById(FROM);
        // Both fields must be present; on the verify screen neither is, and nothing changes.
        if (nameField != null && fromField != null) {
            fromField.setEnabled(isEnabled);
            nameField.setEnabled(isEnabled);
        }
    }

    // validates the inputs and stores them in the fields on success
    private boolean check() {
        if (screen == Screen.VERIFY) {

            EditText smsField = (EditText) findViewById(VERIFY);
            String sms = smsField.getText().toString();

            // A code shorter than 4 characters fails; the input filter already caps it at 6.
            if (sms.length() < 4) {
                smsField.setError("کد تایید صحیح نیست");
                request(smsField);
                return false;
            } else {
                // On success the code is stored, the keyboard closes and control falls through to
                // the final return true.
                this.smsField = sms;
                context.closeSoftKey(smsField);
            }

        } else {

            EditText nameField = (EditText) findViewById(NAME);
            EditText fromField = (EditText) findViewById(FROM);
            EditText phoneField = (EditText) findViewById(PHONE);

            String phone = phoneField.getText().toString();
            String name = nameField.getText().toString();
            String from = fromField.getText().toString();

            // The phone needs at least 9 characters, and the name at least 5 only on sign-up (page
            // 0); FROM is never validated. A 7-character phone fails here before the name is
            // looked at.
            if (phone.length() < 9) {
                phoneField.setError("شماره همراه صحیح نیست");
                request(phoneField);
                return false;
            } else {
                phoneField.setError(null);
                if (selected == 0 && name.length() < 5) {
                    nameField.setError("نام کاربری باید حداقل 5 حرف باشد");
                    request(nameField);
                    return false;
                } else {

                    nameField.setError(null);
                    // The locals shadow the String fields of the same names, so this. is needed to
                    // store the values.
                    this.phoneField = phone;
                    this.nameField = name;
                    this.fromField = from;
                    context.closeSoftKey(phoneField);
                    context.closeSoftKey(fromField);
                    context.closeSoftKey(nameField);
                    return true;
                }
            }
        }
        return true;
    }

    private void request(EditText tv) {
        tv.requestFocus();
    }

    @Override
    public boolean onBackPressed() {
        // From verify, back returns to the sign screen and consumes the event; otherwise false
        // leaves it to the caller.
        if (screen == Screen.VERIFY) {
            setView(Screen.SIGN);
            return true;
        }
        return false;
    }

    public void setView(Screen screen) {
        // Stops any countdown, returns to page 0 and closes the keyboard before rebuilding the
        // pager and the form.
        resendHandler.removeCallbacks(this);
        selected = 0;
        this.screen = screen;
        context.closeSoftKey(PHONE, VERIFY, NAME, FROM);
        // A new adapter is needed because getCount depends on screen; setViewPager then rebuilds
        // the tabs from its titles.
        pager.setAdapter(new PagerAdapter() {

            @Override public int getCount() {
                return screen == Screen.VERIFY ? 1 : 2;
            }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return object == view;
            }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = new View(context);
                container.addView(view, 0);
                return view;
            }
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
            @Nullable @Override public CharSequence getPageTitle(int position) {
                return getTitle(position);
            }
        });
        tabLayout.setViewPager(pager);

        // The form fades in over 400 ms each time it is attached, which happens on every setView.
        LinearLayout layout = new LinearLayout(context) {

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                YoYo.with(Techniques.FadeIn).interpolate(new AccelerateInterpolator()).duration(400).playOn(this);
            }
        };
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The minimum height is dimen[1] minus the header height, so the form covers at least the
        // space below the header.
        layout.setMinimumHeight((int) (dimen[1] - size));

        layout.addView(spaceV(3));
        if (screen == Screen.VERIFY) {
            layout.addView(item(VERIFY));
        } else {
            layout.addView(item(PHONE));
            layout.addView(spaceV());
            layout.addView(item(NAME));
            layout.addView(spaceV());
            layout.addView(item(FROM));
        }

        layout.addView(spaceV(5));
        layout.addView(function());
        layout.addView(spaceV());
        layout.addView(helper());
        layout.addView(spaceV(8));
        // The previous form is dropped, so values typed on the other screen are only kept in the
        // String fields.
        box.removeAllViews();
        box.addView(layout);
        // fetch must run last because it needs function, text and the new tab views.
        fetch(true);
    }

    /**
     * A faded gray link pinned to the bottom of this view; tapping it opens the policy page in a
     * browser.
     */
    private View policy() {
        AppText text = new AppText(context);
        text.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + medium, new int[] {0,0,0,0}, new long[] {RelativeLayout.ALIGN_PARENT_BOTTOM}));
        text.setBackgroundResource(context.getBackground());
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);
        text.setAlpha(0.5f);
        text.setText("حریم شخصی | Privacy Policy");
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser();
            }
        });
        return text;
    }

    private void openBrowser() {
        // Any failure to start the activity, such as no app able to handle the view intent, is
        // caught and printed instead of crashing.
        try {
            String url = "https://app.example/privacy-policy";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts at 60 and posts at once; run decrements first, so the first text shown is 59.
     */
    public void resetTimer() {
        elapsed = 60;
        resendHandler.post(this);
    }

    // counts down once a second until the code can be resent
    @Override
    public void run() {
        // While time remains, each tick reschedules itself one second later and the helper ignores
        // taps. At 0 it stops rescheduling and the helper resends to the stored phone, about 59
        // seconds after resetTimer.
        elapsed--;
        if (elapsed > 0) {
            text.setTextColor(Color.LTGRAY);
            text.setText("ارسال مجدد در " + elapsed + " ثانیه");
            resendHandler.postDelayed(this, 1000);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
        } else {
            text.setTextColorResource(R.color.colorPrimary);
            text.setText("ارسال مجدد کد تایید");
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.resend(phoneField);
                }
            });
        }
    }

    private CardView defaultCard() {
        // Shared card style: tiny corner radius, line elevation and a white background.
        CardView cardView = new CardView(context);
        cardView.setRadius(tiny);
        cardView.setCardElevation(line);
        cardView.setCardBackgroundColor(Color.WHITE);
        return cardView;
    }

    /**
     * Fills the code field only when it is on screen; otherwise the code is ignored.
     */
    public void setSmsCode(String sms_code) {
        AppEditText editText = (AppEditText) findViewById(VERIFY);
        if (editText != null)
            editText.setText(sms_code);
    }

    /**
     * function alpha 0.5 is the busy flag the button's click handler checks, so taps are ignored
     * until setRefreshing(false) restores alpha 1. Does nothing until setView has built the button
     * and helper.
     */
    public void setRefreshing(boolean isRefresh) {
        if (spinKitView != null && function != null && text != null) {
            if (isRefresh) {
                text.setAlpha(0.8f);
                function.setAlpha(0.5f);
                spinKitView.setVisibility(View.VISIBLE);
            } else {
                function.setAlpha(1);
                text.setAlpha(1);
                spinKitView.setVisibility(View.GONE);
            }
        }
    }
}
