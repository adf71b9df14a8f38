package app.bluetooth;

import android.bluetooth.BluetoothDevice;

// Device list item. Device, RSSI, seen flag.
public final class DeviceEntry {
    public BluetoothDevice device;
    public int rssi;
    /**
     * Set true on every add or update from a scan.
     */
    public boolean seen;
}
