/*
 * Builds LinearLayout.LayoutParams: every overload funnels into the five-argument get. There, a
 * float sentinel marks "no weight", Integer.MIN_VALUE marks "no gravity" and null marks "no
 * margins".
 */
package drarotro.lib.params;

import android.widget.LinearLayout;

public class LinearParams {

    public static LinearLayout.LayoutParams get (int width, int height) {
        return get(width, height, null);
    }

    /**
     * A whole-number literal such as get(w, h, 1) picks the int gravity overload, because Java
     * prefers int over widening to float. A weight must be passed as a float, for example 1f.
     */
    public static LinearLayout.LayoutParams get (int width, int height, float weight) {
        return get(width, height, weight, null);
    }

    public static LinearLayout.LayoutParams get (int width, int height, int gravity) {
        return get(width, height, null, gravity);
    }

    public static LinearLayout.LayoutParams get (int width, int height, float weight, int gravity) {
        return get(width, height, weight, null, gravity);
    }

    public static LinearLayout.LayoutParams get (int width, int height, int[] margins) {
        return get(width, height, -2.1474836E09F, margins, Integer.MIN_VALUE);
    }

    public static LinearLayout.LayoutParams get (int width, int height, float weight, int[] margins) {
        return get(width, height, weight, margins, Integer.MIN_VALUE);
    }

    public static LinearLayout.LayoutParams get (int width, int height, int[] margins, int gravity) {
        return get(width, height, -2.1474836E09F, margins, gravity);
    }

    public static LinearLayout.LayoutParams get (int width, int height, float weight, int [] margins, int gravity) {
        // A weight exactly equal to the sentinel is treated as absent, and the two-argument
        // constructor is used, leaving the weight at its default.
        LinearLayout.LayoutParams params = weight != -2.1474836E09F ? new LinearLayout.LayoutParams(width, height, weight) : new LinearLayout.LayoutParams(width, height);
        if (gravity != Integer.MIN_VALUE) { params.gravity = gravity; }
        // Margins are read in left, top, right, bottom order, with any entries past four ignored.
        if (margins != null) {
            int index = 0;
            for (int margin : margins) {
                switch (index) {
                    case 0: params.leftMargin = margin; break;
                    case 1: params.topMargin = margin; break;
                    case 2: params.rightMargin = margin; break;
                    case 3: params.bottomMargin = margin; break;
                }

                index++;
            }
        }

        return params;
    }
}
