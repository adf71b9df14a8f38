/*
 * Rebuilds a clip of four rounded rectangles on every animation frame. Three keep fixed edges, and
 * the fourth, starting at endLeft, widens as the animator's int value moves. Each update reads
 * values from the "PROPERTY_PATH" property, clears clipPath on the target, re-adds all four
 * rectangles and invalidates the view so it redraws. variant decides which view class target is
 * cast to, so target and variant must agree.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class QuadRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * Fields are grouped per rectangle as left, top, width, bottom. The last group carries scale
     * in the width slot, because endLeft + values[0] * scale / 100 gives its right edge each
     * frame. Bottom values are absolute coordinates, not heights.
     */
    public final    int left, top, width, bottom, variant,
                     startLeft, startTop, startWidth, startBottom,
                      midLeft,    midTop,  midWidth,  midBottom,
                      endLeft,    endTop,   scale,    endBottom;
    public final AppCompatImageView target;

    /**
     * Every parameter after target is an int, so two swapped values still compile. scale sits
     * between endTop and endBottom, and variant comes last, unlike its place in the field list.
     */
    public QuadRectUpdater(
        AppCompatImageView target,
        int        left, int top,
        int       width,int bottom,
        int startLeft, int startTop,
        int startWidth ,
        int startBottom,
        int   midLeft,  int midTop,
        int   midWidth ,
        int   midBottom,
        int   endLeft,   int endTop,
        int   scale   ,
        int   endBottom, int variant) {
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
        this.scale       =                                                scale;
        this.endBottom   =                                            endBottom;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The first rectangles are fixed; the last grows by the animated percentage. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // Only 0 selects intro_p4_highlight_layout; every other value, negative ones included,
        // selects intro_p4_highlight_layout_sw600dp. A target of a different class makes the cast
        // throw ClassCastException.
        switch                            ( variant ) {
            // Resetting first drops the previous frame's rectangles, which would otherwise
            // accumulate in clipPath. All four rectangles use corner radius 5 on both axes and
            // clockwise winding, so under the default non-zero fill rule overlapping rectangles
            // add together rather than cutting holes.
            case 0: {
                ((intro_p4_highlight_layout)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    left,           top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    startLeft,      startTop,
                    startLeft       +
                    startWidth,   startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    midLeft  ,      midTop,
                    midLeft  +
                    midWidth ,    midBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    endLeft, endTop,
                  endLeft +
                    values[0] * scale
                            / 100.0f,
                    endBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );

                ((intro_p4_highlight_layout)target)
                    .invalidate            ();
                break;
            }
            // Same steps as the 0 branch, applied to intro_p4_highlight_layout_sw600dp. Example
            // for the growing rectangle: endLeft 20, scale 400 and a value of 25 give 25 * 400 =
            // 10000, divided by 100.0f to 100.0, so the right edge is 120. The product is int
            // arithmetic, so it wraps if it exceeds Integer.MAX_VALUE.
            default: {
                ((intro_p4_highlight_layout_sw600dp)target)
                        .clipPath
                        .reset();
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    left,           top,
                    left + width, bottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    startLeft,      startTop,
                    startLeft       +
                    startWidth,   startBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    midLeft  ,      midTop,
                    midLeft  +
                    midWidth ,    midBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                    .clipPath.addRoundRect(
                    endLeft, endTop,
                  endLeft +
                    values[0] * scale
                            / 100.0f,
                    endBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );

                ((intro_p4_highlight_layout_sw600dp) target)
                        .invalidate            ();
                break;
            }
        }
    }
}
