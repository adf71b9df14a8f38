package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.SettingsViewModel;

import app.engineering.CheckChangeDispatcher;
import app.engineering.ClickDispatcher;
import app.engineering.PasswordPromptTouchListener;
import app.engineering.UiRetryRunnable;

/**
 * The Settings tab: the pairing-confirm box (PAIR_CONFIRM, unchecked only with the engineering
 * password), the filter box (FILTER) and the tutorial box (START_TUTORIAL). Quick taps on the
 * title open the engineering screen.
 */
public class SettingsFragment extends Fragment {
    /** The running quick-tap count, or null between tap runs. */
    public UiRetryRunnable retryRunnable;

    public HomeActivity getHostActivity() {
        return (HomeActivity) requireActivity();
    }

    public SettingsViewModel getViewModel() {
        return getHostActivity().appState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showStoredSettings(view);
        CheckBox pairConfirm = view.findViewById(R.id.checkbox_pair_confirm);
        pairConfirm.setOnCheckedChangeListener(new CheckChangeDispatcher(0, this));
        pairConfirm.setOnTouchListener(new PasswordPromptTouchListener(this, pairConfirm));
        ((CheckBox) view.findViewById(R.id.checkbox_filter)).setOnCheckedChangeListener(new CheckChangeDispatcher(1, this));
        ((CheckBox) view.findViewById(R.id.checkbox_start_tutorial)).setOnCheckedChangeListener(new CheckChangeDispatcher(2, this));
        view.findViewById(R.id.settings_title).setOnClickListener(new ClickDispatcher(0, this));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tutorial may have changed START_TUTORIAL since the boxes were filled.
        if (!hidden && getView() != null) {
            showStoredSettings(getView());
        }
    }

    /** Checks each box as its setting is stored; the defaults are those the readers use. */
    private void showStoredSettings(View view) {
        SettingsViewModel viewModel = getViewModel();
        SharedPreferences prefs = viewModel.context.getSharedPreferences(viewModel.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        ((CheckBox) view.findViewById(R.id.checkbox_pair_confirm)).setChecked(prefs.getBoolean("PAIR_CONFIRM", true));
        ((CheckBox) view.findViewById(R.id.checkbox_filter)).setChecked(viewModel.isFilterEnabled());
        ((CheckBox) view.findViewById(R.id.checkbox_start_tutorial)).setChecked(prefs.getBoolean("START_TUTORIAL", true));
    }
}
