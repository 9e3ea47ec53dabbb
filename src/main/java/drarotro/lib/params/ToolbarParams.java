/*
 * Builds Toolbar.LayoutParams: each shorter overload passes null margins or an Integer.MIN_VALUE
 * gravity as "not set", and the four-argument get applies only what was actually supplied.
 */
package drarotro.lib.params;

import androidx.appcompat.widget.Toolbar;

public class ToolbarParams
{

    public static Toolbar.LayoutParams get(int width, int height)
    {
        // The null here selects the int[] margins overload, since an int gravity cannot be null.
        return get(width, height, null);
    }

    public static Toolbar.LayoutParams get(int width, int height, int gravity)
    {
        return get(width, height, null, gravity);
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins)
    {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins, int gravity)
    {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(width, height);
        if (gravity != Integer.MIN_VALUE) { params.gravity = gravity; }
        // Margins are assigned to left, top, right and bottom in array order, so {0, 4} sets only
        // the top to 4 and leaves right and bottom as they were.
        if (margins != null)
        {
            int index = 0;
            for (int margin : margins)
            {
                switch (index)
                {
                    case 0:
                        params.leftMargin = margin;
                        break;

                    case 1:
                        params.topMargin = margin;
                        break;

                    case 2:
                        params.rightMargin = margin;
                        break;

                    case 3:
                        params.bottomMargin = margin;
                        break;
                }

                index++;
            }
        }

        return params;
    }
}
