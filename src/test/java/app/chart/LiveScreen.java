package app.chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalmedex.ezyisee.HomeActivity;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import background.BackgroundExecutor;

/** The started app with a connected stand-in device, to which the tests send ECG packets. */
final class LiveScreen {
    final ActivityController<HomeActivity> controller;
    final HomeActivity activity;
    final BluetoothService service;

    LiveScreen(boolean filter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putBoolean("START_TUTORIAL", false).putBoolean("FILTER", filter).commit();
        service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
        BackgroundExecutor.getInstance().database = null;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        activity = controller.get();
        waitFor(() -> BackgroundExecutor.getInstance().database != null);
        assertTrue(service.connect("00:11:22:33:AA:BB"));
        idle();
    }

    void close() {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The device sends a packet: an ACTION_DATA_AVAILABLE broadcast. */
    void send(byte[] packet) {
        activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", packet));
    }

    void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    // P, Q, R, S and T waves: time from the R peak (s), height (mV), width (s)
    private static final double[][] WAVES = {
            {-0.16, 0.15, 0.025}, {-0.025, -0.1, 0.008}, {0, 1.2, 0.01}, {0.025, -0.3, 0.008}, {0.25, 0.3, 0.04}};

    /** An ECG in mV at time t, R peaks 0.3 s + k * 60 / bpm, on a wandering baseline. */
    static double ecg(double t, int bpm) {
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
