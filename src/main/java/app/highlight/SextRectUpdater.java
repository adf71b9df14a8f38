/*
 * Each animation frame rebuilds the target view's clipPath from six rounded rectangles and
 * invalidates the view, so the drawn highlight tracks the animator. Five rectangles keep the
 * bounds given at construction. Only the right edge of the sixth depends on values[0], read from
 * the animator's "PROPERTY_PATH" int[] and applied as a percentage of scale. variant only selects
 * which view class target is cast to, so it must match the object actually passed in. The geometry
 * is identical in both branches.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

/**
 * Clips to six rounded rectangles. Five are fixed; the sixth, from growingLeft, widens with the
 * animation.
 */
public final class SextRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener{

    /**
     * Each row of fields is one rectangle given as left, top, width and bottom, where bottom is an
     * absolute edge, not a height. The growing rectangle has no stored width. scale takes that
     * role as its full width at a value of 100, so scale 240 at a value of 50 gives 120.
     */
    public final    int left , top, width, bottom, variant,
                     startLeft, startTop, startWidth, startBottom,
                      midLeft,    midTop,  midWidth,  midBottom,
                      endLeft,    endTop,  endWidth,  endBottom,
                     extraLeft, extraTop, extraWidth, extraBottom,
                    growingLeft, growingTop,            growingBottom, scale;
    /**
     * Declared as AppCompatImageView but used only through casts to intro_p4_highlight_layout or
     * intro_p4_highlight_layout_sw600dp, whose clipPath is rewritten on every frame. The reference
     * is held for as long as the animator keeps this listener.
     */
    public final AppCompatImageView target;

    /**
     * Argument order differs from field order: scale is passed between growingTop and growingBottom,
     * and variant comes last. Every argument is an int, so a misplaced one still compiles.
     */
    public SextRectUpdater(
       AppCompatImageView target,
       int        left,       int top,
       int       width,       int bottom,
       int startLeft,   int    startTop,
       int startWidth,  int startBottom,
       int   midLeft,   int    midTop,
       int   midWidth,  int    midBottom,
       int   endLeft,   int    endTop,
       int   endWidth,  int    endBottom,
       int   extraLeft, int    extraTop,
       int   extraWidth,
       int   extraBottom,
       int  growingLeft,  int    growingTop,
       int  scale,
       int  growingBottom, int   variant) {
        // The constructor stores arguments one to one with no validation, so negative or inverted
        // bounds reach addRoundRect unchanged on every frame.
        this.variant     =                                               variant;
        this.target      =                                                target;
        this.left        =                                                  left;
        this.top         =                                                   top;
        this.width       =                                                 width;
        this.bottom      =                                                bottom;
        this.startLeft   =                                             startLeft;
        this.startTop    =                                              startTop;
        this.startWidth  =                                            startWidth;
        this.startBottom =                                           startBottom;
        this.midLeft     =                                               midLeft;
        this.midTop      =                                                midTop;
        this.midWidth    =                                              midWidth;
        this.midBottom   =                                             midBottom;
        this.endLeft     =                                               endLeft;
        this.endTop      =                                                endTop;
        this.endWidth    =                                              endWidth;
        this.endBottom   =                                             endBottom;
        this.extraLeft   =                                             extraLeft;
        this.extraTop    =                                              extraTop;
        this.extraWidth  =                                            extraWidth;
        this.extraBottom =                                           extraBottom;
        // These three fix the sixth rectangle's left, top and bottom edges. Only its right edge is
        // recomputed per frame, from growingLeft plus the scaled value.
        this.growingLeft   =                                             growingLeft;
        this.growingTop    =                                              growingTop;
        this.growingBottom =                                           growingBottom;
        this.scale       =                                                 scale;
    }

    /**
     * The int[] cast requires the animator to produce an int array for "PROPERTY_PATH"; any other
     * type throws ClassCastException. A missing property yields null, so values[0] throws
     * NullPointerException. Only the first element is read, and any further elements are ignored.
     */
    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The first rectangles are fixed; the last grows by the animated percentage. */
        final int[] values = (int[])
                animator.getAnimatedValue("PROPERTY_PATH");
        // Only 0 selects intro_p4_highlight_layout; every other value, negative ones included,
        // falls to default and casts to intro_p4_highlight_layout_sw600dp.
        switch                            ( variant ) {
            // Reset first so the clip holds only this frame's six rectangles. The five fixed ones
            // are added again unchanged each frame. Example: growingLeft 8, scale 500 and a value of
            // 20 give 10000 / 100 = 100, a right edge of 108.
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
                    midLeft ,      midTop,
                    midLeft  +
                    midWidth,    midBottom,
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
                    extraLeft,   extraTop,
                    extraLeft    +
                   extraWidth, extraBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout) target)
                        .clipPath.addRoundRect(
                    growingLeft,  growingTop,
                 growingLeft +
                    values[0] * scale
                              / 100.0f,
                       growingBottom,
                        5.0f, 5.0f,
                        Path.Direction.CW
                );

                ((intro_p4_highlight_layout)target)
                        .invalidate         ();
                // Without this break, control would fall into default and redo the work through
                // the other class. That cast throws ClassCastException when target is not also an
                // instance of it.
                break;
            }
            // Same geometry as the 0 branch, applied to intro_p4_highlight_layout_sw600dp.
            // values[0] * scale is evaluated in int before dividing by 100.0f, so a product above
            // Integer.MAX_VALUE wraps negative and puts the right edge left of growingLeft. At a
            // value of 0 the sixth rectangle has zero width.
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
                    midLeft ,      midTop,
                    midLeft  +
                    midWidth,    midBottom,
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
                    extraLeft,   extraTop,
                    extraLeft    +
                   extraWidth, extraBottom,
                    5.0f, 5.0f,
                    Path.Direction.CW
                );
                ((intro_p4_highlight_layout_sw600dp) target)
                        .clipPath.addRoundRect(
                    growingLeft,  growingTop,
                 growingLeft +
                    values[0] * scale
                              / 100.0f,
                       growingBottom,
                        5.0f, 5.0f,
                        Path.Direction.CW
                );

                ((intro_p4_highlight_layout_sw600dp)target)
                        .invalidate         ();
                break;
            }
        }
    }
}
