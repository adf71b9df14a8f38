/*
 * Rebuilds a clip of three rounded rectangles on every animation frame and invalidates the target
 * view so it repaints. The first two keep the bounds given at construction, while the third grows
 * rightward from midLeft by values[0] percent of scale. The value comes from the int[] the
 * animator holds under "PROPERTY_PATH". variant only chooses which view class target is cast to,
 * so both must agree.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class TripleRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * Each row is one rectangle as left, top, width, bottom, with bottom an absolute edge rather
     * than a height. In the third row scale stands where a width would be: it is the third
     * rectangle's width at a value of 100.
     */
    public final    int left, top, width, bottom, variant,
                     startLeft, startTop, startWidth, startBottom,
                      midLeft,    midTop,   scale, midBottom;
    public final AppCompatImageView target;

    /**
     * All parameters after target are ints in the order of the field rows, except that variant
     * comes last. A swapped pair still compiles.
     */
    public TripleRectUpdater(
       AppCompatImageView target,
       int        left, int top,
       int      width, int bottom,
       int startLeft, int startTop,
       int startWidth,
       int startBottom,
       int   midLeft,  int midTop,
       int     scale   ,
       int   midBottom, int variant) {
        this.variant     =                                             variant;
        this.target      =                                              target;
        this.left        =                                                left;
        this.top         =                                                 top;
        this.width       =                                               width;
        this.bottom      =                                              bottom;
        this.startLeft   =                                           startLeft;
        this.startTop    =                                            startTop;
        this.startWidth  =                                          startWidth;
        this.startBottom =                                         startBottom;
        this.midLeft     =                                             midLeft;
        this.midTop      =                                              midTop;
        this.scale       =                                               scale;
        this.midBottom   =                                           midBottom;
    }

    /**
     * Runs once per animator frame. A missing "PROPERTY_PATH" property returns null and makes
     * values[0] throw NullPointerException, and a non-int[] value fails the cast.
     */
    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The first rectangles are fixed; the last grows by the animated percentage. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // 0 casts to intro_p4_highlight_layout; every other value casts to
        // intro_p4_highlight_layout_sw600dp.
        switch                            ( variant ) {
            // The reset stops earlier frames' rectangles from accumulating in clipPath. All three
            // use radius 5 and clockwise winding, so overlapping ones merge under the default
            // non-zero fill rule.
            case 0: {
                ((intro_p4_highlight_layout)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    left,         top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    startLeft,    startTop,
                    startLeft     +
                    startWidth, startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );

                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    midLeft, midTop,
                    midLeft + values[0]
                          * scale
                          / 100.0f,
                    midBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout)target)
                    .invalidate            ();
                break;
            }
            // Same geometry as the 0 branch, on intro_p4_highlight_layout_sw600dp. Example:
            // midLeft 40, scale 200 and a value of 30 give 30 * 200 = 6000, / 100.0f = 60.0, so
            // the right edge is 100. The product is int arithmetic and wraps past
            // Integer.MAX_VALUE.
            default: {
                ((intro_p4_highlight_layout_sw600dp)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    left,         top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    startLeft,    startTop,
                    startLeft     +
                    startWidth, startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );

                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    midLeft, midTop,
                    midLeft + values[0]
                          * scale
                          / 100.0f,
                    midBottom,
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
