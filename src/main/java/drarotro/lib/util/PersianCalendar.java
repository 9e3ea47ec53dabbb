/*
 * toPersian and toGeorgian each turn a date into a day count and then split that count into
 * calendar cycles. monthLength uses the round trip between them to detect leap years, and parse
 * applies toPersian to a server date.
 */
package drarotro.lib.util;

import drarotro.lib.BaseApplication;
import drarotro.lib.model.Date;

/**
 * Converts between the Georgian and the Persian (Jalali) calendar with the 33-year arithmetic
 * rule. Dates are int arrays {year, month, day} with months counted from 1.
 */
public class PersianCalendar {

    /**
     * Days in a common year before each Georgian month, e.g. 59 before March is 31+28.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Reads a Georgian "yyyy-mm-dd" date, e.g. "2020-03-20" gives Persian {1399, 1, 1}. A
     * malformed text throws.
     */
    public static Date parse(String date) {
        String[] parts = date.split("-");
        int[] georgian = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        return new Date(toPersian(georgian), georgian, BaseApplication.Language.FA.ordinal());
    }

    public static int[] toPersian(int[] georgian) {
        int gy = georgian[0], gm = georgian[1], gd = georgian[2];
        // Days counted from a fixed epoch; March counts towards the next year's leap day.
        int gy2 = gm > 2 ? gy + 1 : gy;
        // The /4, /100 and /400 terms count Gregorian leap days by the standard rule.
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        // 12053 days are 33 Persian years with their 8 leap days; 1461 days are four years with
        // one leap day.
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of a four-year block has 366 days, so offsets up to 365 stay in it; e.g.
        // an offset of 366 moves one year on, with day offset 0.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the rest 30 (Esfand 29 or 30).
        if (days < 186) {
            return new int[]{jy, 1 + days / 31, 1 + days % 31};
        }
        return new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    public static int[] toGeorgian(int[] persian) {
        int jy = persian[0] + 1595, jm = persian[1], jd = persian[2];
        // (jy / 33) * 8 counts the leap days of whole 33-year cycles and (jy % 33 + 3) / 4 those
        // of the partial cycle; e.g. month 8 adds 30 + 186 = 216 days.
        int days = -355668 + 365 * jy + (jy / 33) * 8 + (jy % 33 + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        int[] monthDays = {31, (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0 ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // Whole months are subtracted until the day fits, e.g. day 60 of a leap year passes
        // January (31) and stops at February 29.
        while (gd > monthDays[gm]) {
            gd -= monthDays[gm++];
        }
        return new int[]{gy, gm + 1, gd};
    }

    /**
     * Days in a Persian month. Esfand has 30 days only in a leap year, where the 30th does not
     * roll over into the next year.
     */
    public static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return toPersian(toGeorgian(new int[]{year, 12, 30}))[0] == year ? 30 : 29;
    }
}
