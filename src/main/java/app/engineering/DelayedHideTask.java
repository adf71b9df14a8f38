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
            case 1: {
                // Settings: the quick taps open the engineering screen for the connected model.
                settings.SettingsFragment fragment = ((UiRetryRunnable) o).fragment;
                fragment.startActivity(new android.content.Intent(fragment.getHostActivity(),
                        com.dalmedex.ezyisee.page4.EngineeringModelActivity.class)
                        .putExtra("Model", fragment.getViewModel().getModelType().ordinal()));
                break;
            }
            // Tutorial slides: each kind runs the step of the slide or highlight view it was posted on.
            case 14: ((app.intro.ArrowsIntroFragment) o).hideArrowText(); break;
            case 15: ((app.intro.IntroFragment) o).showFinalControls(); break;
            case 17: ((app.intro.SlideIntroFragment) o).showShareArrow(); break;
            case 19: ((com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout) o).retryHighlightAnimations(); break;
            case 20: ((com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp) o).retryHighlightAnimations(); break;
            case 21: ((com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout) o).retryHighlightAnimations(); break;
            case 22: ((com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout_sw600dp) o).retryHighlightAnimations(); break;
            // Review chart rows: ChartLoader's UI half.
            case 27: ((ecg.chart.ChartLoader) o).showChart(this); break;
            default:
                break;
        }
    }
}
