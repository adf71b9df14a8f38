/*
 * Reapplies the system UI visibility value 4871 to the engineering activity's window whenever the
 * dialog it is attached to is dismissed.
 */
package app.engineering;

import android.content.DialogInterface;

import com.dalmedex.ezyisee.page4.EngineeringModelActivity;

public final class ImmersiveDismissListener implements DialogInterface.OnDismissListener {

    public final EngineeringModelActivity activity;

    public ImmersiveDismissListener(EngineeringModelActivity engineeringModelActivity) {
        this.activity = engineeringModelActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.getWindow().getDecorView().setSystemUiVisibility(4871);
    }
}
