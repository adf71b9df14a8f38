/*
 * Variant of intro_p4_highlight_layout. It dims an image view except where clipPath holds shapes,
 * and builds eight animators on the same timeline whose update listeners receive a growing list of
 * four-int areas on the aspect-fitted image. The area fractions differ from that class, and each
 * updater gets a trailing 1 instead of 0. While the view is unmeasured, startHighlightAnimations
 * posts a DelayedHideTask built with 20, to run after 500 ms. retryHighlightAnimations reruns the
 * build and, once a new set exists, hands the animators to
 * intro_p4_highlight_layout.startTogether. onDraw paints the image or an opaque black cover, and
 * dispatchDraw then lays the dim over everything outside clipPath.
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
import app.highlight.DualRectUpdater;
import app.highlight.TripleRectUpdater;
import app.highlight.QuadRectUpdater;
import app.highlight.QuintRectUpdater;
import app.highlight.SextRectUpdater;
import app.highlight.HighlightPathUpdater;
import app.highlight.ExtendedHighlightPathUpdater;

/**
 * Shares no code with intro_p4_highlight_layout except its static startTogether, so a change to
 * the overlay or the timing has to be made in both classes.
 */
public class intro_p4_highlight_layout_sw600dp extends AppCompatImageView {

    /**
     * Shapes in this path are left out of the dim layer. It starts empty and is public, and the
     * view holding it is passed to each update listener.
     */
    public Path clipPath;
    /**
     * Read only by onDraw and never set here. When true, opaque black replaces the image.
     */
    public boolean drawBlackout = false;
    /**
     * One instance eases every step animator.
     */
    public AccelerateDecelerateInterpolator interpolator;
    /**
     * Null until the first measured build. retryHighlightAnimations tells whether a build happened
     * from the change in baseAnimator's reference.
     */
    public ValueAnimator baseAnimator, secondStepAnimator, thirdStepAnimator, fourthStepAnimator, fifthStepAnimator, sixthStepAnimator, seventhStepAnimator, eighthStepAnimator;

    /**
     * All three constructors finish with initialize, so the interpolator and the empty clip path
     * are ready before any draw or build.
     */
    public intro_p4_highlight_layout_sw600dp(Context context) {
        super(context);
        initialize();
    }

    public intro_p4_highlight_layout_sw600dp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public intro_p4_highlight_layout_sw600dp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Only builds the animators; starting them is left to the caller. A drawable with nonzero
     * intrinsic width and height is required, since it is dereferenced without a check and both
     * sizes are used as divisors. The cross products below must fit in an int.
     */
    public final void startHighlightAnimations(){

        // These read 0 until a measure pass has run.
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int Intrinsic_Height = getDrawable().getIntrinsicHeight();
        int Intrinsic_Width = getDrawable().getIntrinsicWidth();

        // Cross-multiplying compares the view's and the image's aspect ratios in integers; the
        // smaller product marks the side that limits the fit.
        int scaledWidthProduct = measuredWidth * Intrinsic_Height;
        int scaledHeightProduct = measuredHeight * Intrinsic_Width;

        int bound_width, bound_height;

        // Size of the drawable when scaled to fit inside the view
        if (scaledHeightProduct <= scaledWidthProduct)
        {
            // The height limits the fit. Example: a 2560x1600 view with a 1200x1600 image gives
            // scaledWidthProduct 4,096,000 and scaledHeightProduct 1,920,000, so bound_width =
            // 1,920,000 / 1600 = 1200 and bound_height = 1600, leaving a 680-pixel margin on each
            // side.
            bound_width = scaledHeightProduct / Intrinsic_Height;
            bound_height = measuredHeight;
        }
        else
        {
            // The width limits the fit. Example: a 1600x2560 view with a 1200x1600 image gives
            // scaledWidthProduct = 2,560,000 and scaledHeightProduct = 3,072,000, so bound_width
            // = 1600 and bound_height = 2,560,000 / 1200 = 2133 after truncation.
            bound_width = measuredWidth;
            bound_height = scaledWidthProduct / Intrinsic_Width;
        }

        // A zero in either size sends control to the else branch, which defers the build instead
        // of creating zero-sized areas.
        if(bound_height != 0 && bound_width != 0) {

            // Same schedule as intro_p4_highlight_layout: the steps start 0, 1700, 3400, 5100,
            // 7800, 10500, 12200 and 14700 ms after the shared start, and the last one ends at
            // 14700 + 500 = 15200 ms.
            int Step_2_Start_Delay = 1700;
            int Step_3_Start_Delay = 3400;
            int Step_4_Start_Delay = 5100;
            int Step_5_Start_Delay = 7800;
            int Step_6_Start_Delay = 10500;
            int Step_7_Start_Delay = 12200;
            int Step_8_Start_Delay = 14700;

            // Duration of steps 1 to 6; steps 7 and 8 use 500 ms.
            int Step_1_Duration = 700;

            PropertyValuesHolder[] base_bundle;
            PropertyValuesHolder[] first_step_bundle, second_step_bundle, third_step_bundle, fourth_step_bundle;
            PropertyValuesHolder[] fifth_step_bundle, sixth_step_bundle, seventh_step_bundle;

            // Animated along this segment, the value pair moves x from 0 to 100 and keeps y at 0,
            // giving a 0-100 progress shaped by the interpolator.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(100, 0);

            // Every bundle below wraps this same holder object; listeners can read the int pair
            // under the name PROPERTY_PATH.
            PropertyValuesHolder holder = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", path);

            base_bundle = new PropertyValuesHolder[]{holder};
            first_step_bundle = new PropertyValuesHolder[]{holder};
            second_step_bundle = new PropertyValuesHolder[]{holder};
            third_step_bundle = new PropertyValuesHolder[]{holder};
            fourth_step_bundle = new PropertyValuesHolder[]{holder};

            fifth_step_bundle = new PropertyValuesHolder[]{holder};
            sixth_step_bundle = new PropertyValuesHolder[]{holder};
            seventh_step_bundle = new PropertyValuesHolder[]{holder};

            // Step 1 has no start delay.
            baseAnimator = ValueAnimator.ofPropertyValuesHolder(base_bundle);
            baseAnimator.setDuration(Step_1_Duration);
            baseAnimator.setInterpolator(interpolator);
            // Each area is four ints, and only the first adds the horizontal centring margin (view
            // width - fitted width) / 2. With the 2560x1600 view and 1200x1600 image above, this
            // gives 680 + (int)(1200 * 0.38) = 1136, (int)(1600 * 0.01) = 16, (int)(1200 * 0.25) =
            // 300 and (int)(1600 * 0.08) = 128. Every updater in this class ends with 1.
            baseAnimator.addUpdateListener(new ScaledRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),
                    1));

            // Step 2 passes step 1's area again plus a new one starting at x fraction 0.44 and
            // height fraction 0.093. Each later step keeps passing every earlier area and appends
            // exactly one.
            secondStepAnimator = ValueAnimator.ofPropertyValuesHolder(first_step_bundle);
            secondStepAnimator.setStartDelay(Step_2_Start_Delay);
            secondStepAnimator.setDuration(Step_1_Duration);
            secondStepAnimator.setInterpolator(interpolator);
            secondStepAnimator.addUpdateListener(new DualRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),
                    1));

            // The third area starts at x fraction 0.885, near the right edge of the fitted image.
            thirdStepAnimator = ValueAnimator.ofPropertyValuesHolder(second_step_bundle);
            thirdStepAnimator.setStartDelay(Step_3_Start_Delay);
            thirdStepAnimator.setDuration(Step_1_Duration);
            thirdStepAnimator.setInterpolator(interpolator);
            thirdStepAnimator.addUpdateListener(new TripleRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),
                    1));

            // The 0.885 area now comes before the 0.44 one. The appended area starts at x fraction
            // 0.945 with width fraction 0.05.
            fourthStepAnimator = ValueAnimator.ofPropertyValuesHolder(third_step_bundle);
            fourthStepAnimator.setStartDelay(Step_4_Start_Delay);
            fourthStepAnimator.setDuration(Step_1_Duration);
            fourthStepAnimator.setInterpolator(interpolator);
            fourthStepAnimator.addUpdateListener(new QuadRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.945),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.05),
                    (int)(bound_height * 0.08),
                    1));

            // Appends the first area in the lower part of the image, with height fractions 0.899
            // to 0.96.
            fifthStepAnimator = ValueAnimator.ofPropertyValuesHolder(fourth_step_bundle);
            fifthStepAnimator.setDuration(Step_1_Duration);
            fifthStepAnimator.setStartDelay(Step_5_Start_Delay);
            fifthStepAnimator.setInterpolator(interpolator);
            fifthStepAnimator.addUpdateListener(new QuintRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.945),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.05),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.801),
                    (int)(bound_height * 0.899),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.96),
                    1));

            // Appends an area from x fraction 0.41 with height fractions 0.89 to 1.0.
            sixthStepAnimator = ValueAnimator.ofPropertyValuesHolder(fifth_step_bundle);
            sixthStepAnimator.setDuration(Step_1_Duration);
            sixthStepAnimator.setStartDelay(Step_6_Start_Delay);
            sixthStepAnimator.setInterpolator(interpolator);
            sixthStepAnimator.addUpdateListener(new SextRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.945),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.05),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.801),
                    (int)(bound_height * 0.899),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.96),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.41),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.18),
                    (int)(bound_height * 1.0),
                    1));


            // From here the two bottom areas swap order, so the 0.41 area comes before the 0.801
            // one. The new area starts at x fraction 0.045 and reaches the full fitted height.
            seventhStepAnimator = ValueAnimator.ofPropertyValuesHolder(sixth_step_bundle);
            seventhStepAnimator.setDuration(500);
            seventhStepAnimator.setStartDelay(Step_7_Start_Delay);
            seventhStepAnimator.setInterpolator(interpolator);
            seventhStepAnimator.addUpdateListener(new HighlightPathUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.945),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.05),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.41),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.18),
                    (int)(bound_height * 1.0),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.801),
                    (int)(bound_height * 0.899),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.96),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.045),
                    (int)(bound_height * 0.86),
                    (int)(bound_width * 0.18),
                    (int)(bound_height * 1.0),
                    1));


            // The last step starts 2000 ms after step 7 ends.
            eighthStepAnimator = ValueAnimator.ofPropertyValuesHolder(seventh_step_bundle);
            eighthStepAnimator.setDuration(500);
            eighthStepAnimator.setStartDelay(Step_8_Start_Delay);
            eighthStepAnimator.setInterpolator(interpolator);
            // The final area lies at the left margin (x fraction 0.0) with height fractions 0.01
            // to 0.08, and is passed along with all seven earlier areas.
            eighthStepAnimator.addUpdateListener(new ExtendedHighlightPathUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.38),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.25),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.885),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.057),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.093),
                    (int)(bound_width * 0.122),
                    (int)(bound_height * 0.138),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.945),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.05),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.41),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.18),
                    (int)(bound_height * 1.0),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.801),
                    (int)(bound_height * 0.899),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.96),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.045),
                    (int)(bound_height * 0.86),
                    (int)(bound_width * 0.18),
                    (int)(bound_height * 1.0),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.0),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.06),
                    (int)(bound_height * 0.08),
                    1));

        }
        else
        {
            // The view is not measured yet. The task built with 20 is posted to this view's queue
            // to run 500 ms later, and every unmeasured call posts another.
            postDelayed(
                    new DelayedHideTask(20, this), 500);
        }
    }

    /**
     * The deferred build (DelayedHideTask 20, posted while the view was not measured): builds the
     * step animators and, once they are built, starts them together as updateAnimations does.
     */
    public final void retryHighlightAnimations() {
        // The reference is kept for the identity check. If the build is still unmeasured,
        // baseAnimator is unchanged (null on a first call) and nothing starts.
        ValueAnimator previous = baseAnimator;
        startHighlightAnimations();
        if (baseAnimator != previous) // else still not measured: another retry is posted
            intro_p4_highlight_layout.startTogether(baseAnimator, secondStepAnimator, thirdStepAnimator, fourthStepAnimator,
                    fifthStepAnimator, sixthStepAnimator, seventhStepAnimator, eighthStepAnimator);
    }

    /**
     * Shared setup run by every constructor.
     */
    public final void initialize(){
        // Clears the will-not-draw flag so the framework does not skip this view's onDraw.
        setWillNotDraw(false);
        interpolator = new AccelerateDecelerateInterpolator();
        // Empty at first, so dispatchDraw dims the whole view.
        clipPath = new Path();
        // Queues a redraw with the initial state.
        invalidate();
    }

    @Override
    public final void dispatchDraw (Canvas canvas) {
        // The base View.dispatchDraw has no children to draw here; the image was painted by onDraw
        // earlier in the same pass.
        super.dispatchDraw(canvas);
        // Limits drawing to the area outside clipPath.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // Translucent black, alpha 96 of 255, over that outside area.
        canvas.drawColor(0x60000000);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Paints the scaled image. With drawBlackout set, opaque black covers it, and the dim pass
        // that follows leaves it black.
        super.onDraw(canvas);
        if (drawBlackout){ canvas.drawColor(0xff000000); return;}
    }

}
