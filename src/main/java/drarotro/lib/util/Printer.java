/*
 * Declares a tag constant and two print overloads accepting any object.
 */
package drarotro.lib.util;

public class Printer {

    public static final String TAG = "REST#";

    public static void print(Object value) {
    }

    public static void print(Object tag, Object value) {
    }
}
