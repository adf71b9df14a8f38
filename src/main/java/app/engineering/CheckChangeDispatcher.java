/*
 * Routes a checkbox change to one of three settings actions chosen by the kind given at
 * construction, with target always cast to a SettingsFragment. Kinds 0 and 2 write the checked
 * state as a boolean into the app's private shared preferences, named after the package, under
 * PAIR_CONFIRM or START_TUTORIAL, and kind 1 hands it to the view model's filter setter. Any other
 * kind does nothing.
 */
package app.engineering;

import android.content.Context;
import android.widget.CompoundButton;

import settings.SettingsFragment;

import com.dalmedex.ezyisee.SettingsViewModel;

public final class CheckChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                SettingsViewModel viewModel = ((SettingsFragment) this.target).getViewModel();
                String packageName = viewModel.getAppContext().getPackageName();
                // apply() queues the write in the background, so the listener returns without
                // waiting for storage.
                viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit().putBoolean("PAIR_CONFIRM", isChecked).apply();
                break;
            case 1:
                ((SettingsFragment) this.target).getViewModel().setFilterEnabled(isChecked);
                break;
            case 2:
                SettingsViewModel viewModel2 = ((SettingsFragment) this.target).getViewModel();
                String packageName2 = viewModel2.getAppContext().getPackageName();
                viewModel2.context.getSharedPreferences(packageName2, Context.MODE_PRIVATE).edit().putBoolean("START_TUTORIAL", isChecked).apply();
                break;
        }
    }
}
