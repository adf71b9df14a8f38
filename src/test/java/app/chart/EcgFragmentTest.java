package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmedex.ezyisee.AppRig;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.DeviceFrame;
import com.dalmedex.ezyisee.models.entity.PacketLayout;
import com.dalmedex.ezyisee.models.entity.WaveformBuffer;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.CommandField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chartdata.ChartSeries;

/** The UG03 live screen, fed 244-byte packets in the patch's place. */
@RunWith(RobolectricTestRunner.class)
public class EcgFragmentTest {
    private AppRig rig;
    private EcgFragment fragment;

    @After
    public void close() {
        rig.home.pause().stop().destroy();
    }

    /** A UG03 ECG packet: per lead 16 samples of 12 bits (units of 0.0030517578 mV), two in three bytes. */
    static byte[] ug03(Command start, int counter, int status, int[][] leads) {
        byte[] p = new byte[PacketLayout.Footer.endIndex];
        System.arraycopy(start.getCommand(), 0, p, 0, 4);
        System.arraycopy(CommandField.FOOTER.getHex(), 0, p, PacketLayout.Footer.startIndex, 2);
        p[PacketLayout.Package_Counter.startIndex] = (byte) counter;
        p[PacketLayout.Event_Status.startIndex] = (byte) status;
        PacketLayout[] fields = {PacketLayout.Lead_1, PacketLayout.Lead_2, PacketLayout.Lead_3};
        for (int l = 0; l < 3; l++) {
            for (int j = 0; j < 8; j++) {
                int a = leads[l][2 * j], b = leads[l][2 * j + 1], at = fields[l].startIndex + 3 * j;
                p[at] = (byte) a;
                p[at + 1] = (byte) (a >> 8 & 0x0F | b >> 4 & 0xF0);
                p[at + 2] = (byte) b;
            }
        }
        // The head's bytes plus twice the payload checksum (0 here), low byte first
        int sum = 0;
        for (int i = 0; i < 4; i++) sum += p[i] & 0xFF;
        p[PacketLayout.Packet_Checksum.startIndex] = (byte) sum;
        p[PacketLayout.Packet_Checksum.startIndex + 1] = (byte) (sum >> 8);
        return p;
    }

    /** Packet k: lead 1 a 120 bpm ECG, lead 2 a saw, lead 3 a square wave. */
    static int[][] leads(int k) {
        int[][] leads = new int[3][16];
        for (int i = 0; i < 16; i++) {
            int n = k * 16 + i;
            leads[0][i] = (int) Math.round(AppRig.ecg(n / 256.0, 120) / 0.0030517578125);
            leads[1][i] = n % 200 - 100;
            leads[2][i] = n / 64 % 2 == 0 ? 150 : -150;
        }
        return leads;
    }

    /** The samples of a packet, decoded as the screen decodes them. */
    static List<List<Float>> decoded(byte[] packet) {
        DeviceFrame frame = new DeviceFrame();
        frame.data = packet;
        WaveformBuffer buffer = new WaveformBuffer();
        buffer.addPacket(frame);
        return buffer.samples;
    }

    /** Starts the app and lets the stand-in device answer the device-information request. */
    private void connect(boolean oneLead) throws Exception {
        rig = AppRig.linked(false);
        deviceInfo(oneLead);
    }

    /** The device answers the device-information request: the session starts on the shown live screen. */
    private void deviceInfo(boolean oneLead) {
        // PacketField: the reply ends after Pairing_Mode_Residue_Time (160); bit 0 of Device_Mode (32) is one lead
        byte[] info = new byte[164];
        System.arraycopy(Command.UG03_GET_DEVICE_INFORMATION.getCommand(), 0, info, 0, 4);
        System.arraycopy(CommandField.FOOTER.getHex(), 0, info, 162, 2);
        info[32] = (byte) (oneLead ? 1 : 0);
        for (int i = 0; i < 161; i++) info[161] += info[i];
        rig.receive(info);
        fragment = (EcgFragment) rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg));
        assertTrue(fragment.isVisible() && fragment.isRecording);
    }

    private Command lastCommand() {
        byte[] last = rig.service.queuedCommands.get(rig.service.queuedCommands.size() - 1);
        for (Command command : Command.values()) if (Arrays.equals(command.getCommand(), last)) return command;
        return null;
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void threeLeadsArePlottedWithTheirOffsetsRatedAndStopped() throws Exception {
        connect(false);
        assertEquals(Command.UG03_START_3LEAD_ECG, lastCommand());
        // 15 s; packet 20 is lost
        List<List<Float>> sent = new ArrayList<>();
        for (int k = 0; k < 240; k++) {
            byte[] packet = ug03(Command.UG03_START_3LEAD_ECG, k, 0, leads(k));
            if (k == 20) {
                for (int i = 0; i < 16; i++) sent.add(List.of(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE));
                continue;
            }
            sent.addAll(decoded(packet));
            rig.receive(packet);
        }
        AppRig.waitFor(() -> fragment.sampleCount == 239 * 16);
        assertEquals(sent, fragment.waveform.samples);
        // From sample 256 on, x counts the samples; the lost ones are 0 on series 0, leads 2 and 3 are shifted
        double[] offsets = {0, 0.5, -0.5};
        for (int lead = 0; lead < 3; lead++) {
            ChartSeries series = fragment.dataset.getSeriesAt(2 + lead);
            assertEquals(239 * 16 - 256, series.getItemCount());
            for (int i = 0; i < series.getItemCount(); i++) {
                int n = (int) series.getX(i) + 256;
                assertEquals(sent.get(n).get(lead) + offsets[lead], series.getY(i), 1e-9);
            }
        }
        assertEquals(20 * 16 - 256, fragment.baseSeries.getX(0), 0);
        assertEquals(16, fragment.baseSeries.getItemCount());
        AppRig.waitFor(() -> text(R.id.current_heart_rate).equals("120"));
        assertTrue(text(R.id.txtTime).matches("00:00:\\d\\d"));
        // Following the newest data
        AppRig.waitFor(() -> fragment.renderer.getXAxisMax() == fragment.plotIndex);

        rig.click(R.id.lead_2_checkbox);
        assertEquals(0, fragment.renderer.getSeriesRendererAt(3).getColor());
        rig.click(R.id.lead_2_checkbox);
        assertEquals(Color.BLACK, fragment.renderer.getSeriesRendererAt(3).getColor());

        rig.click(R.id.amp20mm1);
        assertEquals(2, fragment.renderer.plotY(1), 0);

        rig.click(R.id.btn_run);
        assertEquals(Command.UG03_STOP_ECG, lastCommand());
        assertEquals("Start", text(R.id.btn_run));
        // Scrolled back by the seek bar, back to live by the arrow, then a wider time scale
        ((SeekBar) rig.activity.findViewById(R.id.seekbar1)).setProgress(100);
        assertEquals(100, fragment.renderer.getXAxisMin(), 0);
        assertTrue(fragment.arrowVisible);
        rig.click(R.id.imgArrow1);
        assertEquals(fragment.plotIndex, fragment.renderer.getXAxisMax(), 0);
        rig.click(R.id.timeScale50mm1);
        assertEquals(2000, fragment.renderer.getXAxisMax() - fragment.renderer.getXAxisMin(), 0);
        rig.click(R.id.btn_run);
        assertEquals(Command.UG03_START_3LEAD_ECG, lastCommand());
    }

    @Test
    public void aOneLeadDeviceIsStartedWithLeadsOneAndThreeFixed() throws Exception {
        connect(true);
        assertEquals(Command.UG03_START_1LEAD_ECG, lastCommand());
        assertFalse(rig.activity.findViewById(R.id.lead_1_checkbox).isEnabled());
        assertFalse(rig.activity.findViewById(R.id.lead_3_checkbox).isEnabled());
    }

    /** Start with no device information yet, or with the service gone, opens the Connect tab instead. */
    @Test
    public void startWithoutAPairedDeviceOrServiceOpensTheConnectTab() throws Exception {
        rig = AppRig.linked(false);
        rig.activity.appState.deviceCode = "UG03";
        rig.click(R.id.liveMonitor);
        fragment = (EcgFragment) rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg));
        rig.click(R.id.btn_run);
        assertTrue(rig.scanFragment().isVisible());
        assertFalse(fragment.isRecording);

        deviceInfo(false);
        rig.click(R.id.btn_run);
        rig.activity.serviceConnection.onServiceDisconnected(null);
        rig.click(R.id.btn_run);
        assertTrue(rig.scanFragment().isVisible());
        assertFalse(fragment.isRecording);
    }

    @Test
    public void lostPacketsAcrossTheWrapAreFilledAndLeadOffIsPlottedAtZero() throws Exception {
        connect(false);
        // Counters 236 to 255, then 0, 1 and 2 are lost
        for (int k = 0; k < 140; k++) if (k < 20 || k > 22) rig.receive(ug03(Command.UG03_START_3LEAD_ECG, 236 + k, 0, leads(k)));
        AppRig.waitFor(() -> text(R.id.current_heart_rate).equals("120"));
        assertEquals(48, fragment.baseSeries.getItemCount());
        assertEquals(20 * 16 - 256, fragment.baseSeries.getX(0), 0);
        for (int k = 20; k <= 22; k++) assertNull(fragment.waveform.packets.get(k));
        assertEquals(rig.activity.getString(R.string.device_connected), ShadowToast.getTextOfLatestToast());

        // Lead 1 off: drawn at 0, lead 2 as sent, lead 3 at 0 too
        byte[] off = ug03(Command.UG03_START_3LEAD_ECG, 236 + 140, 0x04, leads(140));
        rig.receive(off);
        AppRig.waitFor(() -> fragment.sampleCount == 138 * 16);
        List<List<Float>> sent = decoded(off);
        int last = fragment.dataset.getSeriesAt(2).getItemCount() - 16;
        for (int i = 0; i < 16; i++) {
            assertEquals(0, fragment.dataset.getSeriesAt(2).getY(last + i), 0);
            assertEquals(sent.get(i).get(1) + 0.5, fragment.dataset.getSeriesAt(3).getY(last + i), 1e-9);
            assertEquals(-0.5, fragment.dataset.getSeriesAt(4).getY(last + i), 0);
        }
        AppRig.waitFor(() -> text(R.id.current_heart_rate).equals("--"));
        assertEquals(rig.activity.getString(R.string.err_leadoff), ShadowToast.getTextOfLatestToast());

        // A packet with a wrong checksum is refused; the next one is plotted in its place
        byte[] corrupt = ug03(Command.UG03_START_3LEAD_ECG, 236 + 141, 0, leads(141));
        corrupt[PacketLayout.Packet_Checksum.startIndex]++;
        rig.receive(corrupt);
        rig.receive(ug03(Command.UG03_START_3LEAD_ECG, 236 + 141, 0, leads(141)));
        AppRig.waitFor(() -> fragment.sampleCount == 139 * 16);
        assertEquals(48, fragment.baseSeries.getItemCount());
    }

    @Test
    public void theWindowKeepsTheLast153600PointsOfEachLead() throws Exception {
        connect(false);
        int count = 16 + 153600 / 16 + 3;
        for (int k = 0; k < count; k++) rig.receive(ug03(Command.UG03_START_3LEAD_ECG, k, 0, leads(k % 200)));
        AppRig.waitFor(() -> fragment.sampleCount == count * 16);
        // Past 153,600 each packet drops the oldest 16 points of each lead, samples and its packet
        for (int lead = 2; lead <= 4; lead++) {
            assertEquals(153600 + 16, fragment.dataset.getSeriesAt(lead).getItemCount());
            assertEquals(fragment.plotIndex - 153600 - 16, fragment.dataset.getSeriesAt(lead).getX(0), 0);
        }
        assertEquals(256 + 153600 + 16, fragment.waveform.samples.size());
        assertEquals(fragment.waveform.packets.size() * 16, fragment.waveform.samples.size());
    }

    /** The device sends packets from to to - 1; waits until they are plotted. */
    private void stream(Command start, int from, int to) throws Exception {
        int plotted = fragment.sampleCount + (to - from) * 16;
        for (int k = from; k < to; k++) rig.receive(ug03(start, k, 0, leads(k)));
        AppRig.waitFor(() -> fragment.sampleCount == plotted);
    }

    @Test
    public void timeScaleTapsKeepFollowingAndTheNextSessionStartsAtTheNewestData() throws Exception {
        connect(false);
        stream(Command.UG03_START_3LEAD_ECG, 0, 300);
        AppRig.waitFor(() -> fragment.renderer.getXAxisMax() == fragment.plotIndex);
        // Then panned back by touch, the user goes to the Connect tab; the patch is paired again, now with one lead
        rig.tapTimeScalesThenPanBack(fragment, () -> fragment.plotIndex, R.id.timeScale50mm1, R.id.timeScale125mm1, R.id.timeScale25mm1);
        rig.click(R.id.mnuConnect);
        deviceInfo(true);
        assertFalse(fragment.arrowVisible);
        stream(Command.UG03_START_1LEAD_ECG, 0, 100);
        AppRig.waitFor(() -> fragment.renderer.getXAxisMax() == fragment.plotIndex);
        assertFalse(fragment.arrowVisible);
    }
}
