package home;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalmedex.ezyisee.HomeActivity;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import bluetooth.BluetoothBinder;
import logging.Logger;

/** HomeActivity's connection to BluetoothService: holds the service while it is bound. */
public final class ModeListener implements ServiceConnection {
    public final HomeActivity activity;

    public ModeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BluetoothService service = ((BluetoothBinder) binder).service;
        activity.bluetoothService = service;
        activity.serviceBound = true;
        activity.bindRequested = false;
        if (!service.initialize()) {
            Logger.error("Unable to initialize Bluetooth");
        }
        // A missing or disabled adapter prompts the user to enable Bluetooth.
        BluetoothAdapter adapter = service.bluetoothAdapter;
        if (adapter == null || !adapter.isEnabled()) {
            try {
                activity.enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (ActivityNotFoundException e) {
                Logger.error("Enable bluetooth service failed!\n" + e.getMessage());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bluetoothService = null;
        activity.serviceBound = false;
        activity.bindRequested = false;
    }
}
