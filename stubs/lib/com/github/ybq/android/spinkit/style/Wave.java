/*
 * Stand-in for SpinKit's Wave (com.github.ybq:Android-SpinKit, not served by any registry): five
 * bars that stretch up and down one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * One Sprite draws all five bars; SpinKit's Wave is a SpriteContainer of five child sprites.
 */
public class Wave extends Sprite {

    private static final float[] KEYS = {0f, 0.2f, 0.4f, 1f};
    private static final float[] SCALES = {0.4f, 1f, 0.4f, 0.4f};

    public Wave() {
        super(1200);
    }

    @Override
    protected void draw(Canvas canvas, float left, float top, float size, float progress) {
        float halfWidth = size / 12;
        for (int i = 0; i < 5; i++) {
            // Each bar starts 100 ms after the one before it.
            float halfHeight = size / 2 * track(progress, i * 100 / 1200f, KEYS, SCALES);
            float x = left + size * (i + 0.5f) / 5;
            canvas.drawRect(x - halfWidth, top + size / 2 - halfHeight, x + halfWidth, top + size / 2 + halfHeight, paint);
        }
    }
}
