package history;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.R;

/** The History tab: shows its own layout. */
public class HistoryFragment extends Fragment {
    public HistoryFragment() {
        super(R.layout.fragment_history);
    }
}
