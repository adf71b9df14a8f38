package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The scan screen's receiver of the Bluetooth service broadcasts, registered while the screen is
 * shown. On a disconnect it gives the spinning Connect button back and closes the pairing dialog.
 */
public final class ScanGattReceiver extends BroadcastReceiver {
    public final DeviceScanFragment fragment;

    public ScanGattReceiver(DeviceScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
            return;
        }
        View button = fragment.deviceAdapter == null ? null : fragment.deviceAdapter.connectingView;
        if (button != null) {
            button.clearAnimation();
            button.setEnabled(true);
            fragment.deviceAdapter.connectingView = null;
        }
        fragment.dismissPairingDialog();
    }
}
