/*
 * Runs the device scan screen under Robolectric through AppRig and checks the views, adapter rows
 * and sent commands it produces. The first test walks the scan cycle: the scan starts about 2 s
 * after launch, runs 25 s and pauses 5 s. It lists UG02 and UG03 advertisers with a smoothed
 * signal icon and drops devices not heard during a whole scan. The other tests check that
 * destroying the home activity ends the cycle, that connecting sends one command and opens a
 * pairing dialog whose countdown ends in a failure toast and a dropped link, and that Start opens
 * the ECG screen for a UG03.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.AppRig;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.SettingsViewModel.ModelType;
import com.dalmedex.ezyisee.models.entity.DeviceReplies;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.chart.EcgFragment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanFragmentTest {
    /**
     * Advertised names in the forms the list accepts; the shorter "UG03-123" and "Other" below are
     * refused.
     */
    private static final String UG02 = "UG02-000123";
    private static final String UG03 = "UG03-12345678901";

    /**
     * True while the shadow LE scanner holds any registered callback, so a running scan reads true
     * and a stopped one false.
     */
    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /**
     * Reads back the drawable resource the row's signal icon was created from, so strength levels
     * compare as resource ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.signalIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsUg02AndUg03DevicesWithSignalIconsInA25SecondOn5SecondOffCycle() throws Exception {
        AppRig rig = new AppRig();
        // The first scan begins after 1.9 s and no later than 2 s after launch.
        AppRig.idle(1900);
        assertFalse(scanning());
        AppRig.idle(100);
        assertTrue(scanning());

        // Each new row is announced at its own index, the last
        List<Integer> inserted = new ArrayList<>();
        // Records the start position of each insertion; [0, 1] below means each new device is
        // appended and announced at its own index.
        rig.scanFragment().deviceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        rig.advertise(UG02, "00:11:22:33:44:01", -60);
        rig.advertise(UG03, "00:11:22:33:44:02", -75);
        assertEquals(List.of(0, 1), inserted);
        // Neither a UG03 name of another length nor an unrelated name adds a row, so the count
        // stays 2.
        rig.advertise("UG03-123", "00:11:22:33:44:03", -50);
        rig.advertise("Other", "00:11:22:33:44:04", -50);
        assertEquals(2, rig.scanFragment().deviceAdapter.getItemCount());
        // A first report shows its raw value: -60 gives strength 4 and -75 strength 3.
        assertEquals(R.drawable.cell_strength_4_24, icon(rig.row(UG02)));
        assertEquals(R.drawable.cell_strength_3_24, icon(rig.row(UG03)));
        // The signal is smoothed (0.8 old + 0.2 new): -60, then -95 twice gives -67, then -72
        rig.advertise(UG02, "00:11:22:33:44:01", -95);
        // Worked: 0.8 × -60 + 0.2 × -95 = -67 keeps strength 4; 0.8 × -67 + 0.2 × -95 = -72.6
        // drops to 3, so the boundary lies between those two values.
        assertEquals(R.drawable.cell_strength_4_24, icon(rig.row(UG02)));
        rig.advertise(UG02, "00:11:22:33:44:01", -95);
        assertEquals(R.drawable.cell_strength_3_24, icon(rig.row(UG02)));
        // Without the connect permission a listed device's result asks for it and adds no row
        shadowOf(rig.app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        rig.advertise(UG02, "00:11:22:33:44:01", -60);
        assertEquals(2, rig.scanFragment().deviceAdapter.getItemCount());
        // Granted back so later advertisements in this test are listed again.
        shadowOf(rig.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        // 25 s on, the running scan is stopped, and 5 s later a new one starts.
        AppRig.idle(25000);
        assertFalse(scanning());
        AppRig.idle(5000);
        assertTrue(scanning());
        // A device not heard during a whole scan leaves the list when the next one starts
        rig.advertise(UG02, "00:11:22:33:44:01", -60);
        // UG02 is heard in the second scan, UG03 was last heard in the first; one more 30 s cycle
        // starts the third scan and only UG03 is gone.
        AppRig.idle(30000);
        assertNotNull(rig.row(UG02));
        assertNull(rig.row(UG03));
    }

    @Test
    public void leavingTheAppEndsTheScanLoop() throws Exception {
        AppRig rig = new AppRig();
        AppRig.idle(2000);
        assertTrue(scanning());
        // Pause, stop and destroy run in that order; 30 s covers a full off-and-on cycle, yet no
        // scan is running afterwards.
        rig.home.pause().stop().destroy();
        AppRig.idle(30000);
        assertFalse(scanning());
    }

    @Test
    public void connectShowsThePairingDialogWhoseCountdownEndsInPairingFailed() throws Exception {
        AppRig rig = new AppRig();
        rig.connect(UG02);

        assertTrue(rig.service.isConnected());
        assertEquals(ModelType.UG02, rig.activity.appState.getModelType());
        // Connecting sends exactly one command, named in the trailing comment.
        assertEquals(List.of("A5015A00000D0A"), rig.sent()); // SECURITY_LOCK
        // Granted permissions are not asked for again: the answer would hide the tab and drop the link
        assertNull(shadowOf(rig.activity).getLastRequestedPermission());
        DeviceScanFragment scan = rig.scanFragment();
        // While pairing, the dialog shows its progress panel, hides the result panel, and the
        // row's Connect button stays disabled.
        assertTrue(scan.pairingDialog.isShowing());
        assertEquals(View.VISIBLE, scan.pairingDialog.findViewById(R.id.pairing_progress_panel).getVisibility());
        assertEquals(View.INVISIBLE, scan.pairingDialog.findViewById(R.id.pairing_result_panel).getVisibility());
        View connect = rig.row(UG02).findViewById(R.id.connect);
        assertFalse(connect.isEnabled());

        // The security-lock reply and then the password reply switch the dialog to its result
        // panel.
        rig.receive(DeviceReplies.reply(Command.SECURITY_LOCK, 14, 1, 2, 3, 4, 5, 6, 0));
        rig.receive(DeviceReplies.reply(Command.PASSWORD, 14));
        assertEquals(View.VISIBLE, scan.pairingDialog.findViewById(R.id.pairing_result_panel).getVisibility());
        // One second later the countdown reads 13 s; 15 s more runs it out, which shows the
        // failure toast, drops the link, closes the dialog and enables Connect again.
        AppRig.idle(1000);
        assertEquals("13 s", ((TextView) scan.pairingDialog.findViewById(R.id.count_down)).getText().toString());
        AppRig.idle(15000);
        assertEquals("Pairing failed", ShadowToast.getTextOfLatestToast());
        assertFalse(rig.service.isConnected());
        assertFalse(scan.pairingDialog.isShowing());
        assertTrue(connect.isEnabled());

        // The link dropped and the service was let go: Connect binds it again and connects
        rig.sent();
        // The bare sent() call above drains the log, so the check below sees only what the new
        // connection sends: the same single command, with the pairing dialog open again.
        connect.performClick();
        AppRig.idle(500);
        assertTrue(rig.service.isConnected());
        assertEquals(List.of("A5015A00000D0A"), rig.sent());
        assertTrue(scan.pairingDialog.isShowing());
    }

    @Test
    public void startButtonOpensTheLiveScreenOfTheConnectedModel() throws Exception {
        AppRig rig = new AppRig();
        rig.connect(UG03);
        // Start with a UG03 connected; idle(0) runs the posted fragment work, after which the
        // fragment found by its layout id as tag is shown, the scan tab is hidden and the toolbar
        // reads ECG.
        rig.activity.findViewById(R.id.main_start_measure_btn).performClick();
        AppRig.idle(0);

        assertTrue(rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg)).isVisible());
        assertTrue(rig.activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_ecg)) instanceof EcgFragment);
        assertFalse(rig.scanFragment().isVisible());
        assertEquals("ECG", ((Toolbar) rig.activity.findViewById(R.id.toolBarLayout)).getTitle().toString());
    }
}
