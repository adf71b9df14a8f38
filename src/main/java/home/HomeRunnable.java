package home;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.appintro.IntroActivity;

import ui.BaseChartFragment;

/**
 * HomeActivity's tasks, one class with a mode selector. Mode 0: open the tutorial. Mode 1 (every
 * second on the scheduler thread): refresh the status label on the UI thread. Mode 2 (on the UI
 * thread, at resume and when the device connects or disconnects): refresh the status label and
 * tell the visible tab whether the device is connected.
 */
public final class HomeRunnable implements Runnable {
    public final HomeActivity activity;
    public final int mode;

    public HomeRunnable(HomeActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, IntroActivity.class));
                break;
            case 1:
                activity.runOnUiThread(() -> HomeActivity.updateDeviceStatus(activity));
                break;
            case 2: {
                HomeActivity.updateDeviceStatus(activity);
                boolean connected = activity.bluetoothService != null && activity.bluetoothService.isConnected();
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseChartFragment && fragment.isVisible()) {
                        ((BaseChartFragment) fragment).onConnectionChanged(connected);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
