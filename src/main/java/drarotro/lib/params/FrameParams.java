/*
 * Builds FrameLayout.LayoutParams: each shorter overload supplies null for margins and
 * Integer.MIN_VALUE for gravity, and the four-argument get applies only the values that differ
 * from these markers.
 */
package drarotro.lib.params;

import android.widget.FrameLayout;

public class FrameParams
{

    public static FrameLayout.LayoutParams get(int width, int height)
    {
        // This null resolves to the int[] overload, because null cannot be passed as an int
        // gravity.
        return get(width, height, null);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity)
    {
        return get(width, height, null, gravity);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins)
    {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity)
    {
        FrameLayout.LayoutParams params;

        params = new FrameLayout.LayoutParams(width, height);
        if (gravity != Integer.MIN_VALUE) { params.gravity = gravity; }
        // Margins map in left, top, right, bottom order. A shorter array leaves the later sides
        // unchanged, and extra entries are skipped.
        if (margins != null)
        {
            int index = 0;
            for (int i : margins)
            {
                switch (index)
                {
                    case 0:
                        params.leftMargin = i;
                        break;

                    case 1:
                        params.topMargin = i;
                        break;

                    case 2:
                        params.rightMargin = i;
                        break;

                    case 3:
                        params.bottomMargin = i;
                        break;
                }

                index++;
            }
        }

        return params;
    }
}
