/*
 * Receives the binding to BluetoothService and publishes the service on the engineering activity,
 * where DeviceCommandRunnable and GattEventReceiver reach it. On connect it initializes the
 * service, finishes the activity if that fails, asks the user to enable Bluetooth if the adapter
 * is missing or off, and then requests device information. On disconnect it clears the reference.
 */
package app.engineering;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalmedex.ezyisee.page4.EngineeringModelActivity;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import bluetooth.BluetoothBinder;
import logging.Logger;

/**
 * The engineering screen's connection to BluetoothService: kind 0, built with an
 * EngineeringModelActivity.
 */
public final class ServiceDispatcher implements ServiceConnection {
    public final int kind;
    public final Object target;

    public ServiceDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        switch (this.kind) {
            case 0: {
                BluetoothService bluetoothService = ((BluetoothBinder) service).service;
                EngineeringModelActivity engineeringModelActivity = (EngineeringModelActivity) this.target;
                engineeringModelActivity.bluetoothService = bluetoothService;
                if (!bluetoothService.initialize()) {
                    Logger.error("Unable to initialize Bluetooth");
                    engineeringModelActivity.finish();
                    return;
                }
                BluetoothAdapter bluetoothAdapter = engineeringModelActivity.bluetoothService.bluetoothAdapter;
                // A null adapter also leads to the enable request; if no activity handles that
                // intent, the error is logged and the flow continues.
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    try {
                        engineeringModelActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    } catch (ActivityNotFoundException e) {
                        Logger.error("Enable bluetooth service failed!\n" + e.getMessage());
                    }
                }
                // Device information is requested even while the enable request may still be
                // pending.
                engineeringModelActivity.requestDeviceInfo();
                break;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (this.kind) {
            case 0:
                ((EngineeringModelActivity) this.target).bluetoothService = null;
                break;
        }
    }
}
