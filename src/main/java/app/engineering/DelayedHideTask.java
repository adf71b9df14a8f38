package app.engineering;

/**
 * The app's small delayed and UI-thread tasks, one class with a kind selector; posted with
 * View.postDelayed or Activity.runOnUiThread. {@link #target} is the object the task works on.
 */
public final class DelayedHideTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedHideTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // Settings: the quick taps open the engineering screen for the connected model.
                settings.SettingsFragment fragment = ((UiRetryRunnable) target).fragment;
                fragment.startActivity(new android.content.Intent(fragment.getHostActivity(),
                        com.dalmedex.ezyisee.page4.EngineeringModelActivity.class)
                        .putExtra("Model", fragment.getViewModel().getModelType().ordinal()));
                break;
            }
            // Tutorial slides: each kind runs the step of the slide or highlight view it was posted on.
            case 14: ((app.intro.ArrowsIntroFragment) target).hideArrowText(); break;
            case 15: ((app.intro.IntroFragment) target).showFinalControls(); break;
            case 17: ((app.intro.SlideIntroFragment) target).showShareArrow(); break;
            case 19: ((com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout) target).retryHighlightAnimations(); break;
            case 20: ((com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp) target).retryHighlightAnimations(); break;
            case 21: ((com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout) target).retryHighlightAnimations(); break;
            case 22: ((com.dalmedex.ezyisee.appintro.res.intro_p5_highlight_layout_sw600dp) target).retryHighlightAnimations(); break;
            // Review chart rows: ChartLoader's UI half.
            case 27: ((ecg.chart.ChartLoader) target).showChart(this); break;
            default:
                break;
        }
    }
}
