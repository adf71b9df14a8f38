/*
 * Each animation frame redraws one rounded rectangle into the target view's highlightPath and
 * invalidates the view, so the highlight widens or narrows with the animator. No scaling is
 * applied: values[0] from the "PROPERTY_PATH" int[] is the width itself, added directly to left.
 * variant 0 casts target to intro_p3_highlight_layout, and any other value casts it to
 * intro_p3_highlight_layout_sw600dp.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout_sw600dp;

public final class SingleRectUpdater
    implements
        ValueAnimator.
            AnimatorUpdateListener {

    /**
     * left, top and bottom stay fixed for the whole animation. bottom is an absolute coordinate,
     * not a height.
     */
    public final int          left, top, bottom, variant;
    public final AppCompatImageView target;

    public SingleRectUpdater(
        AppCompatImageView target,
        int       left, int top,
        int    bottom,
        int variant) {
        this.variant =                             variant;
        this.target  =                              target;
        this.left    =                                left;
        this.top     =                                 top;
        this.bottom  =                              bottom;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator animator) {
        /* The animated value is the current width of the highlight rectangle. */
        final int[] values = (int[]) animator.getAnimatedValue("PROPERTY_PATH");
        switch                            (variant){
            // The reset discards the last frame's rectangle so highlightPath holds just one, with
            // corner radius 10 on both axes. Example: left 30 and a value of 180 give a right edge
            // of 210. A value of 0 leaves a zero-width rectangle at left. A target of another
            // class throws ClassCastException here.
            case 0: {
                ((intro_p3_highlight_layout)target)
                        .highlightPath
                        .reset();

                ((intro_p3_highlight_layout) target)
                        .highlightPath.addRoundRect(
                      left,
                       top,
                      left + values[0],
                    bottom,
                    10.0f, 10.0f,
                    Path.Direction.CW
                );
                ((intro_p3_highlight_layout)target)
                        .highlightPath
                        .close();
                ((intro_p3_highlight_layout)target)
                        .invalidate      ( );
                break;
            }
            default: {
                ((intro_p3_highlight_layout_sw600dp)target)
                        .highlightPath
                        .reset();

                ((intro_p3_highlight_layout_sw600dp) target)
                        .highlightPath.addRoundRect(
                      left,
                       top,
                      left + values[0],
                    bottom,
                    10.0f, 10.0f,
                    Path.Direction.CW
                );
                ((intro_p3_highlight_layout_sw600dp)target)
                        .highlightPath
                        .close();
                ((intro_p3_highlight_layout_sw600dp)target)
                        .invalidate      ( );
                break;
            }
        }
    }
}
