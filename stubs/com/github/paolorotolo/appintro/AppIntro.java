/*
 * Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro): the one served version is built on the
 * pre-AndroidX support library and lacks showSeparator. A small working replacement with the members this app
 * calls: a ViewPager of the added slides above a bar with Skip (Back instead in wizard mode), Next and Done.
 * Every page change calls onSlideChanged(old, new) after the buttons are set for the new page; the first slide
 * is announced once as (null, first) after the first layout. Done calls onDonePressed, Skip onSkipPressed.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dalmedex.ezyisee.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private View separator;
    private TextView skip, back, next, done;
    private Fragment shown;
    private boolean skipButtonEnabled = true, progressButtonEnabled = true, wizardMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragments = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // The subclass adds its slides again on every creation, so restored ones are dropped.
            FragmentTransaction drop = fragments.beginTransaction();
            for (Fragment f : fragments.getFragments()) drop.remove(f);
            drop.commitNow();
        }
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(fragments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeSlide(position);
            }
        });

        // The Done button carries the id `done` of the app's resources (this stand-in has none of its own).
        skip = button("SKIP", v -> onSkipPressed(slides.get(pager.getCurrentItem())));
        back = button("BACK", v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        next = button("NEXT", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        done = button("DONE", v -> onDonePressed(slides.get(pager.getCurrentItem())));
        done.setId(R.id.done);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(skip);
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(next);
        bar.addView(done);
        separator = new View(this);
        separator.setBackgroundColor(0x33000000);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButtons();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once the pager is attached and laid out, so the slides' views are measured.
        pager.post(() -> {
            if (shown == null && !slides.isEmpty()) changeSlide(pager.getCurrentItem());
        });
    }

    private TextView button(CharSequence text, View.OnClickListener onClick) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(onClick);
        return b;
    }

    private void changeSlide(int position) {
        Fragment old = shown;
        shown = slides.get(position);
        updateButtons();
        onSlideChanged(old, shown);
    }

    private void updateButtons() {
        int position = pager.getCurrentItem();
        boolean last = position == slides.size() - 1;
        boolean backInstead = wizardMode && position > 0;
        skip.setVisibility(skipButtonEnabled && !backInstead ? View.VISIBLE : View.GONE);
        back.setVisibility(progressButtonEnabled && backInstead ? View.VISIBLE : View.GONE);
        next.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        // Every slide keeps its view, so the slide that is left always has one to stop.
        pager.setOffscreenPageLimit(slides.size());
        updateButtons();
    }

    public List<Fragment> getSlides() {
        return slides;
    }

    public void showSkipButton(boolean show) {
        skipButtonEnabled = show;
        updateButtons();
    }

    /** Next, Back and Done together: off hides all three. */
    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    public void showSeparator(boolean show) {
        separator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setColorDoneText(int color) {
        done.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    /** In wizard mode Back takes Skip's place after the first slide. */
    public void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
        updateButtons();
    }

    /** Called by Done with the slide shown. */
    public void onDonePressed(Fragment currentFragment) {
    }

    /** Called by Skip with the slide shown. */
    public void onSkipPressed(Fragment currentFragment) {
    }

    /** Called on every page change, after the buttons are set for the new page. */
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
