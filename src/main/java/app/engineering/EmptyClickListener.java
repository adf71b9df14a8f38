package app.engineering;

import android.content.DialogInterface;

/**
 * Used as the cancel handler. onClick has no effect for any kind.
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public EmptyClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes on its own.
    }
}
