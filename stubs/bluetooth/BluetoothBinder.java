/*
 * Stand-in for the device SDK's local binder: what BluetoothService.onBind hands to a bound client.
 */
package bluetooth;

import android.os.Binder;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

public final class BluetoothBinder extends Binder {
    public final BluetoothService service;

    public BluetoothBinder(BluetoothService service) {
        this.service = service;
    }
}
