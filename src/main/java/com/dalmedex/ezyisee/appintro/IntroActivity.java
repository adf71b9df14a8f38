/*
 * Runs the first-launch tutorial as a five-slide wizard, with the skip button hidden and the
 * progress button off until the last slide. onSlideChanged marks the slide being left as inactive
 * and the new one as active, and toggles the progress button when the last slide is entered or
 * left. Pressing done closes the screen and saves whether the tutorial should show again, based on
 * a checkbox on the final slide.
 */
package com.dalmedex.ezyisee.appintro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.dalmedex.ezyisee.R;

import fragments.BaseFragment;
import app.intro.ArrowsIntroFragment;
import app.intro.CardIntroFragment;
import app.intro.IntroFragment;
import app.intro.IntroPage4Fragment;
import app.intro.SlideIntroFragment;

public class IntroActivity extends AppIntro {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide order matters: the last slide added is the one that enables the progress button,
        // and it must hold the checkbox read in onDonePressed.
        addSlide(new ArrowsIntroFragment());
        addSlide(new SlideIntroFragment());
        addSlide(new IntroPage4Fragment());
        addSlide(new CardIntroFragment());
        addSlide(new IntroFragment());

// Hide Skip/Done button.
        showSkipButton(false);
        setProgressButtonEnabled(false);

        showSeparator(false);
        setDoneText(getResources().getString(R.string.intr_btndone));
        // The done text and the next arrow use the same color.
        setColorDoneText(Color.rgb(0x38, 0xa1, 0xdb));
        setNextArrowColor(Color.rgb(0x38, 0xa1, 0xdb));
        setWizardMode(true);
    }

    @Override
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
        // The final slide's view must contain R.id.checkbox; START_TUTORIAL is stored as the
        // opposite of the box, so a checked box turns the tutorial off.
        CheckBox ch = currentFragment.getView().findViewById(R.id.checkbox);
        getSharedPreferences(getApplication().getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("START_TUTORIAL", !ch.isChecked()).apply();
    }

    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public final void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

        // Both casts require every slide to extend BaseFragment, or a ClassCastException is
        // thrown.
        if (oldFragment != null)
            ((BaseFragment) oldFragment).setInactive(true);


        if (newFragment != null)
            ((BaseFragment) newFragment).setInactive(false);

        if (newFragment != getSlides().get(getSlides().size() - 1)) {
            // Moving back from the last slide to any other slide turns the progress button off
            // again.
            if (oldFragment == getSlides().get(getSlides().size() - 1) && newFragment != null) {
                setProgressButtonEnabled(false);
            }
        } else {
            setProgressButtonEnabled(true);

            // The done view is restyled, with larger text on tablets, and then set to GONE, so the
            // progress button is enabled while this view stays hidden.
            TextView doneButton = findViewById(R.id.done);
            doneButton.setBackgroundResource(R.drawable.button_shape2);
            doneButton.setTextColor(Color.WHITE);
            if (getResources().getBoolean(R.bool.isTablet))
                doneButton.setTextSize(20);
            else
                doneButton.setTextSize(14);

            doneButton.setVisibility(View.GONE);


        }

    }
}
