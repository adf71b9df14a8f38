/*
 * Packs several timed actions of DeviceScanFragment into one Runnable, chosen by kind: scan
 * control, ending a failed pairing, and switching the pairing dialog between its progress and
 * result panels. Each instance acts on the fragment's shared fields such as handler, pairing and
 * pairingDialog, so the dialog and service it touches must already exist when it runs.
 */
package app.bluetooth;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmedex.ezyisee.R;

// Scheduled actions of the device scan screen
public final class ScanFragmentRunnable implements Runnable {
    public final int kind;
    public final DeviceScanFragment fragment;

    public ScanFragmentRunnable(DeviceScanFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // 0 starts a scan; 1 stops it and posts startScanRunnable 5000 ms later; 2 ends a failed
        // pairing; 3 dismisses the dialog; 4 shows progress; any other value shows the result.
        switch (kind) {
            case 0:
                fragment.scanLeDevice(true);
                break;
            case 1:
                fragment.scanLeDevice(false);
                // The restart is posted on the fragment's handler, so removing startScanRunnable
                // from that handler cancels it.
                fragment.handler.postDelayed(fragment.startScanRunnable, 5000);
                break;
            case 2:
                // Clearing pairing first keeps a later kind 4 from starting the spinner.
                fragment.pairing = false;
                fragment.homeActivity().bluetoothService.disconnect();
                Toast.makeText(fragment.homeActivity(), R.string.pairing_failed, Toast.LENGTH_LONG).show();
                break;
            case 3:
                fragment.pairingDialog.dismiss();
                break;
            case 4: {
                // Show the pairing dialog with its progress panel
                if (!fragment.pairingDialog.isShowing()) {
                    fragment.pairingDialog.show();
                }
                View progressPanel = fragment.pairingDialog.findViewById(R.id.pairing_progress_panel);
                if (progressPanel != null) {
                    progressPanel.setVisibility(View.VISIBLE);
                }
                View resultPanel = fragment.pairingDialog.findViewById(R.id.pairing_result_panel);
                if (resultPanel != null) {
                    // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
                    resultPanel.setVisibility(View.INVISIBLE);
                }
                if (fragment.pairing && progressPanel != null) {
                    Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.loading);
                    // The same loading animation used on connect buttons is set to repeat
                    // indefinitely here.
                    animation.setRepeatCount(Animation.INFINITE);
                    ImageView loadingIcon = fragment.pairingDialog.findViewById(R.id.pairing_loading_icon);
                    if (loadingIcon != null) {
                        loadingIcon.startAnimation(animation);
                    }
                }
                break;
            }
            default: {
                // Swap the progress panel for the result panel
                View progressPanel = fragment.pairingDialog.findViewById(R.id.pairing_progress_panel);
                if (progressPanel != null) {
                    progressPanel.setVisibility(View.INVISIBLE);
                }
                View resultPanel = fragment.pairingDialog.findViewById(R.id.pairing_result_panel);
                if (resultPanel != null) {
                    resultPanel.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

    }
}
