/*
 * Builds a swipeable screen with one page per entry in the activity's counters array, and shows on
 * each page the time elapsed since that counter's record start, split into years, months, days,
 * hours, minutes and seconds. fetch() must run after construction: it installs the pager adapter,
 * links the tab strip, builds the custom tab labels and starts the once-per-second run() loop.
 * Pages register their views in position-keyed maps as the adapter creates them, and run() reads
 * those maps on each tick to update text, visibility and button looks. The two buttons on a page
 * either reset the counter or open a date picker followed by a time picker, and both report back
 * through context.addCounter.
 */
package drarotro.view;

import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import drarotro.R;
import drarotro.activity.CounterActivity;
import drarotro.lib.BaseApplication;
import drarotro.lib.BaseView;
import drarotro.lib.model.Date;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.date.AppCalendar;
import drarotro.lib.ui.date.DateCallBack;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Counter;

public class CounterView extends BaseView<CounterActivity> implements ViewPager.OnPageChangeListener, Runnable {

    /**
     * Last selected page index; fetch() passes it to onPageSelected so a re-fetch keeps the same
     * tab highlighted.
     */
    private int currentPosition;
    /**
     * False until the first onPageSelected call has given every tab its custom text view; later
     * calls only fetch and re-dim those views.
     */
    private boolean init;
    private ViewPager pager;
    private TabLayout tabStrip;
    private AppSwipeRefresh refresh;
    private Handler handler = new Handler();

    /**
     * Date chosen in the most recent calendar pick. It is preselected the next time the calendar
     * opens and read by the time picker callback; a cancelled pick sets it to null.
     */
    private Date data;
    /**
     * Only the edit/add button of each page is stored here, keyed by page position, so run() can
     * swap its icon and tint; the reset button is not kept.
     */
    private HashMap<Integer, FloatingActionButton> fabMap = new HashMap<>();
    /**
     * Page position to a map of slot index 0..5 (year, month, day, hour, minute, second) to the
     * text view for that slot.
     */
    private HashMap<Integer, HashMap<Integer, TextView>> counterMap = new HashMap<>();
    /**
     * Page position to the counter block that run() shows when a record exists and hides
     * otherwise.
     */
    private HashMap<Integer, ViewGroup> frameMap = new HashMap<>();
    private HashMap<Integer, AppText> hintMap = new HashMap<>();

    public CounterView(CounterActivity context) {
        super(context);

        // The header, tabs and pager are added in this order; the tab strip is placed below the
        // header id and the refresh container below the tab strip id.
        addView(header());
        addView(tabs());
        addView(pager());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private View pager() {

        refresh = new AppSwipeRefresh(context);
        // The BELOW rule points at the tab strip's id set in tabs(), so the pager fills the space
        // under the tabs.
        refresh.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 456548411L}));
        // Pull-to-refresh gestures are off; the spinner is driven only through setRefreshing.
        refresh.setEnabled(false);

        pager = new ViewPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // With a limit of 5, up to five pages on each side of the current one stay built, so their
        // views stay in the maps that run() keeps updating.
        pager.setOffscreenPageLimit(5);


        refresh.addView(pager);

        return refresh;

    }

    private View tabs() {

        tabStrip = new TabLayout(context);
        tabStrip.setElevation(8.0F);
        // This id must match the one used in pager()'s BELOW rule.
        tabStrip.setId(456548411);
        // Height is big + margin, and the BELOW rule uses the header's id from header().
        tabStrip.setLayoutParams(RelativeParams.get(-1, big + margin, new long[]{RelativeLayout.BELOW, 45354548L}));
        tabStrip.setBackgroundResource(R.color.colorPrimary);
        tabStrip.setTabMode(2);
        tabStrip.setSelectedTabIndicatorHeight(tiny);
        tabStrip.setSelectedTabIndicatorColor(color(R.color.white));

        return tabStrip;
    }

    private View header() {

        AppToolbar view = new AppToolbar(context);
        view.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        view.setBackButton(5).setRotation(180);
        view.setText("روز شمار پاکی", 17);
        view.setId(45354548);

        return view;
    }

    /**
     * Builds one pager page: the counter block and the hint area stacked vertically and centred,
     * on a background scaled to 95% so the page edges show a gap.
     */
    private View createView(int position) {

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setBackgroundResource(R.drawable.counter);
        layout.setScaleX(0.95f);
        layout.setScaleY(0.95f);

        LinearLayout center = new LinearLayout(context);
        center.setLayoutParams(RelativeParams.get(-1, -2, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        center.setOrientation(LinearLayout.VERTICAL);
        center.addView(dataList(position));
        center.addView(hint(position));

        layout.addView(center);

        return layout;
    }

    private View dataList(int position) {

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, margin}));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(counters(position, true));
        layout.addView(lines());
        layout.addView(counters(position, false));
        // Starts hidden; run() makes it visible only once the counter has a record start.
        layout.setVisibility(View.GONE);

        frameMap.put(position, layout);

        return layout;

    }

    /**
     * Builds one row of three value/label pairs: the first row holds slots 0-2, the second holds
     * slots 3-5. The second row gets an extra small start margin.
     */
    private View counters(int position, boolean isBig) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (isBig) {
            layout.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, 0, 0, 0}, 1));
        } else {

            layout.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium + small, 0, 0, 0}, 1));
        }

        if (isBig) {
            layout.addView(counter(position, 0));
            layout.addView(head(0));
            layout.addView(counter(position, 1));
            layout.addView(head(1));
            layout.addView(counter(position, 2));
            layout.addView(head(2));
        } else {
            layout.addView(counter(position, 3));
            layout.addView(head(3));
            layout.addView(counter(position, 4));
            layout.addView(head(4));
            layout.addView(counter(position, 5));
            layout.addView(head(5));
        }

        return layout;
    }

    /**
     * Labels for the six slots in the same order run() fills them: years, months, days, hours,
     * minutes, seconds. Any other index leaves the text empty.
     */
    private View head(int position) {

        AppText text = new AppText(context);
        text.setSingleLine();
        text.setTextColor(Color.LTGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, medium, 0}, Gravity.TOP));
        switch (position) {
            case 0:
                text.setText("سال");
                break;
            case 1:
                text.setText("ماه");
                break;
            case 2:
                text.setText("روز");
                break;
            case 3:
                text.setText("ساعت");
                break;
            case 4:
                text.setText("دقیقه");
                break;
            case 5:
                text.setText("ثانیه");
                break;
        }

        return text;
    }

    private View lines() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, margin, 0, margin}));

        layout.addView(line());
        layout.addView(icon());
        layout.addView(line());

        return layout;
    }

    private View icon() {

        View view = new View(context);
        view.setLayoutParams(LinearParams.get(margin, margin, Gravity.CENTER_VERTICAL));
        view.setBackgroundResource(R.drawable.ic_access_alarm);

        return view;
    }

    private View line() {

        View view = new View(context);
        view.setBackgroundColor(Color.LTGRAY);
        // Zero width with weight 1 lets the two lines share the row's remaining width equally
        // around the icon.
        view.setLayoutParams(LinearParams.get(0, context.line, 1f, new int[]{margin, 0, margin, 0}, Gravity.CENTER_VERTICAL));

        return view;
    }

    private View hint(int position) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(-1, -2));

        layout.addView(hintFabs(position));
        layout.addView(hintText(position));

        return layout;
    }

    private View hintText(int position) {

        AppText text = new AppText(context);
        text.setTextColor(Color.GRAY);
        text.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, 0, medium, 0}));
        text.setMaxLines(5);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);

        hintMap.put(position, text);

        return text;
    }

    private View hintFabs(int position) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-2, -2, 1));

        // The reset button is added first, then the edit/add button.
        layout.addView(fab(position, false));
        layout.addView(fab(position, true));

        return layout;
    }

    private View fab(int position, boolean isCounter) {

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setRippleColor(Color.BLACK);
        fab.setCompatElevation(5.0F);
        fab.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit/add button starts the date-then-time pick; the reset button at once
                // sends a start value of 0 for this page's counter.
                if (isCounter) {
                    getDate(position);
                } else {

                    Counter counter = context.counters[position];
                    context.addCounter(counter, 0L);
                }

            }
        });

        // The edit/add button has no icon or tint here; run() sets them on its first tick, based
        // on whether a record exists.
        if (isCounter) {
            fabMap.put(position, fab);
        } else {

            fab.setBackgroundTintList(ColorStateList.valueOf(context.color(R.color.greenPressed)));
            fab.setImageResource(R.drawable.ic_reset);
        }

        return fab;
    }

    private View counter(int position, int index) {

        TextView text = new TextView(context);
        // Font size is a twelfth of dimen[0] minus two toolbar heights, capped at 20dp in pixels;
        // for example 600px gives 50px, which the cap lowers to toPx(20).
        int size = (int) ((dimen[0] - toolbar_size - toolbar_size) * 1.0F / 12.0F);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size > toPx(20.0F)) ? toPx(20.0F) : size);
        text.setSingleLine();
        text.setTextColor(Color.DKGRAY);
        text.setTypeface(Typeface.MONOSPACE);
        text.setLayoutParams(LinearParams.get(-2, -2, new int[]{small, 0, small, 0}, 1));

        // Gets or creates this page's slot map, so the six calls per page build one map of six
        // entries.
        HashMap<Integer, TextView> map = counterMap.get(position);
        if (map == null)
            map = new HashMap<>();
        map.put(index, text);

        counterMap.put(position, map);

        return text;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

        // Walks every tab, making the chosen tab fully opaque and the rest half transparent.
        for (int index = 0; index < tabStrip.getTabCount(); index++) {

            AppText text;
            // On the first call each tab gets a custom text view holding the adapter's page title;
            // this requires the adapter to be set and the tabs linked, as fetch() does before
            // calling here.
            if (!init) {
                text = new AppText(context);
                text.setTextColor(Color.WHITE);
                text.setMaxLines(1);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setGravity(Gravity.CENTER);
                text.setText(pager.getAdapter().getPageTitle(index));
                tabStrip.getTabAt(index).setCustomView(text);
                text.setPadding(margin, 0, margin, 0);
            } else {
                text = (AppText) tabStrip.getTabAt(index).getCustomView();
            }

            text.setAlpha((index == i) ? 1 : 0.5F);
        }

        init = true;

        currentPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void getDate(int position) {

        // When a date was picked before, it is passed as the SELECTED entry so the calendar opens
        // on it.
        HashMap<AppCalendar.CalendarSelectType, Date> map = new HashMap<>();
        if (data != null)
            map.put(AppCalendar.CalendarSelectType.SELECTED, data);

        context.showCalendar(new DateCallBack() {
            @Override
            public void onResult(int[] jalali, int[] miladi, BaseApplication.Language calendar) {

                // A null array or calendar type is treated as a cancelled pick: the stored date is
                // cleared and no time picker opens.
                if (miladi == null || jalali == null || calendar == null) {

                    data = null;
                    return;
                }

                data = new Date();
                data.setPersian(jalali);
                data.setGeorgian(miladi);
                data.setLanguageOrdinal(calendar.ordinal());

                // The time picker opens only after a full date has been stored, since its callback
                // reads data.
                getTime(position);

            }
        }, map);
    }

    private void getTime(int position) {

        // Holds the current time at first, which gives the picker's default hour and minute; the
        // callback then overwrites its fields with the chosen date and time.
        final Calendar calendar = Calendar.getInstance();

        final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                // Does nothing if data was cleared in the meantime.
                if (data != null) {
                    data.setHour(hour);
                    data.setMinute(minute);

                    // Builds the start time from the Gregorian part of the date. The stored month
                    // is 1-based, so 1 is subtracted for Calendar's 0-based month; the second
                    // comes from data.
                    calendar.set(data.getGeorgian()[0], data.getGeorgian()[1] - 1, data.getGeorgian()[2],
                            data.getHour(), data.getMinute(), data.getSecond());

                    Counter counter = context.counters[position];

                    context.addCounter(counter, calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        dialog.setTitle("انتخاب زمان");
        // The dialog itself is the click listener, so its built-in handling runs, and the positive
        // button delivers the picked time to onTimeSet.
        dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, "ثبت", dialog);
        dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "بازگشت", dialog);
        dialog.show();
    }

    /**
     * Removes any pending tick before posting, so only one run() loop is ever queued no matter how
     * often this is called.
     */
    public void resetHandler() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    /**
     * Stops the tick loop; run() keeps re-posting itself until this is called.
     */
    public void clear() {

        if (handler != null)
            handler.removeCallbacks(this);
    }

    @Override
    public void run() {

        try {

            // Iterates only pages whose views have been created by the adapter; pages never built
            // have no entry.
            for (int k : counterMap.keySet()) {

                AppText textView = hintMap.get(k);
                FloatingActionButton fab = fabMap.get(k);
                Long start = null;
                HashMap<Integer, TextView> map = counterMap.get(k);
                ViewGroup frame = frameMap.get(k);

                Counter counter = context.counters[k];
                Counter stat = counter.getStat();
                if (stat != null && stat.getRecord_start() != null)
                    start = stat.getRecord_start();

                // -1 marks "no record start"; otherwise record becomes the milliseconds elapsed
                // from the start until now.
                long record = -1;
                if (start != null)
                    record = start;

                if (record != -1)
                    record = Calendar.getInstance().getTimeInMillis() - record;

                // Updates the page only when all four view groups are registered for it.
                if (fab != null && map != null && textView != null && frame != null &&
                        map.size() > 0) {

                    if (record != -1) {

                        textView.setText("روز شمار خود را ویرایش یا صفر کنید");
                        frame.setVisibility(View.VISIBLE);

                        fab.setImageResource(R.drawable.edit_counter);
                        fab.setBackgroundTintList(ColorStateList.valueOf(color(R.color.colorPrimary)));

                        // Formats elapsed time as total hours:minutes:seconds, with minutes and
                        // seconds taken as remainders; hours are not capped at 24 and may take
                        // more than two digits.
                        String time = String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(record),
                                TimeUnit.MILLISECONDS.toMinutes(record) - TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(record)),
                                TimeUnit.MILLISECONDS.toSeconds(record) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(record)));

                        String[] values = time.split(":");

                        // Each part is parsed back to a number; only hours can exceed 59, and they
                        // are then split into years, months and days below.
                        long s = from(values[2]);
                        long m = from(values[1]);
                        long h = from(values[0]);
                        long d = 0;
                        long mo = 0;
                        long y = 0;

                        // Split total hours into years (365 days), months (30 days) and days
                        if (h >= 24 * 365) {
                            y = h / (24 * 365);
                            // Since h / 8760 is y, h lies between 8760 * y and 8760 * (y + 1), so
                            // this modulo leaves the hours left over after the whole years.
                            h = h % (24 * 365 * y);
                        }

                        if (h >= 24 * 30) {
                            mo = h / (24 * 30);
                            h = h % (24 * 30 * mo);
                        }

                        if (h >= 24) {
                            d = h / 24;
                            h = h % (24 * d);
                        }

                        map.get(0).setText(get(y));
                        map.get(1).setText(get(mo));
                        map.get(2).setText(get(d));
                        map.get(3).setText(get(h));
                        map.get(4).setText(get(m));
                        map.get(5).setText(get(s));

                    } else {

                        textView.setText("روزشماری ثبت نکرده اید، برای ایجاد اقدام نمایید");
                        frame.setVisibility(View.GONE);
                        fab.setImageResource(R.drawable.add_counter);
                        fab.setBackgroundTintList(ColorStateList.valueOf(color(R.color.colorAccent)));

                    }
                }
            }

            // Schedules the next tick a second later. A throwable jumps past this line, so after
            // an exception the loop stays stopped until resetHandler is called again.
            handler.postDelayed(this, 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Drops a single leading zero before parsing, so "07" becomes 7 and "00" becomes "0", which is
     * 0.
     */
    private long from(String value) {
        return Long.parseLong(value.startsWith("0") ? value.substring(1) : value);
    }

    /**
     * Pads to two digits and shows negatives as 00; for example 7 gives "07" and 123 gives "123".
     */
    private String get(long value) {
        if (value < 0)
            value = 0;
        if (value < 10)
            return "0" + value;
        else
            return String.valueOf(value);
    }

    @Override
    public void setRefreshing(boolean value) {
        super.setRefreshing(value);

        // Forwards the state to the swipe container so its spinner shows even though swipe
        // gestures are disabled.
        refresh.setRefreshing(value);
    }

    @Override
    public void fetch() {
        super.fetch();

        // The listener is added before the adapter is set, so page changes after setup update the
        // tab highlight and currentPosition.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per counter; the array is read from the activity each time the adapter
                // asks.
                return context.counters.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {

                View view = createView(position);
                // Pages are inserted at index 0 of the container; the view is returned as its own
                // key, which isViewFromObject checks by identity.
                container.addView(view, 0);

                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing a page leaves its entries in the position-keyed maps; a page built
                // again for the same position replaces them.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return context.counters[position].getCounter_name();
            }
        });

        // Linking the tabs here creates one tab per page from getPageTitle, which onPageSelected
        // then gives custom views.
        tabStrip.setupWithViewPager(pager);

        // Called directly because setting the adapter does not report the initial page to the
        // listener; this builds the tab labels and highlights the saved position.
        onPageSelected(currentPosition);

        // Starts the per-second update loop, or restarts it if it was already running.
        resetHandler();
    }
}
