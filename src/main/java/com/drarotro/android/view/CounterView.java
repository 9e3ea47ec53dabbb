/*
 * Builds a screen with a toolbar, a tab strip and a three-page pager, and shows one live
 * elapsed-time counter per page, ticking once a second. Each page is built by createView with a
 * numeric id from 1 to 3, and its views are stored in the id-keyed maps. run reads those maps,
 * pulls the start time for that id from context.user, and either fills the six counter fields or
 * switches the page to its empty state. The add button chains getDate then getTime, and passes the
 * chosen moment to the activity as a Counter. The ticker is started by resetHandler and stopped by
 * clear.
 */
package com.drarotro.android.view;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.astuetz.PagerSlidingTabStrip;
import com.drarotro.android.R;
import com.drarotro.android.activity.CounterActivity;
import com.drarotro.android.lib.BaseApplication;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.model.Date;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.date.AppCalendar;
import com.drarotro.android.lib.ui.date.DateCallBack;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Counter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Acts as its own pager listener and as the Runnable posted to handler, so the same instance is
 * both scheduled and removed by resetHandler and clear.
 */
public class CounterView extends BaseView<CounterActivity> implements ViewPager.OnPageChangeListener, Runnable {

    private static final int HEADER_ID = 45354548;
    private static final int TABS_ID = 456548411;

    /**
     * The id-keyed maps below are filled while pages are built and read by run. A page whose views
     * are not all present yet is skipped on that tick.
     */
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private boolean init;
    private int currentPosition;
    private Handler handler = new Handler();
    private HashMap<Integer, FloatingActionButton> resetMap = new HashMap<>();
    private HashMap<Integer, FloatingActionButton> fabMap = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, TextView>> counterMap = new HashMap<>();
    private HashMap<Integer, ViewGroup> frameMap = new HashMap<>();
    private HashMap<Integer, AppText> hintMap = new HashMap<>();
    private Date data;

    /**
     * The order matters: the tab strip is laid out below HEADER_ID and the pager below TABS_ID.
     * initPager also needs both pager and tabStrip to exist already.
     */
    public CounterView(CounterActivity context) {
        super(context);
        this.addView(header());
        this.addView(tabs());
        this.addView(pager());
        initPager();
    }

    /**
     * Restarts the once-a-second ticker each time the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetHandler();
    }

    private View pager() {
        pager = new ViewPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, TABS_ID}));
        // A limit of 5 is above the page count of 3, so once all pages are created none is
        // destroyed for being offscreen, and their map entries stay live for run.
        pager.setOffscreenPageLimit(5);
        return pager;
    }

    private View tabs() {
        tabStrip = new PagerSlidingTabStrip(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tabStrip.setElevation(8F);
        tabStrip.setId(TABS_ID);
        tabStrip.setLayoutParams(RelativeParams.get(MATCH_PARENT, big + margin, new long[]{RelativeLayout.BELOW, HEADER_ID}));
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(tiny);
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColorResource(R.color.white);
        tabStrip.setBackgroundResource(R.color.colorPrimary);
        return tabStrip;
    }

    /**
     * The back button's rotation of 180 presumably mirrors the arrow for a right-to-left title.
     */
    private View header() {
        AppToolbar header = new AppToolbar(context);
        header.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        header.setBackButton(5).setRotation(180);
        header.setText("روز شمار پاکی", 21);
        header.setId(HEADER_ID);
        return header;
    }

    private void initPager() {
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Positions 0 to 2 become ids 1 to 3, which are the values run's switch reads.
                View v = createView(position + 1);
                container.addView(v, 0);
                return v;
            }

            @Override
            public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
                return v == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only the view is detached. The maps still hold its children, so a later
                // instantiateItem for the same id overwrites those entries.
                container.removeView((View) object);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                switch (position) {
                    case 0:
                        title = "خودارضایی";
                        break;
                    case 1:
                        title = "چشم چرانی";
                        break;
                    // Position 2 falls through to the default, so the three tabs get three
                    // distinct titles.
                    default:
                        title = "پورنوگرافی";
                        break;
                }
                return title;
            }

        });
        tabStrip.setViewPager(pager);
        // Runs the first styling pass on the tabs that setViewPager just created. currentPosition
        // is still 0, so the first tab starts at full opacity.
        onPageSelected(currentPosition);
    }

    /**
     * The page frame is shrunk to 95% so a border of the pager background shows around it. The
     * centred column holds the counter block above the hint and the buttons.
     */
    private View createView(int id) {
        RelativeLayout frame = new RelativeLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        frame.setBackgroundResource(R.drawable.counter);
        frame.setScaleX(0.95F);
        frame.setScaleY(0.95F);
        LinearLayout compact = new LinearLayout(context);
        compact.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        compact.setOrientation(LinearLayout.VERTICAL);
        compact.addView(dataList(id));
        compact.addView(hint(id));
        frame.addView(compact);
        return frame;
    }

    private View dataList(int id) {
        LinearLayout compact = new LinearLayout(context);
        compact.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, margin}));
        compact.setOrientation(LinearLayout.VERTICAL);
        compact.addView(counters(id, true));
        compact.addView(lines());
        compact.addView(counters(id, false));
        // Starts hidden. run shows the block only when a start time exists for this id.
        compact.setVisibility(GONE);
        frameMap.put(id, compact);
        return compact;
    }

    /**
     * The top row holds types 0 to 2 and the bottom row types 3 to 5. These are the keys run uses
     * for years, months and days, then hours, minutes and seconds. Each number view is followed by
     * its unit label.
     */
    private View counters(int id, boolean isYear) {
        LinearLayout counter = new LinearLayout(context);
        counter.setOrientation(LinearLayout.HORIZONTAL);
        if (isYear)
            counter.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, 0, 0}, 1));
        else
            counter.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium + small, 0, 0, 0}, 1));
        if (isYear) {
            counter.addView(counter(id, 0));
            counter.addView(head(0));
            counter.addView(counter(id, 1));
            counter.addView(head(1));
            counter.addView(counter(id, 2));
            counter.addView(head(2));
        } else {
            counter.addView(counter(id, 3));
            counter.addView(head(3));
            counter.addView(counter(id, 4));
            counter.addView(head(4));
            counter.addView(counter(id, 5));
            counter.addView(head(5));
        }
        return counter;
    }

    private View head(int type) {
        AppText counter = new AppText(context);
        counter.setSingleLine();
        counter.setTextColor(Color.LTGRAY);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F);
        counter.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, medium, 0}, Gravity.TOP));
        // A type outside 0 to 5 leaves the label empty.
        switch (type) {
            case 0:
                counter.setText("سال");
                break;
            case 1:
                counter.setText("ماه");
                break;
            case 2:
                counter.setText("روز");
                break;
            case 3:
                counter.setText("ساعت");
                break;
            case 4:
                counter.setText("دقیقه");
                break;
            case 5:
                counter.setText("ثانیه");
                break;
        }
        return counter;
    }

    /**
     * A separator with two equally weighted gray lines on either side of the alarm icon.
     */
    private View lines() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, margin}));
        line.addView(line());
        line.addView(icon());
        line.addView(line());
        return line;
    }

    private View icon() {
        View icon = new View(context);
        icon.setLayoutParams(LinearParams.get(margin, margin, Gravity.CENTER_VERTICAL));
        icon.setBackgroundResource(R.drawable.ic_access_alarm);
        return icon;
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(LinearParams.get(0, context.line, 1.0F, new int[]{margin, 0, margin, 0}, Gravity.CENTER_VERTICAL));
        return line;
    }

    private View hint(int id) {
        LinearLayout data = new LinearLayout(context);
        data.setOrientation(LinearLayout.VERTICAL);
        data.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        data.addView(hintFabs(id));
        data.addView(hintText(id));
        return data;
    }

    private View hintText(int id) {
        AppText text = new AppText(context);
        text.setTextColor(Color.GRAY);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, 0}));
        text.setMaxLines(5);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        hintMap.put(id, text);
        return text;
    }

    /**
     * The reset button is added before the add/edit button. The look of the add/edit button is set
     * on every tick in run, while the reset button's look is fixed here.
     */
    private View hintFabs(int id) {
        LinearLayout fabs = new LinearLayout(context);
        fabs.setOrientation(LinearLayout.HORIZONTAL);
        fabs.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, 1));
        fabs.addView(fab(id, false));
        fabs.addView(fab(id, true));
        return fabs;
    }

    private View fab(final int id, final boolean isAdd) {
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setRippleColor(Color.BLACK);
        fab.setCompatElevation(5);
        fab.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add/edit starts the date-then-time picker chain. Reset hands the id to the
                // activity.
                if (isAdd)
                    getDate(id);
                else
                    context.resetDate(id);
            }
        });
        if (isAdd)
            fabMap.put(id, fab);
        else {
            fab.setBackgroundTintList(ColorStateList.valueOf(context.color(R.color.greenPressed)));
            fab.setImageResource(R.drawable.ic_reset);
            resetMap.put(id, fab);
        }
        return fab;
    }

    private View counter(int id, int type) {
        TextView counter = new TextView(context);
        // The text size is one twelfth of dimen[0] minus two toolbar heights, capped at 20dp. For
        // example, with dimen[0] at 1080, toolbar_size at 168 and 3x density: (1080 - 336) / 12 =
        // 62px, which is capped to toPx(20) = 60px.
        int size = (int) (1.0F * (dimen[0] - toolbar_size - toolbar_size) / 12.0F);
        if (size > toPx(20F))
            size = toPx(20F);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        counter.setSingleLine();
        counter.setTextColor(Color.DKGRAY);
        counter.setTypeface(Typeface.MONOSPACE);
        counter.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{small, 0, small, 0}, 1));
        // Builds the nested id-to-type map lazily. The first counter for an id creates the inner
        // map, and each later counter adds its type to it.
        HashMap<Integer, TextView> map = counterMap.get(id);
        if (map == null)
            map = new HashMap<>();
        map.put(type, counter);
        counterMap.put(id, map);
        return counter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Assumes the tab strip's first child is a LinearLayout holding only TextView tabs. The full
     * style is applied once, guarded by init. Later calls only dim unselected tabs to half
     * opacity.
     */
    @Override
    public void onPageSelected(int position) {
        LinearLayout box = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            TextView tab = (TextView) box.getChildAt(i);
            if (!init) {
                tab.setTextColor(Color.WHITE);
                tab.setMaxLines(1);
                tab.setTypeface(context.getTypeface());
                tab.setBackgroundResource(background());
                tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(margin, 0, margin, 0);
            }
            tab.setAlpha(i == position ? 1F : 0.5F);
        }
        init = true;
        currentPosition = position;
    }

    /**
     * The last chosen date is preselected in the calendar. A cancelled or incomplete result clears
     * data, so a time picked afterwards does nothing.
     */
    private void getDate(final int id) {
        HashMap<AppCalendar.CalendarSelectType, Date> map = new HashMap<>();
        if (data != null)
            map.put(AppCalendar.CalendarSelectType.SELECTED, data);
        context.showCalendar(new DateCallBack() {
            @Override
            public void onResult(int[] persian, int[] georgian, BaseApplication.Language lang) {
                if (georgian != null && persian != null && lang != null) {
                    data = new Date();
                    data.setPersian(persian);
                    data.setGeorgian(georgian);
                    data.setLanguageOrdinal(lang.ordinal());
                    // The time picker opens only after a complete date has been stored, because
                    // onTimeSet needs data to be non-null.
                    getTime(id);
                } else
                    data = null;
            }
        }, map);
    }

    private void getTime(final int id) {
        Calendar cal = Calendar.getInstance();
        // Opens at the current time in 24-hour mode. The Counter is built from the stored date
        // plus the picked hour and minute, and is tagged with the page id.
        final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker v, int hh, int mm) {
                if (data != null) {

                    data.setHour(hh);
                    data.setMinute(mm);
                    Counter counter = new Counter();
                    counter.setNumber(id);
                    counter.setDate(data.getFullGeorgian());
                    context.addCounter(counter);
                }
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        dialog.setTitle("انتخاب زمان");
        // TimePickerDialog is itself a DialogInterface.OnClickListener. Passing it for the
        // positive button is what triggers onTimeSet, and the negative button just dismisses the
        // dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ثبت", dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", dialog);
        dialog.show();
    }

    /**
     * Removing before posting keeps a single pending tick chain, even when this is called
     * repeatedly, for example on every attach.
     */
    public void resetHandler() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void clear() {
        if (handler != null)
            handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Each tick refreshes every id that has counter views. The repost at the end sits inside
        // the try, so an exception stops ticking until resetHandler is called again.
        try {
            for (int id : counterMap.keySet()) {
                Double count = null;
                AppText hint = hintMap.get(id);
                FloatingActionButton fab = fabMap.get(id);
                HashMap<Integer, TextView> texts = counterMap.get(id);
                FloatingActionButton reset = resetMap.get(id);
                ViewGroup frame = frameMap.get(id);
                // The stored value is read as a start time in epoch milliseconds. A null value
                // stays at -1, which means no counter is set for that id.
                switch (id) {
                    case 1:
                        count = context.user.getCounter_one();
                        break;
                    case 2:
                        count = context.user.getCounter_two();
                        break;
                    case 3:
                        count = context.user.getCounter_three();
                        break;
                }
                long millis = -1;
                if (count != null)
                    millis = count.longValue();
                if (millis != -1)
                    millis = Calendar.getInstance().getTimeInMillis() - millis;
                if (fab != null && texts != null && hint != null && frame != null && texts.size() > 0) {
                    if (millis != -1) {
                        hint.setText("روز شمار خود را ویرایش یا صفر کنید");
                        frame.setVisibility(VISIBLE);
                        fab.setImageResource(R.drawable.edit_counter);
                        fab.setBackgroundTintList(ColorStateList.valueOf(color(R.color.colorPrimary)));
                        reset.setVisibility(VISIBLE);
                        // Formats total hours, minutes within the hour and seconds within the
                        // minute. The hour field is not limited to two digits, for example
                        // "9000:05:07". The string is then split back into numbers so hours can be
                        // broken into larger units.
                        String time = String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                        String[] token = time.split(":");
                        long seconds, minutes, hours, days, months, years;
                        seconds = from(token[2]);
                        minutes = from(token[1]);
                        hours = from(token[0]);
                        days = 0;
                        months = 0;
                        years = 0;
                        // Years and months are approximated as 365 and 30 days
                        if (hours >= 8760) {
                            years = hours / 8760;
                            hours -= years * 365 * 24;
                        }
                        if (hours >= 720) {
                            months = hours / 720;
                            hours -= months * 30 * 24;
                        }
                        if (hours >= 24) {
                            days = hours / 24;
                            hours -= days * 24;
                        }
                        texts.get(0).setText(get(years));
                        texts.get(1).setText(get(months));
                        texts.get(2).setText(get(days));
                        texts.get(3).setText(get(hours));
                        texts.get(4).setText(get(minutes));
                        texts.get(5).setText(get(seconds));
                    } else {
                        // Empty state: the counter block and the reset button are hidden, and the
                        // add button gets the add icon and accent tint.
                        reset.setVisibility(GONE);
                        hint.setText("روزشماری ثبت نکرده اید، برای ایجاد اقدام نمایید");
                        frame.setVisibility(GONE);
                        fab.setImageResource(R.drawable.add_counter);
                        fab.setBackgroundTintList(ColorStateList.valueOf(color(R.color.colorAccent)));
                    }
                }

            }
            handler.postDelayed(this, 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops one leading zero before parsing: "07" becomes 7 and "00" becomes 0.
     */
    private long from(String s) {
        return Long.parseLong(s.startsWith("0") ? s.substring(1) : s);
    }

    /**
     * Clamps negatives to 0 and pads single digits to two characters, so 5 becomes "05" and 123
     * stays "123".
     */
    private String get(long data) {
        if (data < 0)
            data = 0L;
        return data < 10L ? "0" + data : String.valueOf(data);
    }

}
