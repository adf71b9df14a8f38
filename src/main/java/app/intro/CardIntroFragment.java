/*
 * Plays and stops the card intro page, whose highlight backdrop and caption text animate each time
 * the page is shown. Both hide callbacks lead to animateCardVisibility: true cancels the two
 * caption animators, while false restarts the backdrop's own animation, moves the caption to a
 * point computed inside the fitted backdrop image, and starts the caption animators again.
 * onViewCreated creates those animators, so it must run before any call to animateCardVisibility.
 * The large-tablet branch and the other branch differ only in the backdrop's view class; their
 * layout math is the same.
 */
package app.intro;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import com.dalmedex.ezyisee.appintro.R;
import com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout_sw600dp;

import fragments.BaseFragment;

import androidx.constraintlayout.widget.ConstraintSet;

public class CardIntroFragment extends BaseFragment {
    /**
     * Created in onViewCreated and reused on every replay; it moves the caption from 20 px below
     * its place to 0 over 1000 ms after a 1500 ms delay.
     */
    public ObjectAnimator translationAnimator;
    /**
     * Fades the caption from 0 to 1 over 500 ms after the same 1500 ms delay, so the fade ends at
     * 2000 ms, before the slide ends at 2500 ms.
     */
    public ObjectAnimator alphaAnimator;

    @Override
    public final void onVisibilityChanged(boolean hidden) {
        animateCardVisibility(hidden);
    }

    public final void animateCardVisibility(boolean hidden) {
        if (hidden) {
            // Throws NullPointerException if onViewCreated has not yet created the animators.
            alphaAnimator.cancel();
            translationAnimator.cancel();
            return;
        }

        if (getView() == null)
            return;

        getView().findViewById(R.id.textView11).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_fade_in));
        // animate highlight backdrop
        if (getResources().getBoolean(R.bool.isLargeTablet)) {
            intro_p5_highlight_layout_sw600dp cardIntroBackdrop = getView().findViewById(R.id.highlight_image);
            cardIntroBackdrop.setWillNotDraw(false);
            cardIntroBackdrop.clearAnimation();

            // The backdrop's animator may be null, so it is checked both before cancel and before
            // start.
            if (cardIntroBackdrop.baseAnimator != null)
                cardIntroBackdrop.baseAnimator.cancel();
            cardIntroBackdrop.drawBlackout = true;
            cardIntroBackdrop.initialize();
            cardIntroBackdrop.drawBlackout = false;
            cardIntroBackdrop.startHighlightAnimations();
            if (cardIntroBackdrop.baseAnimator != null)
                cardIntroBackdrop.baseAnimator.start();

            int h = cardIntroBackdrop.getMeasuredHeight();
            int w = cardIntroBackdrop.getMeasuredWidth();
            int origh = cardIntroBackdrop.getDrawable().getIntrinsicHeight();
            int origw = cardIntroBackdrop.getDrawable().getIntrinsicWidth();
            int intendedh, intendedw;
            // Compares h/origh with w/origw by cross-multiplying, which avoids integer division;
            // the smaller ratio decides the fitted size. A 1000x800 view with a 500x500 image
            // gives 400000 <= 500000, so the fit is 800x800.
            if (h * origw <= w * origh) {
                //height is more limiting
                intendedh = h;
                intendedw = origw * h / origh;
            } else {
                // Width is the limit here: a 1000x1200 view with the same image gives 600000 >
                // 500000 and fits at 1000x1000.
                intendedh = origh * w / origw;
                intendedw = w;
            }

            ConstraintSet layoutChanges = new ConstraintSet();
            // Each bias is the centring margin plus a fraction of the fitted image, 20 % down and
            // 60 % across. For the 1000x800 view with an 800x800 fit, centerY = 0 + 0.2 = 0.2 and
            // centerX = 0.1 + 0.48 = 0.58.
            float centerY = 0.5f * (h - intendedh) / h + 0.2f * intendedh /h;
            layoutChanges.setVerticalBias(R.id.intro_p5_card_intro_text, centerY);

            float centerX = 0.5f * (w - intendedw) / w + 0.6f * intendedw/w;
            layoutChanges.setHorizontalBias(R.id.intro_p5_card_intro_text, centerX);

            // The biases only take effect because the caption is connected to both opposing sides
            // of the parent below, with its size left to wrap its content.
            layoutChanges.constrainWidth(R.id.intro_p5_card_intro_text, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutChanges.constrainHeight(R.id.intro_p5_card_intro_text, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            layoutChanges.connect(R.id.intro_p5_card_intro_text, TOP, PARENT_ID, TOP);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, BOTTOM, PARENT_ID, BOTTOM);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, START, PARENT_ID, START);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, END, PARENT_ID, END);

            layoutChanges.applyTo(getView().findViewById(R.id.intro_p5_parent_layout));
        } else {
            intro_p5_highlight_layout cardIntroBackdrop = getView().findViewById(R.id.highlight_image);
            cardIntroBackdrop.setWillNotDraw(false);
            cardIntroBackdrop.clearAnimation();

            if (cardIntroBackdrop.baseAnimator != null)
                cardIntroBackdrop.baseAnimator.cancel();
            cardIntroBackdrop.drawBlackout = true;
            cardIntroBackdrop.initialize();
            cardIntroBackdrop.drawBlackout = false;
            cardIntroBackdrop.startHighlightAnimations();
            if (cardIntroBackdrop.baseAnimator != null)
                cardIntroBackdrop.baseAnimator.start();

            int h = cardIntroBackdrop.getMeasuredHeight();
            int w = cardIntroBackdrop.getMeasuredWidth();
            int origh = cardIntroBackdrop.getDrawable().getIntrinsicHeight();
            int origw = cardIntroBackdrop.getDrawable().getIntrinsicWidth();
            int intendedh, intendedw;
            if (h * origw <= w * origh) {
                //height is more limiting
                intendedh = h;
                intendedw = origw * h / origh;
            } else {
                intendedh = origh * w / origw;
                intendedw = w;
            }

            ConstraintSet layoutChanges = new ConstraintSet();
            float centerY = 0.5f * (h - intendedh) / h + 0.2f * intendedh /h;
            layoutChanges.setVerticalBias(R.id.intro_p5_card_intro_text, centerY);

            float centerX = 0.5f * (w - intendedw) / w + 0.6f * intendedw/w;
            layoutChanges.setHorizontalBias(R.id.intro_p5_card_intro_text, centerX);

            layoutChanges.constrainWidth(R.id.intro_p5_card_intro_text, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutChanges.constrainHeight(R.id.intro_p5_card_intro_text, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            layoutChanges.connect(R.id.intro_p5_card_intro_text, TOP, PARENT_ID, TOP);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, BOTTOM, PARENT_ID, BOTTOM);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, START, PARENT_ID, START);
            layoutChanges.connect(R.id.intro_p5_card_intro_text, END, PARENT_ID, END);

            layoutChanges.applyTo(getView().findViewById(R.id.intro_p5_parent_layout));
        }

        // start card intro text animation
        View cardAllYouNeedText = getView().findViewById(R.id.intro_p5_card_intro_text);
        // Alpha is reset to 0 so the caption stays hidden through the 1500 ms start delay and then
        // fades from nothing.
        cardAllYouNeedText.setAlpha(0.0f);
        alphaAnimator.start();
        translationAnimator.start();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_intro, container, false);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        animateCardVisibility(hidden);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        TextView cardAllYouNeedText = view.findViewById(R.id.intro_p5_card_intro_text);
        // Both animators target the caption by property name, so they are rebuilt here whenever a
        // new view is created.
        alphaAnimator = ObjectAnimator.ofFloat(cardAllYouNeedText, "alpha", 0.0f, 1.0f);
        alphaAnimator.setStartDelay(1500);
        alphaAnimator.setDuration(500);
        translationAnimator = ObjectAnimator.ofFloat(cardAllYouNeedText, "translationY", 20.0f, 0.0f);
        translationAnimator.setStartDelay(1500);
        translationAnimator.setDuration(1000);
    }
}
