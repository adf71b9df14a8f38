/*
 * Keeps the scanned Bluetooth devices as DeviceEntry items and shows each as a row with its name,
 * a signal-strength icon and a connect button. Scan callbacks feed addOrUpdateDevice, which merges
 * a result into the entry with the same name or appends a new one, then notifies the RecyclerView
 * so onBindViewHolder redraws the affected row. Whenever BLUETOOTH_CONNECT is missing, the name
 * cannot be read, so these methods broadcast a permission request and stop. DeviceConnectListener,
 * created per row, reads the list back by position and sets connectingView after a click.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;

import java.util.ArrayList;

import logging.Logger;
import callback.ConnectCallback;
import androidx.core.content.PermissionChecker;

/**
 * Adapter for Bluetooth devices. Can be updated remotely by BLE scan callbacks,
 * UI access should be limited to appropriate calls only.
 */
public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Guards devices; addOrUpdateDevice and getItemCount take it, as does DeviceConnectListener
     * before reading an entry.
     */
    public final Object devicesLock = new Object();
    public final ArrayList<DeviceEntry> devices = new ArrayList<>();
    public final HomeActivity activity;

    public final Object updateLock = new Object();

    public ConnectCallback connectCallback;  // notify on pairing
    /**
     * Set by DeviceConnectListener to the button it has just disabled and started rotating.
     */
    public View connectingView;  // connect button view for animations

    public DeviceAdapter(HomeActivity activity) {
        this.activity = activity;
    }


    // Number of devices in the list
    @Override
    public final int getItemCount() {
        synchronized (devicesLock) {
            return devices.size();
        }
    }

    // Binds a device row
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        // Without BLUETOOTH_CONNECT the row is left as it was and a permission request is
        // broadcast.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED) {
            activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION"));
            return;
        }


        String deviceName = devices.get(position).device.getName();

        deviceHolder.nameView.setText(deviceName);
        int rssi = devices.get(position).rssi;

        // Bands: -65 gets four bars, -70 through -79 get three (so -75 gets three), and -80 or
        // lower gets two.
        if (rssi > -70) {
            deviceHolder.signalIcon.setImageResource(R.drawable.cell_strength_4_24);
        } else if (rssi > -80) {
            deviceHolder.signalIcon.setImageResource(R.drawable.cell_strength_3_24);
        } else {
            deviceHolder.signalIcon.setImageResource(R.drawable.cell_strength_2_24);
        }

        String deviceTag = devices.get(position).device.getName();
        deviceHolder.connectButton.setTag(deviceTag);
        // The listener keeps this bind-time position and looks the entry up by that index when
        // tapped.
        deviceHolder.connectButton.setOnClickListener(new DeviceConnectListener(this, position));

    }

    // Creates a device row
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.devices_item, parent, false);
        return new DeviceViewHolder(itemView);
    }


    // Add a device to the list, or update an existing entry
    public final void addOrUpdateDevice(BluetoothDevice device, int rssi) {
        synchronized (devicesLock) {
            BluetoothDevice knownDevice;
            // The outer loop looks for a case-insensitive name match; the inner loop then updates
            // the first entry whose name is exactly equal.
            for (DeviceEntry entry : devices) {
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED) {
                    activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION"));
                    return;
                }
                knownDevice = entry.device;
                if (knownDevice.getName().compareToIgnoreCase(device.getName()) == 0) {
                    Logger.debug("device duplicate, update rssi");
                    synchronized (devicesLock) {
                        for (int i = 0; i < devices.size(); i++) {
                            if(PermissionChecker.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED){
                                activity.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION"));
                                return;
                            }
                            if (devices.get(i).device.getName().equals(device.getName())) {
                                devices.get(i).seen = true;
                                devices.get(i).device = device;

                                int oldRssi = devices.get(i).rssi;
                                // Exponential smoothing weights the stored value 0.8 and the new
                                // reading 0.2; the cast truncates toward zero, so old -71 and new
                                // -60 give -56.8 + -12 = -68.8, stored as -68.
                                int newRssi = (int) ((oldRssi * 0.8) + (rssi * 0.2));
                                devices.get(i).rssi = newRssi;

                                // These branches mirror the -70/-80 icon bands and notify the row only
                                // when the value moves into another band. -72 to -68 calls it; -72
                                // to -75 does not.
                                if (newRssi > -70 && oldRssi <= -70) {
                                    notifyItemChanged(i);
                                } else if (newRssi <= -70 && newRssi > -80 && (oldRssi <= -80 || oldRssi > -70)) {
                                    notifyItemChanged(i);
                                } else if (newRssi <= -80 && oldRssi > -80) {
                                    notifyItemChanged(i);
                                }
                                // Only the first exact match is updated.
                                break;
                            }
                        }
                    }
                    // A known name never reaches the append below.
                    return;
                }
            }
        }

        // Reached only when no entry shares the name; the new entry starts with the raw RSSI, and
        // after the add its index is size minus one, e.g. 3 when the list grows to 4.
        synchronized (devicesLock) {
            DeviceEntry entry = new DeviceEntry();
            entry.device = device;
            entry.rssi = rssi;
            entry.seen = true;

            devices.add(entry);
            int index = devices.size() - 1;
            notifyItemInserted(index);
        }
    }
}
