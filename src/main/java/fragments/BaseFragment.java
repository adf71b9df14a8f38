package fragments;

import androidx.fragment.app.Fragment;

/**
 * A tutorial slide. The intro activity tells the slide it leaves and the slide it enters through
 * {@link #setInactive(boolean)}; each slide stops or replays its animations in its hook.
 */
public abstract class BaseFragment extends Fragment {

    /** true on the slide being left (stop its animations), false on the slide being entered (replay them). */
    public final void setInactive(boolean inactive) {
        onVisibilityChanged(inactive);
    }

    /** The slide's hook: true stops, false replays. */
    public abstract void onVisibilityChanged(boolean inactive);
}
