/*
 * Plays and stops the intro page with two arrows. The fragment's hide and visibility callbacks
 * both lead to animateArrowsVisibility: false replays the page, and true stops the centre text's
 * animation and its pending hide task. onViewCreated first sets the two arrow images, their labels
 * and the centre text to alpha 0, so they stay invisible until a replay sets them to 1 under their
 * entry animations. Each replay redraws two ArrowLayout lines from measured sizes and posts
 * hideArrowTextTask, which later fades the centre text out through hideArrowText.
 */
package app.intro;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.engineering.DelayedHideTask;

import logging.Logger;

import com.dalmedex.ezyisee.appintro.R;
import com.dalmedex.ezyisee.appintro.res.ArrowLayout;

import fragments.BaseFragment;

public class ArrowsIntroFragment extends BaseFragment {
    /**
     * One instance is reused for every replay, so removing it by reference cancels whichever post
     * is still pending.
     */
    public final DelayedHideTask hideArrowTextTask = new DelayedHideTask(14, this);

    @Override
    public final void onVisibilityChanged(boolean hidden) {
        animateArrowsVisibility(hidden);
    }

    public final void animateArrowsVisibility(boolean hidden) {
        // The true branch uses requireView(), which throws IllegalStateException when the fragment
        // has no view; the false branch returns quietly in that case.
        if (hidden) {
            // stop arrow text animation
            final TextView arrowText = requireView().findViewById(R.id.intro_p2_arrow_text);
            arrowText.clearAnimation();
            // Removing the pending task keeps the fade-out from firing after the page has been
            // left.
            arrowText.removeCallbacks(hideArrowTextTask);
            return;
        }

        if (getView() == null)
            return;
        getView().findViewById(R.id.textView11).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_fade_in));

        // animate custom right arrow
        ArrowLayout rightArrowLayout = getView().findViewById(R.id.intro_p2_custom_right_arrow);
        // Measured sizes are read directly, so a replay before the first layout pass gets 0 for
        // both, and every point collapses to (0, 0).
        int rightArrowHeight = rightArrowLayout.getMeasuredHeight();
        int rightArrowWidth = rightArrowLayout.getMeasuredWidth();
        Logger.log("r arrow line (width, height): (" + rightArrowWidth + ", " + rightArrowHeight + ")");

        rightArrowLayout.clearAnimation();
        rightArrowLayout.drawBlackout = true;
        // A still-running path animation is cancelled before initialize(), so a replay never
        // overlaps the previous run.
        if (rightArrowLayout.pathAnimator.isRunning()) {
            rightArrowLayout.pathAnimator.cancel();
        }
        // drawBlackout is true only while initialize() runs; it is false again before points are
        // added and the path animates.
        rightArrowLayout.initialize();
        rightArrowLayout.drawBlackout = false;
        rightArrowLayout.setWillNotDraw(false);

        // The right line runs at half height from the left edge to one third of the width: a
        // 300x90 layout gets (0, 45) to (100, 45).
        int rightPathY = rightArrowHeight/2;
        rightArrowLayout.points.add(new Point(0, rightPathY));
        int rightPathEndX = rightArrowWidth / 3;
        rightArrowLayout.points.add(new Point(rightPathEndX, rightPathY));
        rightArrowLayout.animatePath();

        // animate custom left arrow
        ArrowLayout leftArrowLayout = getView().findViewById(R.id.intro_p2_custom_left_arrow);
        int leftArrowHeight = leftArrowLayout.getMeasuredHeight();
        int leftArrowWidth = leftArrowLayout.getMeasuredWidth();
        Logger.log("l arrow line (width, height): (" + leftArrowWidth + ", " + leftArrowHeight + ")");

        leftArrowLayout.clearAnimation();
        leftArrowLayout.drawBlackout = true;
        if (leftArrowLayout.pathAnimator.isRunning()) {
            leftArrowLayout.pathAnimator.cancel();
        }
        leftArrowLayout.initialize();
        leftArrowLayout.drawBlackout = false;
        leftArrowLayout.setWillNotDraw(false);

        int leftPathY = leftArrowHeight/2;
        // The left line mirrors it from the right edge inward: a 300x90 layout gets (300, 45) to
        // (200, 45).
        leftArrowLayout.points.add(new Point(leftArrowWidth, leftPathY));
        int leftPathEndX = (leftArrowWidth * 2) / 3;
        leftArrowLayout.points.add(new Point(leftPathEndX, leftPathY));
        leftArrowLayout.animatePath();

        ImageView leftArrowImage = getView().findViewById(R.id.intro_p2_left_arrow_image);
        leftArrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slideleft));
        // Alpha 1 undoes the 0 set in onViewCreated; without it the slide animation would play on
        // an invisible view.
        leftArrowImage.setAlpha(1.0f);

        ImageView rightArrowImage = getView().findViewById(R.id.intro_p2_right_arrow_image);
        rightArrowImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slideright));
        rightArrowImage.setAlpha(1.0f);

        TextView leftArrowText = getView().findViewById(R.id.intro_p2_left_arrow_text);
        leftArrowText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
        leftArrowText.setAlpha(1.0f);

        TextView rightArrowText = getView().findViewById(R.id.intro_p2_right_arrow_text);
        rightArrowText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
        rightArrowText.setAlpha(1.0f);

        TextView arrowText = getView().findViewById(R.id.intro_p2_arrow_text);
        // This clear-and-remove runs before the new post, so a replay while the task is still
        // pending leaves only one hide queued.
        arrowText.clearAnimation();
        arrowText.removeCallbacks(hideArrowTextTask);
        arrowText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeinsoon));
        arrowText.setAlpha(1.0f);
        arrowText.postDelayed(hideArrowTextTask, 3200);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_arrows_intro, container, false);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        animateArrowsVisibility(hidden);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the alpha of each view is set here; the arrow lines and animations are left for the
        // first replay.
        if (getView() == null) {
            Logger.log("view is empty");
            return;
        }

        getView().findViewById(R.id.intro_p2_left_arrow_image).setAlpha(0.0f);
        getView().findViewById(R.id.intro_p2_right_arrow_image).setAlpha(0.0f);
        getView().findViewById(R.id.intro_p2_left_arrow_text).setAlpha(0.0f);
        getView().findViewById(R.id.intro_p2_right_arrow_text).setAlpha(0.0f);
        getView().findViewById(R.id.intro_p2_arrow_text).setAlpha(0.0f);
    }

    /** The hide task (DelayedHideTask 14), 3200 ms after a replay: the centre text fades out and stays out. */
    public final void hideArrowText() {
        // A task that fires after the view is gone does nothing.
        if (getView() == null)
            return;
        getView().findViewById(R.id.intro_p2_arrow_text).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadeout));
    }
}
