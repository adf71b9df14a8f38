/*
 * Dims an image view outside clipPath and builds one 1500 ms animator whose update listener
 * receives a single four-int area covering most of the aspect-fitted image, followed by a trailing
 * 3. When the view is not yet measured, a DelayedHideTask built with 22 is posted to run after 500
 * ms. retryHighlightAnimations reruns the build and starts the animator only if the rerun produced
 * a new one.
 */
package com.dalmedex.ezyisee.appintro.res;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.engineering.DelayedHideTask;
import androidx.appcompat.widget.AppCompatImageView;

import app.highlight.ScaledRectUpdater;

public class intro_p5_highlight_layout_sw600dp extends AppCompatImageView {

    public Path clipPath;
    public boolean drawBlackout = false;
    public AccelerateDecelerateInterpolator interpolator;
    /**
     * Stays null until a measured build; its reference is the retry's signal.
     */
    public ValueAnimator baseAnimator;

    public intro_p5_highlight_layout_sw600dp(Context context) {
        super(context);
        initialize();
    }

    public intro_p5_highlight_layout_sw600dp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public intro_p5_highlight_layout_sw600dp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Requires a drawable with nonzero intrinsic width and height, since it is dereferenced
     * without a check and both sizes act as divisors.
     */
    public final void startHighlightAnimations(){

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int Intrinsic_Height = getDrawable().getIntrinsicHeight();
        int Intrinsic_Width = getDrawable().getIntrinsicWidth();

        int scaledWidthProduct = measuredWidth * Intrinsic_Height;
        int scaledHeightProduct = measuredHeight * Intrinsic_Width;

        int bound_width, bound_height;

        // Size of the drawable when scaled to fit inside the view
        if (scaledHeightProduct <= scaledWidthProduct)
        {
            bound_width = scaledHeightProduct / Intrinsic_Height;
            bound_height = measuredHeight;
        }
        else
        {
            bound_width = measuredWidth;
            bound_height = scaledWidthProduct / Intrinsic_Width;
        }

        // A zero fitted size sends control to the deferral branch.
        if(bound_height != 0 && bound_width != 0) {

            PropertyValuesHolder[] base_animator_bundle;
            PropertyValuesHolder[] base_bundle;

            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(100, 0);

            PropertyValuesHolder holder = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", path);
            base_animator_bundle = new PropertyValuesHolder[]{holder};
            base_bundle = new PropertyValuesHolder[]{holder};

            baseAnimator = ValueAnimator.ofPropertyValuesHolder(base_animator_bundle);
            baseAnimator.setValues(base_bundle);
            // One step of 1500 ms, starting without delay.
            baseAnimator.setDuration(1500);
            baseAnimator.setInterpolator(interpolator);
            // Only the first value carries the centring margin. With a 2560x1600 view and a
            // 1200x1600 image (fitted 1200x1600, margin 680), the values are 680 + (int)75.6 =
            // 755, (int)272.0 = 272, (int)1107.6 = 1107 and (int)1348.8 = 1348.
            baseAnimator.addUpdateListener(new ScaledRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.063),
                    (int)(bound_height * 0.17),
                    (int)(bound_width * 0.923),
                    (int)(bound_height * 0.843),
                    3));
        }
        else
        {
            // Not measured: the task built with 22 goes into this view's queue for 500 ms later,
            // and every such call posts one more.
            postDelayed(
                    new DelayedHideTask(22, this), 500);
        }
    }

    /**
     * The deferred build (DelayedHideTask 22, posted while the view was not measured): builds the
     * animator and, once it is built, starts it.
     */
    public final void retryHighlightAnimations() {
        ValueAnimator previous = baseAnimator;
        startHighlightAnimations();
        // The animator starts only when the build replaced the old reference; otherwise nothing
        // starts.
        if (baseAnimator != previous) baseAnimator.start();
    }

    public final void initialize(){
        setWillNotDraw(false);
        interpolator = new AccelerateDecelerateInterpolator();
        clipPath = new Path();
        invalidate();
    }

    @Override
    public final void dispatchDraw (Canvas canvas) {
        super.dispatchDraw(canvas);
        // Excludes clipPath's shapes, so the fill below covers only what lies outside them.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // 96-of-255 black; with an empty path it covers the whole view.
        canvas.drawColor(0x60000000);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With drawBlackout set, opaque black hides the image just painted.
        if (drawBlackout){ canvas.drawColor(0xff000000); return;}
    }

}
