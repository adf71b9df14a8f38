/*
 * Queues one stored command on the activity's Bluetooth service when run: kind 0 sends
 * pendingCommand and any other kind sends lockCommand. The fields are read at run time, so
 * whatever the activity holds then is what gets sent, and bluetoothService must already be bound.
 */
package app.engineering;

import com.dalmedex.ezyisee.page4.EngineeringModelActivity;

public final class DeviceCommandRunnable implements Runnable {
    public final int kind;
    public final EngineeringModelActivity activity;

    public DeviceCommandRunnable(EngineeringModelActivity engineeringModelActivity, int kind) {
        this.kind = kind;
        this.activity = engineeringModelActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.bluetoothService.enqueueCommand(this.activity.pendingCommand);
                break;
            default:
                this.activity.bluetoothService.enqueueCommand(this.activity.lockCommand);
                break;
        }
    }
}
