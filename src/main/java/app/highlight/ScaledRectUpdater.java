/*
 * Animates a single rounded rectangle whose left, top and bottom stay fixed while its right edge
 * moves out from left by values[0] percent of scale. The target can be one of four view classes,
 * chosen by variant: 0, 1 and 2 pick intro_p4_highlight_layout, intro_p4_highlight_layout_sw600dp
 * and intro_p5_highlight_layout, and any other value picks intro_p5_highlight_layout_sw600dp.
 * Every frame clears the target's clipPath, adds the one rectangle and invalidates the view so it
 * redraws.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;
import com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout_sw600dp;

public final class ScaledRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * scale is the rectangle's width at a value of 100. bottom is an absolute coordinate, not a
     * height.
     */
    public final int          left, top, scale, bottom,
                                          variant;
    public final AppCompatImageView target;

    /**
     * Parameter order is target, left, top, scale, bottom, variant. They are all ints, so swapped
     * arguments still compile.
     */
    public ScaledRectUpdater(
       AppCompatImageView target,
       int        left, int top,
       int      scale, int bottom,
       int      variant) {
        this.variant =                                variant;
        this.target  =                                 target;
        this.left    =                                   left;
        this.top     =                                    top;
        this.scale   =                                  scale;
        this.bottom  =                                 bottom;
    }

    /**
     * values comes from the animator's "PROPERTY_PATH" property and must be an int[]. A missing
     * property yields null, so values[0] throws NullPointerException.
     */
    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The animated value is a percentage of the full width. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // The case taken must match the real class of target, or the cast in that branch throws
        // ClassCastException.
        switch                            ( variant ) {
            // The reset keeps only the current frame's rectangle in clipPath. Example: left 12,
            // scale 320 and a value of 75 give 75 * 320 = 24000, / 100.0f = 240.0, so the right
            // edge is 252. The multiplication is in int, so a product past Integer.MAX_VALUE
            // wraps.
            case 0: {
                ((intro_p4_highlight_layout)target)
                        .clipPath
                        .reset();

                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    left,  top,
                    left + values[0]
                         * scale
                         / 100.0f,
                    bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout)target)
                   .invalidate            ();
                break;
            }
            case 1: {
                ((intro_p4_highlight_layout_sw600dp)target)
                        .clipPath
                        .reset();

                ((intro_p4_highlight_layout_sw600dp) target).clipPath
                        .addRoundRect(
                    left,  top,
                    left + values[0]
                         * scale
                         / 100.0f,
                    bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp)target)
                    .invalidate            ();
                break;
            }
            case 2: {
                ((intro_p5_highlight_layout)target)
                        .clipPath
                        .reset();

                ((intro_p5_highlight_layout) target)
                        .clipPath.addRoundRect(
                    left,  top,
                    left + values[0]
                         * scale
                         / 100.0f,
                    bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p5_highlight_layout)target)
                   .invalidate            ();
                break;
            }
            default: {
                ((intro_p5_highlight_layout_sw600dp)target)
                    .clipPath
                       .reset();

                ((intro_p5_highlight_layout_sw600dp) target)
                    .clipPath.addRoundRect(
                    left,  top,
                    left + values[0]
                         * scale
                         / 100.0f,
                    bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p5_highlight_layout_sw600dp)target)
                    .invalidate            ();
                break;
            }
        }
    }
}
