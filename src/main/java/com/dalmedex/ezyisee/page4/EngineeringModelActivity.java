/*
 * Engineering screen that binds to BluetoothService, shows device information and lets a UG02
 * device be disconnected, read, or given a new patient serial, clock time or day version. The
 * model type comes from the launching intent and decides which buttons get listeners. Each edit
 * button stores its command in pendingCommand and enqueues only the lock command here. The status
 * receiver is registered in onResume and removed in onPause, and each resume asks the device for
 * its information.
 */
package com.dalmedex.ezyisee.page4;

import app.engineering.DeviceCommandRunnable;
import app.engineering.ServiceDispatcher;
import app.engineering.GattEventReceiver;
import app.engineering.ImmersiveDismissListener;

import androidx.appcompat.app.AlertDialog;
import chart.ChartFactory;
import androidx.core.content.ContextCompat;
import common.DateFormats;
import logging.Logger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.Spinner;

import com.dalmedex.ezyisee.HomeActivity;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.SettingsViewModel.ModelType;
import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.DeviceStatusPacket;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EngineeringModelActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public BluetoothService bluetoothService;
    /**
     * Built once with an empty payload and enqueued ahead of each edit.
     */
    public final byte[] lockCommand = BluetoothService.Command.COMMAND_LOCK.getCommand("");
    public DeviceStatusPacket deviceInfo;
    public DeviceStatus ug03DeviceInfo;
    public ModelType deviceType = ModelType.NONE;
    public byte[] pendingCommand;
    public final ServiceDispatcher serviceConnection = new ServiceDispatcher(0, this);
    public final GattEventReceiver statusReceiver = new GattEventReceiver(this);

    public EngineeringModelActivity() {
    }

    public final void requestDeviceInfo() {
        // Only UG02 and UG03 send a request. For any other type, or while bluetoothService is
        // null, nothing is sent and the text is left unchanged.
        ModelType type = deviceType;
        if (type == ModelType.UG02) {
            byte[] command = BluetoothService.Command.GET_DEVICE_INFORMATION.getCommand();
            // A false return from enqueueCommand is shown in the information box as a lost
            // connection.
            if (bluetoothService != null && !bluetoothService.enqueueCommand(command)) {
                ((TextView) findViewById(R.id.device_information)).setText("Device is not connected.");
            }
        } else if (type == ModelType.UG03) {
            byte[] command = BluetoothService.Command.UG03_GET_DEVICE_INFORMATION.getCommand();
            if (bluetoothService != null && !bluetoothService.enqueueCommand(command)) {
                ((TextView) findViewById(R.id.device_information)).setText("Device is not connected.");
            }
        }
    }

    public final void fillCurrentTime() {
        Date now = Calendar.getInstance().getTime();
        Logger.log(String.valueOf(now));
        // Formats the current instant in UTC with the same pattern the datetime button later
        // parses, so the field starts with a value that parses.
        DateFormat format = new SimpleDateFormat(DateFormats.format2.getFormat());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = format.format(now);
        ((EditText) findViewById(R.id.edittext_datetime)).setText(formatted);
    }

    public static byte[] buildHandshakeCommand() {
        return BluetoothService.concatBytes(
                BluetoothService.CommandField.B00.getHex(),
                BluetoothService.CommandField.B01_COMMAND_LOCK.getHex(),
                BluetoothService.CommandField.B02.getHex(),
                BluetoothService.CommandField.B03_SET_DAY_VERSION.getHex());
    }

    @Override
    public void onClick(View view) {
        byte[] lock = lockCommand;
        int id = view.getId();
        // Every button but Back talks to the device, so none of them acts before the service is bound.
        if (bluetoothService == null && id != R.id.back) return;
        if (id == R.id.back) {
            super.onBackPressed();
        } else if (id == R.id.disconnect) {
            // Disconnect and read run DeviceCommandRunnable after one second, with argument 0 and
            // 1 respectively.
            view.postDelayed(new DeviceCommandRunnable(this, 0), 1000L);
        } else if (id == R.id.read) {
            view.postDelayed(new DeviceCommandRunnable(this, 1), 1000L);
        } else if (id == R.id.patiendSN_update) {
            char[] digits = ((EditText) findViewById(R.id.patiendSN)).getText().toString().toCharArray();
            if (digits.length != 11) {
                showErrorDialog("Patient序號長度錯誤  (11字元)");
                return;
            }
            // Each character becomes its code in hex: '1' (0x31) gives "31", so "12345678901"
            // gives 3132333435363738393031.
            String payload = "";
            for (int i = 0; i < digits.length; i++) {
                payload = new StringBuilder(payload)
                        .append(Integer.toHexString(digits[i]))
                        .toString();
            }
            // The regex requires exactly two lowercase hex digits per character. It rejects codes
            // below 0x10, which give one digit, and codes above 0xFF, which give three or more.
            if (!payload.matches("[0-9a-f]{22}")) {
                Toast.makeText(getBaseContext(), getText(R.string.content_error), Toast.LENGTH_SHORT).show();
                return;
            }
            pendingCommand = BluetoothService.Command.SET_PATIENT_SN.getCommand(payload);
            // Only the lock command is enqueued now; the edit waits in pendingCommand.
            bluetoothService.enqueueCommand(lock);
        } else if (id == R.id.datetime_update) {
            Date date = ChartFactory.getDate(((EditText) findViewById(R.id.edittext_datetime)).getText().toString(), DateFormats.format2);
            // A null date means the text could not be parsed with the pattern; nothing is stored
            // or sent.
            if (date == null) {
                Toast.makeText(getBaseContext(), getText(R.string.content_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Each value sits in a one-element Object array because String.format takes the array
            // itself as its varargs, so %02d formats element 0.
            Object[] year = new Object[1];
            Object[] month = new Object[1];
            Object[] day = new Object[1];
            Object[] hour = new Object[1];
            Object[] minute = new Object[1];
            Object[] second = new Object[1];
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            second[0] = calendar.get(Calendar.SECOND);
            // Payload order is second, minute, hour, a fixed "00", day, month, then a two-digit
            // year. For example, 14:07:09 starts it as 09071400.
            String secondText = String.format("%02d", second);
            minute[0] = calendar.get(Calendar.MINUTE);
            StringBuilder sb = new StringBuilder(
                    secondText.concat(String.format("%02d", minute)));
            hour[0] = calendar.get(Calendar.HOUR_OF_DAY);
            StringBuilder sb1 = new StringBuilder(
                    String.join("",
                            sb.append(String.format("%02d", hour)).toString(), "00"));
            day[0] = calendar.get(Calendar.DAY_OF_MONTH);
            StringBuilder sb2 = new StringBuilder(
                    sb1.append(String.format("%02d", day)).toString());
            // Calendar months start at 0, so one is added. The year minus 2000 fills exactly two
            // digits only for 2000..2099.
            month[0] = calendar.get(Calendar.MONTH) + 1;
            StringBuilder sb3 = new StringBuilder(
                    sb2.append(String.format("%02d", month)).toString());
            year[0] = calendar.get(Calendar.YEAR) - 2000;
            String payload = sb3.append(String.format("%02d", year)).toString();
            pendingCommand = BluetoothService.Command.SET_RTC.getCommand(payload);
            bluetoothService.enqueueCommand(lock);
        } else if (id == R.id.dayversion_update) {
            // Spinner position 0 gives "01" and position 9 gives "0A". The leading 0 keeps the
            // value at two hex digits only while position plus one is below 16.
            pendingCommand = BluetoothService.Command.SET_DAY_VERSION.getCommand("0" + Integer.toHexString(((Spinner) findViewById(R.id.dayversion_spinner)).getSelectedItemPosition() + 1).toUpperCase());
            bluetoothService.enqueueCommand(lock);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds a ModelType ordinal and defaults to NONE when absent; an ordinal
            // outside the enum throws.
            deviceType = ModelType.values()[intent.getIntExtra("Model", ModelType.NONE.ordinal())];
        }
        // Binding starts before the layout is set. Until bluetoothService is set, onClick ignores
        // every button except Back.
        bindService(new Intent(this, BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.activity_engineering);
        // Only UG02 gets device-button listeners; for any other model, only Back responds.
        if (deviceType == ModelType.UG02) {
            findViewById(R.id.disconnect).setOnClickListener(this);
            findViewById(R.id.read).setOnClickListener(this);
            findViewById(R.id.patiendSN_update).setOnClickListener(this);
            findViewById(R.id.datetime_update).setOnClickListener(this);
            findViewById(R.id.dayversion_update).setOnClickListener(this);
        }
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.device_information)).setMovementMethod(new ScrollingMovementMethod());
        fillCurrentTime();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        // Clearing the field makes the onClick guard and requestDeviceInfo skip the service after
        // unbinding.
        bluetoothService = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // exception is logged so the pause still completes.
            unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e(EngineeringModelActivity.class.getName(), message);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // From API 33, the receiver is registered through ContextCompat with an explicit exported
        // flag; older releases use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                    this,
                    statusReceiver,
                    HomeActivity.createBluetoothIntentFilter(),
                    ContextCompat.RECEIVER_EXPORTED);
        } else {
            registerReceiver(statusReceiver, HomeActivity.createBluetoothIntentFilter());
        }
        requestDeviceInfo();
    }

    public final void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MyApp_Dialog);
        builder.setMessage(msg);
        builder.setOnDismissListener(new ImmersiveDismissListener(this));
        Dialog dialog = builder.create();
        // The immersive flags are applied to the dialog's window before show, so the system bars
        // stay hidden while it is up.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        dialog.show();
    }
}
