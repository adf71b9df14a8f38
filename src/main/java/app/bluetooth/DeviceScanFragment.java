/*
 * Shows nearby Bluetooth LE devices in a single-column list and scans for them in 25-second
 * windows. onResume calls onHiddenChanged(false), which registers the GATT receiver, binds the
 * DeviceAdapter and posts startScanRunnable after 2 seconds. Hiding the fragment stops the scan,
 * waits on the adapter's updateLock, cancels timeoutTimer and ends any pairing still in progress.
 * Each scanLeDevice(true) pass prunes devices that were not seen since the previous pass and
 * schedules stopScanRunnable; results are delivered to leScanCallback. The public handler, adapter
 * and pairing fields are shared with the callback, runnable and timer objects that are built with
 * this fragment.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import logging.Logger;
import app.chart.EcgFragment;
import app.chart.EcgRecordingFragment;
import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.SettingsViewModel;
import callback.ConnectCallback;
import ui.BaseChartFragment;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class DeviceScanFragment extends BaseChartFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Length of one scan window in milliseconds (25 s); scanLeDevice(true) posts stopScanRunnable
     * with this delay.
     */
    private static final long SCAN_PERIOD = 25000;

    /**
     * If this dialog is still showing when the fragment is hidden, the attempt is treated as
     * failed: the service disconnects and a connection-failed toast is shown.
     */
    public AlertDialog pairingDialog = null;

    /**
     * Created with the constructing thread's looper; every scan and pairing runnable is posted and
     * removed through this one handler, so removeCallbacks cancels only what was queued here.
     */
    public final Handler handler = new Handler();
    public boolean pairing = false;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * startScan and stopScan must receive this same instance, because stopScan identifies the scan
     * to end by its callback.
     */
    public final ScanResultCallback leScanCallback = new ScanResultCallback(this);
    public DeviceAdapter deviceAdapter;

    public final ConnectCallback itemClickListener = new ConnectCallback(this);
    public final ScanFragmentRunnable startScanRunnable = new ScanFragmentRunnable(this, 0);
    public final ScanFragmentRunnable stopScanRunnable = new ScanFragmentRunnable(this, 1);
    public final ScanTimeoutTimer timeoutTimer = new ScanTimeoutTimer(this);
    public final ScanFragmentRunnable pairingFailedRunnable = new ScanFragmentRunnable(this, 2);

    /**
     * Does nothing when no dialog exists; otherwise ScanFragmentRunnable code 3 is run on the UI
     * thread.
     */
    public final void dismissPairingDialog() {
        if(pairingDialog != null)
            requireActivity().runOnUiThread(new ScanFragmentRunnable(this, 3));
    }

    public final ScanGattReceiver gattUpdateReceiver = new ScanGattReceiver(this);
    /**
     * Requires a non-null deviceAdapter. The click listener is reassigned only when it differs, so
     * the repeated calls from scanLeDevice and onHiddenChanged leave the same state.
     */
    public final void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.device_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        recyclerView.setAdapter(deviceAdapter);

        ConnectCallback listener = deviceAdapter.connectCallback;
        if (listener != itemClickListener)
            deviceAdapter.connectCallback = itemClickListener;
    }

    public final void scanLeDevice(boolean enable) {
        Logger.info("scanLeDevice is " + enable);

        // Check if BluetoothAdapter is initialized
        if (bluetoothAdapter == null) {
            Logger.error("Bluetooth adapter is null. Unable to scan devices.");
            return;
        }

        if (enable) {
            if (deviceAdapter == null) {
                // The adapter is created lazily here; binding it uses requireView, which throws if
                // the fragment has no view yet.
                deviceAdapter = new DeviceAdapter(homeActivity());
                setupRecyclerView(requireView());
            }
            // Drop devices not seen since the last scan and reset the flag on the others
            synchronized (deviceAdapter.devicesLock) {
                // The index is not advanced after a removal because the next item shifts into slot
                // i. Example: [A seen, B unseen, C seen] resets A, removes B, then resets C,
                // leaving [A, C] with both flags false.
                int i = 0;
                while (i < deviceAdapter.devices.size()) {
                    if (!deviceAdapter.devices.get(i).seen) {
                        deviceAdapter.devices.remove(i);
                        deviceAdapter.notifyItemRangeRemoved(i, 1);
                        deviceAdapter.notifyItemRangeChanged(i, 1);
                        continue;
                    }
                    deviceAdapter.devices.get(i).seen = false;
                    i++;
                }
            }

            // Low latency with sticky matching, and a report delay of 0 so that each result is
            // delivered at once rather than batched.
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            scanSettingsBuilder.setReportDelay(0L);

            // Cancel any pending start/stop runnables
            handler.removeCallbacks(stopScanRunnable);
            // Clearing both before posting leaves exactly one pending stop, so a restart gives a
            // full new 25-second window.
            handler.removeCallbacks(startScanRunnable);

            // Stops scanning after a pre-defined scan period
            handler.postDelayed(stopScanRunnable, SCAN_PERIOD);

            // Start scanning if the Bluetooth LE scanner is available
            if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                // Check for Bluetooth permissions before starting the scan
                if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED) {
                    // A null filter list scans for all devices. BLUETOOTH_SCAN or the older
                    // BLUETOOTH permission is enough to start; the stop was already posted even if
                    // neither is granted.
                    bluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettingsBuilder.build(), leScanCallback);
                }
            } else {
                Logger.error("bluetooth le scanner is NULL. Unable to start scan.");
            }
        } else {
            // Stop the scan if the Bluetooth LE scanner is available
            if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                // Without any Bluetooth permission the scan cannot be stopped
                if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                bluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
            } else {
                Logger.error("bluetooth le scanner is NULL Unable to stop scan.");
            }

            // Remove any pending scan-related callbacks
            handler.removeCallbacks(stopScanRunnable);
            handler.removeCallbacks(startScanRunnable);
        }

    }

    @Override
    public final void onClick(View view){
        // The clicked view's id is stored as a string under the StartupMode.None key.
        Bundle bundle = new Bundle();
        bundle.putString(SettingsViewModel.StartupMode.None.name(), String.valueOf(view.getId()));

        FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
        if(view.getId() == R.id.main_start_measure_btn) {
            bundle.putBoolean(SettingsViewModel.StartupMode.AutoStartEcg.name(), true);

            Toolbar toolbar = requireActivity().findViewById(R.id.toolBarLayout);
            // UG02 models open EcgRecordingFragment with its recording layout; every other model
            // opens EcgFragment.
            boolean ug02 = (deviceModel().getModelType() == SettingsViewModel.ModelType.UG02);
            homeActivity().showFragment(bundle, ug02 ? EcgRecordingFragment.class : EcgFragment.class, ug02 ? R.layout.fragment_ecg_recording : R.layout.fragment_ecg, supportFragmentManager, R.id.liveMonitor, (TextView) requireActivity().findViewById(R.id.txtLiveMonitor));
            toolbar.setTitle(R.string.ecg);
        }
    }

    // Pull-to-refresh is disabled in onViewCreated; a refresh would restart the scan.
    @Override
    public final void onRefresh() {
        scanLeDevice(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    @Override
    public final void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        try{
            // Runs on both show and hide. The receiver may not be registered yet, for example on
            // the first call, and unregisterReceiver then throws, so the failure is only logged.
            requireContext().unregisterReceiver(gattUpdateReceiver);
        } catch (Exception e){
            if(e.getMessage() != null)
                Logger.error(e.getMessage());
            else
                Logger.error("Error on unregister receiver mGattUpdateReceiver");
        }
        if(deviceAdapter != null){
            synchronized (deviceAdapter.devicesLock) {
                // The size is read before clear so that the removal notification covers every
                // former row.
                int size = deviceAdapter.devices.size();
                deviceAdapter.devices.clear();
                deviceAdapter.notifyItemRangeRemoved(0, size);
                deviceAdapter.notifyItemRangeChanged(0, size);
            }
        }

        if(hidden){
            scanLeDevice(false);
            if(deviceAdapter != null) {
                // Wait until a running list update releases the lock
                synchronized (deviceAdapter.updateLock) {}
            }

            timeoutTimer.cancel();

            // Disconnecting here keeps a half-finished pairing from outliving the screen.
            if(pairingDialog != null && pairingDialog.isShowing()){
                homeActivity().bluetoothService.disconnect();
                Toast.makeText(homeActivity(),  R.string.connection_failed, Toast.LENGTH_LONG).show();
            }
            handler.removeCallbacks(pairingFailedRunnable);
            dismissPairingDialog();
        } else {
            // From API 33 the receiver is registered as not exported; older versions register it
            // on the activity without flags.
            if (Build.VERSION.SDK_INT >= 33) {
                ContextCompat.registerReceiver(requireContext(), gattUpdateReceiver, HomeActivity.createBluetoothIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                homeActivity().registerReceiver(gattUpdateReceiver, HomeActivity.createBluetoothIntentFilter());
            }

            if(deviceAdapter == null){
                deviceAdapter = new DeviceAdapter(homeActivity());
            }
            // Rebinding runs on every show because the view and its RecyclerView may have been
            // recreated.
            setupRecyclerView(requireView());

            // The first scan starts 2 seconds after the fragment is shown.
            handler.postDelayed(startScanRunnable, 2000);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reuses the show path, which first unregisters the receiver and then
        // registers it again, so registrations do not pile up.
        onHiddenChanged(false);
    }

    @Override
    public final void onDestroy() {
        // Leaving the app ends the scan loop, whose runnables need the activity.
        scanLeDevice(false);
        super.onDestroy();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((SwipeRefreshLayout)view.findViewById(R.id.pull_to_refresh)).setEnabled(false);
        view.findViewById(R.id.main_start_measure_btn).setOnClickListener(this);
        // The adapter is fetched only once the view exists; until then scanLeDevice logs an error
        // and returns.
        if(getView() == null)
            return;

        bluetoothAdapter = ((BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        SettingsViewModel viewModel = deviceModel();
        String packageName = viewModel.getAppContext().getPackageName();
        // The stored LANGUAGE preference falls back to the device locale tag. Traditional Chinese,
        // matched as "zh-Hant-TW" or as Locale.TRADITIONAL_CHINESE's tag "zh-TW", gets 0.1 em
        // letter spacing on three titles.
        if (viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("LANGUAGE", Locale.getDefault().toLanguageTag()).compareTo("zh-Hant-TW") == 0 ||
                viewModel.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("LANGUAGE", Locale.getDefault().toLanguageTag()).compareTo(Locale.TRADITIONAL_CHINESE.toLanguageTag()) == 0) {
            ((TextView) view.findViewById(R.id.first_title)).setLetterSpacing(0.1F);
            ((TextView) view.findViewById(R.id.second_title)).setLetterSpacing(0.1F);
            ((TextView) view.findViewById(R.id.bluetooth_permission_title)).setLetterSpacing(0.1F);
        }
    }
}
