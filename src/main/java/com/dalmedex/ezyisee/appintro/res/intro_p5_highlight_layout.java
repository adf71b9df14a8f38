/*
 * Dims an image view outside clipPath and builds one 1500 ms animator whose update listener
 * receives a single large four-int area on the aspect-fitted image, followed by a trailing 2.
 * Without a measured size, the build is replaced by posting a DelayedHideTask built with 21, to
 * run after 500 ms. retryHighlightAnimations reruns the build and starts the animator only when a
 * new one was created.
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

public class intro_p5_highlight_layout extends AppCompatImageView {

    public Path clipPath;
    public boolean drawBlackout = false;
    public AccelerateDecelerateInterpolator interpolator;
    /**
     * Null until a measured build; the retry compares this reference before and after rebuilding.
     */
    public ValueAnimator baseAnimator;

    public intro_p5_highlight_layout(Context context) {
        super(context);
        initialize();
    }

    public intro_p5_highlight_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public intro_p5_highlight_layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Needs a drawable with nonzero intrinsic width and height, because it is dereferenced without
     * a check and both sizes are divisors.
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

        // A zero size means the view is unmeasured, so the else branch defers the build.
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
            // A single 1500 ms step with no start delay.
            baseAnimator.setDuration(1500);
            baseAnimator.setInterpolator(interpolator);
            // Only the first value adds the centring margin. With a 1080x1920 view and a 1000x2000
            // image (fitted 960x1920), the values are 60 + (int)93.12 = 153, (int)403.2 = 403,
            // (int)849.6 = 849 and (int)1632.0 = 1632.
            baseAnimator.addUpdateListener(new ScaledRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.097),
                    (int)(bound_height * 0.21),
                    (int)(bound_width * 0.885),
                    (int)(bound_height * 0.85),
                    2));
        }
        else
        {
            // Unmeasured: the task built with 21 runs from this view's queue after 500 ms, and
            // nothing is built now.
            postDelayed(
                    new DelayedHideTask(21, this), 500);
        }
    }

    /**
     * The deferred build (DelayedHideTask 21, posted while the view was not measured): builds the
     * animator and, once it is built, starts it.
     */
    public final void retryHighlightAnimations() {
        ValueAnimator previous = baseAnimator;
        startHighlightAnimations();
        // A new reference means the measured branch ran. If the call is still unmeasured, the
        // reference stays as it was and nothing starts.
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
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // Alpha 0x60 black over everything outside clipPath; an empty path dims the whole view.
        canvas.drawColor(0x60000000);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Opaque black replaces the image while drawBlackout is set; View.draw adds the dim pass next.
        super.onDraw(canvas);
        if (drawBlackout){ canvas.drawColor(0xff000000); return;}
    }

}
