package app.engineering;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import com.dalmedex.ezyisee.SettingsViewModel;

public final class CheckChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 2 write PAIR_CONFIRM and START_TUTORIAL to the preferences file
                // named after the package. apply() writes in the background.
                SettingsViewModel viewModel = ((SettingsFragment) this.target).getViewModel();
                String packageName = viewModel.getAppContext().getPackageName();
                viewModel.context.getSharedPreferences(packageName, 0).edit().putBoolean("PAIR_CONFIRM", z).apply();
                break;
            case 1:
                ((SettingsFragment) this.target).getViewModel().setFilterEnabled(z);
                break;
            case 2:
                SettingsViewModel viewModel2 = ((SettingsFragment) this.target).getViewModel();
                String packageName2 = viewModel2.getAppContext().getPackageName();
                viewModel2.context.getSharedPreferences(packageName2, 0).edit().putBoolean("START_TUTORIAL", z).apply();
                break;
            default:
                Chip chip = (Chip) this.target;
                com.google.android.material.internal.i_2 internalListener = chip.w;
                if (internalListener != null) {
                    com.google.android.material.internal.b_2 checkableGroup = (com.google.android.material.internal.b_2) ((v5.c_2) internalListener).o;
                    // The group is updated first, and d() runs only when that call returns true.
                    // The chip's own listener v is then called whenever it is set, with or without
                    // a group.
                    if (z ? checkableGroup.a(chip) : checkableGroup.e(chip, checkableGroup.e)) {
                        checkableGroup.d();
                    }
                }
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.v;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    break;
                }
                break;
        }
    }
}
