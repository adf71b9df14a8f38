package app.engineering;

import android.view.View;
import android.widget.SeekBar;

import app.chart.EcgRecordingFragment;
import app.chart.EcgFragment;
import settings.SettingsFragment;
import com.dalmedex.ezyisee.R;

/**
 * One click listener for several targets. kind decides the cast of target, so each kind must be
 * built with its matching type.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) obj;
                // Each tap counts once and starts another thread on the same runnable.
                if (settingsFragment.retryRunnable == null) {
                    settingsFragment.retryRunnable = new UiRetryRunnable(settingsFragment);
                }
                UiRetryRunnable uiRetryRunnable = settingsFragment.retryRunnable;
                uiRetryRunnable.tapCount++;
                UiRetryRunnable uiRetryRunnable2 = settingsFragment.retryRunnable;
                uiRetryRunnable2.lastTapTime = System.currentTimeMillis();
                Thread thread = new Thread(settingsFragment.retryRunnable);
                thread.start();
                break;
            case 5:
                EcgRecordingFragment ecgRecordingFragment = (EcgRecordingFragment) obj;
                View viewRequireView = ecgRecordingFragment.requireView();
                SeekBar seekBar = viewRequireView.findViewById(R.id.seekbar);
                // Moving the bar to its end and clearing playing stop playback. The clicked view
                // is hidden and its animation stopped.
                seekBar.setProgress(seekBar.getMax());
                ecgRecordingFragment.arrowVisible = false;
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
                break;
            default:
                EcgFragment ecgFragment = (EcgFragment) obj;
                View viewRequireView2 = ecgFragment.requireView();
                SeekBar seekBar2 = viewRequireView2.findViewById(R.id.seekbar1);
                seekBar2.setProgress(seekBar2.getMax());
                ecgFragment.arrowVisible = false;
                view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
                break;
        }
    }
}
