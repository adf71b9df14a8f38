/*
 * Turns Bluetooth LE and adapter broadcasts into actions on the owning HomeActivity: permission
 * prompts, menu and status refreshes, unbinding the service, asking to re-enable the adapter, and
 * a command-response handshake with the recording device. onReceive switches on the intent action,
 * and for data broadcasts it matches the packet header against the known response types, with each
 * reply enqueuing the next command through the activity's BluetoothService. For UG02 the chain is
 * security lock, password, optional pair ack, device information, then ECG burst start; for UG03
 * it is first password, second key, derived second password, pair ack, device information, then
 * 1-lead or 3-lead ECG start. Streamed ECG packets are appended under a lock to the matching
 * fragment's pending queue, and the device serial is kept in shared preferences under PATIENT so
 * that a change of patient clears the review chart.
 */
package com.dalmedex.ezyisee;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ecg.chart.ChartAdapter;

import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.DeviceStatusPacket;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import ui.BaseChartFragment;
import codec.PacketCodec;

import androidx.core.content.PermissionChecker;

import app.chart.EcgFragment;
import app.chart.EcgRecordingFragment;

import background.BackgroundExecutor;

import fragment.FragmentCreator;

import home.HomeRunnable;
import home.ReceiverTask;

import lead.LeadType;

import logging.Logger;

import permissions.PermissionRequest;
import permissions.PermissionUtils;

import app.bluetooth.DeviceScanFragment;
import app.bluetooth.ScanFragmentRunnable;

import tasks.ExecutorTask;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state of its own beyond the host activity; every branch reads or mutates the activity's
 * appState, bluetoothService, serviceBound flag and fragment manager, so the receiver is only
 * usable while that activity is alive.
 */
public final class BluetoothEventReceiver extends BroadcastReceiver {

    /**
     * Host whose fields are shared with this receiver: serviceBound is cleared here on disconnect,
     * and appState receives the profile, device info, last connect time and smoothed battery
     * voltage.
     */
    public final HomeActivity activity;

    public BluetoothEventReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the intent action string; a null action or any action not listed falls to an
     * early return, so unrelated broadcasts are ignored without side effects. Every branch returns
     * explicitly, so no case falls through into the next.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.example.bluetooth.le.ACTION_REQUEST_PERMISSION": {
                Log.d("ContentValues", "ble device request ble permission");
                Activity hostActivity = activity;
                // The permission list is computed for the current platform level by
                // PermissionUtils, and the request itself is posted to the UI thread because
                // onReceive may not be running there.
                List permissions = PermissionUtils.getRequiredPermissions(hostActivity);
                hostActivity.runOnUiThread(new PermissionRequest(hostActivity, permissions));
                return;
            }
            case "com.example.bluetooth.le.ACTION_GATT_CONNECTED":
                Log.d("ContentValues", "ble device connected");
                // The same HomeRunnable with argument 2 is posted on both connect and disconnect,
                // so whatever UI refresh it performs runs for either transition;
                // invalidateOptionsMenu then rebuilds the menu to reflect the new connection
                // state.
                activity.runOnUiThread(new HomeRunnable(activity, 2));
                activity.invalidateOptionsMenu();
                // Records the wall-clock time of the most recent connection in appState; only
                // connect updates it, disconnect leaves the old value in place.
                activity.appState.lastTimestamp = System.currentTimeMillis();
                return;
            case "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED":
                activity.runOnUiThread(new HomeRunnable(activity, 2));
                activity.invalidateOptionsMenu();
                // Unbind from service
                if (activity.serviceBound) {
                    activity.unbindService(activity.serviceConnection);
                    // Clearing the flag makes a second disconnect broadcast skip unbindService,
                    // which on Android throws IllegalArgumentException when the connection is no
                    // longer bound.
                    activity.serviceBound = false;
                }
                return;
            case "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                byte[] firstPasswordCommand;
                Log.d("ContentValues", "ble device services discovered");
                // Chooses the first handshake step by device model: UG02 is sent the security-lock
                // command right here, UG03 gets its first password through the shared send below,
                // and any other model sends nothing.
                if (activity.appState.getModelType() == SettingsViewModel.ModelType.UG02) {
                    // Lock device
                    byte[] lockCommand = BluetoothService.Command.SECURITY_LOCK.getCommand();
                    // A command is only enqueued while the service reports a connection; if it is
                    // disconnected nothing is sent and nothing is logged, while a false return
                    // from enqueueCommand is logged as a failure.
                    if (activity.bluetoothService.isConnected() && !activity.bluetoothService.enqueueCommand(lockCommand)) {
                        Log.e("ContentValues", "send security lock command failed");
                    }
                    firstPasswordCommand = null;
                } else if (activity.appState.getModelType() == SettingsViewModel.ModelType.UG03) {
                    // Send first password
                    firstPasswordCommand = BluetoothService.Command.UG03_1ST_PASSWORD.getCommand();
                } else {
                    firstPasswordCommand = null;
                }
                // The null check restricts this send to UG03, because the UG02 branch has already
                // sent its lock command and leaves this variable null.
                if (firstPasswordCommand != null && activity.bluetoothService.isConnected() && !activity.bluetoothService.enqueueCommand(firstPasswordCommand)) {
                    Log.e("ContentValues", "send first password command failed");
                }
                return;
            case "android.bluetooth.device.action.BOND_STATE_CHANGED":
                Log.d("ContentValues", "ble device bond state changed");
                return;
            case "android.bluetooth.adapter.action.STATE_CHANGED":
                // Acts only when the default adapter has just reached STATE_OFF; any other state
                // change, such as turning on, is ignored.
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    Intent enableBtIntent;
                    BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        boolean allGranted = true;
                        // allGranted ends true only if every required permission is granted, and
                        // the loop stops at the first denial; an empty permission list leaves it
                        // true. The enable prompt is therefore never launched while any Bluetooth
                        // permission is missing.
                        for (String permission : PermissionUtils.getRequiredPermissions(activity)) {
                            boolean granted = PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                            if (!granted) {
                                allGranted = false;
                            } else {
                                allGranted = granted;
                            }
                            if (!allGranted) {
                                break;
                            }
                        }
                        // Even with permissions granted, the enable request is launched only if
                        // the manager's adapter still reports disabled, which avoids prompting
                        // when it was switched back on in the meantime.
                        if (allGranted && !bluetoothManager.getAdapter().isEnabled()) {
                            enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            activity.enableBluetoothLauncher.launch(enableBtIntent);
                        }
                    }
                    return;
                }
                return;
            case "com.example.bluetooth.le.ACTION_DATA_AVAILABLE":
                byte[] broadcastData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                // A missing extra and a zero-length array both end in the "Data length is 0" log
                // at the bottom, so the header checks below always see at least one byte.
                if (broadcastData != null && broadcastData.length > 0) {
                    // Packets shorter than 7 bytes are rejected before any header match; for
                    // example, a 5-byte packet logs "Length: 5" and is dropped.
                    if (broadcastData.length < 7) {
                        StringBuilder builder = new StringBuilder("data length is in correct. Length: ");
                        Logger.error(builder.append(broadcastData.length).toString());
                        return;
                    }
                    boolean oneLead;
                    // Header tests run in a fixed order and the first match wins, so a packet is
                    // handled by exactly one branch; anything unmatched falls to the final else,
                    // which only logs.
                    if (BluetoothService.CommandField.B01_GET_DEVICE_INFORMATION.isB01CommandHead(broadcastData)) {
                        Logger.debug("receive response from get device information command success");
                        DeviceStatusPacket profile = new DeviceStatusPacket(broadcastData);
                        // The battery voltage is fed to smoothValue before validity is checked, so
                        // a packet with a bad header, footer or checksum still contributes its
                        // reading.
                        activity.appState.smoothValue(profile.batVoltage);
                        if (profile.valid && profile.checksumValid) {
                            SettingsViewModel viewModel = activity.appState;
                            String packageName = viewModel.getAppContext().getPackageName();
                            String savedPatient = viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("PATIENT", null);
                            // The new profile is stored in appState before the patient comparison,
                            // while savedPatient still holds the previously persisted serial for
                            // that comparison.
                            viewModel.profile = profile;
                            String patientSn = profile.patientSn;
                            // The connected device belongs to another patient than the stored one
                            if (patientSn != null && savedPatient != null && !patientSn.equals(savedPatient)) {
                                BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
                                ExecutorTask task = new ExecutorTask(backgroundExecutor, 0);
                                backgroundExecutor.executor.submit(task);
                                BaseChartFragment chartFragment = viewModel.reviewFragment;
                                if (chartFragment != null && chartFragment.getContentView() != null) {
                                    ChartAdapter adapter = (ChartAdapter) ((RecyclerView) viewModel.reviewFragment.getContentView().findViewById(R.id.chart_list))
                                            .getAdapter();
                                    if (adapter != null) {
                                        // The item count is read before clear so that
                                        // notifyItemRangeRemoved reports exactly the rows that
                                        // were removed; notifying after clear with size() would
                                        // report zero.
                                        int size = adapter.items.size();
                                        adapter.items.clear();
                                        adapter.notifyItemRangeRemoved(0, size);
                                    }
                                }
                            }
                            String currentPackageName = viewModel.getAppContext().getPackageName();
                            // Overwrites PATIENT with the current serial on every valid
                            // information packet, which sets the baseline for the mismatch check
                            // on the next connection.
                            viewModel.context.getSharedPreferences(currentPackageName, Context.MODE_PRIVATE).edit().putString("PATIENT", profile.patientSn).apply();
                            String message = "Get device information s/n: " + activity.appState.profile.patientSn;
                            Log.i(Logger.getTag(), " : " + message);
                            // Send start burst command
                            byte[] startBurstCommand = BluetoothService.Command.START_ECG_BURST_DATA.getCommand();
                            // Opening the recording screen depends on the start command being
                            // enqueued: when disconnected or when enqueueing fails, the fragment
                            // is neither shown nor reset.
                            if (activity.bluetoothService.isConnected()) {
                                if (!activity.bluetoothService.enqueueCommand(startBurstCommand)) {
                                    Logger.error("send start ecg burst command failed");
                                } else {
                                    Logger.debug("send start ecg burst command success");
                                    Bundle bundle = new Bundle();
                                    // The bundle maps the StartupMode.None name to the container
                                    // id as a string, and it is handed to showFragment along with
                                    // the recording layout and the live-monitor tab views.
                                    bundle.putString(SettingsViewModel.StartupMode.None.name(), String.valueOf(R.id.container));
                                    HomeActivity mainActivity = activity;
                                    FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                                    mainActivity.showFragment(bundle, EcgRecordingFragment.class, R.layout.fragment_ecg_recording, supportFragmentManager, R.id.liveMonitor, (TextView) activity.findViewById(R.id.txtLiveMonitor));
                                    // Fragments are looked up by a tag equal to their layout id
                                    // turned into a string, the same convention used for the
                                    // devices and ECG screens elsewhere in this method.
                                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg_recording));
                                    if (fragment != null) {
                                        ((EcgRecordingFragment) fragment).resetChart();
                                    }
                                }
                            }
                            // Status and the ReceiverTask posted to the UI thread run only for a
                            // valid packet, after the burst command has been attempted whether or
                            // not it succeeded.
                            HomeActivity.updateDeviceStatus(activity);
                            activity.runOnUiThread(new ReceiverTask(this, 0));
                            return;
                        }
                        // Both validity problems are logged independently, so a packet failing
                        // both checks produces two errors; either way the method returns without
                        // saving the profile.
                        if (!profile.valid) {
                            Logger.error("Device information: Header and footer is incorrect.");
                        }
                        if (!profile.checksumValid) {
                            Logger.error("Device information: Checksum is incorrect.");
                            return;
                        }
                        return;
                    } else if (BluetoothService.CommandField.B01_SECURITY_LOCK.isB01CommandHead(broadcastData)) {
                        // The password payload is the six bytes at indexes 4 to 9 of the lock
                        // response; because only 7 bytes are guaranteed, Arrays.copyOfRange pads
                        // any positions past the end with zero bytes.
                        byte[] passwordCommand = BluetoothService.Command.PASSWORD.getCommand(Arrays.copyOfRange(broadcastData, 4, 10));
                        // Byte 10 is logged as the lock flag only when the packet is long enough
                        // to contain it, that is when it has 11 or more bytes.
                        if (broadcastData.length > 10) {
                            Logger.debug(String.format("data lock flag: 0x%02X", Byte.valueOf(broadcastData[10])));
                        }
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(passwordCommand)) {
                                Log.e("ContentValues", "send password command failed");
                                return;
                            } else {
                                Logger.debug("send password command success");
                                return;
                            }
                        }
                        return;
                    } else if (BluetoothService.CommandField.B01_PAIR_ACK.isB01CommandHead(broadcastData)) {
                        // A pair-ack response moves the handshake on to the device-information
                        // request, and only a successful enqueue stops the scan screen's pairing
                        // timeout and dismisses its dialog.
                        byte[] getDeviceInfoCommand = BluetoothService.Command.GET_DEVICE_INFORMATION.getCommand();
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(getDeviceInfoCommand)) {
                                Logger.error("send get device information command failed");
                                return;
                            } else {
                                Logger.debug("send get device information command success");
                                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                                // If no devices fragment is registered under its tag, a new
                                // instance is created with FragmentCreator, and the timer and
                                // dialog calls then run on that new object.
                                DeviceScanFragment scanFragment = (DeviceScanFragment) (fragment == null ? FragmentCreator.create(null, DeviceScanFragment.class) : fragment);
                                scanFragment.timeoutTimer.cancel();
                                scanFragment.dismissPairingDialog();
                                return;
                            }
                        }
                        return;
                    } else if (BluetoothService.CommandField.B01_PASSWORD.isB01CommandHead(broadcastData)) {
                        if (broadcastData.length > 10) {
                            Logger.debug(String.format("data lock flag: 0x%02X", Byte.valueOf(broadcastData[10])));
                        }
                        SettingsViewModel viewModel = activity.appState;
                        String packageName = viewModel.getAppContext().getPackageName();
                        // PAIR_CONFIRM defaults to true when it has never been stored. When it is
                        // set, the pair ack is sent and the pairing dialog is driven by the
                        // timeout timer; when it is cleared, pairing is skipped and device
                        // information is requested straight away.
                        if (viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getBoolean("PAIR_CONFIRM", true)) {
                            byte[] pairAckCommand = BluetoothService.Command.PAIR_ACK.getCommand();
                            if (activity.bluetoothService.isConnected()) {
                                if (!activity.bluetoothService.enqueueCommand(pairAckCommand)) {
                                    Log.e("ContentValues", "send pair ack command failed");
                                } else {
                                    Logger.debug("send pair ack command success");
                                }
                            }
                            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                            DeviceScanFragment scanFragment = (DeviceScanFragment) (fragment == null ? FragmentCreator.create(null, DeviceScanFragment.class) : fragment);
                            // The timeout is started even if the pair ack could not be sent; the
                            // timer is cancelled later only when the pair-ack response arrives and
                            // device information is requested.
                            scanFragment.timeoutTimer.start();
                            if (scanFragment.pairingDialog != null) {
                                // ScanFragmentRunnable with argument 5 is posted only when a
                                // pairing dialog exists, and it runs on the scan fragment's own
                                // activity thread.
                                scanFragment.requireActivity().runOnUiThread(new ScanFragmentRunnable(scanFragment, 5));
                                return;
                            }
                            return;
                        }
                        // Reached only when PAIR_CONFIRM is false; this branch requests device
                        // information and closes any open pairing dialog whether or not the send
                        // succeeds.
                        byte[] getDeviceInfoCommand = BluetoothService.Command.GET_DEVICE_INFORMATION.getCommand();
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(getDeviceInfoCommand)) {
                                Logger.error("send get device information command failed");
                            } else {
                                Logger.debug("send get device information command success");
                            }
                        }
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                        ((DeviceScanFragment) (fragment == null ? FragmentCreator.create(null, DeviceScanFragment.class) : fragment)).dismissPairingDialog();
                        return;
                    } else if (BluetoothService.CommandField.B01_START_ECG_BURST_DATA.isB01CommandHead(broadcastData)) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg_recording));
                        // If the recording fragment is not attached, a fresh instance is created
                        // and the packet is queued on it; that instance is not shown here.
                        EcgRecordingFragment ecgFragment = (EcgRecordingFragment) (fragment == null ? FragmentCreator.create(new Bundle(), EcgRecordingFragment.class) : fragment);
                        // The add happens while holding the fragment's lock object, so it is
                        // serialized with any other code that synchronizes on that lock while
                        // working with pendingQueue.
                        synchronized (ecgFragment.lock) {
                            ecgFragment.pendingQueue.add(broadcastData);
                            return;
                        }
                    } else if (BluetoothService.Ug03CommandId.UG03_GET_DEVICE_INFORMATION_ID.isB01CommandHead(broadcastData)) {
                        Log.d("ContentValues", "get ug03 device info");
                        DeviceStatus deviceStatus = new DeviceStatus(broadcastData);
                        // The UG03 path mirrors the UG02 information branch, but it uses
                        // DeviceStatus, stores the result in deviceInfo, and takes the patient
                        // serial from PacketCodec.decodeSerial on the raw serial bytes.
                        activity.appState.smoothValue(deviceStatus.batVoltage);
                        if (deviceStatus.valid && deviceStatus.checksumValid) {
                            SettingsViewModel viewModel = activity.appState;
                            String packageName = viewModel.getAppContext().getPackageName();
                            String savedPatient = viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("PATIENT", null);
                            viewModel.deviceInfo = deviceStatus;
                            PacketCodec.decodeSerial(deviceStatus.rawSerial);
                            // The connected device belongs to another patient than the stored one
                            if (savedPatient != null && !PacketCodec.decodeSerial(deviceStatus.rawSerial).equals(savedPatient)) {
                                BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
                                ExecutorTask task = new ExecutorTask(backgroundExecutor, 0);
                                backgroundExecutor.executor.submit(task);
                                BaseChartFragment chartFragment = viewModel.reviewFragment;
                                if (chartFragment != null && chartFragment.getContentView() != null) {
                                    ChartAdapter adapter = (ChartAdapter) ((RecyclerView) viewModel.reviewFragment.getContentView().findViewById(R.id.chart_list))
                                            .getAdapter();
                                    if (adapter != null) {
                                        int size = adapter.items.size();
                                        adapter.items.clear();
                                        adapter.notifyItemRangeRemoved(0, size);
                                    }
                                }
                            }
                            String currentPackageName = viewModel.getAppContext().getPackageName();
                            viewModel.context.getSharedPreferences(currentPackageName, Context.MODE_PRIVATE).edit()
                                    .putString("PATIENT", PacketCodec.decodeSerial(deviceStatus.rawSerial)).apply();
                            String message = "Get device information s/n: " + activity.appState.deviceInfo.patientSn;
                            Log.i(Logger.getTag(), " : " + message);
                            // The device's reported lead type picks the start command: lead_1
                            // selects the 1-lead stream, and any other type selects the 3-lead
                            // stream.
                            if (deviceStatus.deviceMode.leadType == LeadType.lead_1) {
                                oneLead = true;
                            } else {
                                oneLead = false;
                            }
                            // Send start burst command
                            byte[] startBurstCommand = (oneLead ?
                                    BluetoothService.Command.UG03_START_1LEAD_ECG :
                                    BluetoothService.Command.UG03_START_3LEAD_ECG).getCommand();
                            if (activity.bluetoothService.isConnected()) {
                                if (!activity.bluetoothService.enqueueCommand(startBurstCommand)) {
                                    Logger.error("send start ecg burst command failed");
                                } else {
                                    Logger.debug("send start ecg burst command success");
                                    Bundle bundle = new Bundle();
                                    bundle.putString(SettingsViewModel.StartupMode.None.name(), String.valueOf(R.id.container));

                                    HomeActivity mainActivity = activity;
                                    FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                                    // UG03 recordings use EcgFragment and the fragment_ecg layout
                                    // rather than the UG02 recording screen, but go into the same
                                    // liveMonitor container and tab label.
                                    mainActivity.showFragment(bundle, EcgFragment.class, R.layout.fragment_ecg, supportFragmentManager, R.id.liveMonitor, (TextView) activity.findViewById(R.id.txtLiveMonitor));
                                    Fragment foundFragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg));

                                    // If the tag lookup finds nothing right after showFragment, a
                                    // new EcgFragment built from the same bundle is reset instead,
                                    // so resetChart always has a target.
                                    EcgFragment fragment = (EcgFragment) (foundFragment == null ? FragmentCreator.create(bundle, EcgFragment.class) : foundFragment);

                                    fragment.resetChart();
                                }
                            }

                            HomeActivity.updateDeviceStatus(activity);
                            // ReceiverTask is posted with argument 1 here, compared with 0 in the
                            // UG02 branch, so the UI task can tell the two models apart.
                            activity.runOnUiThread(new ReceiverTask(this, 1));
                            return;
                        } else {
                            // As with UG02, each validity failure logs its own error, and the
                            // information is neither stored nor acted on.
                            if (!deviceStatus.valid) {
                                Logger.error("Device information: Header and footer is incorrect.");
                            }
                            if (!deviceStatus.checksumValid) {
                                Logger.error("Device information: Checksum is incorrect.");
                                return;
                            }
                            return;
                        }
                    } else if (BluetoothService.Ug03CommandId.UG03_1ST_PASSWORD_ID.isB01CommandHead(broadcastData)) {
                        // Send second key
                        byte[] secondKeyCommand = BluetoothService.Command.UG03_2ND_KEY.getCommand();
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(secondKeyCommand)) {
                                Logger.error("send ug03 second key command failed");
                            } else {
                                Logger.debug("send ug03 second key command success");
                            }
                            return;
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_2ND_KEY_ID.isB01CommandHead(broadcastData)) {
                        // The reply needs more than 10 bytes; shorter replies are treated as
                        // invalid and the connection is dropped.
                        if (broadcastData.length > 10) {
                            // Send second password
                            Logger.debug("Get ug03 second key success, do second password");
                            // The six key bytes at indexes 4 to 9 are summed as unsigned values,
                            // giving at most 6 times 255, which is 1530, so the short sum cannot
                            // overflow.
                            byte[] oldKey = Arrays.copyOfRange(broadcastData, 4, 10);
                            short sum = 0;
                            for (byte b : oldKey) {
                                sum += (short) (b & 0xFF);
                            }
                            Logger.debug("Second key is " + BluetoothService.bytesToHex(oldKey));
                            Logger.debug("Second key sum is " + sum);

                            // Interleaves the six key bytes with five derived bytes, making 11 in
                            // all: the sum's low byte, its high byte, low plus high, and the low
                            // and high bytes of low times high. For a key of six 0xFF bytes the
                            // sum is 1530 (0x05FA), so low is 0xFA and high is 0x05, giving FF FA
                            // FF 05 FF FF FF E2 FF 04 FF, because 250 times 5 is 1250 (0x04E2).
                            byte[] newKey = new byte[]{oldKey[0], (byte) (sum & 0xFF), oldKey[1], (byte) (sum >> 8 & 0xFF), oldKey[2], (byte) ((sum & 0xFF) + (sum >> 8 & 0xFF) & 0xFF), oldKey[3], (byte) ((sum & 0xFF) * (sum >> 8 & 0xFF) & 0xFF), oldKey[4], (byte) ((sum & 0xFF) * (sum >> 8 & 0xFF) >> 8 & 0xFF), oldKey[5]};
                            Logger.debug("Second password command " + BluetoothService.bytesToHex(newKey));
                            byte[] secondPasswordCommand = BluetoothService.Command.UG03_2ND_PASSWORD.getCommand(newKey);
                            activity.bluetoothService.enqueueCommand(secondPasswordCommand);
                        } else {
                            Logger.debug("Get second key response invalid");
                            // Disconnecting ends the session; a new connection restarts the
                            // handshake from the services-discovered step.
                            activity.bluetoothService.disconnect();
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_2ND_PASSWORD_ID.isB01CommandHead(broadcastData)) {
                        // A second-password reply is answered with the UG03 pair ack, then the
                        // scan screen's timeout is started and, if present, its pairing dialog is
                        // driven the same way as in the UG02 password branch.
                        byte[] pairAckCommand = BluetoothService.Command.UG03_PAIR_ACK.getCommand();
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(pairAckCommand)) {
                                Log.e("ContentValues", "send ug03 pair ack command failed");
                            } else {
                                Logger.debug("send ug03 pair ack command success");
                            }
                        }
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                        DeviceScanFragment scanFragment = (DeviceScanFragment) (fragment == null ? FragmentCreator.create(null, DeviceScanFragment.class) : fragment);
                        scanFragment.timeoutTimer.start();
                        if (scanFragment.pairingDialog != null) {
                            scanFragment.requireActivity().runOnUiThread(new ScanFragmentRunnable(scanFragment, 5));
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_PAIR_ACK_ID.isB01CommandHead(broadcastData)) {
                        // The UG03 pair-ack reply leads to the information request, and only a
                        // successful enqueue stops the pairing timeout and dismisses the dialog.
                        byte[] getDeviceInfoCommand = BluetoothService.Command.UG03_GET_DEVICE_INFORMATION.getCommand();
                        if (activity.bluetoothService.isConnected()) {
                            if (!activity.bluetoothService.enqueueCommand(getDeviceInfoCommand)) {
                                Logger.error("send get ug03 device information command failed");
                                return;
                            } else {
                                Logger.debug("send get ug03 device information command success");
                                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                                DeviceScanFragment scanFragment = (DeviceScanFragment) (fragment == null ? FragmentCreator.create(null, DeviceScanFragment.class) : fragment);
                                scanFragment.timeoutTimer.cancel();
                                scanFragment.dismissPairingDialog();
                                return;
                            }
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_START_3LEAD_ECG_ID.isB01CommandHead(broadcastData)) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg));
                        // When no ECG fragment is attached, one is created with AutoStartEcg set
                        // to true, and the packet is queued on that instance.
                        if (fragment == null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), true);
                            fragment = FragmentCreator.create(bundle, EcgFragment.class);
                        }
                        EcgFragment ecgFragment = (EcgFragment) fragment;

                        // The 3-lead and 1-lead stream packets go into the same pendingSamples
                        // list, each added while holding pendingLock.
                        synchronized (ecgFragment.pendingLock) {
                            ecgFragment.pendingSamples.add(broadcastData);
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_START_1LEAD_ECG_ID.isB01CommandHead(broadcastData)) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg));
                        if (fragment == null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), true);
                            fragment = FragmentCreator.create(bundle, EcgFragment.class);
                        }
                        EcgFragment ecgFragment = (EcgFragment) fragment;

                        synchronized (ecgFragment.pendingLock) {
                            ecgFragment.pendingSamples.add(broadcastData);
                        }
                        return;
                    } else if (BluetoothService.Ug03CommandId.UG03_STOP_ECG_ID.isB01CommandHead(broadcastData)) {
                        // The stop acknowledgement is only logged; fragments and queues are not
                        // touched.
                        Logger.debug("UG03 stop ecg");
                        return;
                    } else {
                        // Logs the length of any unmatched packet; for packets of at least 20
                        // bytes it also logs byte 1 and bytes 4 to 11 to help identify the
                        // response.
                        Log.e("ContentValues", "Content is invalid, data length is " + broadcastData.length);
                        if (broadcastData.length >= 20) {
                            Log.e("ContentValues", "B01 field is " + broadcastData[1] + ", ErrCmd: " + Arrays.toString(Arrays.copyOfRange(broadcastData, 4, 12)));
                        }
                        Thread.yield();
                        return;
                    }
                } else {
                    Log.e("ContentValues", "Data length is 0");
                    return;
                }
            default:
                return;
        }
    }
}
