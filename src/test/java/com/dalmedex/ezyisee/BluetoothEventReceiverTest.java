/*
 * Robolectric tests of how the app answers UG02 and UG03 device packets during pairing and
 * afterwards. Each test starts the app through AppRig and connects a named device, then feeds
 * replies with receive or answer. It compares the commands the app queues, read as hex through
 * sent, which also empties the queue. Checks then read the status text, the stored preferences,
 * the visible tab and the pairing dialog, and after a long idle whether the link is still up. The
 * name prefix selects the handshake that AppRig.pair answers.
 */
package com.dalmedex.ezyisee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmedex.ezyisee.models.entity.DeviceReplies;
import com.dalmedex.ezyisee.models.entity.ParseResult;
import com.dalmedex.ezyisee.models.entity.RecordSummary;
import com.dalmedex.ezyisee.models.entity.WaveformSeries;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bluetooth.DeviceScanFragment;
import app.chart.EcgFragment;
import app.chart.EcgRecordingFragment;
import background.BackgroundExecutor;
import ecg.chart.ChartAdapter;
import loading.LoadTask;
import tasks.RecordTask;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEventReceiverTest {
    private static final String UG02 = "UG02-000123";
    private static final String UG03 = "UG03-12345678901";

    /**
     * Text of the status view, which the device-info reply fills as patient id, a slash, and days.
     */
    private static String status(AppRig rig) {
        return ((TextView) rig.activity.findViewById(R.id.bt_status)).getText().toString();
    }

    private static Fragment tab(AppRig rig, int layout) {
        // Tabs are found by fragment tag, which is the layout resource id written as a string.
        return rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(layout));
    }

    /**
     * The preferences file named after the package, where PATIENT and PAIR_CONFIRM are kept.
     */
    private static SharedPreferences prefs(AppRig rig) {
        return rig.app.getSharedPreferences(rig.app.getPackageName(), 0);
    }

    @Test
    public void ug02HandshakeStoresTheDeviceInfoAndOpensTheLiveScreen() throws Exception {
        AppRig rig = new AppRig();
        rig.connect(UG02);
        // Connecting alone is enough to make the app queue the first handshake command.
        assertEquals(List.of("A5015A00000D0A"), rig.sent()); // SECURITY_LOCK
        // PASSWORD with bytes 4..9 of the lock reply
        assertEquals(List.of("A5025A00112233445566660D0A"),
                rig.answer(DeviceReplies.reply(Command.SECURITY_LOCK, 14, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 1)));
        assertEquals(List.of("A5035A00020D0A"), rig.answer(DeviceReplies.reply(Command.PASSWORD, 14))); // PAIR_ACK
        DeviceScanFragment scan = rig.scanFragment();
        // After the password reply the dialog shows its result panel, and the acknowledgement
        // reply then closes it.
        assertEquals(View.VISIBLE, scan.pairingDialog.findViewById(R.id.pairing_result_panel).getVisibility());
        assertEquals(List.of("A5045A00030D0A"), rig.answer(DeviceReplies.reply(Command.PAIR_ACK, 14))); // GET_DEVICE_INFORMATION
        assertFalse(scan.pairingDialog.isShowing());

        assertEquals(List.of("A5055A00040D0A"), rig.answer(DeviceReplies.ug02Info("P2024000042", 3, 0))); // START_ECG_BURST_DATA
        assertEquals("P2024000042/3 days", status(rig));
        assertEquals("P2024000042", prefs(rig).getString("PATIENT", null));
        assertTrue(tab(rig, R.layout.fragment_ecg_recording) instanceof EcgRecordingFragment);
        assertTrue(tab(rig, R.layout.fragment_ecg_recording).isVisible());
        // The pairing timer was stopped: no timeout later
        AppRig.idle(20000);
        assertTrue(rig.service.isConnected());
    }

    @Test
    public void ug03HandshakeAnswersTheSecondKeyAndStartsOneLeadEcg() throws Exception {
        AppRig rig = new AppRig();
        rig.connect(UG03);
        assertEquals(List.of("A5215A00200D0A"), rig.sent()); // UG03_1ST_PASSWORD
        assertEquals(List.of("A5225A00210D0A"), rig.answer(DeviceReplies.reply(Command.UG03_1ST_PASSWORD, 14))); // UG03_2ND_KEY
        rig.receive(DeviceReplies.reply(Command.UG03_2ND_KEY, 14, 0x10, 0x20, 0x30, 0xF0, 0xF0, 0xF0));
        // key sum 0x330: lo 0x30, hi 0x03; answer k0 lo k1 hi k2 lo+hi k3 lo*hi k4 (lo*hi)>>8 k5
        byte[] expected = Command.UG03_2ND_PASSWORD.getCommand(new byte[]{0x10, 0x30, 0x20, 0x03, 0x30, 0x33, (byte) 0xF0,
                (byte) 0x90, (byte) 0xF0, 0x00, (byte) 0xF0});
        // Copied so the queue can be cleared afterwards. The arrays are compared byte by byte
        // because assertEquals on two arrays as Objects compares references, and this way a
        // mismatch names its index.
        List<byte[]> queued = new ArrayList<>(rig.service.queuedCommands);
        assertEquals(1, queued.size());
        assertEquals(expected.length, queued.get(0).length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("byte " + i, expected[i], queued.get(0)[i]);
        }
        // Empties the queue so the next answer returns only the commands that follow.
        rig.sent();
        assertEquals(List.of("A5245A00230D0A"), rig.answer(DeviceReplies.reply(Command.UG03_2ND_PASSWORD, 14))); // UG03_PAIR_ACK
        assertEquals(List.of("A5255A00240D0A"), rig.answer(DeviceReplies.reply(Command.UG03_PAIR_ACK, 14))); // UG03_GET_DEVICE_INFORMATION
        assertFalse(rig.scanFragment().pairingDialog.isShowing());

        // UG03_START_1LEAD_ECG (device mode bit 0: one lead)
        assertEquals(List.of("A5F15A00F00D0A"), rig.answer(DeviceReplies.ug03Info("A1234567890", 0b0000_0001, 4320)));
        // The status shows 3 days for the 4320 passed in this info reply, the same text the UG02
        // reply with 3 produces.
        assertEquals("A1234567890/3 days", status(rig));
        // With mode bit 0 set, the app opens the plain ECG tab rather than the recording tab that
        // the UG02 test reaches.
        assertTrue(tab(rig, R.layout.fragment_ecg) instanceof EcgFragment);
        assertTrue(tab(rig, R.layout.fragment_ecg).isVisible());
    }

    @Test
    public void withoutPairConfirmThePasswordReplyAsksForTheDeviceInfo() throws Exception {
        AppRig rig = new AppRig();
        // Turning PAIR_CONFIRM off before connecting removes the pair-acknowledgement step.
        prefs(rig).edit().putBoolean("PAIR_CONFIRM", false).commit();
        rig.connect(UG02);
        rig.receive(DeviceReplies.reply(Command.SECURITY_LOCK, 14, 1, 2, 3, 4, 5, 6, 1));
        // Discards the password command queued in answer to the lock reply.
        rig.sent();
        // GET_DEVICE_INFORMATION, no PAIR_ACK
        assertEquals(List.of("A5045A00030D0A"), rig.answer(DeviceReplies.reply(Command.PASSWORD, 14)));
        assertFalse(rig.scanFragment().pairingDialog.isShowing());
        // A long idle with the link still up shows that no pairing timeout fires on this shorter
        // path.
        AppRig.idle(20000);
        assertTrue(rig.service.isConnected());
    }

    @Test
    public void deviceInfoWithABadChecksumIsRefused() throws Exception {
        AppRig rig = new AppRig();
        rig.connect(UG02);
        rig.sent();
        byte[] info = DeviceReplies.ug02Info("P2024000042", 3, 0);
        // Bumps the third byte from the end so the checksum no longer matches.
        info[info.length - 3]++;
        rig.receive(info);

        // The refused reply queues nothing, leaves the status empty and keeps the Connect tab
        // showing.
        assertEquals(List.of(), rig.sent());
        assertEquals("", status(rig));
        assertTrue(rig.scanFragment().isVisible());
    }

    @Test
    public void aDeviceOfAnotherPatientWipesTheStoredRecordings() throws Exception {
        AppRig rig = new AppRig();
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        ParseResult recording = new ParseResult();
        recording.summary = new RecordSummary();
        recording.summary.eventPoints = Collections.emptyList();
        recording.chunks = new ArrayList<>();
        WaveformSeries chunk = new WaveformSeries();
        chunk.values = Collections.nCopies(500, 0.1f);
        recording.chunks.add(chunk);
        // Stores one recording of 500 samples on the executor thread. The get call waits for the
        // task to finish, so the review list can count the recording.
        executor.executor.submit(new RecordTask(executor, recording)).get();
        rig.activity.findViewById(R.id.mnuReview).performClick();
        AppRig.idle(0);
        ChartAdapter review = (ChartAdapter) ((androidx.recyclerview.widget.RecyclerView)
                rig.activity.findViewById(R.id.chart_list)).getAdapter();
        assertEquals(1, review.items.size());

        // The stored patient matches the first device info, so that reply must keep the recording.
        prefs(rig).edit().putString("PATIENT", "P2024000042").commit();
        // Switches to the Connect tab before pairing, because connect looks up the device row in
        // that tab's list.
        rig.activity.findViewById(R.id.mnuConnect).performClick();
        rig.pair(UG02);
        rig.receive(DeviceReplies.ug02Info("P2024000042", 3, 0));
        assertEquals(1, executor.executor.submit(new LoadTask(executor)).get().size());

        // A different patient id empties the database and the review list and replaces the stored
        // patient.
        rig.receive(DeviceReplies.ug02Info("P2024000077", 3, 0));
        assertEquals(0, executor.executor.submit(new LoadTask(executor)).get().size());
        assertEquals(0, review.items.size());
        assertEquals("P2024000077", prefs(rig).getString("PATIENT", null));
    }
}
