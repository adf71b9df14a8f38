/*
 * Gives pairing 16 seconds, updating the dialog's countdown text every second and, on expiry,
 * disconnecting the Bluetooth service and showing a pairing-failed toast; both steps do nothing
 * when the fragment has no pairing dialog.
 */
package app.bluetooth;

import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmedex.ezyisee.R;

import logging.Logger;

public final class ScanTimeoutTimer extends CountDownTimer {
    public final DeviceScanFragment fragment;

    public ScanTimeoutTimer(DeviceScanFragment fragment) {
        super(16000, 1000);
        this.fragment = fragment;
    }

    @Override
    public final void onFinish() {
        Logger.debug("Time's up");

        if (fragment.pairingDialog != null) {
            fragment.homeActivity().bluetoothService.disconnect();
            Toast.makeText(fragment.homeActivity(), R.string.pairing_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (fragment.pairingDialog != null) {
            TextView countDown = fragment.pairingDialog.findViewById(R.id.count_down);
            if (countDown != null) {
                // 9500 ms left shows 9500/1000 - 1 = 8; below 1000 ms the result -1 is clamped to
                // 0.
                countDown.setText(String.format(fragment.homeActivity().getString(R.string.count_down), Math.max(0, millisUntilFinished / 1000 - 1)));
            }
        }
    }
}
