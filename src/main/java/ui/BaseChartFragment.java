package ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.SettingsViewModel;

/** Base of the app's tab screens: reaches the hosting HomeActivity and its shared settings. */
public class BaseChartFragment extends Fragment {

    public HomeActivity homeActivity() {
        return (HomeActivity) requireActivity();
    }

    public SettingsViewModel deviceModel() {
        return homeActivity().appState;
    }

    public View getContentView() {
        return getView();
    }
}
