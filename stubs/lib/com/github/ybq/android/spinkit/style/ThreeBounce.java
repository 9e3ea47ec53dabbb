/*
 * Stand-in for SpinKit's ThreeBounce (com.github.ybq:Android-SpinKit, not served by any registry):
 * three dots in a row that grow and shrink one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * One Sprite draws every dot; SpinKit's ThreeBounce is a SpriteContainer of three child sprites.
 */
public class ThreeBounce extends Sprite {

    private static final float[] KEYS = {0f, 0.4f, 0.8f, 1f};
    private static final float[] SCALES = {0f, 1f, 0f, 0f};

    public ThreeBounce() {
        super(1400);
    }

    @Override
    protected void draw(Canvas canvas, float left, float top, float size, float progress) {
        for (int i = 0; i < 3; i++) {
            // Each dot starts 160 ms after the one before it.
            float radius = size / 8 * track(progress, i * 160 / 1400f, KEYS, SCALES);
            canvas.drawCircle(left + size * (2 * i + 1) / 6, top + size / 2, radius, paint);
        }
    }
}
