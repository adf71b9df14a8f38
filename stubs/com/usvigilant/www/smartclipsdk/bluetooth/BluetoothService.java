/*
 * Stand-in for the UG02/UG03 device SDK's BLE service, which cannot be had here. A bound service
 * that keeps the connection state (disconnected, connecting, connected), broadcasts the
 * com.example.bluetooth.le.* actions and queues commands while connected; no radio is used. Queued
 * commands are kept in queuedCommands. Device replies and ECG data are
 * com.example.bluetooth.le.ACTION_DATA_AVAILABLE broadcasts with the byte[] extra
 * com.example.bluetooth.le.EXTRA_DATA, which a test or a try sends in the device's place.
 */
package com.usvigilant.www.smartclipsdk.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import bluetooth.BluetoothBinder;

/**
 * Frames, both ways: B00, command id (B01), B02, 0x00, payload, checksum (8-bit sum of the bytes
 * before it), FOOTER. A device reply starts with the head of the command it answers.
 */
public class BluetoothService extends Service {
    private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_GATT_DESCRIPTOR_WRITE = "com.example.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    public BluetoothAdapter bluetoothAdapter;
    public final List<byte[]> queuedCommands = new ArrayList<>();
    private final BluetoothBinder binder = new BluetoothBinder(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_DISCONNECTED;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /** Starts connecting; the link comes up on the main thread with CONNECTED, SERVICES_DISCOVERED and DESCRIPTOR_WRITE. */
    public boolean connect(String address) {
        if (state != STATE_DISCONNECTED || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        state = STATE_CONNECTING;
        handler.post(() -> {
            if (state != STATE_CONNECTING) {
                return;
            }
            state = STATE_CONNECTED;
            sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            sendBroadcast(new Intent(ACTION_GATT_DESCRIPTOR_WRITE));
        });
        return true;
    }

    public void disconnect() {
        if (state == STATE_DISCONNECTED) {
            return;
        }
        state = STATE_DISCONNECTED;
        sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return state == STATE_DISCONNECTED;
    }

    public boolean enqueueCommand(byte[] command) {
        if (command == null || !isConnected()) {
            return false;
        }
        queuedCommands.add(command);
        return true;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static byte[] concatBytes(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    private static boolean isHead(byte[] packet, byte id) {
        return packet != null && packet.length > 1 && packet[0] == CommandField.B00.hex[0] && packet[1] == id;
    }

    /** Frame fields: B00 and B02 frame a command, B01_* are UG02 command ids, B03_* lock-reply codes. */
    public enum CommandField {
        B00(0xA5), B02(0x5A), FOOTER(0x0D, 0x0A),
        B03_SET_DAY_VERSION(0x01), B03_GET_DEVICE_INFORMATION(0x02),
        B01_SECURITY_LOCK(0x01), B01_PASSWORD(0x02), B01_PAIR_ACK(0x03), B01_GET_DEVICE_INFORMATION(0x04),
        B01_START_ECG_BURST_DATA(0x05), B01_STOP_ECG_BURST_DATA(0x06), B01_COMMAND_LOCK(0x07),
        B01_SET_PATIENT_SN(0x08), B01_SET_RTC(0x09), B01_SET_DAY_VERSION(0x0A);

        final byte[] hex;

        CommandField(int... values) {
            hex = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                hex[i] = (byte) values[i];
            }
        }

        public byte[] getHex() {
            return hex.clone();
        }

        public boolean isB01CommandHead(byte[] packet) {
            return isHead(packet, hex[0]);
        }
    }

    /** UG03 command ids (the B01 byte of UG03 frames). */
    public enum Ug03CommandId {
        UG03_1ST_PASSWORD_ID(0x21), UG03_2ND_KEY_ID(0x22), UG03_2ND_PASSWORD_ID(0x23), UG03_PAIR_ACK_ID(0x24),
        UG03_GET_DEVICE_INFORMATION_ID(0x25), UG03_STOP_ECG_ID(0xF0), UG03_START_1LEAD_ECG_ID(0xF1),
        UG03_START_3LEAD_ECG_ID(0xF3);

        final byte id;

        Ug03CommandId(int id) {
            this.id = (byte) id;
        }

        public boolean isB01CommandHead(byte[] packet) {
            return isHead(packet, id);
        }
    }

    public enum Command {
        SECURITY_LOCK(CommandField.B01_SECURITY_LOCK), PASSWORD(CommandField.B01_PASSWORD),
        PAIR_ACK(CommandField.B01_PAIR_ACK), GET_DEVICE_INFORMATION(CommandField.B01_GET_DEVICE_INFORMATION),
        START_ECG_BURST_DATA(CommandField.B01_START_ECG_BURST_DATA),
        STOP_ECG_BURST_DATA(CommandField.B01_STOP_ECG_BURST_DATA), COMMAND_LOCK(CommandField.B01_COMMAND_LOCK),
        SET_PATIENT_SN(CommandField.B01_SET_PATIENT_SN), SET_RTC(CommandField.B01_SET_RTC),
        SET_DAY_VERSION(CommandField.B01_SET_DAY_VERSION),
        UG03_1ST_PASSWORD(Ug03CommandId.UG03_1ST_PASSWORD_ID), UG03_2ND_KEY(Ug03CommandId.UG03_2ND_KEY_ID),
        UG03_2ND_PASSWORD(Ug03CommandId.UG03_2ND_PASSWORD_ID), UG03_PAIR_ACK(Ug03CommandId.UG03_PAIR_ACK_ID),
        UG03_GET_DEVICE_INFORMATION(Ug03CommandId.UG03_GET_DEVICE_INFORMATION_ID),
        UG03_START_1LEAD_ECG(Ug03CommandId.UG03_START_1LEAD_ECG_ID),
        UG03_START_3LEAD_ECG(Ug03CommandId.UG03_START_3LEAD_ECG_ID), UG03_STOP_ECG(Ug03CommandId.UG03_STOP_ECG_ID);

        private final byte id;

        Command(CommandField field) {
            this.id = field.hex[0];
        }

        Command(Ug03CommandId field) {
            this.id = field.id;
        }

        public byte[] getCommand() {
            return getCommand(new byte[0]);
        }

        /** The payload as hex digits, two per byte. */
        public byte[] getCommand(String hexPayload) {
            byte[] payload = new byte[hexPayload.length() / 2];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) Integer.parseInt(hexPayload.substring(2 * i, 2 * i + 2), 16);
            }
            return getCommand(payload);
        }

        public byte[] getCommand(byte[] payload) {
            byte[] frame = concatBytes(CommandField.B00.hex, new byte[]{id}, CommandField.B02.hex, new byte[1],
                    payload, new byte[1], CommandField.FOOTER.hex);
            int sumIndex = frame.length - 3;
            for (int i = 0; i < sumIndex; i++) {
                frame[sumIndex] += frame[i];
            }
            return frame;
        }
    }
}
