/*
 * Handles a tap on a device row's connect button by connecting HomeActivity's Bluetooth service to
 * that row's device. Under devicesLock it reads the entry's address and name, then checks the
 * service: if no bind is pending and the service is missing or unbound it requests a bind, if a
 * bind is pending it waits, and if a connection is open it disconnects; each of these reposts the
 * same click through ClickDispatchRunnable after 500 ms and returns. Once the service is bound and
 * disconnected, it cancels any running discovery, connects, stores the name in
 * appState.deviceCode, runs connectCallback when set, and disables and spins the button.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import logging.Logger;
import androidx.core.content.PermissionChecker;

// Click listener for connect buttons. One per device so that
// they can know which device index they should connect to
public final class DeviceConnectListener implements View.OnClickListener {
    public final DeviceAdapter adapter;
    /**
     * Index into adapter.devices captured when the row was bound.
     */
    public final int position;

    public DeviceConnectListener(DeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    // Click event handler for devices
    @Override
    public final void onClick(View view) {
        Logger.debug("onClick connect button");

        if (adapter.activity.bluetoothService != null && !adapter.activity.bluetoothService.isDisconnected()) {
            Logger.debug("test connection: ble service is not in disconnected state");
        }

        //get the address of selected device
        String address = "";
        String deviceName = "";

        synchronized (this.adapter.devicesLock) {
            // The list may have shrunk since binding; an index at or past its size logs and
            // aborts.
            if (this.adapter.devices.size() <= position) {
                Logger.error("Device list size is less than position. List size: " + this.adapter.devices.size() + ". Position: " + this.position);
                return;
            }
            address = adapter.devices.get(position).device.getAddress();

                if(PermissionChecker.checkSelfPermission(adapter.activity, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED){
                    adapter.activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION"));
                    return;
                }

            deviceName = adapter.devices.get(position).device.getName();
            adapter.activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION"));

            BluetoothManager bluetoothManager = (BluetoothManager) adapter.activity.getSystemService(Context.BLUETOOTH_SERVICE);

            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();


            // Bind the Bluetooth service if it is not bound yet, then retry the click
            if (!adapter.activity.bindRequested && adapter.activity.bluetoothService == null || !adapter.activity.bindRequested && !adapter.activity.serviceBound) {
                adapter.activity.bindRequested = true;
                Intent intent = new Intent(adapter.activity, BluetoothService.class);
                if(!adapter.activity.bindService(intent, adapter.activity.serviceConnection, Context.BIND_AUTO_CREATE)){
                    Logger.error("rebind bluetooth service failed.");
                }
                view.postDelayed(new ClickDispatchRunnable(this, view, 0), 500);
                return;

            }
                 // While bindRequested stays true every attempt only reposts itself, so the
                 // connect waits for the flag to change.
                 if(adapter.activity.bindRequested) {
                    view.postDelayed(new ClickDispatchRunnable(this, view, 1), 500);
                    return;
                }

            // Past the two checks above the service is non-null; an open connection is dropped
            // first and the click retried, so connect is only called on a disconnected service.
            if (!adapter.activity.bluetoothService.isDisconnected()) {
                adapter.activity.bluetoothService.disconnect();
                view.postDelayed(new ClickDispatchRunnable(this, view, 2), 500);
                return;
            }

            // Stop scanning.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }


            // Try to connect to the selected device
            if (adapter.activity.bluetoothService.isDisconnected()) {
                adapter.activity.bluetoothService.connect(address);
                adapter.activity.appState.deviceCode = deviceName;
            }

            // The name comparison only logs.
            TextView nameView = view.findViewById(R.id.deviceName);
            if (nameView != null && !deviceName.equals(nameView.getText())) {
                Logger.debug("test connection: device name is not equal");
            }
        }
        // Notify pairing callback
        if (adapter.connectCallback != null) {
            adapter.connectCallback.deviceName = deviceName;
            adapter.connectCallback.run();
        }

        // Disable button to prevent more clicks and start rotation animation
        view.setEnabled(false);
        Context context = view.getContext();
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loading);
        view.startAnimation(rotate);
        adapter.connectingView = view;
    }
}
