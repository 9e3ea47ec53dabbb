/*
 * Stand-in for the overscroll-decor library (me.everything:overscroll-decor-android, not served by
 * any registry): a list pulled past its end follows the finger and springs back on release, and a
 * fling into its end bounces.
 */
package me.everything.android.ui.overscroll;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    // The list moves by this share of the pull.
    private static final float DRAG = 0.5f;

    /**
     * The edges across the orientation keep the default glow.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, final int orientation) {
        // Unlike the library, this returns no IOverScrollDecor, and any orientation but
        // ORIENTATION_VERTICAL counts as horizontal where the library throws
        // IllegalArgumentException.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The motion comes from RecyclerView edge effects here; the library moves the view from
        // its own touch listener.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(final RecyclerView view, int direction) {
                final boolean vertical = direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM;
                if (vertical != (orientation == ORIENTATION_VERTICAL)) {
                    return super.createEdgeEffect(view, direction);
                }
                // Pulled at its start the list moves down (or right), at its end up (or left).
                final float sign = direction == DIRECTION_TOP || direction == DIRECTION_LEFT ? 1 : -1;

                return new EdgeEffect(view.getContext()) {

                    @Override
                    public void onPull(float deltaDistance, float displacement) {
                        view.animate().cancel();
                        if (vertical) {
                            view.setTranslationY(view.getTranslationY() + sign * deltaDistance * view.getHeight() * DRAG);
                        } else {
                            view.setTranslationX(view.getTranslationX() + sign * deltaDistance * view.getWidth() * DRAG);
                        }
                    }

                    @Override
                    public void onRelease() {
                        move(view, vertical, 0).setDuration(300).start();
                    }

                    @Override
                    public void onAbsorb(int velocity) {
                        // The bounce goes further the faster the fling (velocity in pixels a second).
                        move(view, vertical, sign * velocity / 40f).setDuration(100)
                                .withEndAction(this::onRelease).start();
                    }
                };
            }
        });
    }

    private static ViewPropertyAnimator move(View view, boolean vertical, float to) {
        ViewPropertyAnimator animator = vertical ? view.animate().translationY(to) : view.animate().translationX(to);
        return animator.setInterpolator(new DecelerateInterpolator());
    }
}
