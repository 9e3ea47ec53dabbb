/*
 * Builds RelativeLayout.LayoutParams from optional margins and a flat list of rules. Each rule
 * value of 100 or less is added as a verb, optionally followed by a larger value that becomes its
 * anchor id.
 */
package drarotro.lib.params;

import android.widget.RelativeLayout;

public class RelativeParams {

    public static RelativeLayout.LayoutParams get (int width, int height) {
        // The cast picks the varargs overload; a bare null would match both the int[] and long...
        // versions and fail to compile as ambiguous.
        return get(width, height, (long[]) null);
    }

    public static RelativeLayout.LayoutParams get (int width,int height, long ... rules) {
        return get(width, height, null, rules);
    }

    public static RelativeLayout.LayoutParams get (int width, int height, int[] margin) {
        return get(width, height, margin, (long[]) null);
    }

    public static RelativeLayout.LayoutParams get (int width, int height, int[] margins, long ... rules) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        if (rules != null) {
            int index = 0;
            // index is incremented first, so rules[index] is the element after the current one.
            // For {3, 1001, 13}: 3 is followed by 1001, so addRule(3, 1001) is called. Then 1001
            // is skipped because it is above 100. Then 13 has nothing after it, so addRule(13) is
            // called. An anchor id of 100 or less would be read as a verb instead.
            for (long rule : rules) {
                index++;
                if (rule <= 100) {
                    if ((index < rules.length && rules[index]  > 100)) {
                        params.addRule((int) rule, (int) rules[index]);
                    } else { params.addRule((int) rule); }
                }
            }
        }

        // Margins fill left, top, right and bottom in that order; extra values have no effect.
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
