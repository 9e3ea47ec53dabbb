/*
 * Checks the counter screen's pager. The first counter is set through its date and time dialogs
 * and then reset, and after reopening only the first page shows as set. Views are found inside one
 * pager page, picked by the position in its ViewPager.LayoutParams. That position is read by
 * reflection because the field is not accessible from outside. The counter's digits are the page's
 * TextViews whose class is exactly TextView, in tree order.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drarotro.Flow;

@RunWith(RobolectricTestRunner.class)
public class CounterActivityTest {

    /**
     * Status text of a page whose counter is set.
     */
    private static final String SET = "روز شمار خود را ویرایش یا صفر کنید";
    /**
     * Status text of a page with no counter.
     */
    private static final String UNSET = "روزشماری ثبت نکرده اید، برای ایجاد اقدام نمایید";

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void addedCounterIsListed() {
        MainActivity main = Flow.signIn();
        CounterActivity counters = open(main);
        Flow.waitText(counters, UNSET);

        // the first counter's add button: a start a year ago at midnight, a full year by now at any
        // hour
        List<View> fabs = Flow.find(page(counters, 0), v -> v instanceof FloatingActionButton);
        // The second FAB opens the date dialog; the first is the reset button, used below.
        fabs.get(1).performClick();
        AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) Flow.find(calendar.getWindow().getDecorView(), v -> v instanceof NumberPicker).get(0);
        // The first NumberPicker is the year; one year back.
        year.setValue(year.getValue() - 1);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Midnight puts the start a full year back whatever the hour now, so the year digits read
        // 01.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.settle();
        // The status switching to the set text marks the counter as saved and shown.
        Flow.waitText(counters, SET);
        assertEquals("01", digits(counters).get(0).getText().toString());
        // the reset button starts it again from now
        fabs.get(0).performClick();
        Flow.until(() -> digits(counters).get(0).getText().toString().equals("00"));
        // Index 2 is the day, in the year, month, day order of digits().
        assertEquals("00", digits(counters).get(2).getText().toString());

        counters.finish();
        CounterActivity again = open(main);
        Flow.waitText(again, SET);
        // Each status text appears once, on its own page: the first page is set and the second
        // unset.
        assertEquals(1, Flow.find(page(again, 0), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(SET)).size());
        assertEquals(1, Flow.find(page(again, 1), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(UNSET)).size());
    }

    private static CounterActivity open(MainActivity main) {
        ((View) Flow.text(main, "روزشمار پاکی").getParent()).performClick();
        return Flow.next(CounterActivity.class);
    }

    // The year, month, day, hour, minute and second of the first counter.
    private static List<TextView> digits(Activity activity) {
        List<TextView> digits = new ArrayList<>();
        // The exact class check skips subclasses of TextView such as Button.
        for (View v : Flow.find(page(activity, 0), v -> v.getClass() == TextView.class)) digits.add((TextView) v);
        return digits;
    }

    // The pager's page of that position.
    private static View page(Activity activity, int position) {
        ViewPager pager = (ViewPager) Flow.find(activity.getWindow().getDecorView(), v -> v instanceof ViewPager).get(0);
        try {
            // A page is matched by the position stored in its layout params, not by its child
            // index in the pager.
            Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
            field.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++)
                if (field.getInt(pager.getChildAt(i).getLayoutParams()) == position) return pager.getChildAt(i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached when no attached child holds that position.
        throw new AssertionError("no page " + position);
    }
}
