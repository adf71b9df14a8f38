/*
 * Receives BLE scan results and forwards only devices whose names match the expected models to the
 * fragment's DeviceAdapter, together with their RSSI. Results are dropped when the fragment is
 * detached or neither scan permission is granted.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import logging.Logger;
import androidx.core.content.PermissionChecker;

// Asynchronous scan handler
public final class ScanResultCallback extends ScanCallback {
    public final DeviceScanFragment fragment;

    public ScanResultCallback(DeviceScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        BluetoothDevice device = result.getDevice();

        // getContext is null once the fragment is detached; checking it first keeps
        // requireActivity below from throwing.
        if (device == null || fragment.getContext() == null) {
            return;
        }

        // Either permission is enough to read scan results
        if (PermissionChecker.checkSelfPermission(fragment.requireActivity(), Manifest.permission.BLUETOOTH_SCAN) != PermissionChecker.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(fragment.requireActivity(), Manifest.permission.BLUETOOTH) != PermissionChecker.PERMISSION_GRANTED) {
            return;
        }

        String deviceName = device.getName();
        // && binds before ||: names containing UG02 in any case pass at any length, while UG03
        // names pass only at exactly 16 characters.
        if (deviceName == null || deviceName.isEmpty() ||
                !deviceName.toUpperCase().contains("UG02") &&
                        !(deviceName.toUpperCase().contains("UG03") && deviceName.length() == 16)) {
            return;
        }

        try {
            // Exceptions from the adapter are logged so they never escape the scan callback.
            fragment.deviceAdapter.addOrUpdateDevice(result.getDevice(), result.getRssi());
        } catch (Exception e) {
            Logger.error( e.getMessage());
        }
    }
}
