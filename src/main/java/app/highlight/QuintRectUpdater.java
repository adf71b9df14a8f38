/*
 * Rebuilds a clip of five rounded rectangles on every animation frame and invalidates the target
 * so it repaints. Four rectangles keep the bounds given at construction, and only the right edge
 * of the fifth, starting at extraLeft, follows the animator. The moving value is the first element
 * of the int[] stored under "PROPERTY_PATH", treated as a percentage of scale. variant selects the
 * view class that target is cast to before its clipPath is rewritten, so the two must match.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class QuintRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * Each line of fields describes one rectangle as left, top, width, bottom. The fifth group
     * puts scale in the width slot because its width is derived each frame. Bottom values are
     * absolute edges, not heights.
     */
    public final    int left, top, width, bottom, variant,
                     startLeft, startTop, startWidth, startBottom,
                      midLeft,    midTop,  midWidth,  midBottom,
                      endLeft,    endTop,  endWidth,  endBottom,
                     extraLeft, extraTop,   scale   , extraBottom;
    public final AppCompatImageView target;

    /**
     * Parameters run rectangle by rectangle, with scale between extraTop and extraBottom and
     * variant last, unlike the field list where variant follows bottom. Since they are all int, a
     * swap compiles without complaint.
     */
    public QuintRectUpdater(
        AppCompatImageView target,
        int        left,  int top,
        int       width,  int bottom,
        int startLeft,   int startTop,
        int startWidth ,
        int startBottom,
        int   midLeft,   int midTop,
        int   midWidth ,
        int   midBottom,
        int   endLeft,   int endTop,
        int   endWidth ,
        int   endBottom,
        int   extraLeft, int extraTop,
        int   scale    ,
        int   extraBottom, int variant)
    {
        this.variant     =                                              variant;
        this.target      =                                               target;
        this.left        =                                                 left;
        this.top         =                                                  top;
        this.width       =                                                width;
        this.bottom      =                                               bottom;
        this.startLeft   =                                            startLeft;
        this.startTop    =                                             startTop;
        this.startWidth  =                                           startWidth;
        this.startBottom =                                          startBottom;
        this.midLeft     =                                              midLeft;
        this.midTop      =                                               midTop;
        this.midWidth    =                                             midWidth;
        this.midBottom   =                                            midBottom;
        this.endLeft     =                                              endLeft;
        this.endTop      =                                               endTop;
        this.endWidth    =                                             endWidth;
        this.endBottom   =                                            endBottom;
        this.extraLeft   =                                            extraLeft;
        this.extraTop    =                                             extraTop;
        this.scale       =                                                scale;
        this.extraBottom =                                          extraBottom;
    }

    /**
     * The animator calls this once per frame. If it holds no "PROPERTY_PATH" property, the lookup
     * returns null and values[0] throws NullPointerException. A value of another type makes the
     * int[] cast throw ClassCastException.
     */
    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The first rectangles are fixed; the last grows by the animated percentage. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // Only 0 casts to intro_p4_highlight_layout; any other value casts to
        // intro_p4_highlight_layout_sw600dp. The wrong pairing of variant and target throws
        // ClassCastException on the first frame.
        switch                            ( variant ) {
            // clipPath is cleared first so it holds only this frame's five rectangles; without the
            // reset, every frame would append five more. All rectangles use radius 5 and clockwise
            // winding, so overlaps merge under the default non-zero fill rule.
            case 0: {
                ((intro_p4_highlight_layout)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    left,          top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    startLeft,     startTop,
                    startLeft      +
                    startWidth,  startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    midLeft  ,     midTop,
                    midLeft  +
                    midWidth ,   midBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    endLeft,        endTop,
                    endLeft  +
                    endWidth,     endBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    extraLeft, extraTop,
                    extraLeft +
                    values[0] * scale
                            / 100.0f,
                    extraBottom, 5.0f,
                    5.0f, Path.Direction.CW
                );

                ((intro_p4_highlight_layout)target)
                        .invalidate            ();
                break;
            }
            // Same geometry as the 0 branch, on intro_p4_highlight_layout_sw600dp. Example:
            // extraLeft 10, scale 600 and a value of 50 give 50 * 600 = 30000, then / 100.0f =
            // 300.0, for a right edge of 310. At a value of 0 the right edge equals extraLeft. The
            // product is computed in int and wraps past Integer.MAX_VALUE.
            default: {
                ((intro_p4_highlight_layout_sw600dp)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    left,          top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    startLeft,     startTop,
                    startLeft      +
                    startWidth,  startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    midLeft  ,     midTop,
                    midLeft  +
                    midWidth ,   midBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    endLeft,        endTop,
                    endLeft  +
                    endWidth,     endBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                    .clipPath.addRoundRect(
                    extraLeft, extraTop,
                    extraLeft +
                    values[0] * scale
                            / 100.0f,
                    extraBottom, 5.0f,
                    5.0f, Path.Direction.CW
                );

                ((intro_p4_highlight_layout_sw600dp) target)
                        .invalidate            ();
                break;
            }
        }
    }
}
