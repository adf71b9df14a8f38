/*
 * Handles Bluetooth broadcast intents for the engineering screen and turns them into UI updates or
 * follow-up commands. Connect and disconnect only refresh the options menu, and a descriptor write
 * asks the device for its information. Data packets are matched in order against a handshake
 * prefix, then B01 and UG03 device-information headers, then set-command acknowledgements.
 * Device-information replies are parsed into the activity's deviceInfo or ug03DeviceInfo and
 * written into the serial field and the info text. A set acknowledgement clicks the read button,
 * so the display is refreshed from the device.
 */
package app.engineering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.DeviceStatusPacket;
import com.dalmedex.ezyisee.page4.EngineeringModelActivity;
import com.dalmedex.ezyisee.R;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import chart.ChartFactory;
import codec.PacketCodec;
import common.DateFormats;
import logging.Logger;

public final class GattEventReceiver extends BroadcastReceiver {
    public final EngineeringModelActivity activity;

    public GattEventReceiver(EngineeringModelActivity engineeringModelActivity) {
        this.activity = engineeringModelActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            // Rebuilding the options menu lets its items reflect the new connection state.
            this.activity.invalidateOptionsMenu();
            return;
        }
        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            this.activity.invalidateOptionsMenu();
            return;
        }
        if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            return;
        }
        if ("com.example.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE".equals(action)) {
            byte[] command = BluetoothService.Command.GET_DEVICE_INFORMATION.getCommand();
            // The query is only sent while connected; a rejected enqueue is logged, and being
            // disconnected skips it silently.
            if (this.activity.bluetoothService.isConnected() && !this.activity.bluetoothService.enqueueCommand(command)) {
                Logger.warn("send get device information command failed");
                return;
            }
            return;
        }
        // Every remaining action other than data arrival is ignored.
        if (!"com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            return;
        }
        byte[] byteArrayExtra = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
        // A payload that PacketCodec treats as empty shows a Fail dialog and is not matched
        // further.
        if (PacketCodec.isEmpty(byteArrayExtra)) {
            this.activity.showErrorDialog("Fail");
            return;
        }
        // Packets whose first four bytes equal the handshake command are told apart by their fifth
        // byte: a day-version field clicks the disconnect button, a device-information field shows
        // Fail, and any other field is dropped.
        if (Arrays.equals(Arrays.copyOfRange(byteArrayExtra, 0, 4), EngineeringModelActivity.buildHandshakeCommand())) {
            if (Arrays.equals(Arrays.copyOfRange(byteArrayExtra, 0, 5), BluetoothService.concatBytes(EngineeringModelActivity.buildHandshakeCommand(), BluetoothService.CommandField.B03_SET_DAY_VERSION.getHex()))) {
                this.activity.findViewById(R.id.disconnect).performClick();
            }
            if (Arrays.equals(Arrays.copyOfRange(byteArrayExtra, 0, 5), BluetoothService.concatBytes(EngineeringModelActivity.buildHandshakeCommand(), BluetoothService.CommandField.B03_GET_DEVICE_INFORMATION.getHex()))) {
                this.activity.showErrorDialog("Fail");
                return;
            }
            return;
        }
        // B01 device information is parsed into deviceInfo; data and rawHeader are nulled right
        // after parsing, and only the parsed fields are read afterwards.
        if (BluetoothService.CommandField.B01_GET_DEVICE_INFORMATION.isB01CommandHead(byteArrayExtra)) {
            DeviceStatusPacket deviceStatusPacket = new DeviceStatusPacket(byteArrayExtra);
            this.activity.deviceInfo = deviceStatusPacket;
            deviceStatusPacket.data = null;
            deviceStatusPacket.rawHeader = null;
            ((EditText) this.activity.findViewById(R.id.patiendSN)).setText(this.activity.deviceInfo.patientSn);
            Spinner spinner = this.activity.findViewById(R.id.dayversion_spinner);
            // dayVersion counts from 1 while spinner positions count from 0, so day version 3
            // selects position 2; an out-of-range result leaves the current selection unchanged.
            int dayIndex = Integer.valueOf(this.activity.deviceInfo.dayVersion).intValue() - 1;
            if (dayIndex >= 0 && dayIndex < spinner.getCount()) {
                spinner.setSelection(dayIndex);
            }
            TextView infoView = this.activity.findViewById(R.id.device_information);
            // rtcStamp is parsed with format11 and shown again with format2; if parsing gives
            // null, the time label is left empty instead of failing.
            Date date = ChartFactory.getDate(String.valueOf(this.activity.deviceInfo.rtcStamp), DateFormats.format11);
            String info = "Patient SN : " + this.activity.deviceInfo.patientSn + "\n"
                    + "Battery SN : " + this.activity.deviceInfo.batterySn + "\n"
                    + "Device  SN : " + this.activity.deviceInfo.deviceSn + "\n"
                    + "PCBA   SN : " + this.activity.deviceInfo.pcbaSn + "\n"
                    + "Record Version : " + this.activity.deviceInfo.dayVersion + " Day" + "\n";
            if (date != null) {
                info = info + "Device Time (UTC): " + new SimpleDateFormat(DateFormats.format2.getFormat()).format(Long.valueOf(date.getTime()));
            } else {
                info = info + "Device Time (UTC): ";
            }
            infoView.setText(info + "\n"
                    + "FW Version : " + this.activity.deviceInfo.fwVersion + "." + this.activity.deviceInfo.fwId + "\n"
                    + "Battery Volt : " + this.activity.deviceInfo.batVoltage + " mV" + "\n"
                    + "MAC : " + this.activity.deviceInfo.macAddress + "\n");
            return;
        }
        // UG03 device information is parsed into ug03DeviceInfo; its serial is decoded from
        // rawSerial for both the edit field and the text, and no MAC line is shown for it.
        if (BluetoothService.Ug03CommandId.UG03_GET_DEVICE_INFORMATION_ID.isB01CommandHead(byteArrayExtra)) {
            this.activity.ug03DeviceInfo = new DeviceStatus(byteArrayExtra);
            ((EditText) this.activity.findViewById(R.id.patiendSN)).setText(PacketCodec.decodeSerial(this.activity.ug03DeviceInfo.rawSerial));
            int durationMinutes = this.activity.ug03DeviceInfo.durationMinutes;
            // Durations of a day or more are shown in whole days
            int duration = durationMinutes < 1440 ? durationMinutes : durationMinutes / 1440;
            // For example, 720 minutes reads 720mins, while 4320 minutes gives 4320 / 1440 = 3 and
            // reads 3days; 2000 minutes truncates to 1days.
            StringBuilder sb = new StringBuilder();
            sb.append(duration);
            sb.append(durationMinutes < 1440 ? "mins" : "days");
            String recordVersion = sb.toString();
            TextView infoView = this.activity.findViewById(R.id.device_information);
            Date date = ChartFactory.getDate(String.valueOf(this.activity.ug03DeviceInfo.rtcStamp), DateFormats.format11);
            String info = "Patient SN : ".concat(PacketCodec.decodeSerial(this.activity.ug03DeviceInfo.rawSerial)) + "\n"
                    + "Battery SN : " + this.activity.ug03DeviceInfo.batterySn + "\n"
                    + "Device  SN : " + this.activity.ug03DeviceInfo.deviceSn + "\n"
                    + "PCBA   SN : " + this.activity.ug03DeviceInfo.pcbaSn + "\n"
                    + "Record Version : " + recordVersion + "\n";
            if (date != null) {
                info = info + "Device Time (UTC): " + new SimpleDateFormat(DateFormats.format2.getFormat()).format(Long.valueOf(date.getTime()));
            } else {
                info = info + "Device Time (UTC): ";
            }
            infoView.setText(info + "\n"
                    + "FW Version : " + this.activity.ug03DeviceInfo.fwVersion + "." + this.activity.ug03DeviceInfo.fwId + "\n"
                    + "Battery Volt : " + this.activity.ug03DeviceInfo.batVoltage + " mV" + "\n");
            return;
        }
        // Acknowledgements of patient SN, RTC or day-version writes click the read button to query
        // the device again, then show a Success dialog.
        if (BluetoothService.CommandField.B01_SET_PATIENT_SN.isB01CommandHead(byteArrayExtra) || BluetoothService.CommandField.B01_SET_RTC.isB01CommandHead(byteArrayExtra) || BluetoothService.CommandField.B01_SET_DAY_VERSION.isB01CommandHead(byteArrayExtra)) {
            this.activity.findViewById(R.id.read).performClick();
            this.activity.showErrorDialog("Success");
        }
    }
}
