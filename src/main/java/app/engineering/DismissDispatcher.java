/*
 * Reapplies the system UI visibility value 4871 to a window's decor view when a dialog is
 * dismissed. Kind 0 reaches the window through a SettingsFragment's host activity, and any other
 * kind treats target as a HomeActivity.
 */
package app.engineering;

import settings.SettingsFragment;

import android.content.DialogInterface;

import com.dalmedex.ezyisee.HomeActivity;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((SettingsFragment) this.target).getHostActivity().getWindow().getDecorView().setSystemUiVisibility(4871);
                break;
            default:
                HomeActivity homeActivity = (HomeActivity) this.target;
                homeActivity.getWindow().getDecorView().setSystemUiVisibility(4871);
                break;
        }
    }
}
