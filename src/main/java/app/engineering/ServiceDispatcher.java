package app.engineering;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.firebase.sessions.SessionLifecycleClient;
import com.google.firebase.sessions.s0_2;
import com.dalmedex.ezyisee.page4.EngineeringModelActivity;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.util.ArrayList;

import kotlinx.coroutines.b0_2;
import bluetooth.BluetoothBinder;
import logging.Logger;

/**
 * One connection class serves two bindings. kind decides how target and the binder are cast, so
 * kind 0 must be built with an EngineeringModelActivity and any other kind with a
 * SessionLifecycleClient.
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
                }
                // A missing or disabled adapter prompts the user to enable Bluetooth, with request
                // code 1. If no activity handles that request, only an error is logged.
                BluetoothAdapter bluetoothAdapter = engineeringModelActivity.bluetoothService.bluetoothAdapter;
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    try {
                        engineeringModelActivity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
                    } catch (ActivityNotFoundException e) {
                        Logger.error("Enable bluetooth service failed!\n" + e.getMessage());
                    }
                }
                // This runs straight away and does not wait for the enable prompt's result.
                engineeringModelActivity.requestDeviceInfo();
                break;
            }
            default: {
                SessionLifecycleClient client = (SessionLifecycleClient) this.target;
                Log.d("SessionLifecycleClient", "Connected to SessionLifecycleService. Queue size " + client.c.size());
                // Messages queued while unbound are moved into a local list, which is passed on in
                // a single coroutine launch.
                client.b = new Messenger(service);
                ArrayList<Message> messages = new ArrayList<>();
                client.c.drainTo(messages);
                b0_2.i(b0_2.a(client.a), new s0_2(client, messages, null));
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
            default: {
                Log.d("SessionLifecycleClient", "Disconnected from SessionLifecycleService");
                SessionLifecycleClient client = (SessionLifecycleClient) this.target;
                // Clearing b stops the client from holding the Messenger of a service that has
                // gone.
                client.b = null;
                break;
            }
        }
    }
}
