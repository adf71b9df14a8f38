/*
 * Redraws a two-rectangle clip on each animation frame: one rounded rectangle keeps its bounds
 * while the second widens with the animator's value. Each update reads an int[] under the property
 * name "PROPERTY_PATH". It then clears clipPath on the target view, re-adds both rectangles and
 * invalidates the view so it repaints with the new shape. variant only chooses which view class
 * target is cast to, so the caller must pass a target of the matching class.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class DualRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * Coordinates are in the target view's space. bottom and startBottom are absolute edges, not
     * heights, while width is added to left. scale is the width the second rectangle reaches at a
     * value of 100.
     */
    public final    int left, top, width, bottom, variant,
                         startLeft, startTop, scale, startBottom;
    public final AppCompatImageView target;

    public DualRectUpdater(
        AppCompatImageView target,
        int        left, int top,
        int      width, int bottom,
        int startLeft, int startTop,
        int      scale,
        int startBottom,
        int    variant) {
        this.variant =                                               variant;
        this.target  =                                                target;
        this.left    =                                                  left;
        this.top     =                                                   top;
        this.width   =                                                 width;
        this.bottom  =                                                bottom;
        this.startLeft   =                                         startLeft;
        this.startTop    =                                          startTop;
        this.scale       =                                             scale;
        this.startBottom =                                         startBottom;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The first rectangle is fixed; the second grows by the animated percentage. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // 0 casts target to intro_p4_highlight_layout, and every other value casts it to
        // intro_p4_highlight_layout_sw600dp. A target of the other class throws ClassCastException
        // in the chosen branch.
        switch                            ( variant ) {
            // Reset first, or the previous frame's rectangles would pile up in clipPath. values[0]
            // * scale is evaluated in int before the float division, so a product above
            // Integer.MAX_VALUE wraps. Example: values[0] 40 and scale 250 give 10000 / 100.0f =
            // 100.0, so the right edge is startLeft + 100.
            case 0: {
                ((intro_p4_highlight_layout)target).clipPath
                        .reset();

                ((intro_p4_highlight_layout) target).clipPath
                        .addRoundRect(
                    left,      top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target).clipPath
                        .addRoundRect(
                    startLeft, startTop,
                    startLeft + values[0]
                              * scale
                              / 100.0f,
                    startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout)target)
                    .invalidate            ();
                break;
            }
            default: {
                ((intro_p4_highlight_layout_sw600dp)target).clipPath
                        .reset();

                ((intro_p4_highlight_layout_sw600dp) target).clipPath
                        .addRoundRect(
                    left,      top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target).clipPath
                        .addRoundRect(
                    startLeft, startTop,
                    startLeft + values[0]
                              * scale
                              / 100.0f,
                    startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp)target)
                    .invalidate            ();
                break;
            }
        }
    }
}
