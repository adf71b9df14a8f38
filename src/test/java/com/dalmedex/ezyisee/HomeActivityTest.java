/*
 * Drives the home screen under Robolectric through its drawer, back key and status label, checking
 * which tab fragment is visible, the toolbar title and the drawer rows' colours. Each test starts
 * the activity through StartApp, and each action is followed by StartApp.frames so that queued
 * work and drawing finish before anything is asserted. The helpers look tabs up in the fragment
 * manager, where the tests expect seven fragments tagged by layout id. Work the activity does on
 * its own threads (the tutorial intent, the status label, the database) is awaited by real-time
 * polling with sleeps of up to about five seconds.
 */
package com.dalmedex.ezyisee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.appintro.IntroActivity;
import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.DeviceStatusPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.bluetooth.DeviceScanFragment;
import app.ui.expandable.ExpandableListFragment;
import app.chart.EcgRecordingFragment;
import background.BackgroundExecutor;
import ecg.chart.ChartFragment;
import history.HistoryFragment;
import settings.SettingsFragment;

/**
 * Native graphics mode is used because StartApp.frames draws the whole window on every frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Clicks the view, then lets 500 ms pass (32 frames of 16 ms) so the tab switch and any drawer
     * animation finish before the caller asserts.
     */
    static void tap(HomeActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        StartApp.frames(activity, 500);
    }

    /**
     * Collects each fragment that is added and shown; the tests expect exactly one, since all tabs
     * stay added and only the current one is shown.
     */
    static List<Fragment> visibleTabs(HomeActivity activity) {
        List<Fragment> visible = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                visible.add(fragment);
            }
        }
        return visible;
    }

    /**
     * Tab fragments are tagged with the decimal string of their layout resource id, so
     * R.layout.fragment_devices finds the Connect tab.
     */
    static Fragment tab(HomeActivity activity, int layout) {
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(layout));
    }

    static CharSequence title(HomeActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolBarLayout)).getTitle();
    }

    /**
     * The cast requires the row's background to be a ColorDrawable; any other background throws
     * ClassCastException.
     */
    static int background(HomeActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** The first intent the activity starts that matches (the start-up thread may still be starting it). */
    static Intent started(HomeActivity activity, Predicate<Intent> which) throws InterruptedException {
        // Polls 50 times with 100 ms sleeps, so it waits about five seconds at most and returns
        // null if nothing matched.
        for (int i = 0; i < 50; i++) {
            // Drains Robolectric's queue of started intents; intents that don't match are consumed
            // here, so a later call cannot find them.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (which.test(intent)) {
                    return intent;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Opens the drawer with the toolbar's navigation button. */
    static DrawerLayout openDrawer(HomeActivity activity) throws Exception {
        // Clicks every ImageButton child of the toolbar, the navigation button among them; the
        // assertion below fails if none of them opened the drawer.
        Toolbar toolbar = activity.findViewById(R.id.toolBarLayout);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        StartApp.frames(activity, 500);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    @Test
    public void startShowsConnectTabAndEachDrawerEntryOpensItsTab() throws Exception {
        // A fresh run has no stored START_TUTORIAL, so the activity is expected to start
        // IntroActivity.
        HomeActivity activity = StartApp.launch();
        assertNotNull(started(activity, intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(IntroActivity.class.getName())));

        // All seven tabs are added at start-up; later switches only change which one is shown.
        assertEquals(7, activity.getSupportFragmentManager().getFragments().size());
        List<Fragment> visible = visibleTabs(activity);
        assertEquals(1, visible.size());
        assertTrue(visible.get(0) instanceof DeviceScanFragment);
        assertEquals("Connect", title(activity).toString());
        // The selected row is blue with white text; after the Setting tap below, Connect turns
        // white with black text.
        assertEquals(Color.rgb(52, 160, 219), background(activity, R.id.mnuConnect));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.txtConnectDevice)).getCurrentTextColor());
        // The permission request made at start-up uses request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The bind that launch routed to BluetoothService has completed, with no bind left
        // pending.
        assertTrue(activity.serviceBound);
        assertNotNull(activity.bluetoothService);
        assertFalse(activity.bindRequested);

        DrawerLayout drawer = openDrawer(activity);
        // A drawer entry both switches the tab and closes the drawer.
        tap(activity, R.id.mnuSetting);
        visible = visibleTabs(activity);
        assertEquals(1, visible.size());
        assertTrue(visible.get(0) instanceof SettingsFragment);
        assertEquals("Setting", title(activity).toString());
        assertEquals(Color.rgb(52, 160, 219), background(activity, R.id.mnuSetting));
        assertEquals(Color.WHITE, background(activity, R.id.mnuConnect));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.txtConnectDevice)).getCurrentTextColor());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        tap(activity, R.id.mnuHistory);
        assertTrue(visibleTabs(activity).get(0) instanceof HistoryFragment);
        assertEquals("History", title(activity).toString());
        tap(activity, R.id.mnuReview);
        assertTrue(visibleTabs(activity).get(0) instanceof ChartFragment);
        tap(activity, R.id.mnuAbout);
        assertTrue(visibleTabs(activity).get(0) instanceof ExpandableListFragment);
        assertEquals("About", title(activity).toString());

        tap(activity, R.id.mnuExit);
        // Exit starts a MAIN/HOME intent to leave for the home screen and does not finish the
        // activity.
        assertNotNull(started(activity, intent -> Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)));
        assertFalse(activity.isFinishing());

        // The database is opened off the main thread, so it is polled for up to five seconds
        // before its state is checked.
        for (int i = 0; i < 50 && BackgroundExecutor.getInstance().database == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(BackgroundExecutor.getInstance().database.isOpen());
    }

    @Test
    public void showFragmentReusesTheFragmentOfEachTab() throws Exception {
        // With the tutorial off, no IntroActivity start has to be awaited, and the tabs are
        // fetched by tag before any switch.
        HomeActivity activity = StartApp.launchTutorialOff();
        Fragment connect = tab(activity, R.layout.fragment_devices);
        Fragment live = tab(activity, R.layout.fragment_ecg_recording);
        assertTrue(live instanceof EcgRecordingFragment);

        tap(activity, R.id.mnuReview);
        // A UG02 device code is set before Live monitor is tapped; the tab then shown must be the
        // very instance found at start.
        activity.appState.deviceCode = "UG02";
        tap(activity, R.id.liveMonitor);
        assertSame(live, visibleTabs(activity).get(0));
        tap(activity, R.id.mnuConnect);
        assertSame(connect, visibleTabs(activity).get(0));
        // The count is still seven, so showing a tab reuses the added instance rather than adding
        // another.
        assertEquals(7, activity.getSupportFragmentManager().getFragments().size());
        // The Connect tab's arguments map the name of StartupMode.None to the mnuConnect id.
        assertEquals(R.id.mnuConnect, connect.getArguments().getInt(SettingsViewModel.StartupMode.None.name()));
    }

    static void back(HomeActivity activity) throws Exception {
        // A full key press, down then up, as a device delivers it; the frames that follow let the
        // resulting tab switch settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.frames(activity, 500);
    }

    @Test
    public void backClosesTheDrawerLeavesFromConnectOrLiveElseReturnsToLiveOrConnect() throws Exception {
        HomeActivity activity = StartApp.launchTutorialOff();
        // Back with the drawer open only closes the drawer.
        DrawerLayout drawer = openDrawer(activity);
        back(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        tap(activity, R.id.mnuSetting);
        // With no device connected, back from Setting returns to Connect.
        back(activity);
        assertTrue(visibleTabs(activity).get(0) instanceof DeviceScanFragment);
        assertFalse(activity.isFinishing());

        activity.appState.deviceCode = "UG02";
        // With a UG02 code and a connection to an address, back from Review goes to Live monitor
        // instead of Connect.
        activity.bluetoothService.connect("00:11:22:33:AA:BB");
        tap(activity, R.id.mnuReview);
        back(activity);
        assertTrue(visibleTabs(activity).get(0) instanceof EcgRecordingFragment);
        assertEquals("Live monitor", title(activity).toString());
        assertFalse(activity.isFinishing());

        // Back on Live monitor finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** The label as the one-second HomeRunnable shows it (it runs on its own thread). */
    static String status(HomeActivity activity) throws Exception {
        // The label is set to "-" as a marker; the loop sleeps and runs a frame up to 50 times
        // until the runnable overwrites it, and returns "-" if it never does.
        TextView status = activity.findViewById(R.id.bt_status);
        status.setText("-");
        for (int i = 0; i < 50 && status.getText().toString().equals("-"); i++) {
            Thread.sleep(100);
            StartApp.frames(activity, 16);
        }
        return status.getText().toString();
    }

    @Test
    public void statusLabelShowsPatientAndUsageOfUg02AndUg03() throws Exception {
        HomeActivity activity = StartApp.launchTutorialOff();
        // With no device code and no profile, the label is empty.
        assertEquals("", status(activity));

        activity.appState.deviceCode = "UG02";
        DeviceStatusPacket profile = new DeviceStatusPacket(new byte[8]);
        profile.patientSn = "P2024000042";
        profile.dayVersion = "12";
        activity.appState.profile = profile;
        // UG02 with day version 12 shows the patient S/N followed by the day count.
        assertEquals("P2024000042/12 days", status(activity));
        profile.dayVersion = "16";
        profile.useTime = 30;
        // With day version 16 the label shows the use time instead; a useTime of 30 is expected to
        // read as 1 minute 30 seconds.
        assertEquals("P2024000042/1 minute 30 seconds", status(activity));

        activity.appState.deviceCode = "UG03";
        DeviceStatus info = new DeviceStatus(new byte[8]);
        info.patientSn = "A1234567890";
        info.durationMinutes = 2879;
        activity.appState.deviceInfo = info;
        // UG03 shows whole days of durationMinutes: 2879 is one minute short of two days (2880)
        // and reads as 1 days.
        assertEquals("A1234567890/1 days", status(activity));
    }
}
