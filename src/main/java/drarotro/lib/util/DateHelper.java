/*
 * A thin wrapper over BaseActivity.format that adds the option to drop the time part.
 */
package drarotro.lib.util;

import drarotro.lib.BaseActivity;

/**
 * Shows the server's Georgian "yyyy-mm-dd hh:mm:ss" dates on the Persian calendar.
 */
public class DateHelper {

    /**
     * The Persian date only, e.g. "2020-03-20 09:07:00" gives "1399/1/1".
     */
    public static String format(String date) {
        return format(date, false);
    }

    /**
     * With time the text is BaseActivity.format's "1399/1/1 09:07:00"; a date it cannot convert
     * comes back unchanged, cut at the first space when time is false.
     */
    public static String format(String date, boolean time) {
        String result = BaseActivity.format(date);
        if (time || result == null) {
            return result;
        }
        // Only the text before the first space is kept, e.g. "1399/1/1 09:07:00" becomes
        // "1399/1/1".
        return result.split(" ")[0];
    }
}
