/*
 * Stand-in for SpinKit's CubeGrid (com.github.ybq:Android-SpinKit, not served by any registry):
 * a 3x3 grid of squares that shrink away and grow back in a diagonal wave.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * One Sprite draws all nine squares, unlike SpinKit, whose CubeGrid is a SpriteContainer of nine
 * child sprites.
 */
public class CubeGrid extends Sprite {

    private static final float[] KEYS = {0f, 0.35f, 0.7f, 1f};
    private static final float[] SCALES = {1f, 0f, 1f, 1f};
    // The start of each square, row by row, in milliseconds of the 1.3 second loop.
    private static final int[] DELAYS = {200, 300, 400, 100, 200, 300, 0, 100, 200};

    public CubeGrid() {
        super(1300);
    }

    @Override
    protected void draw(Canvas canvas, float left, float top, float size, float progress) {
        float cell = size / 3;
        for (int i = 0; i < 9; i++) {
            float half = cell / 2 * track(progress, DELAYS[i] / 1300f, KEYS, SCALES);
            float x = left + cell * (i % 3 + 0.5f);
            float y = top + cell * (i / 3 + 0.5f);
            canvas.drawRect(x - half, y - half, x + half, y + half, paint);
        }
    }
}
