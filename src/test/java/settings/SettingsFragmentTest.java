/*
 * Robolectric tests of the Settings tab through AppRig: the check boxes write their settings to
 * the app state and shared preferences, turning Pair confirm off asks for a password, and ten
 * quick title taps start the engineering screen for the connected model. tapSettingsTitle returns
 * the intent the taps started, or null when none was started.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.AppRig;
import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.page4.EngineeringModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Depth-first with children in order: returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText passwordField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = passwordField(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    @Test
    public void eachBoxStoresItsSettingAndPairConfirmRefusesAWrongPassword() throws Exception {
        AppRig rig = new AppRig();
        SharedPreferences prefs = rig.app.getSharedPreferences(rig.app.getPackageName(), 0);
        // Review is opened first so the chart adapter exists and the observer below can catch the
        // redraw the filter box triggers.
        rig.activity.findViewById(R.id.mnuReview).performClick();
        AppRig.idle(0);
        boolean[] redrawn = {false};
        ((RecyclerView) rig.activity.findViewById(R.id.chart_list)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        redrawn[0] = true;
                    }
                });
        rig.activity.findViewById(R.id.mnuSetting).performClick();
        AppRig.idle(0);

        // The filter box starts checked; one click turns the filter off in appState and notifies
        // the chart list.
        CheckBox filter = rig.activity.findViewById(R.id.checkbox_filter);
        assertTrue(filter.isChecked());
        filter.performClick();
        assertFalse(rig.activity.appState.isFilterEnabled());
        assertTrue(redrawn[0]);
        CheckBox tutorial = rig.activity.findViewById(R.id.checkbox_start_tutorial);
        assertFalse(tutorial.isChecked());
        tutorial.performClick();
        assertTrue(prefs.getBoolean("START_TUTORIAL", false));

        CheckBox pairConfirm = rig.activity.findViewById(R.id.checkbox_pair_confirm);
        assertTrue(pairConfirm.isChecked());
        pairConfirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pairConfirm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRig.idle(0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The box stays checked while the password prompt is open.
        assertTrue(pairConfirm.isChecked());
        passwordField(prompt.getWindow().getDecorView()).setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRig.idle(0);
        // A wrong password leaves the box checked and PAIR_CONFIRM unchanged; since the read
        // defaults to true, the last assert also holds when the key was never written.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(pairConfirm.isChecked());
        assertTrue(prefs.getBoolean("PAIR_CONFIRM", true));
    }

    @Test
    public void tenQuickTapsOnTheTitleOpenTheEngineeringScreenForTheConnectedModel() throws Exception {
        AppRig rig = new AppRig();
        rig.connect("UG02-000123");

        // Nine taps start nothing, so null is returned; the tenth quick tap starts the screen with
        // Model extra 1 for the connected UG02.
        assertNull(rig.tapSettingsTitle(9));
        Intent started = rig.tapSettingsTitle(10);
        assertEquals(EngineeringModelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("Model", -1)); // ModelType.UG02
    }
}
