/*
 * Robolectric tests for the engineering screen: each pairs a model through AppRig, opens the
 * screen from the intent that ten title taps produce, feeds device replies into the rig and checks
 * the shown text, the dialogs and the hex commands sent. Every set goes through the lock exchange
 * in setThroughLock. The tests read rig.sent() as the commands sent since its previous call, so
 * calling it also clears earlier traffic.
 */
package com.dalmedex.ezyisee.page4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmedex.ezyisee.AppRig;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.DeviceReplies;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.CommandField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineeringModelActivityTest {
    /**
     * Hex of the lock command; each set button sends it first, and it goes out again a second
     * after a set succeeds or is refused.
     */
    private static final String LOCK = "A5075A00060D0A";

    /** Pairs the device, then opens the engineering screen with ten quick taps on the Settings title. */
    private static EngineeringModelActivity open(AppRig rig, String device) throws Exception {
        rig.pair(device);
        Intent intent = rig.tapSettingsTitle(10);
        // The home screen is paused and stopped as when a new activity comes to the front; setup()
        // then creates, starts and resumes the screen.
        rig.home.pause().stop();
        EngineeringModelActivity screen = Robolectric.buildActivity(EngineeringModelActivity.class, intent).setup().get();
        // Runs pending main-thread work, so the request sent on opening is already recorded.
        AppRig.idle(0);
        return screen;
    }

    /** The device's answer to the lock command: byte 4 is B03_SET_DAY_VERSION when the set may go ahead. */
    private static byte[] lockReply(CommandField result) {
        // Bytes 3 and 4 of a ten-byte COMMAND_LOCK reply are set first, and sign is applied last.
        byte[] reply = DeviceReplies.reply(Command.COMMAND_LOCK, 10);
        reply[3] = CommandField.B03_SET_DAY_VERSION.getHex()[0];
        reply[4] = result.getHex()[0];
        return DeviceReplies.sign(reply);
    }

    /** Taps the set button and the device grants the lock; returns what is sent a second later. */
    private static List<String> setThroughLock(AppRig rig, EngineeringModelActivity screen, int button) {
        screen.findViewById(button).performClick();
        assertEquals(List.of(LOCK), rig.sent());
        rig.receive(lockReply(CommandField.B03_SET_DAY_VERSION));
        // The main looper is advanced 1000 ms, the delay after which the set command is expected.
        AppRig.idle(1000);
        return rig.sent();
    }

    private static String text(EngineeringModelActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String hex(Command command, byte[] payload) {
        return BluetoothService.bytesToHex(command.getCommand(payload));
    }

    @Test
    public void showsTheUg02InfoAndSetsThePatientSnThroughTheLock() throws Exception {
        AppRig rig = new AppRig();
        EngineeringModelActivity screen = open(rig, "UG02-000123");
        assertEquals(List.of("A5045A00030D0A"), rig.sent()); // GET_DEVICE_INFORMATION

        // The time 241231123456L is shown as 2024-12-31 12:34:56, its digits read in pairs as
        // year, month, day, hour, minute and second.
        rig.receive(DeviceReplies.ug02Info("P2024000042", 3, 241231123456L));
        String info = text(screen, R.id.device_information);
        assertTrue(info, info.contains("Patient SN : P2024000042\n"));
        assertTrue(info, info.contains("Record Version : 3 Day\n"));
        assertTrue(info, info.contains("Device Time (UTC): 2024-12-31 12:34:56\n"));
        assertEquals("P2024000042", text(screen, R.id.patiendSN));
        // Spinner position is the day count less one: 3 days selects position 2, as position 4 is
        // 5 Days below.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.dayversion_spinner)).getSelectedItemPosition());

        ((EditText) screen.findViewById(R.id.patiendSN)).setText("P202400009");
        screen.findViewById(R.id.patiendSN_update).performClick();
        assertEquals("Patient序號長度錯誤  (11字元)", dialogMessage());
        assertEquals(List.of(), rig.sent());

        ((EditText) screen.findViewById(R.id.patiendSN)).setText("P2024000099");
        assertEquals(List.of(hex(Command.SET_PATIENT_SN, "P2024000099".getBytes(StandardCharsets.US_ASCII))),
                setThroughLock(rig, screen, R.id.patiendSN_update));
        // The acknowledgement gives Success, and a second later only the lock command goes out.
        rig.receive(DeviceReplies.reply(Command.SET_PATIENT_SN, 8));
        assertEquals("Success", dialogMessage());
        AppRig.idle(1000);
        assertEquals(List.of(LOCK), rig.sent());
    }

    @Test
    public void clockAndDayVersionGoOutAsTyped() throws Exception {
        AppRig rig = new AppRig();
        EngineeringModelActivity screen = open(rig, "UG02-000123");
        // Drops the opening information request so the asserts below see only set traffic.
        rig.sent();

        ((EditText) screen.findViewById(R.id.edittext_datetime)).setText("2024-12-31 12:34:56");
        // BCD, least significant first: second, minute, hour, 00, day, month, year - 2000
        assertEquals(List.of(hex(Command.SET_RTC, new byte[]{0x56, 0x34, 0x12, 0x00, 0x31, 0x12, 0x24})),
                setThroughLock(rig, screen, R.id.datetime_update));

        ((Spinner) screen.findViewById(R.id.dayversion_spinner)).setSelection(4); // "5 Days"
        assertEquals(List.of(hex(Command.SET_DAY_VERSION, new byte[]{0x05})), setThroughLock(rig, screen, R.id.dayversion_update));

        // The device refuses the lock: nothing is set
        screen.findViewById(R.id.dayversion_update).performClick();
        // Byte 4 carries B03_GET_DEVICE_INFORMATION instead of the granting value, so Fail is
        // shown and SET_DAY_VERSION never goes out.
        rig.receive(lockReply(CommandField.B03_GET_DEVICE_INFORMATION));
        assertEquals("Fail", dialogMessage());
        AppRig.idle(1000);
        assertEquals(List.of(LOCK), rig.sent());
    }

    @Test
    public void showsTheUg03Info() throws Exception {
        AppRig rig = new AppRig();
        EngineeringModelActivity screen = open(rig, "UG03-12345678901");
        assertEquals(List.of("A5255A00240D0A"), rig.sent()); // UG03_GET_DEVICE_INFORMATION

        // The UG03 reply fills the same fields, but its record version reads 3days rather than 3
        // Day.
        rig.receive(DeviceReplies.ug03Info("A1234567890", 1, 4320));
        String info = text(screen, R.id.device_information);
        assertTrue(info, info.contains("Patient SN : A1234567890\n"));
        assertTrue(info, info.contains("Record Version : 3days\n"));
        assertEquals("A1234567890", text(screen, R.id.patiendSN));
    }
}
