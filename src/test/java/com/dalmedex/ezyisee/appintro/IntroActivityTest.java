/*
 * Checks the tutorial that the home screen opens: slide order, which slide's animations run, the
 * Done button and the stored START_TUTORIAL choice, and the highlight views of slides 2 to 4 in
 * phone and tablet layouts. launch starts HomeActivity from the launcher intent and polls its
 * started intents in real time, then open builds IntroActivity with the choreographer paused. From
 * then on, time only passes when the main looper is idled, so swipe moves the pager by hand and
 * the tests wait out the last slide's 20-second scene by idling the clock. Every HomeActivity that
 * is launched is torn down after each test.
 */
package com.dalmedex.ezyisee.appintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p3_highlight_layout_sw600dp;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;
import com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout_sw600dp;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.intro.ArrowsIntroFragment;
import app.intro.CardIntroFragment;
import app.intro.IntroFragment;
import app.intro.IntroPage4Fragment;
import app.intro.SlideIntroFragment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The application whose preferences decide whether the tutorial starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each HomeActivity that launch builds is kept here so closeApps can destroy it.
     */
    private final List<ActivityController<HomeActivity>> launched = new ArrayList<>();

    @Before
    public void bindableService() {
        // HomeActivity binds BluetoothService; this maps that component to the binder of a service
        // set up here, so the bind completes.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
    }

    /** Ends the started apps' one-second tasks. */
    @After
    public void closeApps() {
        // Pause, stop and destroy, in the order a device runs them.
        for (ActivityController<HomeActivity> home : launched)
            home.pause().stop().destroy();
    }

    /** Starts the app from its launcher intent; returns the tutorial it opens, or null if none within the wait. */
    private IntroActivity launch(long waitMs) throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        launched.add(home);
        Intent tutorial = null;
        // HomeRunnable mode 0 starts the tutorial from its own thread.
        for (long end = System.currentTimeMillis() + waitMs; tutorial == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each pass drains every queued intent, keeping a matching IntroActivity intent and
            // dropping the rest; the outer loop sleeps 20 ms between passes until the deadline.
            for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(IntroActivity.class.getName()))
                    tutorial = next;
        }
        // A null result means no tutorial was started within waitMs.
        return tutorial == null ? null : open(tutorial);
    }

    /** Builds the tutorial; frames run only as the clock is advanced, so animations are seen while they play. */
    private static IntroActivity open(Intent intent) {
        // While paused, frames come only as the looper clock advances, so animations can be seen
        // mid-play.
        ShadowChoreographer.setPaused(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // Idling 100 ms lets the first slide's posted start-up work run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return intro;
    }

    private static void swipe(IntroActivity intro, boolean forward) {
        // The pager is the parent of the first slide's view.
        View pager = (View) intro.getSlides().get(0).requireView().getParent();
        // A forward swipe drags from 90% to 10% of the width and a backward one does the reverse;
        // for a width of 1000, from is 900 and to is 100.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * (forward ? 0.9f : 0.1f), to = pager.getWidth() - from;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 10 ms apart, each covering a fifth of the way, then the up at 60 ms, so the
        // finger crosses 80% of the width in 60 ms.
        for (int i = 1; i <= 5; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        // The pager settles as frames draw; the host draws none, so each frame's scroll step is run here.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms, just under a second of clock.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
    }

    /** Whether the slide's animations run (its hook replayed it and nothing has stopped it since). */
    private static boolean playing(Fragment slide) {
        // Each slide type holds its animation differently: a view animation on the arrow text, a
        // started alpha animator, or an animators list that is non-empty while running.
        if (slide instanceof ArrowsIntroFragment)
            return slide.requireView().findViewById(R.id.intro_p2_arrow_text).getAnimation() != null;
        if (slide instanceof SlideIntroFragment)
            return ((SlideIntroFragment) slide).alphaAnimator.isStarted();
        if (slide instanceof IntroPage4Fragment)
            return !((IntroPage4Fragment) slide).animators.isEmpty();
        if (slide instanceof CardIntroFragment)
            return ((CardIntroFragment) slide).alphaAnimator.isStarted();
        // The last slide, an IntroFragment, uses its animators list.
        return !((IntroFragment) slide).animators.isEmpty();
    }

    private static void assertOnlyPlaying(IntroActivity intro, int shown) {
        // Each of the five slides must be playing exactly when its index is the one shown.
        for (int i = 0; i < 5; i++)
            assertEquals("slide " + i + " with slide " + shown + " shown", i == shown, playing(intro.getSlides().get(i)));
    }

    /** Swipes from the first slide to the last and waits out its 20-second scene. */
    private static View toDone(IntroActivity intro) {
        // Four forward swipes go from slide 0 to slide 4.
        for (int i = 1; i < 5; i++)
            swipe(intro, true);
        View done = intro.findViewById(R.id.done);
        // Done stays hidden until the last slide's scene has played.
        assertEquals(View.GONE, done.getVisibility());
        ShadowLooper.idleMainLooper(20000, TimeUnit.MILLISECONDS);
        return done;
    }

    private boolean startTutorial() {
        // Defaulting to true means a missing key runs the tutorial.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("START_TUTORIAL", true);
    }

    @Test
    public void firstLaunchRunsTheTutorialAndDoneStoresTheBox() throws Exception {
        // Allows five seconds of real time for the home activity to start the tutorial.
        IntroActivity intro = launch(5000);
        assertNotNull("a first launch opens the tutorial", intro);
        List<Fragment> slides = intro.getSlides();
        // The slide classes in order; assertOnlyPlaying then checks that each swipe starts the new
        // slide and stops the one left behind.
        Class<?>[] order = {ArrowsIntroFragment.class, SlideIntroFragment.class, IntroPage4Fragment.class, CardIntroFragment.class, IntroFragment.class};
        for (int i = 0; i < 5; i++)
            assertEquals(order[i], slides.get(i).getClass());
        assertOnlyPlaying(intro, 0);
        for (int i = 1; i < 5; i++) {
            swipe(intro, true);
            assertOnlyPlaying(intro, i);
        }
        View last = slides.get(4).requireView();
        // The checkbox is hidden while the scene plays.
        assertEquals(View.GONE, last.findViewById(R.id.checkbox).getVisibility());
        ShadowLooper.idleMainLooper(20000, TimeUnit.MILLISECONDS);
        // After 20 seconds of clock, the scene's last text is fully opaque and Done appears.
        assertEquals(1f, ((TextView) last.findViewById(R.id.sixth_text_view)).getAlpha(), 0f);
        View done = intro.findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(intro.isFinishing());
        // Done with the box unchecked leaves START_TUTORIAL true.
        assertTrue("the box left unchecked keeps the tutorial", startTutorial());

        intro = launch(5000);
        assertNotNull("unchecked: the tutorial opens again", intro);
        done = toDone(intro);
        // Checking the box before Done stores false.
        intro.getSlides().get(4).requireView().findViewById(R.id.checkbox).performClick();
        done.performClick();
        assertTrue(intro.isFinishing());
        assertFalse(startTutorial());

        // With false stored, a second passes with no tutorial intent, so launch returns null.
        assertNull("checked: the next launch has no tutorial", launch(1000));
    }

    @Test
    public void leavingTheLastSlideTurnsTheButtonsOff() {
        // Opened straight from an intent, without the home activity.
        IntroActivity intro = open(new Intent(app, IntroActivity.class));
        ViewGroup buttons = (ViewGroup) toDone(intro).getParent();
        // On the last slide the bar shows two buttons, Back and Done.
        assertEquals("Back and Done", 2, visibleButtons(buttons));
        swipe(intro, false);
        // Back on slide 3, its animations run again, the last slide's stop, and no button in the
        // bar stays visible.
        assertOnlyPlaying(intro, 3);
        assertEquals(0, visibleButtons(buttons));
    }

    private static int visibleButtons(ViewGroup bar) {
        int n = 0;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof Button && bar.getChildAt(i).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    /** Outside its lit part (all of it while the path is empty) a highlight view is dimmed once, by black at 0x60. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHighlightDimsOnce() {
        // Each view is laid out at 10 by 10 and drawn over white, and the red channel must fall to
        // 255 - 0x60 = 159, give or take 1. A second dimming pass would give about 159 * 159 / 255
        // = 99, so a value near 159 shows a single pass.
        for (View highlight : new View[]{new intro_p3_highlight_layout(app), new intro_p3_highlight_layout_sw600dp(app),
                new intro_p4_highlight_layout(app)}) {
            highlight.layout(0, 0, 10, 10);
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            highlight.draw(new Canvas(bitmap));
            assertEquals(highlight.getClass().getSimpleName(), 255 - 0x60, Color.red(bitmap.getPixel(5, 5)), 1);
        }
    }

    /** The lit part of a highlight view once its animation has run. */
    private static RectF lit(View highlight) throws ReflectiveOperationException {
        // The third-page highlight classes expose highlightPath and the others clipPath; getField
        // finds public fields only.
        Path path = (Path) highlight.getClass().getField(highlight instanceof intro_p3_highlight_layout
                || highlight instanceof intro_p3_highlight_layout_sw600dp ? "highlightPath" : "clipPath").get(highlight);
        RectF bounds = new RectF();
        // The true argument asks for exact bounds, in the view's own coordinates.
        path.computeBounds(bounds, true);
        return bounds;
    }

    /** Slides 2-4 in the layouts and bools of the screen: highlight classes, lit areas, and the Done text size. */
    private static void assertVariant(Class<?>[] highlights, float doneSp) throws ReflectiveOperationException {
        IntroActivity intro = open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        // Slides 1 to 3 each get a swipe and 20 seconds of clock so their highlight animation has
        // finished before it is read.
        for (int i = 1; i < 4; i++) {
            swipe(intro, true);
            ShadowLooper.idleMainLooper(20000, TimeUnit.MILLISECONDS);
            // Slide 2 keeps its highlight under intro4Layout and the others under highlight_image;
            // highlights lists the expected classes from slide 1 onward.
            View highlight = intro.getSlides().get(i).requireView().findViewById(i == 2 ? R.id.intro4Layout : R.id.highlight_image);
            assertEquals(highlights[i - 1], highlight.getClass());
            RectF lit = lit(highlight);
            // The lit area must be non-empty and end inside the view.
            assertTrue(lit + " in " + highlight.getWidth() + "x" + highlight.getHeight(),
                    lit.width() > 0 && lit.height() > 0 && lit.right <= highlight.getWidth() && lit.bottom <= highlight.getHeight());
        }
        // The fourth swipe reaches the last slide, where the size of Done is checked.
        swipe(intro, true);
        TextView done = intro.findViewById(R.id.done);
        // getTextSize is in pixels, so the expected sp value is multiplied by scaledDensity.
        assertEquals(doneSp * intro.getResources().getDisplayMetrics().scaledDensity, done.getTextSize(), 0.01f);
    }

    @Test
    public void aTabletShowsTheSw600dpHighlights() throws ReflectiveOperationException {
        // The qualifier is set before open so the tablet layouts and bools are the ones inflated.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertVariant(new Class<?>[]{intro_p3_highlight_layout_sw600dp.class, intro_p4_highlight_layout_sw600dp.class,
                intro_p5_highlight_layout_sw600dp.class}, 20);
    }
}
