package home;

import com.dalmedex.ezyisee.BluetoothEventReceiver;
import com.dalmedex.ezyisee.HomeActivity;

/**
 * Runs on the UI thread after BluetoothEventReceiver has stored a device's information (kind 0:
 * UG02 profile, kind 1: UG03 device info): the status label shows the stored information.
 */
public final class ReceiverTask implements Runnable {
    public final BluetoothEventReceiver receiver;
    public final int kind;

    public ReceiverTask(BluetoothEventReceiver receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public void run() {
        HomeActivity.updateDeviceStatus(receiver.activity);
    }
}
