/*
 * Carries a listener, view and kind so a connect click can be replayed later;
 * DeviceConnectListener posts it 500 ms ahead while a bind is pending or a connection is being
 * dropped.
 */
package app.bluetooth;

import android.view.View;

// Repeats a connect click after a delay
public final class ClickDispatchRunnable implements Runnable {
    public final int kind;
    public final DeviceConnectListener listener;
    public final View view;

    public ClickDispatchRunnable(DeviceConnectListener listener, View view, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        // Every kind gives the same onClick call.
        switch (kind) {
            case 0:
                listener.onClick(view);
                break;
            case 1:
                listener.onClick(view);
                break;
            default:
                listener.onClick(view);
                break;
        }

    }
}
