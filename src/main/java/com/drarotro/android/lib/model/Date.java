/*
 * Plain data holder for one moment: two int arrays of date parts, a language ordinal, and hour,
 * minute and second, all read and written through getters and setters. The three-argument
 * constructor fills only the arrays and the ordinal, so the time fields stay at zero until set.
 * getFullGeorgian joins the first three georgian entries and the time into one string, padding
 * each part to two digits.
 */
package com.drarotro.android.lib.model;

public class Date
{
    private int[] georgian;
    private int[] persian;
    private int minute;
    private int hour;
    private int languageOrdinal;
    private int second;

    public Date(int[] persian, int[] georgian, int languageOrdinal)
    {
        this.languageOrdinal = languageOrdinal;
        this.georgian = georgian;
        this.persian = persian;
    }

    public Date()
    {
    }

    public int getSecond()
    {
       return second;
    }

    public void setSecond(int second)
    {
        this.second = second;
    }

    public int getLanguageOrdinal()
    {
        return languageOrdinal;
    }

    public void setLanguageOrdinal(int languageOrdinal)
    {
        this.languageOrdinal = languageOrdinal;
    }

    public int[] getPersian()
    {
        return persian;
    }

    public void setPersian(int[] persian)
    {
        this.persian = persian;
    }

    public int[] getGeorgian()
    {
        return georgian;
    }

    public void setGeorgian(int[] georgian)
    {
        this.georgian = georgian;
    }

    public void setMinute(int minute)
    {
        this.minute = minute;
    }

    public int getMinute()
    {
        return minute;
    }

    public void setHour(int hour)
    {
        this.hour = hour;
    }

    public int getHour()
    {
        return hour;
    }

    /**
     * Reads georgian[0], [1] and [2] in that order, so the constructor or setGeorgian must have
     * supplied an array of at least three elements first; for example [14, 3, 5] at 9:4:30 gives
     * "14-03-05 09:04:30".
     */
    public String getFullGeorgian()
    {
        return get(getGeorgian()[0]) + "-" + get(getGeorgian()[1]) + "-" + get(getGeorgian()[2]) + " " + get(hour) + ":" + get(minute) + ":" + get(second);
    }

    /**
     * Adds a leading zero only below 10, so 7 becomes "07" while 123 stays "123".
     */
    private String get(int part)
    {
        return part < 10 ? "0" + part : String.valueOf(part);
    }
}
