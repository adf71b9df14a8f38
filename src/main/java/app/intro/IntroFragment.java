/*
 * Runs a timed intro scene on the fragment's view. layoutIntro, reached from both visibility
 * callbacks, fits the logo bitmap into logo_view and sizes and offsets the animated icon with
 * ConstraintSets. It then starts a fixed timeline of property animators, view animations, six text
 * fades and six CircleLayout path animations, and posts finishRunnable for 20 seconds later.
 * stopAnimations undoes that state: it rewinds and cancels the animators, clears the icon, resets
 * the circles and removes the pending finish task. The animator fields and the animators list are
 * the state the two methods share, and onViewCreated must bind the text views and load
 * animatedIcon before layoutIntro can show anything.
 */
package app.intro;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import app.engineering.DelayedHideTask;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.appintro.res.CircleLayout;

import java.util.ArrayList;

import fragments.BaseFragment;

import util.DrawableLoader;

import androidx.constraintlayout.widget.ConstraintSet;

import logging.Logger;

public class IntroFragment extends BaseFragment {

    /**
     * Loaded once in onViewCreated; each showing in layoutIntro reattaches and restarts it, and
     * stopAnimations stops it and detaches it from the icon view.
     */
    public AnimatedVectorDrawable animatedIcon;

    //-- logo slide & fade animation
    public ObjectAnimator logoSlideX;
    /**
     * These and the title and dim animators below are rebuilt by every showing in layoutIntro and
     * stay null until the first one, which is why stopAnimations null-checks each before
     * cancelling.
     */
    public ObjectAnimator logoSlideY;
    public ObjectAnimator logoFadeOut;

    //-- title slide & fade animation
    public ObjectAnimator titleSlideX;
    public ObjectAnimator titleFade;

    //-- logo dim animation
    public ObjectAnimator iconFade;

    //-- text slide & fade animation
    public TextView firstText;
    /**
     * Bound in onViewCreated; layoutIntro zeroes their alpha and fadeInText brings them in one by
     * one, 2 s apart from 7 s onward.
     */
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;

    public TextView fifthText;
    public TextView sixthText;

    //-- animation list to stop
    public final ArrayList<ObjectAnimator> animators = new ArrayList<>();

    /**
     * A single shared instance, so the removeCallbacks in stopAnimations can find and drop every
     * pending post of it that layoutIntro queued.
     */
    public final DelayedHideTask finishRunnable  = new DelayedHideTask(15, this);

    @Override
    public final void onVisibilityChanged(boolean hidden) {
        // Routes to the same show or stop logic as onHiddenChanged.
        layoutIntro(hidden);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // hidden == true stops and rewinds everything; false rebuilds the whole scene and starts
        // it from time zero.
        layoutIntro(hidden);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Returning here leaves every view field and animatedIcon null.
        if (activity == null) {
            Logger.log("activity is null");
            return;
        }

        //-- reference text view
        firstText = view.findViewById(R.id.first_text_view);
        secondText = view.findViewById(R.id.second_text_view);
        thirdText = view.findViewById(R.id.third_text_view);
        fourthText = view.findViewById(R.id.fourth_text_view);
        fifthText = view.findViewById(R.id.fifth_text_view);
        sixthText = view.findViewById(R.id.sixth_text_view);

        //-- load animated vector icon
        animatedIcon = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.animated_vector_icon);
        ImageView icon = view.findViewById(R.id.animated_icon_view);
        // This drawable is detached again by the stopAnimations call below; layoutIntro sets it
        // back on the view before starting it.
        icon.setImageDrawable(animatedIcon);

        //-- start in the non-animated state
        stopAnimations();
    }

    //-- show or hide intro layout elements
    public final void layoutIntro(boolean hidden) {
        // Hiding needs no measurements, so it skips the view-null guard below; stopAnimations uses
        // requireView, which throws IllegalStateException when the fragment has no view.
        if (hidden) {
            stopAnimations();
        }
        else {
            //-- view may already be gone
            if (getView() == null)
                return;

            //-- animation target
            ImageView iconView = getView().findViewById(R.id.animated_icon_view);

            //-- target bitmap size
            ImageView logo = getView().findViewById(R.id.logo_view);
            // Measured size of logo_view; it is 0 before the first layout pass, and a 0 here turns
            // the later percentage divisions into infinity or NaN.
            int targetHeight =  logo.getMeasuredHeight();
            int targetWidth =  logo.getMeasuredWidth();

            //-- calculate logo bitmap screen size
            int bitmapHeight =  logo.getDrawable().getIntrinsicHeight();
            // Intrinsic size of the logo drawable; both values are integer divisors in the fit
            // below, so a zero throws ArithmeticException.
            int bitmapWidth =  logo.getDrawable().getIntrinsicWidth();

            int scaledHeightProduct = targetHeight * bitmapWidth;
            int scaledWidthProduct = targetWidth * bitmapHeight;

            int screenHeight = 0;
            int screenWidth = 0;
            // Cross-multiplying compares the two aspect ratios without division. Example: a
            // 1080x1920 (w x h) logo view with a 500x500 bitmap gives scaledHeightProduct =
            // 960000 and scaledWidthProduct = 540000, so the else branch fits by width: 1080x1080.
            if (scaledHeightProduct <= scaledWidthProduct) {
                //-- if bitmap is taller, screen height will match target height
                screenHeight = targetHeight;
                // In this branch screenWidth never exceeds targetWidth, because the condition is
                // exactly bitmapWidth/bitmapHeight <= targetWidth/targetHeight; integer division
                // rounds down.
                screenWidth = scaledHeightProduct / bitmapHeight;
            }
            else {
                //-- if bitmap is wider, screen width will match target width
                screenHeight = scaledWidthProduct / bitmapWidth;
                // Here screenHeight comes out below targetHeight, so in both branches the fitted
                // box lies inside logo_view.
                screenWidth = targetWidth;
            }

            //is constrained intro?
            ConstraintSet constraintSet;
            // Read from resources, so it can differ by configuration; the two branches differ only
            // in the icon's size factors, its vertical offset factor and an extra log line.
            boolean isConstrainedIntroScreen = getResources().getBoolean(R.bool.constrained_intro_screen);
            if (isConstrainedIntroScreen) {
                constraintSet = new ConstraintSet();
                ConstraintLayout constraintlayout = getView().findViewById(R.id.text_constrained_layout_id);
                // The layout found here serves only as a presence check; when it is missing the
                // whole showing is abandoned before any animator is built or started.
                if (constraintlayout == null) {
                    Logger.log("text constrained is null");
                    return;
                }

                //-- set scaling factor
                float width = 0.09f * screenWidth / targetWidth;
                float height = 0.088f * screenHeight / targetHeight;
                // Because screenWidth <= targetWidth and screenHeight <= targetHeight, these
                // fractions never exceed 0.09 and 0.088, inside the 0..1 range percent constraints
                // take. Example: a 1080x1920 logo_view fitted to 1080x1080 gives width 0.09 and
                // height 0.088*1080/1920 = 0.0495.
                constraintSet.constrainPercentWidth(R.id.animated_icon_view, width);      // 0 <= width(0~100%) <= 1
                constraintSet.constrainPercentHeight(R.id.animated_icon_view, height);      // 0 <= height(0~100%) <= 1

                //-- set constraint
                constraintSet.connect(R.id.animated_icon_view, TOP, PARENT_ID, TOP);
                // Pinning all four sides to the parent centres the icon before the translation
                // below moves it.
                constraintSet.connect(R.id.animated_icon_view, BOTTOM, PARENT_ID, BOTTOM);
                constraintSet.connect(R.id.animated_icon_view, START, PARENT_ID, START);
                constraintSet.connect(R.id.animated_icon_view, END, PARENT_ID, END);

                // Applied now so the new size takes effect; the same set is applied again after
                // setTranslation, repeating the size and centring along with the offset.
                constraintSet.applyTo(getView().findViewById(R.id.constraint_layout_id));  //refresh layout to adapt to screen

                iconView.requestLayout();

                //-- translate icon
                float xSlide = -((screenWidth / 2.0f) - (width * targetWidth / 3.0f));
                // Moves the centred icon left and up by half the fitted image, less a share of the
                // icon's own size. With the example above, xSlide = -(540 - 0.09*1080/3) = -507.6
                // and ySlide = -(540 - 0.8*0.0495*1920) ≈ -464.0.
                float ySlide = -((screenHeight / 2.0f) - (0.8f * height * targetHeight));
                constraintSet.setTranslation(R.id.animated_icon_view, xSlide, ySlide);
                constraintSet.applyTo(getView().findViewById(R.id.constraint_layout_id));  //refresh layout to adapt to screen

                //-- target animation
                ImageView logoView = getView().findViewById(R.id.animated_logo_view);

                //-- logo animators
                logoSlideX = ObjectAnimator.ofFloat(logoView, "translationX", 0.0f, -1 * screenWidth * 0.4f);
                // Both slides run from 1 s to 3 s, moving the logo 40% of the fitted width left
                // and 30% of its height up; the fade-out then takes it to invisible at 4.5 s over
                // 0.1 s.
                logoSlideX.setStartDelay(1000);
                logoSlideX.setDuration(2000);

                logoSlideY = ObjectAnimator.ofFloat(logoView, "translationY", 0.0f, -1 * screenHeight * 0.3f);
                logoSlideY.setStartDelay(1000);
                logoSlideY.setDuration(2000);

                logoFadeOut = ObjectAnimator.ofFloat(logoView, "alpha", 1.0f, 0.0f);
                logoFadeOut.setStartDelay(4500);
                logoFadeOut.setDuration(100);
            }
            else {
                constraintSet = new ConstraintSet();
                ConstraintLayout constraintlayout = getView().findViewById(R.id.text_constrained_layout_id);
                if (constraintlayout == null) {
                    Logger.log("text constrained is null");
                    return;
                }

                //-- set scaling factor
                float width = 0.135f * screenWidth / targetWidth;
                float height = 0.113f * screenHeight / targetHeight;
                // Same fit-relative scaling with larger factors: the 1080x1920 example gives 0.135
                // and 0.113*1080/1920 ≈ 0.0636.
                constraintSet.constrainPercentWidth(R.id.animated_icon_view, width);      // 0 <= width(0~100%) <= 1
                constraintSet.constrainPercentHeight(R.id.animated_icon_view, height);      // 0 <= height(0~100%) <= 1

                //-- set constraint
                constraintSet.connect(R.id.animated_icon_view, TOP, PARENT_ID, TOP);
                constraintSet.connect(R.id.animated_icon_view, BOTTOM, PARENT_ID, BOTTOM);
                constraintSet.connect(R.id.animated_icon_view, START, PARENT_ID, START);
                constraintSet.connect(R.id.animated_icon_view, END, PARENT_ID, END);

                constraintSet.applyTo(getView().findViewById(R.id.constraint_layout_id));  //refresh layout to adapt to screen

                iconView.requestLayout();

                //-- translate icon
                float xSlide = -((screenWidth / 2.0f) - (width * targetWidth / 3.0f));
                // Same horizontal offset; the vertical one uses 0.72 of the icon height instead of
                // 0.8, giving about -(540 - 0.0636*0.72*1920) ≈ -452.1 for the example.
                float ySlide = -((screenHeight / 2.0f) - (height * 0.72f * targetHeight));
                constraintSet.setTranslation(R.id.animated_icon_view, xSlide, ySlide);
                constraintSet.applyTo(getView().findViewById(R.id.constraint_layout_id));  //refresh layout to adapt to screen

                Logger.log("intro 6 size in createdView: " + screenHeight + ", " + screenWidth + "," + targetHeight + "," + targetWidth);

                //-- target animation
                ImageView logoView = getView().findViewById(R.id.animated_logo_view);

                //-- logo animators
                logoSlideX = ObjectAnimator.ofFloat(logoView, "translationX", 0.0f, -1 * screenWidth * 0.4f);
                logoSlideX.setStartDelay(1000);
                logoSlideX.setDuration(2000);

                logoSlideY = ObjectAnimator.ofFloat(logoView, "translationY", 0.0f, -1 * screenHeight * 0.3f);
                logoSlideY.setStartDelay(1000);
                logoSlideY.setDuration(2000);

                logoFadeOut = ObjectAnimator.ofFloat(logoView, "alpha", 1.0f, 0.0f);
                logoFadeOut.setStartDelay(4500);
                logoFadeOut.setDuration(100);
            }

            //-- title slide animator
            ImageView titleView = getView().findViewById(R.id.animated_title_view);

            DisplayMetrics dm = new DisplayMetrics();
            // Display size in pixels, used only for the title's start offset and independent of
            // the fitted logo size.
            this.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            int height = dm.heightPixels;
            int width = dm.widthPixels;
            Logger.log( "screen size: " + height + ", " + width);

            // The title slides in from half a display width to the left between 4.5 s and 5.5 s,
            // fading in over the first 0.1 s of that.
            titleSlideX = ObjectAnimator.ofFloat(titleView, "translationX", -width/2.0f, -0.0f);
            titleSlideX.setDuration(1000);
            titleSlideX.setStartDelay(4500);

            titleFade = ObjectAnimator.ofFloat(titleView, "alpha", 0.0f, 1.0f);
            titleFade.setStartDelay(4500);
            titleFade.setDuration(100);

            //-- logo dim animator
            iconFade = ObjectAnimator.ofFloat(logo, "alpha", 1.0f, 0.5f);
            // Dims logo_view itself, not the animated logo, to half opacity from 4.5 s to 5.5 s.
            iconFade.setDuration(1000);
            iconFade.setStartDelay(4500);

            // A fresh set for the background view: sized to the fitted image box, vertically
            // aligned with logo_view and horizontally centred in the parent.
            constraintSet = new ConstraintSet();
            constraintSet.constrainWidth(R.id.icon_animation_background_view, screenWidth);
            constraintSet.constrainHeight(R.id.icon_animation_background_view, screenHeight);
            constraintSet.connect(R.id.icon_animation_background_view, TOP, R.id.logo_view, TOP);
            constraintSet.connect(R.id.icon_animation_background_view, BOTTOM, R.id.logo_view, BOTTOM);
            constraintSet.connect(R.id.icon_animation_background_view, START, PARENT_ID, START);
            constraintSet.connect(R.id.icon_animation_background_view, END, PARENT_ID, END);

            constraintSet.applyTo(getView().findViewById(R.id.constraint_layout_id));  //refresh layout to adapt to screen

            //-- hide start button
            CheckBox startCheck = getView().findViewById(R.id.checkbox);
            // The checkbox and the activity's watermark stay hidden during the showing; the
            // activity's layout must contain flWatermarkUrl, or the next lines throw
            // NullPointerException.
            startCheck.setVisibility(View.GONE);

            View startView = requireActivity().findViewById(R.id.flWatermarkUrl);
            startView.setVisibility(View.GONE);

            //-- fade animation for text view
            TextView fadeTextView = getView().findViewById(R.id.text_view_id);
            Animation inOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_fadeout);
            fadeTextView.startAnimation(inOut);

            //-- reset & start icon animation
            ImageView clipIcon = getView().findViewById(R.id.animated_logo_view);
            // stopAnimations left the animated logo at alpha 0 and its fade-out ends there, so it
            // is made visible before the slides restart.
            clipIcon.setAlpha(1.0f);

            iconView.setImageDrawable(animatedIcon);

            // reset returns the vector animation to its first frame, so each showing replays it
            // from the start.
            animatedIcon.reset();
            animatedIcon.start();

            // All property animators start together here; their start delays, not the call order,
            // set the timeline.
            logoSlideX.start();
            logoSlideY.start();
            logoFadeOut.start();

            titleSlideX.start();
            titleFade.start();

            iconFade.start();

            //-- text slide & fade animator

            // fade & slide in animation
            firstText.setAlpha(0.0f);
            // Zeroed before fadeInText so the texts stay hidden until their delayed fades begin.
            secondText.setAlpha(0.0f);
            thirdText.setAlpha(0.0f);
            fourthText.setAlpha(0.0f);
            fifthText.setAlpha(0.0f);
            sixthText.setAlpha(0.0f);

            // The texts appear at 7, 9, 11, 13, 15 and 17 s; the last finishes sliding at 18 s,
            // before the 20 s finish task.
            long storyCounterMS = 7000L;
            fadeInText(firstText, storyCounterMS);
            storyCounterMS += 2000;
            fadeInText(secondText, storyCounterMS);
            storyCounterMS += 2000;
            fadeInText(thirdText, storyCounterMS);
            storyCounterMS += 2000;
            fadeInText(fourthText, storyCounterMS);
            storyCounterMS += 2000;
            fadeInText(fifthText, storyCounterMS);
            storyCounterMS += 2000;
            fadeInText(sixthText, storyCounterMS);

            // circle flight animation
            int startX = (targetWidth - screenWidth) / 2 + (int) (screenWidth * 0.25f);
            // Horizontal path shared by all circles: (targetWidth - screenWidth)/2 is half the
            // width of logo_view left unused by the fitted image, plus a quarter of the fitted
            // width, then 10% further right. Example: logo_view 1200 wide with a fitted width of
            // 1000 gives startX = 100 + 250 = 350 and endX = 450.
            int endX = startX + (int) (screenWidth * 0.1f);

            //-- bubble 1
            CircleLayout circle1 = requireView().findViewById(R.id.icon_1_view);
            circle1.setTranslationX(0);
            circle1.setTranslationY(0);
            // Translation and path are cleared before two new points are added, so a replay starts
            // from an empty path at the view's vertical middle.
            circle1.reset();
            // Lets the framework call this layout's onDraw, which a ViewGroup skips by default.
            circle1.setWillNotDraw(false);
            circle1.addPoint(new Point(startX, circle1.getMeasuredHeight() / 2));
            circle1.addPoint(new Point(endX, circle1.getMeasuredHeight() / 2));
            // Path durations rise by 2 s per circle, from 6 s for the first to 16 s for the sixth.
            circle1.animatePath(6000L);

            //-- icon fade animation for the circle
            Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            // The fade_in_only view animation runs on the same view alongside the path animation.
            circle1.startAnimation(animation1);

            //-- bubble 2
            CircleLayout circle2 = requireView().findViewById(R.id.icon_2_view);
            circle2.setTranslationX(0);
            circle2.setTranslationY(0);
            circle2.reset();
            circle2.setWillNotDraw(false);
            circle2.addPoint(new Point(startX, circle2.getMeasuredHeight() / 2));
            circle2.addPoint(new Point(endX, circle2.getMeasuredHeight() / 2));
            circle2.animatePath(8000L);

            Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            circle2.startAnimation(animation2);

            //-- bubble 3
            CircleLayout circle3 = requireView().findViewById(R.id.icon_3_view);
            circle3.setTranslationX(0);
            circle3.setTranslationY(0);
            circle3.reset();
            circle3.setWillNotDraw(false);
            circle3.addPoint(new Point(startX, circle3.getMeasuredHeight() / 2));
            circle3.addPoint(new Point(endX, circle3.getMeasuredHeight() / 2));
            circle3.animatePath(10000L);

            Animation animation3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            circle3.startAnimation(animation3);

            //-- bubble 4
            CircleLayout circle4 = requireView().findViewById(R.id.icon_4_view);
            circle4.setTranslationX(0);
            circle4.setTranslationY(0);
            circle4.reset();
            circle4.setWillNotDraw(false);
            circle4.addPoint(new Point(startX, circle4.getMeasuredHeight() / 2));
            circle4.addPoint(new Point(endX, circle4.getMeasuredHeight() / 2));
            circle4.animatePath(12000L);

            Animation animation4 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            circle4.startAnimation(animation4);

            //-- bubble 5
            CircleLayout circle5 = requireView().findViewById(R.id.icon_5_view);
            circle5.setTranslationX(0);
            circle5.setTranslationY(0);
            circle5.reset();
            circle5.setWillNotDraw(false);
            circle5.addPoint(new Point(startX, circle5.getMeasuredHeight() / 2));
            circle5.addPoint(new Point(endX, circle5.getMeasuredHeight() / 2));
            circle5.animatePath(14000L);

            Animation animation5 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            circle5.startAnimation(animation5);

            //-- bubble 6
            CircleLayout circle6 = requireView().findViewById(R.id.icon_6_view);
            circle6.setTranslationX(0);
            circle6.setTranslationY(0);
            circle6.reset();
            circle6.setWillNotDraw(false);
            circle6.addPoint(new Point(startX, circle6.getMeasuredHeight() / 2));
            circle6.addPoint(new Point(endX, circle6.getMeasuredHeight() / 2));
            circle6.animatePath(16000L);

            Animation animation6 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_only);
            circle6.startAnimation(animation6);

            // proceed this slide scene
            getView().postDelayed(finishRunnable, 20000L);
        }
    }

    /**
     * Starts a fade from alpha 0 to 1 over 0.5 s and a 20-pixel slide from the left over 1 s, both
     * after startDelayMS, and records both so stopAnimations can rewind and cancel them.
     */
    public final void fadeInText(TextView textView, long startDelayMS) {
        //-- fade animation
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f);
        fadeIn.setStartDelay(startDelayMS);
        fadeIn.setDuration(500);
        fadeIn.start();

        //-- slide animation
        ObjectAnimator slideX = ObjectAnimator.ofFloat(textView, "translationX", -20.0f, 0.0f);
        slideX.setDuration(1000);
        slideX.setStartDelay(startDelayMS);
        slideX.start();

        //-- add to animation list
        animators.add(fadeIn);
        // The list grows by two per call, twelve per showing, until stopAnimations clears it.
        animators.add(slideX);
    }

    /**
     * Returns every intro element to its pre-show state; it needs the fragment's view and all six
     * CircleLayouts, looked up with requireView.
     */
    public final void stopAnimations() {
        for (ObjectAnimator animator : animators) {
            // Seeking to 0 before cancel writes each text's start values, alpha 0 and a -20 pixel
            // offset, back onto it.
            animator.setCurrentPlayTime(0L);
            animator.cancel();
        }
        // Cleared so the next showing's text animators do not mix with these.
        animators.clear();

        // Cancel, then a seek to 0, puts each property back at its start value: the logo at no
        // offset, the title half a display width off at alpha 0, and logo_view back to full alpha
        // after the dim.
        if (logoSlideX != null) {
            logoSlideX.cancel();
            logoSlideX.setCurrentPlayTime(0L);
        }
        if (logoSlideY != null) {
            logoSlideY.cancel();
            logoSlideY.setCurrentPlayTime(0L);
        }
        if (logoFadeOut != null) {
            logoFadeOut.cancel();
            logoFadeOut.setCurrentPlayTime(0L);
        }

        if (titleSlideX != null) {
            titleSlideX.cancel();
            titleSlideX.setCurrentPlayTime(0L);
        }
        if (titleFade != null) {
            titleFade.cancel();
            titleFade.setCurrentPlayTime(0L);
        }

        if (iconFade != null) {
            iconFade.cancel();
            iconFade.setCurrentPlayTime(0L);
        }

        if (animatedIcon != null) {
            animatedIcon.stop();
        }

        ImageView iconView = requireView().findViewById(R.id.animated_icon_view);
        // Detaching the drawable blanks the icon view; layoutIntro sets it again before starting.
        iconView.setImageDrawable(null);

        ImageView logoView = requireView().findViewById(R.id.animated_logo_view);
        // Set after the logoFadeOut seek, which has just written alpha 1; in this order the
        // animated logo stays invisible until the next showing.
        logoView.setAlpha(0.0f);

        //-- clear previouse animation
        CircleLayout circle1 = requireView().findViewById(R.id.icon_1_view);
        circle1.setTranslationX(0);
        circle1.setTranslationY(0);
        // Same clearing as layoutIntro does before it adds points; no new path is started here.
        circle1.reset();

        CircleLayout circle2 = requireView().findViewById(R.id.icon_2_view);
        circle2.setTranslationX(0);
        circle2.setTranslationY(0);
        circle2.reset();

        CircleLayout circle3 = requireView().findViewById(R.id.icon_3_view);
        circle3.setTranslationX(0);
        circle3.setTranslationY(0);
        circle3.reset();

        CircleLayout circle4 = requireView().findViewById(R.id.icon_4_view);
        circle4.setTranslationX(0);
        circle4.setTranslationY(0);
        circle4.reset();

        CircleLayout circle5 = requireView().findViewById(R.id.icon_5_view);
        circle5.setTranslationX(0);
        circle5.setTranslationY(0);
        circle5.reset();

        CircleLayout circle6 = requireView().findViewById(R.id.icon_6_view);
        circle6.setTranslationX(0);
        circle6.setTranslationY(0);
        // After the circles, removeCallbacks drops every queued post of finishRunnable, so an
        // interrupted showing never runs its finish task.
        circle6.reset();

        //-- cancel pending finish task
        requireView().removeCallbacks(finishRunnable);
    }

    /**
     * The finish task (DelayedHideTask 15), 20 s into the showing: what the showing hid comes back,
     * the "don't show again" box, the watermark and the Done button that IntroActivity hid.
     */
    public final void showFinalControls() {
        // With no view there is nothing to show, so the call does nothing.
        if (getView() == null)
            return;
        // The checkbox lives in this fragment's view, while the watermark and done controls are
        // looked up in the activity, whose layout must contain both ids.
        getView().findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        requireActivity().findViewById(R.id.flWatermarkUrl).setVisibility(View.VISIBLE);
        requireActivity().findViewById(R.id.done).setVisibility(View.VISIBLE);
    }
}
