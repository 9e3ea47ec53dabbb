/*
 * Mirrors an already-built view tree left to right. reverseParent walks every descendant of a
 * ViewGroup depth first and calls reverseChild on each child after its own subtree, so the root
 * itself is never changed. reverseChild swaps left and right margins and flips alignment or
 * gravity according to the type of the child's layout params. It then flips TextView text gravity
 * and reverses the child order of horizontal LinearLayouts. Params are edited in place, except for
 * a RelativeLayout child anchored with LEFT_OF, which gets fresh params through update.
 */
package drarotro.lib.util;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drarotro.lib.ui.AppButton;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("ALL")
public class ViewReverser
{
    public static void check(Context context, View view)
    {
    }

    public static void reverseParent(View v)
    {
        if(v != null)
        {
            // A null or non-ViewGroup argument is left unchanged.
            if(v instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                {
                    View child = ((ViewGroup) v).getChildAt(i);
                    if(child != null)
                    {
                        // Descendants are handled first, so a horizontal LinearLayout's children
                        // already carry mirrored params when reverseChild reorders them.
                        reverseParent(child);

                        reverseChild(child);
                    }
                }
            }
        }
    }

    public static void reverseChild(View child)
    {
        if(child != null)
        {
            // A child with no layout params is skipped entirely, including the TextView and
            // LinearLayout steps below.
            if(child.getLayoutParams() != null)
            {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // For RelativeLayout the margins swap first, then ALIGN_PARENT_LEFT and
                // ALIGN_PARENT_RIGHT are exchanged, then the LEFT_OF and RIGHT_OF anchors.
                if(params instanceof RelativeLayout.LayoutParams)
                {
                    int leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
                    int rightMargin = ((RelativeLayout.LayoutParams) params).rightMargin;
                    ((RelativeLayout.LayoutParams) params).leftMargin = rightMargin;
                    ((RelativeLayout.LayoutParams) params).rightMargin = leftMargin;

                    // getRules() is indexed by verb: RelativeLayout.TRUE marks a parent alignment,
                    // addRule(verb) sets it and addRule(verb, 0) clears it. If both sides are set,
                    // only the first branch runs, so left is cleared and right stays.
                    if(((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE)
                    {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    else if(((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
                    {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }

                    int left = ((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.LEFT_OF];
                    // Read before any rule is changed, so both original anchors are kept.
                    int right = ((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.RIGHT_OF];
                    // An anchor counts as set only when its id is above zero. Example: LEFT_OF=A,
                    // RIGHT_OF=B becomes LEFT_OF=B, RIGHT_OF=A; LEFT_OF=A alone becomes RIGHT_OF=A
                    // with LEFT_OF cleared; RIGHT_OF=B alone becomes LEFT_OF=B.
                    if(left > 0)
                    {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, right > 0 ? right : 0);
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.RIGHT_OF, left);

                        // update copies these params into a new object and reassigns it, so the
                        // view picks up the changed rules; only that side effect is used here.
                        update(child, (RelativeLayout.LayoutParams) params);
                    }
                    else if(right > 0)
                    {
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.RIGHT_OF, 0);
                        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.LEFT_OF, right);
                    }
                }
                else if(params instanceof DrawerLayout.LayoutParams)
                {
                    // DrawerLayout gravity is compared exactly, so only plain LEFT and RIGHT swap;
                    // START, END or combined values stay as they are.
                    if(((DrawerLayout.LayoutParams) params).gravity == Gravity.LEFT)
                        ((DrawerLayout.LayoutParams) params).gravity = Gravity.RIGHT;
                    else if(((DrawerLayout.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((DrawerLayout.LayoutParams) params).gravity = Gravity.LEFT;
                }
                else if(params instanceof LinearLayout.LayoutParams)
                {
                    // Margins swap, then gravity is matched exactly against LEFT, RIGHT and each
                    // of them combined with TOP, BOTTOM or CENTER_VERTICAL, flipping only the
                    // horizontal part; any other value, such as CENTER, is kept.
                    int leftMargin = ((LinearLayout.LayoutParams) params).leftMargin;
                    int rightMargin = ((LinearLayout.LayoutParams) params).rightMargin;
                    ((LinearLayout.LayoutParams) params).leftMargin = rightMargin;
                    ((LinearLayout.LayoutParams) params).rightMargin = leftMargin;

                    if(((LinearLayout.LayoutParams) params).gravity == Gravity.LEFT)
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
                    else if(((LinearLayout.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.LEFT;
                    // These checks form one chain, so each gravity is changed at most once.
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.TOP))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.TOP);
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.BOTTOM))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.BOTTOM);
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.TOP))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.TOP);
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.BOTTOM))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.BOTTOM);
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    else if(((LinearLayout.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
                        ((LinearLayout.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    else if(((LinearLayout.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.LEFT;
                    else if(((LinearLayout.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.LEFT;
                }
                else if(params instanceof Toolbar.LayoutParams)
                {
                    // Toolbar.LayoutParams does not extend LinearLayout.LayoutParams, so it needs
                    // this separate branch with the same swap table.
                    int leftMargin = ((Toolbar.LayoutParams) params).leftMargin;
                    int rightMargin = ((Toolbar.LayoutParams) params).rightMargin;
                    ((Toolbar.LayoutParams) params).leftMargin = rightMargin;
                    ((Toolbar.LayoutParams) params).rightMargin = leftMargin;

                    if(((Toolbar.LayoutParams) params).gravity == Gravity.LEFT)
                        ((Toolbar.LayoutParams) params).gravity = Gravity.RIGHT;
                    else if(((Toolbar.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((Toolbar.LayoutParams) params).gravity = Gravity.LEFT;
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.TOP))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.TOP);
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.BOTTOM))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.BOTTOM);
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.TOP))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.TOP);
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.BOTTOM))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.BOTTOM);
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    else if(((Toolbar.LayoutParams) params).gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
                        ((Toolbar.LayoutParams) params).gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    else if(((Toolbar.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((Toolbar.LayoutParams) params).gravity = Gravity.LEFT;
                    else if(((Toolbar.LayoutParams) params).gravity == Gravity.RIGHT)
                        ((Toolbar.LayoutParams) params).gravity = Gravity.LEFT;
                }

                // AppButton keeps its text gravity and children, though its layout params were
                // already mirrored above.
                if(!(child instanceof AppButton))
                {
                    // Text gravity is compared exactly; for a combined value such as RIGHT|TOP the
                    // horizontal part flips and the vertical part stays, giving LEFT|TOP.
                    if (child instanceof TextView)
                    {
                        if (((TextView) child).getGravity() == Gravity.RIGHT)
                            ((TextView) child).setGravity(Gravity.LEFT);
                        else if (((TextView) child).getGravity() == Gravity.LEFT)
                            ((TextView) child).setGravity(Gravity.RIGHT);
                        if (((TextView) child).getGravity() == (Gravity.RIGHT | Gravity.TOP))
                            ((TextView) child).setGravity(Gravity.LEFT | Gravity.TOP);
                        else if (((TextView) child).getGravity() == (Gravity.LEFT | Gravity.TOP))
                            ((TextView) child).setGravity(Gravity.RIGHT | Gravity.TOP);
                        if (((TextView) child).getGravity() == (Gravity.RIGHT | Gravity.BOTTOM))
                            ((TextView) child).setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        else if (((TextView) child).getGravity() == (Gravity.LEFT | Gravity.BOTTOM))
                            ((TextView) child).setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        if (((TextView) child).getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL))
                            ((TextView) child).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        else if (((TextView) child).getGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
                            ((TextView) child).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        if (((TextView) child).getGravity() == Gravity.RIGHT)
                            ((TextView) child).setGravity(Gravity.LEFT);
                        else if (((TextView) child).getGravity() == Gravity.LEFT)
                            ((TextView) child).setGravity(Gravity.RIGHT);
                    }
                    else if(child instanceof LinearLayout)
                    {
                        // Only horizontal rows are reordered; a vertical LinearLayout keeps its
                        // order.
                        if(((LinearLayout) child).getOrientation() == LinearLayout.HORIZONTAL)
                        {
                            // Children are copied out first because removeAllViews empties the
                            // layout; re-adding them reversed turns A, B, C into C, B, A.
                            ArrayList<View> items = new ArrayList<>();

                            for (int i=0; i<((LinearLayout) child).getChildCount(); i++)
                            {
                                items.add(((LinearLayout) child).getChildAt(i));
                            }

                            Collections.reverse(items);

                            ((LinearLayout) child).removeAllViews();

                            // addView without params keeps each item's existing layout params, so
                            // the margins and gravity flipped earlier survive the reorder.
                            for (View item : items)
                            {
                                ((LinearLayout) child).addView(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries over only the width, the height, the four margins and every rule index;
     * setLayoutParams then requests a new layout with them.
     */
    private static RelativeLayout.LayoutParams update(View view, RelativeLayout.LayoutParams oldParams)
    {
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(oldParams.width, oldParams.height);
        newParams.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin, oldParams.bottomMargin);
        // Rule verbs are array indices, so copying by index keeps each rule with its anchor id or
        // TRUE.
        for(int i=0; i<oldParams.getRules().length; i++)
        {
            int value = oldParams.getRules()[i];
            newParams.addRule(i, value);
        }
        view.setLayoutParams(newParams);
        return newParams;
    }
}
