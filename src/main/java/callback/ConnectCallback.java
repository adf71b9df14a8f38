package callback;

import androidx.appcompat.app.AlertDialog;

import app.bluetooth.DeviceScanFragment;
import app.bluetooth.ScanFragmentRunnable;

import com.dalmedex.ezyisee.R;

/**
 * Run by a device row's Connect button once the connect is issued: it creates the scan screen's
 * pairing dialog on first use, titles it with deviceName and shows its progress panel with the
 * loading animation.
 */
public final class ConnectCallback implements Runnable {
    public final DeviceScanFragment fragment;
    public String deviceName;

    public ConnectCallback(DeviceScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.pairingDialog == null) {
            // Closed only by the pairing outcome: success, countdown timeout, disconnect, or
            // leaving the tab.
            fragment.pairingDialog = new AlertDialog.Builder(fragment.requireContext(), R.style.Theme_MyApp_Dialog)
                    .setView(R.layout.dialog_pairing)
                    .setCancelable(false)
                    .create();
        }
        fragment.pairingDialog.setTitle(deviceName);
        fragment.pairing = true;
        fragment.requireActivity().runOnUiThread(new ScanFragmentRunnable(fragment, 4));
    }
}
