package com.dalmedex.ezyisee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.DeviceScanFragment;

import com.dalmedex.ezyisee.models.entity.DeviceReplies;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import background.BackgroundExecutor;
import ui.BaseChartFragment;

/** The started app as a user meets it, with the device stand-in bound; the test speaks for the device. */
public final class AppRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothService service = Robolectric.setupService(BluetoothService.class);
    public final ActivityController<HomeActivity> home;
    public final HomeActivity activity;

    /** Starts the launcher activity with the Bluetooth permissions granted and the tutorial off; waits for its database. */
    public AppRig() throws Exception {
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("START_TUTORIAL", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
        BackgroundExecutor.getInstance().database = null;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        activity = home.get();
        waitFor(() -> BackgroundExecutor.getInstance().database != null);
        idle(0);
    }

    /** The started app with the stand-in device linked and the online filter on or off. */
    public static AppRig linked(boolean filter) throws Exception {
        AppRig rig = new AppRig();
        rig.activity.appState.setFilterEnabled(filter);
        assertTrue(rig.service.connect("00:11:22:33:AA:BB"));
        idle(0);
        return rig;
    }

    /** Runs what is posted on the main thread, after moving the clock on by ms. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * On a live screen while recording, taps the 8 s, 16 s and 4 s scales: each keeps the view at the newest
     * sample with the arrow hidden. Then a finger pans the view back, which shows the arrow.
     */
    public void tapTimeScalesThenPanBack(BaseChartFragment chart, IntSupplier newest, int eight, int sixteen, int four) {
        int[][] scales = {{eight, 2000}, {sixteen, 4000}, {four, 1000}};
        for (int[] scale : scales) {
            click(scale[0]);
            assertFalse(chart.arrowVisible);
            assertEquals(newest.getAsInt(), chart.renderer.getXAxisMax(), 0);
            assertEquals(scale[1], chart.renderer.getXAxisMax() - chart.renderer.getXAxisMin(), 0);
        }
        chart.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        chart.chartView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 50, 0));
        assertTrue(chart.arrowVisible);
    }

    /** The Connect tab. */
    public DeviceScanFragment scanFragment() {
        return (DeviceScanFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
    }

    /** A device of this name advertises; the scan callbacks the app registered hear it. */
    public void advertise(String name, String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, new ScanResult(device, null, rssi, 0));
        }
        idle(0);
    }

    /** The Connect tab's list row that shows this name, or null. */
    public View row(String name) {
        RecyclerView list = scanFragment().requireView().findViewById(R.id.device_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.deviceName)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** The scan finds the device and the user taps its Connect button; the link comes up. */
    public void connect(String name) {
        idle(2000);
        advertise(name, "00:11:22:33:44:55", -60);
        row(name).findViewById(R.id.connect).performClick();
        idle(0);
    }

    /** Connects and answers the pairing handshake in the device's place, up to the device-info request. */
    public void pair(String name) {
        connect(name);
        Command[] replies = name.startsWith("UG02")
                ? new Command[]{Command.SECURITY_LOCK, Command.PASSWORD, Command.PAIR_ACK}
                : new Command[]{Command.UG03_1ST_PASSWORD, Command.UG03_2ND_KEY, Command.UG03_2ND_PASSWORD, Command.UG03_PAIR_ACK};
        for (Command reply : replies) {
            receive(DeviceReplies.reply(reply, 14, 1, 2, 3, 4, 5, 6, 1));
        }
        sent();
    }

    /** Taps the Settings title this many times in quick succession; returns the activity then started, or null. */
    public Intent tapSettingsTitle(int taps) throws InterruptedException {
        activity.findViewById(R.id.mnuSetting).performClick();
        idle(0);
        for (int i = 0; i < taps; i++) {
            activity.findViewById(R.id.settings_title).performClick();
        }
        // The tap detector runs on its own threads.
        Intent started = null;
        for (int waited = 0; started == null && waited < 1000; waited += 20) {
            Thread.sleep(20);
            idle(0);
            started = shadowOf(activity).getNextStartedActivity();
        }
        // A pause: the app's clock moves past the 500 ms gap, and the detector's threads end.
        idle(600);
        for (int waited = 0; tapThreadsRunning() && waited < 5000; waited += 20) {
            Thread.sleep(20);
        }
        idle(0);
        return started;
    }

    private static boolean tapThreadsRunning() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().equals(app.engineering.UiRetryRunnable.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device sends this packet (ACTION_DATA_AVAILABLE with EXTRA_DATA). */
    public void receive(byte[] packet) {
        app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", packet));
        idle(0);
    }

    /** The device sends this packet; returns the commands the app queues in answer, as hex. */
    public List<String> answer(byte[] packet) {
        receive(packet);
        return sent();
    }

    /** The commands queued since the last call, as hex. */
    public List<String> sent() {
        List<String> hex = new ArrayList<>();
        for (byte[] command : service.queuedCommands) {
            hex.add(BluetoothService.bytesToHex(command));
        }
        service.queuedCommands.clear();
        return hex;
    }

    // P, Q, R, S and T waves: time from the R peak (s), height (mV), width (s)
    private static final double[][] WAVES = {
            {-0.16, 0.15, 0.025}, {-0.025, -0.1, 0.008}, {0, 1.2, 0.01}, {0.025, -0.3, 0.008}, {0.25, 0.3, 0.04}};

    /** An ECG in mV at time t, R peaks 0.3 s + k * 60 / bpm, on a wandering baseline. */
    public static double ecg(double t, int bpm) {
        double rr = 60.0 / bpm;
        double mv = 0.4 + 0.2 * Math.sin(2 * Math.PI * 0.25 * t);
        long nearest = Math.round((t - 0.3) / rr);
        for (long k = Math.max(0, nearest - 1); k <= nearest + 1; k++) {
            for (double[] wave : WAVES) {
                double d = (t - 0.3 - k * rr - wave[0]) / wave[2];
                mv += wave[1] * Math.exp(-d * d / 2);
            }
        }
        return mv;
    }
}
