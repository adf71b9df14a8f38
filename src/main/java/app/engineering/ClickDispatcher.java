/*
 * Routes view clicks by kind: kind 0 feeds a hidden tap counter on a SettingsFragment, while kind
 * 5 and every other kind move a chart fragment's seek bar to its end and hide the clicked view.
 * For kind 0 the fragment's retryRunnable field is shared state: it is created lazily here and
 * cleared by UiRetryRunnable itself when it finishes or times out, so the next tap after that
 * starts a fresh count.
 */
package app.engineering;

import android.view.View;
import android.widget.SeekBar;

import app.chart.EcgRecordingFragment;
import app.chart.EcgFragment;
import settings.SettingsFragment;
import com.dalmedex.ezyisee.R;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) target;
                // Each tap counts once and starts another thread on the same runnable.
                if (settingsFragment.retryRunnable == null) {
                    settingsFragment.retryRunnable = new UiRetryRunnable(settingsFragment);
                }
                settingsFragment.retryRunnable.tapCount++;
                // Stamping the time on every tap keeps the runnable's 500 ms window measured from
                // the latest tap, not the first.
                settingsFragment.retryRunnable.lastTapTime = System.currentTimeMillis();
                new Thread(settingsFragment.retryRunnable).start();
                break;
            case 5:
                EcgRecordingFragment ecgRecordingFragment = (EcgRecordingFragment) target;
                SeekBar seekBar = ecgRecordingFragment.requireView().findViewById(R.id.seekbar);
                // Progress is set to the bar's own maximum, so this works whatever range the bar
                // was given.
                seekBar.setProgress(seekBar.getMax());
                ecgRecordingFragment.arrowVisible = false;
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
                break;
            default:
                EcgFragment ecgFragment = (EcgFragment) target;
                SeekBar seekBar2 = ecgFragment.requireView().findViewById(R.id.seekbar1);
                // Same as kind 5, but for the other chart fragment and its seekbar1 view.
                seekBar2.setProgress(seekBar2.getMax());
                ecgFragment.arrowVisible = false;
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
                break;
        }
    }
}
