package app.engineering;

/**
 * The app's small delayed and UI-thread tasks, one class with a kind selector; posted with
 * View.postDelayed or Activity.runOnUiThread. {@link #o} is the object the task works on.
 */
public final class DelayedHideTask implements Runnable {
    public final int n;
    public final Object o;

    public DelayedHideTask(int kind, Object target) {
        this.n = kind;
        this.o = target;
    }

    @Override
    public void run() {
        switch (n) {
            // kind 1: settings (engineering-mode entry after ten taps)
            // kinds 14, 15, 17, 19, 20, 21, 22: tutorial slides
            // kind 27: Review chart rows (ChartLoader's UI half)
            default:
                break;
        }
    }
}
