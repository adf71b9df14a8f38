/*
 * Dims an image view with translucent black everywhere except inside clipPath, and builds eight
 * timed animators whose update listeners receive a growing list of four-int areas placed on the
 * image as it is aspect-fitted into the view. startHighlightAnimations first works out the fitted
 * image size. If either side is zero, it posts a DelayedHideTask to run 500 ms later and builds
 * nothing. retryHighlightAnimations reruns the build and, once a new set of animators exists,
 * starts all eight through startTogether so their start delays share one origin. Each frame goes
 * through onDraw, which paints the image or an opaque black cover, and then dispatchDraw, which
 * dims everything outside clipPath.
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
 * Uses AppCompatImageView for the image drawing and the measured size; the overlay and the timing
 * come entirely from the members below.
 */
public class intro_p4_highlight_layout extends AppCompatImageView {

    /**
     * Whatever outline this path holds is cut out of the dim layer in dispatchDraw. It starts
     * empty, so the whole view is dimmed until shapes are added. It is public, and the view itself
     * is handed to every update listener built below.
     */
    public Path clipPath;
    /**
     * Read only in onDraw and never set in this class. When true, opaque black replaces the image,
     * and the translucent dim drawn over it leaves it black.
     */
    public boolean drawBlackout = false;
    /**
     * Created once in initialize and given to all eight animators, so every step eases in and out
     * the same way.
     */
    public AccelerateDecelerateInterpolator interpolator;
    /**
     * All eight stay null until a build reaches the measured branch. retryHighlightAnimations
     * decides whether to start them by comparing baseAnimator's reference before and after a
     * build, so only a successful build should reassign baseAnimator.
     */
    public ValueAnimator baseAnimator, secondStepAnimator, thirdStepAnimator, fourthStepAnimator, fifthStepAnimator, sixthStepAnimator, seventhStepAnimator, eighthStepAnimator;

    /**
     * Each constructor calls initialize after super, so the interpolator and the clip path exist
     * however the view is created or inflated.
     */
    public intro_p4_highlight_layout(Context context) {
        super(context);
        initialize();
    }

    public intro_p4_highlight_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public intro_p4_highlight_layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Builds the eight step animators but never starts them. A drawable must be set, because
     * getDrawable() is dereferenced without a check, and its intrinsic width and height must be
     * nonzero because both are used as divisors. A second successful call creates new animators
     * and overwrites all eight fields without cancelling the earlier ones.
     */
    public final void startHighlightAnimations(){

        // Both measured sizes are 0 before the first measure pass; the zero check further down
        // catches that case.
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int Intrinsic_Height = getDrawable().getIntrinsicHeight();
        int Intrinsic_Width = getDrawable().getIntrinsicWidth();

        // The aspect ratios are cross-multiplied so they can be compared in integers.
        // scaledHeightProduct <= scaledWidthProduct means the height scale is the smaller one.
        // Both products must fit in an int.
        int scaledWidthProduct = measuredWidth * Intrinsic_Height;
        int scaledHeightProduct = measuredHeight * Intrinsic_Width;

        int bound_width, bound_height;

        // Size of the drawable when scaled to fit inside the view
        if (scaledHeightProduct <= scaledWidthProduct)
        {
            // Here the height limits the fit. Example: a 1080x1920 view with a 1000x2000 image
            // gives scaledWidthProduct = 2,160,000 and scaledHeightProduct = 1,920,000, so
            // bound_width = 1,920,000 / 2000 = 960 and bound_height = 1920.
            bound_width = scaledHeightProduct / Intrinsic_Height;
            bound_height = measuredHeight;
        }
        else
        {
            // The width limits the fit: the image fills the view's width, and its height scales
            // down in proportion, with integer division dropping any fraction.
            bound_width = measuredWidth;
            bound_height = scaledWidthProduct / Intrinsic_Width;
        }

        // A zero size means the view has not been measured yet, or was measured at zero. Every
        // area computed from it would collapse to zero, so the build is deferred instead.
        if(bound_height != 0 && bound_width != 0) {

            // Delays are milliseconds counted from the moment the animators are started together.
            // Steps 1 to 6 last 700 ms and steps 7 and 8 last 500 ms, so the steps run at 0-700,
            // 1700-2400, 3400-4100, 5100-5800, 7800-8500, 10500-11200, 12200-12700 and
            // 14700-15200. No two steps overlap, and the sequence ends at 15200 ms.
            int Step_2_Start_Delay = 1700;
            int Step_3_Start_Delay = 3400;
            int Step_4_Start_Delay = 5100;
            int Step_5_Start_Delay = 7800;
            int Step_6_Start_Delay = 10500;
            int Step_7_Start_Delay = 12200;
            int Step_8_Start_Delay = 14700;

            // Used by the first six animators; steps 7 and 8 pass a literal 500 instead.
            int Step_1_Duration = 700;

            PropertyValuesHolder[] base_bundle;
            PropertyValuesHolder[] first_step_bundle, second_step_bundle, third_step_bundle, fourth_step_bundle;
            PropertyValuesHolder[] fifth_step_bundle, sixth_step_bundle, seventh_step_bundle;

            // A horizontal segment from (0,0) to (100,0). Animated along it, the first coordinate
            // climbs from 0 to 100 under the interpolator while the second stays 0, so the moving
            // value works as a 0-100 progress.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(100, 0);

            // ofMultiInt yields a two-int array on each frame, readable with
            // getAnimatedValue("PROPERTY_PATH"). This one holder object goes into every bundle
            // below, so all eight animators are built from the same PropertyValuesHolder.
            PropertyValuesHolder holder = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", path);

            base_bundle = new PropertyValuesHolder[]{holder};
            first_step_bundle = new PropertyValuesHolder[]{holder};
            second_step_bundle = new PropertyValuesHolder[]{holder};
            third_step_bundle = new PropertyValuesHolder[]{holder};
            fourth_step_bundle = new PropertyValuesHolder[]{holder};

            fifth_step_bundle = new PropertyValuesHolder[]{holder};
            sixth_step_bundle = new PropertyValuesHolder[]{holder};
            seventh_step_bundle = new PropertyValuesHolder[]{holder};

            // Step 1 has no start delay, so it plays as soon as it is started.
            baseAnimator = ValueAnimator.ofPropertyValuesHolder(base_bundle);
            baseAnimator.setDuration(Step_1_Duration);
            baseAnimator.setInterpolator(interpolator);
            // Each area is four ints. Only the first adds (view width - fitted width) / 2, the
            // left margin of the horizontally centred image; the others are fractions of the
            // fitted width or height with no vertical offset. With the 1080x1920 view and
            // 1000x2000 image above (fitted 960x1920), this area is 60 + (int)403.2 = 463,
            // (int)19.2 = 19, (int)288.0 = 288 and (int)153.6 = 153. The trailing 0 is the same
            // for every updater in this class.
            baseAnimator.addUpdateListener(new ScaledRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),
                    0));

            // Step 2 repeats step 1's area and appends a new one. Each later step likewise passes
            // every area from the steps before it plus one more, so the list handed to the
            // listeners only grows.
            secondStepAnimator = ValueAnimator.ofPropertyValuesHolder(first_step_bundle);
            secondStepAnimator.setStartDelay(Step_2_Start_Delay);
            secondStepAnimator.setDuration(Step_1_Duration);
            secondStepAnimator.setInterpolator(interpolator);
            secondStepAnimator.addUpdateListener(new DualRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),
                    0));

            // Step 3 starts at 3400 ms and appends an area whose x begins at fraction 0.842 of the
            // fitted width and whose y starts at 0.
            thirdStepAnimator = ValueAnimator.ofPropertyValuesHolder(second_step_bundle);
            thirdStepAnimator.setStartDelay(Step_3_Start_Delay);
            thirdStepAnimator.setDuration(Step_1_Duration);
            thirdStepAnimator.setInterpolator(interpolator);
            thirdStepAnimator.addUpdateListener(new TripleRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),
                    0));

            // From step 4 on, earlier areas do not keep the order they first appeared in: the
            // 0.842 area now comes before the 0.44 one. The new area starts at x fraction 0.935.
            fourthStepAnimator = ValueAnimator.ofPropertyValuesHolder(third_step_bundle);
            fourthStepAnimator.setStartDelay(Step_4_Start_Delay);
            fourthStepAnimator.setDuration(Step_1_Duration);
            fourthStepAnimator.setInterpolator(interpolator);
            fourthStepAnimator.addUpdateListener(new QuadRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.935),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.058),
                    (int)(bound_height * 0.1),
                    0));

            // Step 5 appends the first area near the bottom, with height fractions 0.89 and 0.975.
            // The duration is set before the delay here; either order gives the same animator as
            // long as both come before start().
            fifthStepAnimator = ValueAnimator.ofPropertyValuesHolder(fourth_step_bundle);
            fifthStepAnimator.setDuration(Step_1_Duration);
            fifthStepAnimator.setStartDelay(Step_5_Start_Delay);
            fifthStepAnimator.setInterpolator(interpolator);
            fifthStepAnimator.addUpdateListener(new QuintRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.935),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.058),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.8),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.975),
                    0));

            // Step 6 keeps all five areas in step 5's order and appends one at x fraction 0.645,
            // with height fractions 0.91 to 0.97.
            sixthStepAnimator = ValueAnimator.ofPropertyValuesHolder(fifth_step_bundle);
            sixthStepAnimator.setDuration(Step_1_Duration);
            sixthStepAnimator.setStartDelay(Step_6_Start_Delay);
            sixthStepAnimator.setInterpolator(interpolator);
            sixthStepAnimator.addUpdateListener(new SextRectUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.935),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.058),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.8),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.975),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.645),
                    (int)(bound_height * 0.91),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.97),
                    0));

            // Steps 7 and 8 run for 500 ms rather than Step_1_Duration.
            seventhStepAnimator = ValueAnimator.ofPropertyValuesHolder(sixth_step_bundle);
            seventhStepAnimator.setDuration(500);
            seventhStepAnimator.setStartDelay(Step_7_Start_Delay);
            seventhStepAnimator.setInterpolator(interpolator);
            // Here the 0.645 area is passed before the 0.8 one, the reverse of step 6's order. The
            // new area starts at x fraction 0.01 and spans height fractions 0.86 to 1.0, which is
            // the full fitted height.
            seventhStepAnimator.addUpdateListener(new HighlightPathUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.935),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.058),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.645),
                    (int)(bound_height * 0.91),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.97),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.8),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.975),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.01),
                    (int)(bound_height * 0.86),
                    (int)(bound_width * 0.52),
                    (int)(bound_height * 1.0),
                    0));


            // Step 8 starts 2000 ms after step 7 ends (12700 to 14700).
            eighthStepAnimator = ValueAnimator.ofPropertyValuesHolder(seventh_step_bundle);
            eighthStepAnimator.setDuration(500);
            eighthStepAnimator.setStartDelay(Step_8_Start_Delay);
            eighthStepAnimator.setInterpolator(interpolator);
            // The final area sits at the image's left margin (x fraction 0.0, y 0.0) with
            // fractions 0.09 and 0.09, and is passed along with all seven earlier areas.
            eighthStepAnimator.addUpdateListener(new ExtendedHighlightPathUpdater(
                    this,
                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.42),
                    (int)(bound_height * 0.01),
                    (int)(bound_width * 0.3),
                    (int)(bound_height * 0.08),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.842),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.44),
                    (int)(bound_height * 0.11),
                    (int)(bound_width * 0.12),
                    (int)(bound_height * 0.17),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.935),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.058),
                    (int)(bound_height * 0.1),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.645),
                    (int)(bound_height * 0.91),
                    (int)(bound_width * 0.085),
                    (int)(bound_height * 0.97),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.8),
                    (int)(bound_height * 0.89),
                    (int)(bound_width * 0.15),
                    (int)(bound_height * 0.975),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.01),
                    (int)(bound_height * 0.86),
                    (int)(bound_width * 0.52),
                    (int)(bound_height * 1.0),

                    (getMeasuredWidth() - bound_width) / 2 + (int)(bound_width * 0.0),
                    (int)(bound_height * 0.0),
                    (int)(bound_width * 0.09),
                    (int)(bound_height * 0.09),
                    0));

        }
        else
        {
            // The view is not measured yet. A DelayedHideTask built with 19 and this view goes
            // into the view's message queue to run after 500 ms, and the animator fields are left
            // as they were. Each unmeasured call posts one more task; nothing is started here.
            postDelayed(
                    new DelayedHideTask(19, this), 500);
        }
    }

    /**
     * The deferred build (DelayedHideTask 19, posted while the view was not measured): builds the
     * step animators and, once they are built, starts them together as updateAnimations does.
     */
    public final void retryHighlightAnimations() {
        // A successful build always assigns a new ValueAnimator, so a changed reference shows that
        // the measured branch ran. Example: if the first call is still unmeasured, previous and
        // baseAnimator are both null and nothing starts; a later measured call replaces null, and
        // all eight animators start.
        ValueAnimator previous = baseAnimator;
        startHighlightAnimations();
        if (baseAnimator != previous) // else still not measured: another retry is posted
            startTogether(baseAnimator, secondStepAnimator, thirdStepAnimator, fourthStepAnimator,
                    fifthStepAnimator, sixthStepAnimator, seventhStepAnimator, eighthStepAnimator);
    }

    /** Starts the step animators at one moment, which their start delays count from. */
    public static void startTogether(ValueAnimator... stepAnimators) {
        // Each start() begins its own delay at this call, so the delays line up as one timeline.
        // ValueAnimator.start needs a thread with a Looper, normally the UI thread. Every element
        // must be non-null; the callers pass the fields only after a build has assigned them.
        for (ValueAnimator a : stepAnimators)
            a.start();
    }

    /**
     * Called last by every constructor.
     */
    public final void initialize(){
        // Clears the flag that lets the framework skip this view's own drawing, so onDraw runs.
        setWillNotDraw(false);
        interpolator = new AccelerateDecelerateInterpolator();
        // An empty path cuts nothing out of the dim layer.
        clipPath = new Path();
        // Requests a redraw, so the first frame already shows the dimmed state.
        invalidate();
    }

    @Override
    public final void dispatchDraw (Canvas canvas) {
        // For a plain view, the base dispatchDraw draws nothing; the image itself was painted by
        // onDraw earlier in the same View.draw pass.
        super.dispatchDraw(canvas);
        // DIFFERENCE leaves only the area outside clipPath drawable, so the fill below skips every
        // shape the path holds.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // Alpha 0x60 is 96 of 255, about 38% black over the image.
        canvas.drawColor(0x60000000);
    }

    /**
     * super.onDraw paints the image first. With drawBlackout set, opaque black covers everything
     * and the method returns; otherwise the dispatchDraw that View.draw calls next draws the dim layer
     * over the image.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBlackout){ canvas.drawColor(0xff000000); return;}
    }

}
