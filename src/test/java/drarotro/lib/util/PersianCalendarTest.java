/*
 * Checks the conversion between the server's Georgian dates and Persian dates in three ways: parse
 * of a year-month-day string, which keeps both forms on one Date; a round trip of every day over
 * 110 years through toPersian and toGeorgian; and DateHelper.format on date-time strings. The
 * fixed dates sit where an off-by-one would show: the first day of a Persian year, and Esfand 30
 * in leap years.
 */
package drarotro.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import drarotro.lib.model.Date;

/**
 * The server's Georgian dates shown on the Persian calendar, and the pickers' way back.
 * DateHelper goes through BaseActivity, hence Robolectric; the app's own start is not needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersianCalendarTest {

    @Test
    public void parseGivesPersianDateAroundNowruzAndLeapYears() {
        // 2020-03-20 is the first day of 1399, and the Date still gives back the Georgian triple
        // it was parsed from.
        Date date = PersianCalendar.parse("2020-03-20");
        assertArrayEquals(new int[]{1399, 1, 1}, date.getPersian());
        assertArrayEquals(new int[]{2020, 3, 20}, date.getGeorgian());
        // 1399 and 1403 are leap years: Esfand 30 exists, and the next day is Farvardin 1.
        assertArrayEquals(new int[]{1399, 12, 30}, PersianCalendar.parse("2021-03-20").getPersian());
        assertArrayEquals(new int[]{1400, 1, 1}, PersianCalendar.parse("2021-03-21").getPersian());
        assertArrayEquals(new int[]{1403, 12, 30}, PersianCalendar.parse("2025-03-20").getPersian());
        // Far from the new year, Dey 11 of 1378 needs the 31-day first half of the year and the
        // 30-day months after it counted right.
        assertArrayEquals(new int[]{1378, 10, 11}, PersianCalendar.parse("2000-01-01").getPersian());
        // monthLength follows the same leap rule: Esfand has 30 days in 1399 and 29 in the common
        // year 1400.
        assertEquals(30, PersianCalendar.monthLength(1399, 12));
        assertEquals(29, PersianCalendar.monthLength(1400, 12));
    }

    @Test
    public void toGeorgianUndoesToPersianForEveryDay() {
        // This is about 40,000 days, and each day's string is the failure message. The round trip
        // only proves that the two methods invert each other; the fixed dates above pin the actual
        // values.
        for (LocalDate day = LocalDate.of(1950, 1, 1); day.getYear() < 2060; day = day.plusDays(1)) {
            int[] georgian = {day.getYear(), day.getMonthValue(), day.getDayOfMonth()};
            assertArrayEquals(day.toString(), georgian, PersianCalendar.toGeorgian(PersianCalendar.toPersian(georgian)));
        }
    }

    @Test
    public void dateHelperShowsPersianDateWithOrWithoutTime() {
        // Without the flag the time is dropped, and the Persian month and day carry no leading
        // zeros. With true, the time follows as given.
        assertEquals("1399/1/1", DateHelper.format("2020-03-20 09:07:00"));
        assertEquals("1399/1/1 09:07:00", DateHelper.format("2020-03-20 09:07:00", true));
        assertEquals("soon", DateHelper.format("soon"));
        assertNull(DateHelper.format(null));
    }
}
