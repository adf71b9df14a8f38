/*
 * Counts rapid taps on a settings view and, after ten, posts a DelayedHideTask of kind 1 to the UI
 * thread. ClickDispatcher raises tapCount and updates lastTapTime on each tap, and both fields are
 * volatile, so the looping thread sees those writes.
 */
package app.engineering;

import settings.SettingsFragment;

public final class UiRetryRunnable implements Runnable {

    public final SettingsFragment fragment;
    public volatile int tapCount;
    public volatile long lastTapTime;

    public UiRetryRunnable(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
        this.tapCount = 0;
        this.lastTapTime = System.currentTimeMillis();
    }

    // Waits for ten taps, each within 500 ms of the previous one.
    @Override
    public final void run() {
        while (this.tapCount < 10) {
            Thread.yield();
            if (System.currentTimeMillis() - this.lastTapTime > 500) {
                // Clearing the fragment's reference on timeout makes the next tap build a new
                // runnable with the count back at zero.
                this.fragment.retryRunnable = null;
                return;
            }
        }
        this.tapCount = 0;
        this.fragment.getHostActivity().runOnUiThread(new DelayedHideTask(1, this));
        this.fragment.retryRunnable = null;
    }
}
