/*
 * Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, not served by any registry):
 * a ProgressBar that shows a Sprite, in one colour, as its indeterminate drawable.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {

    private int color = Color.WHITE;
    private Sprite sprite;

    /**
     * Unlike SpinKit's view, this stub has no XML constructor, so layouts can't inflate it.
     */
    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /**
     * The ProgressBar starts the sprite's animation while the view is shown and attached, and
     * stops it otherwise.
     */
    public void setIndeterminateDrawable(Sprite d) {
        sprite = d;
        sprite.setColor(color);
        super.setIndeterminateDrawable(d);
    }

    /**
     * Kept for a sprite set later, too.
     */
    public void setColor(int color) {
        this.color = color;
        if (sprite != null) {
            sprite.setColor(color);
        }
    }
}
