/*
 * Plays and stops the share-tip intro page, which draws a highlight line under the intro text, a
 * circle path, a fading tip, a wrap-up message and, last, an animated share arrow.
 * animateSlideVisibility is reached from both hide callbacks; a replay sizes the highlight from
 * the fitted backdrop image, restarts the wrap-up animators and the circle path, switches the tip
 * text and posts showShareArrowTask. onViewCreated builds the text switcher animations, the two
 * wrap-up animators and the share arrow drawable, which every later call uses. The share arrow
 * image is set only by showShareArrow and cleared when the page is hidden.
 */
package app.intro;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import app.engineering.DelayedHideTask;

import app.highlight.SingleRectUpdater;

import logging.Logger;

import com.dalmedex.ezyisee.appintro.R;
import com.dalmedex.ezyisee.appintro.res.CircleLayout;
import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout_sw600dp;

import fragments.BaseFragment;

import util.DrawableLoader;

public class SlideIntroFragment extends BaseFragment {
    /**
     * Fades the wrap-up message from 0 to 1 over 1000 ms after 4500 ms; the translation animator
     * below slides it up 50 px over 1500 ms after the same delay.
     */
    public ObjectAnimator alphaAnimator;
    public ObjectAnimator translationAnimator;
    /**
     * Loaded once and reused; showShareArrow attaches it to the share arrow image and hiding the
     * page detaches it.
     */
    public AnimatedVectorDrawable pathDrawable;
    public final DelayedHideTask showShareArrowTask = new DelayedHideTask(17, this);
    /**
     * Given fade in and fade out animations in onViewCreated, so each setText call crossfades.
     */
    public TextSwitcher textSwitcher;

    @Override
    public final void onVisibilityChanged(boolean hidden) {
        animateSlideVisibility(hidden);
    }

    /**
     * true stops the animators, the drawable and the pending share arrow. This relies on onViewCreated
     * having created alphaAnimator, translationAnimator and pathDrawable. false replays the page.
     */
    public final void animateSlideVisibility(boolean hidden) {
        if (hidden) {
            // Removing the task first keeps a pending share arrow from appearing on a page that is
            // already hidden.
            requireView().removeCallbacks(showShareArrowTask);
            alphaAnimator.cancel();
            translationAnimator.cancel();
            pathDrawable.stop();

            final ImageView shareArrow = requireView().findViewById(R.id.intro_p3_share_arrow);
            // Clearing the image leaves the arrow blank until the task attaches the drawable again
            // on a later replay.
            shareArrow.setImageDrawable(null);
            return;
        }

        if (getView() == null)
            return;
        getView().findViewById(R.id.textView11).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_fade_in));

        // animate line in text
        if (getResources().getBoolean(R.bool.isLargeTablet)) {
            intro_p3_highlight_layout_sw600dp mainIntroTextLayoutSw600dp = getView().findViewById(R.id.highlight_image);
            mainIntroTextLayoutSw600dp.setWillNotDraw(false);
            mainIntroTextLayoutSw600dp.clearAnimation();
            mainIntroTextLayoutSw600dp.drawBlackout = true;
            mainIntroTextLayoutSw600dp.initialize();
            mainIntroTextLayoutSw600dp.drawBlackout = false;
            int h = mainIntroTextLayoutSw600dp.getMeasuredHeight();
            int w = mainIntroTextLayoutSw600dp.getMeasuredWidth();
            int origh = mainIntroTextLayoutSw600dp.getDrawable().getIntrinsicHeight();
            int origw = mainIntroTextLayoutSw600dp.getDrawable().getIntrinsicWidth();
            int intendedh, intendedw;
            // Cross-multiplying compares the two scale ratios without integer division, so the
            // smaller ratio limits the fit.
            if (h * origw <= w * origh) {
                //height is more limiting
                intendedh = h;
                intendedw = origw * h / origh;
            } else {
                intendedh = origh * w / origw;
                intendedw = w;
            }
            // Offsets are measured inside the fitted image: the centring margin plus a fraction of
            // the image. For the 600x600 fit in a 1000-wide view, highlightLeft = 200 + 30 = 230,
            // highlightTop = 300 + 12 = 312, highlightBottom = 300 + 60 = 360, and the line grows
            // to 204 px.
            int highlightLeft = (w - intendedw) / 2 + (int) (intendedw * 0.05);
            int highlightTop = intendedh/2 + (int) (intendedh * 0.02);
            int highlightBottom = intendedh/2 + intendedh/10;

            // ofMultiInt samples the path as an int pair; only the first value changes, since y
            // stays 0. The run begins 2000 ms after the replay and lasts 1500 ms.
            PropertyValuesHolder pvhForLineIn = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", new Path() {{
                moveTo(0, 0);
                lineTo((int) (intendedw * 0.34), 0);
            }});
            mainIntroTextLayoutSw600dp.animator.setValues(pvhForLineIn);
            mainIntroTextLayoutSw600dp.animator.setDuration(1500);
            mainIntroTextLayoutSw600dp.animator.setStartDelay(2000);
            mainIntroTextLayoutSw600dp.animator.setInterpolator(mainIntroTextLayoutSw600dp.interpolator);
            // The updater gets the offsets computed above and 1 as its last argument; the phone
            // branch passes 0.
            mainIntroTextLayoutSw600dp.animator.addUpdateListener(new SingleRectUpdater(mainIntroTextLayoutSw600dp, highlightLeft, highlightTop, highlightBottom, 1));
            mainIntroTextLayoutSw600dp.animator.start();
        } else {
            intro_p3_highlight_layout mainIntroTextLayout = getView().findViewById(R.id.highlight_image);
            mainIntroTextLayout.setWillNotDraw(false);
            mainIntroTextLayout.clearAnimation();
            mainIntroTextLayout.drawBlackout = true;
            mainIntroTextLayout.initialize();
            mainIntroTextLayout.drawBlackout = false;
            int h = mainIntroTextLayout.getMeasuredHeight();
            int w = mainIntroTextLayout.getMeasuredWidth();
            int origh = mainIntroTextLayout.getDrawable().getIntrinsicHeight();
            int origw = mainIntroTextLayout.getDrawable().getIntrinsicWidth();
            int intendedh, intendedw;
            if (h * origw <= w * origh) {
                //height is more limiting
                intendedh = h;
                intendedw = origw * h / origh;
            } else {
                intendedh = origh * w / origw;
                intendedw = w;
            }
            // Same fit, different fractions. For the 600x600 fit in a 1000-wide view, highlightLeft
            // = 200 + 6 = 206, highlightTop = 300 + 18 = 318, highlightBottom = 300 + 75 = 375, and
            // the line is 294 px.
            int highlightLeft = (w - intendedw) / 2 + (int) (intendedw * 0.01);
            int highlightTop = intendedh/2 + (int) (intendedh * 0.03);
            int highlightBottom = intendedh/2 + intendedh/8;

            // Only the length differs from the tablet path: 0.49 of the fitted width instead of
            // 0.34.
            PropertyValuesHolder pvhForLineIn = PropertyValuesHolder.ofMultiInt("PROPERTY_PATH", new Path() {{
                moveTo(0, 0);
                lineTo((int) (intendedw * 0.49), 0);
            }});
            mainIntroTextLayout.animator.setValues(pvhForLineIn);
            mainIntroTextLayout.animator.setDuration(1500);
            mainIntroTextLayout.animator.setStartDelay(2000);
            mainIntroTextLayout.animator.setInterpolator(mainIntroTextLayout.interpolator);
            mainIntroTextLayout.animator.addUpdateListener(new SingleRectUpdater(mainIntroTextLayout, highlightLeft, highlightTop, highlightBottom, 0));
            mainIntroTextLayout.animator.start();
        }
        // The share-arrow task runs 6000 ms after a replay unless the true branch removes it first.
        getView().postDelayed(showShareArrowTask, 6000);

        // start wrap-up message animation
        View wrapUpText = getView().findViewById(R.id.share_arrow_wrap_up_message);
        // Alpha 0 keeps the message hidden through the 4500 ms delay before its fade starts.
        wrapUpText.setAlpha(0.0f);
        alphaAnimator.start();
        translationAnimator.start();

        // animate circle drawing
        CircleLayout customArrow = getView().findViewById(R.id.intro_p3_custom_arrow);
        // Translation and points are reset so that each replay draws from the same place as the
        // first run.
        customArrow.setTranslationY(0f);
        customArrow.setTranslationX(0f);
        customArrow.reset();
        customArrow.setWillNotDraw(false);
        if (getResources().getBoolean(R.bool.isLargeTablet)) {
            // Both points sit at 57 % of the width, and the path runs upward from 17 % to 2.55 %
            // of the height; a 400x600 view gets (228, 102) to (228, 15).
            customArrow.addPoint(new Point((int) (customArrow.getMeasuredWidth() * .57), (int) (customArrow.getMeasuredHeight() * .17)));
            customArrow.addPoint(new Point((int) (customArrow.getMeasuredWidth() * .57), (int) (customArrow.getMeasuredHeight() * .0255)));
        } else {
            // Phones use 23 % and 4 % instead, so the same 400x600 view gets (228, 138) to (228,
            // 24).
            customArrow.addPoint(new Point((int) (customArrow.getMeasuredWidth() * .57), (int) (customArrow.getMeasuredHeight() * .23)));
            customArrow.addPoint(new Point((int) (customArrow.getMeasuredWidth() * .57), (int) (customArrow.getMeasuredHeight() * .04)));
        }
        // The circle path draws over 3500 ms while the view fades in through circle_fade_in.
        customArrow.animatePath(3500);
        customArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.circle_fade_in));

        // animate tip text
        textSwitcher.setCurrentText("");
        textSwitcher.setText(getResources().getText(R.string.intro_p3_share_tip));

        // These log the percent of each dimension that one pixel covers: a view 400 px wide gives
        // 0.25.
        Logger.log("intro_3 point width percent: " + (100.0f / customArrow.getMeasuredWidth()));
        Logger.log("intro_3 point height percent: " + (100.0f / customArrow.getMeasuredHeight()));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slide_intro, container, false);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        animateSlideVisibility(hidden);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything built here is used by animateSlideVisibility and showShareArrow, which assume
        // it already exists.
        textSwitcher = requireView().findViewById(R.id.intro_p3_slide_text_switcher);
        textSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
        textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout));
        TextView wrapUpTextView = requireView().findViewById(R.id.share_arrow_wrap_up_message);
        alphaAnimator = ObjectAnimator.ofFloat(wrapUpTextView, "alpha", 0.0f, 1.0f);
        alphaAnimator.setStartDelay(4500);
        alphaAnimator.setDuration(1000);
        translationAnimator = ObjectAnimator.ofFloat(wrapUpTextView, "translationY", 50.0f, 0.0f);
        translationAnimator.setDuration(1500);
        translationAnimator.setStartDelay(4500);
        // The cast requires the loader to return an AnimatedVectorDrawable for this resource, or
        // it throws ClassCastException.
        pathDrawable = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.intro_slide_animation);
    }

    /**
     * The share-arrow task (DelayedHideTask 17), 6000 ms after a replay: the share arrow draws itself.
     * Leaving the page stops the drawable and clears the image again.
     */
    public final void showShareArrow() {
        // A task that fires after the view is gone does nothing.
        if (getView() == null)
            return;
        ((ImageView) getView().findViewById(R.id.intro_p3_share_arrow)).setImageDrawable(pathDrawable);
        // reset() rewinds the drawable so that every replay draws the arrow from its start.
        pathDrawable.reset();
        pathDrawable.start();
    }
}
