/*
 * Runs one intro screen: it places four animated icons and eight captions over the drawable shown
 * by the view with id intro4Layout, then plays timed animations on them. updateAnimations(false)
 * measures how that drawable fits inside the view and positions every icon and caption as a
 * fraction of the fitted area through ConstraintSet. It then restarts the highlight view's step
 * animators and the four CircleLayout paths, schedules staggered caption fade-and-slide animators,
 * and starts the icon drawables. updateAnimations(true) cancels the caption animators held in the
 * shared list, detaches the drawables from their ImageViews and stops them. Two sets of constants
 * are kept, chosen by the small_tablet boolean resource, and onViewCreated must have run before
 * any show.
 */
package app.intro;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;
import static androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.appintro.res.CircleLayout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

import java.util.ArrayList;

import fragments.BaseFragment;
import logging.Logger;
import util.DrawableLoader;
import androidx.constraintlayout.widget.ConstraintSet;

public class IntroPage4Fragment extends BaseFragment {
    /**
     * Loaded in onViewCreated and set on icon1 on every show; reset before each restart so it
     * plays from its first frame, and detached then stopped on hide.
     */
    public AnimatedVectorDrawable snapshotIcon;

    /**
     * Set on icon7, the fourth icon; it is reset, attached and started on each show, like the
     * other three drawables.
     */
    public AnimatedVectorDrawable doodleIcon;

    /**
     * Set on icon3, the second icon.
     */
    public AnimatedVectorDrawable screenRecordIcon;

    /**
     * Set on icon5, the third icon.
     */
    public AnimatedVectorDrawable storyIcon;

    /**
     * Caption views cached in onViewCreated; on each show every one has its alpha forced to zero
     * and is then faded in by animateTextIn at its own delay.
     */
    public TextView caption6;

    /**
     * Faded in second, with a delay of 2400.
     */
    public TextView caption8;

    /**
     * Faded in third, with a delay of 4100.
     */
    public TextView caption5;

    /**
     * Faded in first, with a delay of 700, and placed outside intro4Layout rather than over it.
     */
    public TextView caption7;

    /**
     * Faded in fifth, with a delay of 9500.
     */
    public TextView caption12;

    /**
     * Faded in seventh, with a delay of 13700.
     */
    public TextView caption9;

    /**
     * Faded in last, with a delay of 16200.
     */
    public TextView caption2;

    /**
     * Faded in fourth, with a delay of 6800.
     */
    public TextView caption11;

    /**
     * Caption animators started by animateTextIn. The hidden path cancels every entry and empties
     * the list, and that is the only place entries are removed. Being a final field, the list
     * outlives any one view of the fragment.
     */
    public final ArrayList<ObjectAnimator> animators = new ArrayList<>();

    /**
     * Inflates with attachToRoot false, because the fragment framework adds the returned view to
     * the container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_intro_p4, viewGroup, false);
    }

    /**
     * Both visibility callbacks funnel into updateAnimations with the flag unchanged, so true
     * always tears down and false always rebuilds, whichever callback fires.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        updateAnimations(hidden);
    }

    /**
     * Callback declared by BaseFragment. It shares the same contract as onHiddenChanged: the
     * argument is true when the page is hidden.
     */
    @Override
    public final void onVisibilityChanged(boolean hidden) {
        updateAnimations(hidden);
    }

    /**
     * Caches the caption views and loads the four drawables. The show path reads these fields
     * without null checks, so this must run before updateAnimations(false).
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // The lookups run once per created view; a new view replaces every reference here.
        caption6 = view.findViewById(R.id.caption6);
        caption8 = view.findViewById(R.id.caption8);
        caption5 = view.findViewById(R.id.caption5);
        caption7 = view.findViewById(R.id.caption7);
        caption12 = view.findViewById(R.id.caption12);
        caption9 = view.findViewById(R.id.caption9);
        caption2 = view.findViewById(R.id.caption2);
        caption11 = view.findViewById(R.id.caption11);
        // Each load is cast to AnimatedVectorDrawable, so the resource must inflate to that class
        // or the cast throws ClassCastException. The drawables are then reused across every show
        // and hide of this view.
        snapshotIcon = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.ic_snapshot_anim);
        screenRecordIcon = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.ic_screen_record_anim);
        storyIcon = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.ic_story_anim);
        doodleIcon = (AnimatedVectorDrawable) DrawableLoader.load(requireContext(), R.drawable.ic_doodle_anim);
    }

    /**
     * On a show the steps run in this order: placement of icons and captions, caption alpha reset,
     * drawable reset, highlight animator restart, circle paths, caption animators, icon drawables.
     * Placement must come first, because it computes the fitted width and height that
     * placeCircleLayouts needs.
     */
    public final void updateAnimations(boolean hidden) {
        ConstraintSet constraintSet;
        // Both highlight types are declared up front, because the placement block and the later
        // animator restart each pick one by small_tablet.
        intro_p4_highlight_layout highlightView;
        intro_p4_highlight_layout_sw600dp tabletHighlightView;
        if (!hidden) {
            // With no view the show path returns before touching anything, including the caption
            // fields.
            if (this.getView() == null) return;
            // Animate in
            this.getView().findViewById(R.id.textView11).startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.text_fade_in));

            // Size of the drawable as it is fitted inside the highlight layout
            int displayedWidth;
            int displayedHeight;
            // The same boolean resource also picks the cast type at the animator restart and the
            // point sets in placeCircleLayouts.
            if (this.getResources().getBoolean(R.bool.small_tablet)) {
                // The generic findViewById result is cast to the sw600dp type, so on this branch
                // intro4Layout must be of that class.
                tabletHighlightView = getView().findViewById(R.id.intro4Layout);
                // Measured sizes are read, so this assumes intro4Layout has been laid out; the
                // intrinsic sizes serve as divisors just below.
                int measuredHeight = tabletHighlightView.getMeasuredHeight();
                int measuredWidth = tabletHighlightView.getMeasuredWidth();
                int intrinsicHeight = tabletHighlightView.getDrawable().getIntrinsicHeight();
                int intrinsicWidth = tabletHighlightView.getDrawable().getIntrinsicWidth();
                // Cross-multiplying compares the two aspect ratios in integers. measuredHeight /
                // intrinsicHeight <= measuredWidth / intrinsicWidth holds exactly when
                // scaledHeightProduct <= scaledWidthProduct, given positive intrinsic sizes.
                int scaledHeightProduct = measuredHeight * intrinsicWidth;
                int scaledWidthProduct = measuredWidth * intrinsicHeight;
                // Height is the tighter side, so the drawable fills the full height and its width
                // is scaled down. Example: measured 1000 wide and 800 high, intrinsic 500 by 500,
                // gives 400000 <= 500000, so displayedWidth = 400000 / 500 = 800 and
                // displayedHeight = 800.
                if (scaledHeightProduct <= scaledWidthProduct) {
                    displayedWidth = scaledHeightProduct / intrinsicHeight;
                    displayedHeight = measuredHeight;
                } else {
                    // Width is the tighter side. Example: measured 600 wide and 900 high,
                    // intrinsic 400 wide and 200 high, gives 360000 > 120000, so displayedHeight =
                    // 120000 / 400 = 300 and displayedWidth = 600. Integer division drops any
                    // remainder.
                    displayedHeight = scaledWidthProduct / intrinsicWidth;
                    displayedWidth = measuredWidth;
                }

                // For the first icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    // Each block builds a fresh ConstraintSet holding entries for one view id
                    // only, then applies it to mainFrameLayout.
                    constraintSet = new ConstraintSet();
                    // Turns a fraction of the fitted width into a fraction of intro4Layout's
                    // measured width. Running example (fit 800 by 800 inside 1000 by 800): 0.223 *
                    // 800 / 1000 = 0.1784.
                    float widthRatio = 0.223F * displayedWidth / measuredWidth;
                    float heightRatio = 0.0796F * displayedHeight / measuredHeight;
                    // Percent sizes are fractions of the ConstraintLayout the set is applied to.
                    constraintSet.constrainPercentWidth(R.id.icon1, widthRatio);
                    constraintSet.constrainPercentHeight(R.id.icon1, heightRatio);

                    // Pinning all four sides to intro4Layout centres the icon on it; the
                    // translation added below moves it off centre.
                    constraintSet.connect(R.id.icon1, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.icon1, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.icon1, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.icon1, END, R.id.intro4Layout, END);

                    // The same set is applied twice. The first apply carries only size and
                    // centring, and the second carries them again with the offset that
                    // setTranslation adds to the set.
                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    getView().findViewById(R.id.icon1).requestLayout();
                    // Positive x and y move the icon right and down from centre. In the running
                    // example heightRatio is 0.0796, so x = 400 - 0.1784 * 0.555 * 1000 ≈ 301 and
                    // y = 400 - 0.0796 * 0.895 * 800 ≈ 343.
                    constraintSet.setTranslation(R.id.icon1, displayedWidth / 2.0F - widthRatio * 0.555F * measuredWidth, displayedHeight / 2.0F - heightRatio * 0.895F * measuredHeight);
                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption7, placed above the layout
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else if (getView().findViewById(R.id.caption7) != null) {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption7, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption7, WRAP_CONTENT);

                    // With start and end both pinned and no horizontal bias set,
                    // ConstraintLayout's default bias of 0.5 centres caption7 across intro4Layout.
                    constraintSet.connect(R.id.caption7, BOTTOM, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption7, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption7, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption8
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption8, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption8, WRAP_CONTENT);

                    // The bias skips the top letterbox, then goes a fraction into the fitted
                    // height. Example: measuredHeight 1000, displayedHeight 800, 0.2F gives (100 +
                    // 160) / 1000 = 0.26, which ConstraintLayout applies to the space left after
                    // the caption's own height. No horizontal bias is set, so the caption stays
                    // centred.
                    constraintSet.setVerticalBias(R.id.caption8, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.2F) / measuredHeight);

                    constraintSet.connect(R.id.caption8, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption8, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption8, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption8, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption5
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption5, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption5, WRAP_CONTENT);

                    // Same letterbox formula as caption8, at 0.13 of the fitted height.
                    constraintSet.setVerticalBias(R.id.caption5, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.13F) / measuredHeight);
                    // The horizontal counterpart skips the side letterbox and goes 0.85 into the
                    // fitted width. Example: measuredWidth 1000, displayedWidth 800 gives (100 +
                    // 680) / 1000 = 0.78.
                    constraintSet.setHorizontalBias(R.id.caption5, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.85F) / measuredWidth);

                    constraintSet.connect(R.id.caption5, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption5, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption5, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption5, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption6
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption6, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption6, WRAP_CONTENT);

                    // When the drawable fills the view exactly, the letterbox term is zero and the
                    // bias equals the raw fraction: (0 + d * 0.85) / d = 0.85.
                    constraintSet.setVerticalBias(R.id.caption6, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.85F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption6, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.5F) / measuredWidth);

                    constraintSet.connect(R.id.caption6, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption6, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption6, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption6, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption12
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption12, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption12, WRAP_CONTENT);

                    // Placed 0.95 across and 0.7 down the fitted area; caption12 uses the same
                    // fractions on both branches.
                    constraintSet.setVerticalBias(R.id.caption12, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.7F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption12, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.95F) / measuredWidth);

                    constraintSet.connect(R.id.caption12, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption12, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption12, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption12, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption9
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption9, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption9, WRAP_CONTENT);

                    // Placed 0.1 across, near the left edge of the fitted area, and 0.65 down.
                    constraintSet.setVerticalBias(R.id.caption9, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.65F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption9, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.1F) / measuredWidth);

                    constraintSet.connect(R.id.caption9, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption9, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption9, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption9, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the second icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // Running example: widthRatio = 0.268 * 800 / 1000 = 0.2144, and heightRatio =
                    // 0.24, since the fit fills the height.
                    float widthRatio = 0.268F * displayedWidth / measuredWidth;
                    float heightRatio = 0.24F * displayedHeight / measuredHeight;
                    constraintSet.constrainPercentWidth(R.id.icon3, widthRatio);
                    constraintSet.constrainPercentHeight(R.id.icon3, heightRatio);

                    constraintSet.connect(R.id.icon3, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.icon3, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.icon3, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.icon3, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    getView().findViewById(R.id.icon3).requestLayout();
                    // A negative x moves icon3 left of centre, and the y term is divided by three,
                    // unlike icon1's. Running example: x = -(400 - 0.2144 * 0.5 * 1000) ≈ -293 and
                    // y = 400 - 0.24 * 0.91 * 800 / 3 ≈ 342.
                    constraintSet.setTranslation(R.id.icon3, -(displayedWidth / 2.0F - widthRatio * 0.5F * measuredWidth), displayedHeight / 2.0F - heightRatio * 0.91F * measuredHeight / 3.0F);
                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption2
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption2, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption2, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption2, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.3F) / measuredHeight);
                    // A fraction of 0.0 puts caption2 at the left edge of the fitted area: with
                    // measuredWidth 1000 and displayedWidth 800 the bias is 100 / 1000 = 0.1.
                    constraintSet.setHorizontalBias(R.id.caption2, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.0F) / measuredWidth);

                    constraintSet.connect(R.id.caption2, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption2, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption2, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption2, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the third icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // icon5 is sized and placed only when a view with id textConstrained exists.
                    // Otherwise the new set is never applied and icon5's constraints stay as they
                    // were.
                    if (getView().findViewById(R.id.textConstrained) == null) {
                        Logger.warn("text constrained is null");
                    } else {
                        // Running example: widthRatio = 0.09 * 0.8 = 0.072, heightRatio = 0.088.
                        float widthRatio = 0.09F * displayedWidth / measuredWidth;
                        float heightRatio = 0.088F * displayedHeight / measuredHeight;
                        constraintSet.constrainPercentWidth(R.id.icon5, widthRatio);
                        constraintSet.constrainPercentHeight(R.id.icon5, heightRatio);

                        constraintSet.connect(R.id.icon5, TOP, R.id.intro4Layout, TOP);
                        constraintSet.connect(R.id.icon5, BOTTOM, R.id.intro4Layout, BOTTOM);
                        constraintSet.connect(R.id.icon5, START, R.id.intro4Layout, START);
                        constraintSet.connect(R.id.icon5, END, R.id.intro4Layout, END);

                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                        getView().findViewById(R.id.icon5).requestLayout();
                        // Both offsets are negative, moving icon5 up and to the left. Running
                        // example: x = -(400 - 0.072 * 1000 / 3) = -376, y = -(400 - 0.088 * 0.53
                        // * 800) ≈ -363.
                        constraintSet.setTranslation(R.id.icon5, -(displayedWidth / 2.0F - widthRatio * measuredWidth / 3.0F), -(displayedHeight / 2.0F - heightRatio * 0.53F * measuredHeight));
                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    }
                }

                // For caption11
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption11, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption11, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption11, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.4F) / measuredHeight);
                    // A fraction of 1.0 is the right edge of the fitted area: (100 + 800) / 1000 =
                    // 0.9 in the running example.
                    constraintSet.setHorizontalBias(R.id.caption11, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 1.0F) / measuredWidth);

                    constraintSet.connect(R.id.caption11, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption11, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption11, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption11, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the fourth icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // Same rule for icon7: if textConstrained is missing, icon7 is left unplaced
                    // but still receives and starts doodleIcon.
                    if (getView().findViewById(R.id.textConstrained) == null) {
                        Logger.warn("text constrained is null");
                    } else {
                        // Running example: widthRatio = 0.073 * 0.8 = 0.0584, heightRatio = 0.088,
                        // the same height as icon5.
                        float widthRatio = 0.073F * displayedWidth / measuredWidth;
                        float heightRatio = 0.088F * displayedHeight / measuredHeight;
                        constraintSet.constrainPercentWidth(R.id.icon7, widthRatio);
                        constraintSet.constrainPercentHeight(R.id.icon7, heightRatio);

                        constraintSet.connect(R.id.icon7, TOP, R.id.intro4Layout, TOP);
                        constraintSet.connect(R.id.icon7, BOTTOM, R.id.intro4Layout, BOTTOM);
                        constraintSet.connect(R.id.icon7, START, R.id.intro4Layout, START);
                        constraintSet.connect(R.id.icon7, END, R.id.intro4Layout, END);

                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                        getView().findViewById(R.id.icon7).requestLayout();
                        // Positive x and negative y move icon7 up and to the right. Running
                        // example: x = 400 - 0.0584 * 1.228 * 1000 / 3 ≈ 376, and y matches
                        // icon5's, about -363.
                        constraintSet.setTranslation(R.id.icon7, displayedWidth / 2.0F - widthRatio * 1.228F * measuredWidth / 3.0F, -(displayedHeight / 2.0F - heightRatio * 0.53F * measuredHeight));
                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    }
                }

            } else {
                // Phone branch: the same fitting and placement sequence with its own constants,
                // reading intro4Layout as the non-sw600dp type.
                highlightView = this.getView().findViewById(R.id.intro4Layout);
                int measuredHeight = highlightView.getMeasuredHeight();
                int measuredWidth = highlightView.getMeasuredWidth();
                int intrinsicHeight = highlightView.getDrawable().getIntrinsicHeight();
                int intrinsicWidth = highlightView.getDrawable().getIntrinsicWidth();
                int scaledHeightProduct = measuredHeight * intrinsicWidth;
                int scaledWidthProduct = measuredWidth * intrinsicHeight;
                if (scaledHeightProduct <= scaledWidthProduct) {
                    displayedWidth = scaledHeightProduct / intrinsicHeight;
                    displayedHeight = measuredHeight;
                } else {
                    displayedHeight = scaledWidthProduct / intrinsicWidth;
                    displayedWidth = measuredWidth;
                }

                // For the first icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // Running example (800 by 800 fit in a 1000 by 800 view): widthRatio = 0.225 *
                    // 0.8 = 0.18, heightRatio = 0.108.
                    float widthRatio = 0.225F * displayedWidth / measuredWidth;
                    float heightRatio = 0.108F * displayedHeight / measuredHeight;
                    constraintSet.constrainPercentWidth(R.id.icon1, widthRatio);
                    constraintSet.constrainPercentHeight(R.id.icon1, heightRatio);

                    constraintSet.connect(R.id.icon1, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.icon1, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.icon1, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.icon1, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    getView().findViewById(R.id.icon1).requestLayout();
                    // Running example: x = 400 - 0.18 * 0.555 * 1000 ≈ 300, y = 400 - 0.108 * 0.65
                    // * 800 ≈ 344.
                    constraintSet.setTranslation(R.id.icon1, displayedWidth / 2.0F - widthRatio * 0.555F * measuredWidth, displayedHeight / 2.0F - heightRatio * 0.65F * measuredHeight);
                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption7, placed above the layout
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption7, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption7, WRAP_CONTENT);

                    constraintSet.connect(R.id.caption7, BOTTOM, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption7, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption7, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption8
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption8, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption8, WRAP_CONTENT);

                    // Same 0.2 fraction as the tablet branch; the caption stays horizontally
                    // centred.
                    constraintSet.setVerticalBias(R.id.caption8, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.2F) / measuredHeight);

                    constraintSet.connect(R.id.caption8, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption8, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption8, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption8, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption5
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption5, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption5, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption5, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.13F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption5, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.85F) / measuredWidth);

                    constraintSet.connect(R.id.caption5, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption5, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption5, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption5, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption6
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption6, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption6, WRAP_CONTENT);

                    // caption6 is the only caption whose fractions differ between branches: 0.9
                    // down and 0.7 across here, against 0.85 and 0.5 on small tablets.
                    constraintSet.setVerticalBias(R.id.caption6, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.9F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption6, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.7F) / measuredWidth);

                    constraintSet.connect(R.id.caption6, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption6, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption6, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption6, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption12
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption12, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption12, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption12, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.7F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption12, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.95F) / measuredWidth);

                    constraintSet.connect(R.id.caption12, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption12, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption12, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption12, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption9
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption9, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption9, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption9, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.65F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption9, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.1F) / measuredWidth);

                    constraintSet.connect(R.id.caption9, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption9, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption9, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption9, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the second icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // 0.78 of the fitted width is much wider than the tablet's 0.268 for the same
                    // icon. Running example: widthRatio = 0.78 * 0.8 = 0.624, heightRatio = 0.25.
                    float widthRatio = 0.78F * displayedWidth / measuredWidth;
                    float heightRatio = 0.25F * displayedHeight / measuredHeight;
                    // Here the connections come before the percent sizes. The order does not
                    // matter, because the set only stores values until applyTo.
                    constraintSet.connect(R.id.icon3, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.icon3, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.icon3, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.icon3, END, R.id.intro4Layout, END);

                    constraintSet.constrainPercentWidth(R.id.icon3, widthRatio);
                    constraintSet.constrainPercentHeight(R.id.icon3, heightRatio);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    getView().findViewById(R.id.icon3).requestLayout();
                    // Running example: x = -(400 - 0.624 * 1.03 * 1000 / 3) ≈ -186, y = 400 - 0.25
                    // * 0.85 * 800 / 3 ≈ 343.
                    constraintSet.setTranslation(R.id.icon3, -(displayedWidth / 2.0F - widthRatio * 1.03F * measuredWidth / 3.0F), displayedHeight / 2.0F - heightRatio * 0.85F * measuredHeight / 3.0F);
                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For caption2
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption2, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption2, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption2, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.3F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption2, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 0.0F) / measuredWidth);

                    constraintSet.connect(R.id.caption2, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption2, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption2, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption2, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the third icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    // As on tablets, icon5 is placed only when textConstrained is present.
                    if (getView().findViewById(R.id.textConstrained) == null) {
                        Logger.warn("text constrained is null");
                    } else {
                        // Running example: widthRatio = 0.135 * 0.8 = 0.108, heightRatio = 0.113.
                        float widthRatio = 0.135F * displayedWidth / measuredWidth;
                        float heightRatio = 0.113F * displayedHeight / measuredHeight;
                        constraintSet.constrainPercentWidth(R.id.icon5, widthRatio);
                        constraintSet.constrainPercentHeight(R.id.icon5, heightRatio);

                        constraintSet.connect(R.id.icon5, TOP, R.id.intro4Layout, TOP);
                        constraintSet.connect(R.id.icon5, BOTTOM, R.id.intro4Layout, BOTTOM);
                        constraintSet.connect(R.id.icon5, START, R.id.intro4Layout, START);
                        constraintSet.connect(R.id.icon5, END, R.id.intro4Layout, END);

                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                        getView().findViewById(R.id.icon5).requestLayout();
                        // Running example: x = -(400 - 0.108 * 1000 / 3) = -364, y = -(400 - 0.113
                        // * 1.15 * 800 / 3) ≈ -365.
                        constraintSet.setTranslation(R.id.icon5, -(displayedWidth / 2.0F - widthRatio * measuredWidth / 3.0F), -(displayedHeight / 2.0F - heightRatio * 1.15F * measuredHeight / 3.0F));
                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    }
                }

                // For caption11
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    constraintSet.constrainWidth(R.id.caption11, WRAP_CONTENT);
                    constraintSet.constrainHeight(R.id.caption11, WRAP_CONTENT);

                    constraintSet.setVerticalBias(R.id.caption11, (float) ((measuredHeight - displayedHeight) * 0.5 + displayedHeight * 0.4F) / measuredHeight);
                    constraintSet.setHorizontalBias(R.id.caption11, (float) ((measuredWidth - displayedWidth) * 0.5 + displayedWidth * 1.0F) / measuredWidth);

                    constraintSet.connect(R.id.caption11, TOP, R.id.intro4Layout, TOP);
                    constraintSet.connect(R.id.caption11, BOTTOM, R.id.intro4Layout, BOTTOM);
                    constraintSet.connect(R.id.caption11, START, R.id.intro4Layout, START);
                    constraintSet.connect(R.id.caption11, END, R.id.intro4Layout, END);

                    constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                }

                // For the fourth icon
                if (getView() == null) {
                    Logger.warn("view is empty.");
                } else {
                    constraintSet = new ConstraintSet();
                    if (getView().findViewById(R.id.textConstrained) == null) {
                        Logger.warn("text constrained is null");
                    } else {
                        // Running example: widthRatio = 0.085 * 0.8 = 0.068, heightRatio = 0.12.
                        float widthRatio = 0.085F * displayedWidth / measuredWidth;
                        float heightRatio = 0.12F * displayedHeight / measuredHeight;
                        constraintSet.constrainPercentWidth(R.id.icon7, widthRatio);
                        constraintSet.constrainPercentHeight(R.id.icon7, heightRatio);

                        constraintSet.connect(R.id.icon7, TOP, R.id.intro4Layout, TOP);
                        constraintSet.connect(R.id.icon7, BOTTOM, R.id.intro4Layout, BOTTOM);
                        constraintSet.connect(R.id.icon7, START, R.id.intro4Layout, START);
                        constraintSet.connect(R.id.icon7, END, R.id.intro4Layout, END);

                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                        getView().findViewById(R.id.icon7).requestLayout();
                        // Running example: x = 400 - 0.068 * 1.3 * 1000 / 3 ≈ 371, y = -(400 -
                        // 0.12 * 1.2 * 800 / 3) ≈ -362.
                        constraintSet.setTranslation(R.id.icon7, displayedWidth / 2.0F - widthRatio * 1.3F * measuredWidth / 3.0F, -(displayedHeight / 2.0F - heightRatio * 1.2F * measuredHeight / 3.0F));
                        constraintSet.applyTo(getView().findViewById(R.id.mainFrameLayout));
                    }
                }

            }

            // Alpha is zeroed on every show, so captions left visible by an earlier show start
            // hidden again. A delayed ObjectAnimator does not apply its starting value until its
            // delay ends, so this keeps each caption invisible until its own fade begins.
            this.caption6.setAlpha(0.0F);
            this.caption8.setAlpha(0.0F);
            this.caption5.setAlpha(0.0F);
            this.caption7.setAlpha(0.0F);
            this.caption12.setAlpha(0.0F);
            this.caption9.setAlpha(0.0F);
            this.caption2.setAlpha(0.0F);
            this.caption11.setAlpha(0.0F);

            // reset returns each drawable to its initial state, so the start calls at the end
            // replay from the beginning on every show.
            this.snapshotIcon.reset();
            this.screenRecordIcon.reset();
            this.storyIcon.reset();
            this.doodleIcon.reset();

            // The highlight restart repeats the small_tablet choice and casts intro4Layout to the
            // matching type again.
            View view = getView();
            if (view == null) {
                Logger.warn("view is empty");
            } else if (this.getResources().getBoolean(R.bool.small_tablet)) {
                tabletHighlightView = getView().findViewById(R.id.intro4Layout);
                // setWillNotDraw(false) clears the flag that lets a View skip its own drawing.
                tabletHighlightView.setWillNotDraw(false);
                // Every step animator is cancelled before the view is reinitialised, so none from
                // a previous show keeps running. Each field is checked for null on its own.
                if (tabletHighlightView.baseAnimator != null) {
                    tabletHighlightView.baseAnimator.cancel();
                }

                if (tabletHighlightView.thirdStepAnimator != null) {
                    tabletHighlightView.thirdStepAnimator.cancel();
                }

                if (tabletHighlightView.secondStepAnimator != null) {
                    tabletHighlightView.secondStepAnimator.cancel();
                }

                if (tabletHighlightView.sixthStepAnimator != null) {
                    tabletHighlightView.sixthStepAnimator.cancel();
                }

                if (tabletHighlightView.fifthStepAnimator != null) {
                    tabletHighlightView.fifthStepAnimator.cancel();
                }

                if (tabletHighlightView.seventhStepAnimator != null) {
                    tabletHighlightView.seventhStepAnimator.cancel();
                }

                if (tabletHighlightView.eighthStepAnimator != null) {
                    tabletHighlightView.eighthStepAnimator.cancel();
                }

                if (tabletHighlightView.fourthStepAnimator != null) {
                    tabletHighlightView.fourthStepAnimator.cancel();
                }

                // clearAnimation drops any view Animation still attached to the highlight view.
                tabletHighlightView.clearAnimation();
                // drawBlackout is true only while initialize() runs, and it is set back to false
                // before startHighlightAnimations.
                tabletHighlightView.drawBlackout = true;
                tabletHighlightView.initialize();
                tabletHighlightView.drawBlackout = false;
                tabletHighlightView.startHighlightAnimations();
                // The fields are read again after initialize and startHighlightAnimations, so
                // these starts act on whatever animators the fields hold at this point, in the
                // same order as the cancels.
                if (tabletHighlightView.baseAnimator != null) {
                    tabletHighlightView.baseAnimator.start();
                }

                if (tabletHighlightView.thirdStepAnimator != null) {
                    tabletHighlightView.thirdStepAnimator.start();
                }

                if (tabletHighlightView.secondStepAnimator != null) {
                    tabletHighlightView.secondStepAnimator.start();
                }

                if (tabletHighlightView.sixthStepAnimator != null) {
                    tabletHighlightView.sixthStepAnimator.start();
                }

                if (tabletHighlightView.fifthStepAnimator != null) {
                    tabletHighlightView.fifthStepAnimator.start();
                }

                if (tabletHighlightView.seventhStepAnimator != null) {
                    tabletHighlightView.seventhStepAnimator.start();
                }

                if (tabletHighlightView.eighthStepAnimator != null) {
                    tabletHighlightView.eighthStepAnimator.start();
                }

                if (tabletHighlightView.fourthStepAnimator != null) {
                    tabletHighlightView.fourthStepAnimator.start();
                }
            } else {
                // Same cancel, reinitialise and restart sequence for the phone highlight type.
                highlightView = this.getView().findViewById(R.id.intro4Layout);
                highlightView.setWillNotDraw(false);
                if (highlightView.baseAnimator != null) {
                    highlightView.baseAnimator.cancel();
                }

                if (highlightView.thirdStepAnimator != null) {
                    highlightView.thirdStepAnimator.cancel();
                }

                if (highlightView.secondStepAnimator != null) {
                    highlightView.secondStepAnimator.cancel();
                }

                if (highlightView.sixthStepAnimator != null) {
                    highlightView.sixthStepAnimator.cancel();
                }

                if (highlightView.fifthStepAnimator != null) {
                    highlightView.fifthStepAnimator.cancel();
                }

                if (highlightView.seventhStepAnimator != null) {
                    highlightView.seventhStepAnimator.cancel();
                }

                if (highlightView.eighthStepAnimator != null) {
                    highlightView.eighthStepAnimator.cancel();
                }

                if (highlightView.fourthStepAnimator != null) {
                    highlightView.fourthStepAnimator.cancel();
                }

                highlightView.clearAnimation();
                highlightView.drawBlackout = true;
                highlightView.initialize();
                highlightView.drawBlackout = false;
                highlightView.startHighlightAnimations();
                if (highlightView.baseAnimator != null) {
                    highlightView.baseAnimator.start();
                }

                if (highlightView.thirdStepAnimator != null) {
                    highlightView.thirdStepAnimator.start();
                }

                if (highlightView.secondStepAnimator != null) {
                    highlightView.secondStepAnimator.start();
                }

                if (highlightView.sixthStepAnimator != null) {
                    highlightView.sixthStepAnimator.start();
                }

                if (highlightView.fifthStepAnimator != null) {
                    highlightView.fifthStepAnimator.start();
                }

                if (highlightView.seventhStepAnimator != null) {
                    highlightView.seventhStepAnimator.start();
                }

                if (highlightView.eighthStepAnimator != null) {
                    highlightView.eighthStepAnimator.start();
                }

                if (highlightView.fourthStepAnimator != null) {
                    highlightView.fourthStepAnimator.start();
                }

            }

            // Receives the fitted size, height first. Every path that reaches this line has set
            // both values in one of the two branches.
            this.placeCircleLayouts(displayedHeight, displayedWidth);
            // Each call adds two animators, 16 per showing.
            this.animateTextIn(this.caption7, 700);
            // Delays rise from 700 to 16200 in the order caption7, caption8, caption5, caption11,
            // caption12, caption6, caption9, caption2, with gaps between 1700 and 2700.
            this.animateTextIn(this.caption8, 2400);
            this.animateTextIn(this.caption5, 4100);
            this.animateTextIn(this.caption11, 6800);
            this.animateTextIn(this.caption12, 9500);
            this.animateTextIn(this.caption6, 11200);
            this.animateTextIn(this.caption9, 13700);
            // caption2 begins at 16200 and its 1000 slide ends at 17200 after this call.
            this.animateTextIn(this.caption2, 16200);

            ((ImageView) getView().findViewById(R.id.icon1)).setImageDrawable(this.snapshotIcon);
            // Each drawable is set on its icon before it starts; the hidden path reverses this by
            // setting null and then stopping.
            this.snapshotIcon.start();

            ((ImageView) getView().findViewById(R.id.icon3)).setImageDrawable(this.screenRecordIcon);
            this.screenRecordIcon.start();

            ((ImageView) getView().findViewById(R.id.icon5)).setImageDrawable(this.storyIcon);
            this.storyIcon.start();

            ((ImageView) getView().findViewById(R.id.icon7)).setImageDrawable(this.doodleIcon);
            this.doodleIcon.start();
        } else {
            // Animate out
            for (ObjectAnimator animator : animators) {
                // Cancels the caption animators from every show since the last hide, including any
                // still waiting on their start delay.
                animator.cancel();
            }
            // Entries leave the list only here, so this is what stops it from growing across
            // shows.
            this.animators.clear();

            // The animators are cancelled before this check, so they stop even when the view is
            // gone; the drawables are detached and stopped only when a view exists.
            if (this.getView() == null) return;
            ((ImageView) getView().findViewById(R.id.icon1)).setImageDrawable(null);
            ((ImageView) getView().findViewById(R.id.icon3)).setImageDrawable(null);
            ((ImageView) getView().findViewById(R.id.icon5)).setImageDrawable(null);
            ((ImageView) getView().findViewById(R.id.icon7)).setImageDrawable(null);

            // The drawables are stopped after being detached. The fields keep them for the next
            // show, which resets and restarts them.
            snapshotIcon.stop();
            screenRecordIcon.stop();
            storyIcon.stop();
            doodleIcon.stop();
        }
    }

    /**
     * Prepares the four CircleLayouts using h and w, the fitted drawable height and width from
     * updateAnimations. For each layout it zeroes the translation, calls reset, enables drawing,
     * adds integer points built from h, w or the layout's own measured width, calls animatePath
     * and starts a fast fade-in. The casts truncate every coordinate to whole pixels.
     */
    public final void placeCircleLayouts(int h, int w) {
        // Returns without touching any layout when there is no view.
        if (getView() == null) {
            return;
        }

        CircleLayout layoutOne = getView().findViewById(R.id.circleLayoutFirst);
        // Translation is forced back to zero on every call, whatever an earlier call or animation
        // left.
        layoutOne.setTranslationX(0);
        layoutOne.setTranslationY(0);
        // reset runs before any addPoint, and the points that follow depend on this call's h and
        // w.
        layoutOne.reset();
        layoutOne.setWillNotDraw(false);
        if (this.getResources().getBoolean(R.bool.small_tablet)) {
            // x is half the layout's own measured width, so that view must already be measured; y
            // is a fraction of the fitted height. Example with h = 800: tablet points (cx, 720)
            // and (cx, 632), and the phone branch differs only in its first y, 712.
            layoutOne.addPoint(new Point((layoutOne.getMeasuredWidth() / 2), (int) (h * .9)));
            layoutOne.addPoint(new Point((layoutOne.getMeasuredWidth() / 2), (int) (h * .79)));
        } else {
            layoutOne.addPoint(new Point((layoutOne.getMeasuredWidth() / 2), (int) (h * .89)));
            layoutOne.addPoint(new Point((layoutOne.getMeasuredWidth() / 2), (int) (h * .79)));
        }

        // animatePath gets 8500 here; the four layouts receive 8500, 12700, 15200 and 5800, in
        // call order.
        layoutOne.animatePath(8500);
        // Each layout loads its own copy of anim_fast_fadein.
        layoutOne.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_fast_fadein));

        CircleLayout layoutTwo = getView().findViewById(R.id.circleLayoutSecond);
        layoutTwo.setTranslationX(0);
        layoutTwo.setTranslationY(0);
        layoutTwo.reset();
        layoutTwo.setWillNotDraw(false);
        // layoutTwo uses the same points on both branches. With h = 800 they are (cx, 688) and
        // (cx, 608).
        layoutTwo.addPoint(new Point((layoutTwo.getMeasuredWidth() / 2), (int) (h * .86)));
        layoutTwo.addPoint(new Point((layoutTwo.getMeasuredWidth() / 2), (int) (h * .76)));
        layoutTwo.animatePath(12700);
        layoutTwo.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_fast_fadein));

        CircleLayout layoutThree = getView().findViewById(R.id.circleLayoutThird);
        layoutThree.setTranslationX(0);
        layoutThree.setTranslationY(0);
        layoutThree.reset();
        layoutThree.setWillNotDraw(false);
        if (this.getResources().getBoolean(R.bool.small_tablet)) {
            // layoutThree's points scale with both w and h. Example with w = 800 and h = 800 on
            // small tablets: (72, 68), (72, 136), (152, 136), (152, 216). The phone branch differs
            // only in its first y, 72.
            layoutThree.addPoint(new Point((int) (w * .09), (int) (h * .085)));
            layoutThree.addPoint(new Point((int) (w * .09), (int) (h * .17)));
            layoutThree.addPoint(new Point((int) (w * .19), (int) (h * .17)));
            layoutThree.addPoint(new Point((int) (w * .19), (int) (h * .27)));
        } else {
            layoutThree.addPoint(new Point((int) (w * .09), (int) (h * .09)));
            layoutThree.addPoint(new Point((int) (w * .09), (int) (h * .17)));
            layoutThree.addPoint(new Point((int) (w * .19), (int) (h * .17)));
            layoutThree.addPoint(new Point((int) (w * .19), (int) (h * .27)));
        }

        layoutThree.animatePath(15200);
        layoutThree.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_fast_fadein));

        CircleLayout layoutFour = getView().findViewById(R.id.circleLayoutFour);
        layoutFour.setTranslationX(0);
        layoutFour.setTranslationY(0);
        layoutFour.reset();
        layoutFour.setWillNotDraw(false);

        if (this.getResources().getBoolean(R.bool.small_tablet)) {
            // x is measured back from the layout's right edge: its measured width minus (int)(w *
            // 0.058). Example: measured width 1000 and w = 800 give 1000 - 46 = 954, and the last
            // two points move to half that width, 500.
            layoutFour.addPoint(new Point(layoutFour.getMeasuredWidth() - (int) (w * 0.058f), (int) (h * .085)));
            layoutFour.addPoint(new Point(layoutFour.getMeasuredWidth() - (int) (w * 0.058f), (int) (h * .22)));
            layoutFour.addPoint(new Point((layoutFour.getMeasuredWidth() / 2), (int) (h * .22)));
            layoutFour.addPoint(new Point((layoutFour.getMeasuredWidth() / 2), (int) (h * .32)));
        } else {
            layoutFour.addPoint(new Point(layoutFour.getMeasuredWidth() - (int) (w * 0.058f), (int) (h * .1)));
            layoutFour.addPoint(new Point(layoutFour.getMeasuredWidth() - (int) (w * 0.058f), (int) (h * .22)));
            layoutFour.addPoint(new Point((layoutFour.getMeasuredWidth() / 2), (int) (h * .22)));
            layoutFour.addPoint(new Point((layoutFour.getMeasuredWidth() / 2), (int) (h * .32)));
        }
        // 5800 is the smallest of the four values passed to animatePath.
        layoutFour.animatePath(5800);
        layoutFour.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_fast_fadein));
    }

    /**
     * Starts two animators on target with one shared delay: alpha from 0 to 1 over 500 ms and
     * translationY from 20 to 0 over 1000 ms, so the text is fully opaque halfway through its
     * rise. Both go into animators so that the hidden path can cancel them.
     */
    public final void animateTextIn(TextView target, long delay) {
        // The property is named by string, so ObjectAnimator reaches it through the view's
        // setAlpha setter.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        // The delay holds back only this animator; the slide below gets the same value, so both
        // begin together.
        fadeIn.setStartDelay(delay);
        fadeIn.setDuration(500);
        fadeIn.start();

        // The rise starts 20 pixels below the laid-out position. translationY is in pixels, so the
        // distance does not scale with screen density.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(target, "translationY", 20f, 0f);
        slideUp.setDuration(1000);
        slideUp.setStartDelay(delay);
        slideUp.start();

        // Both are stored after start, so a later hide can cancel them whether they are still
        // delayed, running or finished.
        animators.add(fadeIn);
        animators.add(slideUp);
    }
}
