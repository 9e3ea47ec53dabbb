/*
 * Holds a date as two int arrays, persian and georgian, plus hour, minute, second and a language
 * ordinal, and formats the georgian array with the time as one zero-padded string.
 */
package drarotro.lib.model;

@SuppressWarnings("unused")
public class Date {

    private int languageOrdinal;
    private int[] persian;
    private  int[] georgian;
    private int minute;
    private int hour;
    private int second;

    public Date(int[] persian, int[] georgian, int languageOrdinal) {
        this.languageOrdinal = languageOrdinal;
        this.georgian = georgian;
        this.persian = persian;
    }

    public Date() {
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getLanguageOrdinal() {
        return languageOrdinal;
    }

    public void setLanguageOrdinal(int languageOrdinal) {
        this.languageOrdinal = languageOrdinal;
    }

    public int[] getPersian() {
        return persian;
    }

    public void setPersian(int[] persian) {
        this.persian = persian;
    }

    public int[] getGeorgian() {
        return georgian;
    }

    public void setGeorgian(int[] georgian) {
        this.georgian = georgian;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    /**
     * Joins georgian elements 0, 1 and 2 with "-" and the time with ":", so the array needs at
     * least three elements; the no-arg constructor leaves it null, so georgian must be set before
     * calling this.
     */
    public String getFullGeorgian() {

        return pad(getGeorgian()[0]) + "-" + pad(getGeorgian()[1]) + "-" + pad(getGeorgian()[2]) + " " + pad(hour) + ":" + pad(minute) + ":" + pad(second);
    }

    /**
     * Any value under 10 gets a "0" prefix, so 7 gives "07" and 12 gives "12"; only one zero is
     * ever added.
     */
    private String pad(int data) {
        if (data < 10) {
            return "0" + data;
        }
        return String.valueOf(data);
    }

}
