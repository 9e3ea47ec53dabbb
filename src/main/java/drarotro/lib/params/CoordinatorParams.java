/*
 * Builds CoordinatorLayout.LayoutParams through a family of overloads that all end in the
 * seven-argument get. Integer.MIN_VALUE stands for "not set" for gravity, anchor and
 * anchorGravity, and null stands for no margins and no behavior. Each shorter overload just fills
 * the arguments it lacks with these markers.
 */
package drarotro.lib.params;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CoordinatorParams
{

    public static CoordinatorLayout.LayoutParams get(int width, int height)
    {
        return get(width, height, null, Integer.MIN_VALUE, null);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, CoordinatorLayout.Behavior behavior)
    {
        return get(width, height, null, Integer.MIN_VALUE, behavior);
    }

    /**
     * The null matches the int[] margins overload, since it cannot become an int or a Behavior.
     */
    public static CoordinatorLayout.LayoutParams get(int width, int height, int gravity)
    {
        return get(width, height, null, gravity);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int gravity, CoordinatorLayout.Behavior behavior)
    {
        return get(width, height, null, gravity, behavior);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins)
    {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, int gravity)
    {
        return get(width, height, margins, gravity, null);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, CoordinatorLayout.Behavior behavior)
    {
        return get(width, height, margins, Integer.MIN_VALUE, behavior);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, int gravity, CoordinatorLayout.Behavior behavior)
    {
        return get(width, height, margins, gravity, behavior, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * With four ints, this overload wins over the gravity-plus-Behavior one, so get(w, h, id,
     * gravity) sets an anchor, not a plain gravity.
     */
    public static CoordinatorLayout.LayoutParams get(int width, int height, int anchor, int anchorGravity)
    {
        return get(width, height, null, Integer.MIN_VALUE, null, anchor, anchorGravity);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, int anchor, int anchorGravity)
    {
        return get(width, height, margins, Integer.MIN_VALUE, null, anchor, anchorGravity);
    }

    /**
     * Because Integer.MIN_VALUE means "unset", it can never be applied as a real gravity, anchor
     * id or anchor gravity.
     */
    public static CoordinatorLayout.LayoutParams get(int width, int height, int[] margins, int gravity, CoordinatorLayout.Behavior behavior, int anchor, int anchorGravity)
    {
        CoordinatorLayout.LayoutParams params;

        params = new CoordinatorLayout.LayoutParams(width, height);
        if (gravity != Integer.MIN_VALUE) { params.gravity = gravity; }

        // Margins are read in left, top, right, bottom order. With {8, 16}, left becomes 8 and top
        // 16, while right and bottom keep their defaults. Entries past the fourth are ignored.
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

        if (behavior != null) { params.setBehavior(behavior); }
        // The anchor is applied only when both the id and the anchor gravity are given. Supplying
        // just one of them leaves the params unanchored.
        if (anchor != Integer.MIN_VALUE && anchorGravity != Integer.MIN_VALUE)
        {
            params.setAnchorId(anchor);
            params.anchorGravity = anchorGravity;
        }

        return params;
    }
}
