package app.engineering;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.datepicker.u_2;
import com.google.android.material.textfield.r_2;

import app.chart.EcgRecordingFragment;
import app.chart.EcgFragment;

/**
 * One click listener for several targets. kind decides the cast of target, so each kind must be
 * built with its matching type.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                SettingsFragment settingsFragment = (SettingsFragment) obj;
                // The runnable's constructor already counts one tap, so the first tap leaves
                // tapCount at 2. Every tap starts another thread on the same runnable.
                if (settingsFragment.retryRunnable == null) {
                    settingsFragment.retryRunnable = new UiRetryRunnable(settingsFragment);
                }
                UiRetryRunnable uiRetryRunnable = settingsFragment.retryRunnable;
                uiRetryRunnable.tapCount++;
                UiRetryRunnable uiRetryRunnable2 = settingsFragment.retryRunnable;
                uiRetryRunnable2.lastTapTime = System.currentTimeMillis();
                Thread thread = new Thread(settingsFragment.retryRunnable);
                thread.start();
                break;
            case 1:
                u_2 picker = (u_2) obj;
                picker.d0_3.setEnabled(picker.h().H());
                picker.b0.toggle();
                // Q becomes 0 when it was 1 and becomes 1 from any other value.
                picker.Q = 1 != picker.Q ? 1 : 0;
                picker.l(picker.b0);
                picker.k();
                break;
            case 2:
                com.google.android.material.textfield.c_2 clearIconDelegate = (com.google.android.material.textfield.c_2) obj;
                // Clears the text in place. q() runs only when the field exists.
                EditText editText = clearIconDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearIconDelegate.q();
                }
                break;
            case 3:
                ((com.google.android.material.textfield.h_2) obj).u();
                break;
            case 4:
                r_2 passwordToggleDelegate = (r_2) obj;
                TextView textView = passwordToggleDelegate.f;
                if (textView != null) {
                    // The caret position is saved before the masking toggle and restored after it.
                    // A negative value, meaning no selection, is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleDelegate.f;
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggleDelegate.f.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleDelegate.f.setSelection(selectionEnd);
                    }
                    passwordToggleDelegate.q();
                }
                break;
            case 5:
                EcgRecordingFragment ecgRecordingFragment = (EcgRecordingFragment) obj;
                View viewRequireView = ecgRecordingFragment.requireView();
                SeekBar seekBar = (SeekBar) viewRequireView.findViewById(2131296580);
                // Moving the bar to its end and clearing playing stop playback. The clicked view
                // is hidden and its animation stopped.
                seekBar.setProgress(seekBar.getMax());
                ecgRecordingFragment.playing = false;
                it.setVisibility(4);
                it.clearAnimation();
                break;
            default:
                EcgFragment ecgFragment = (EcgFragment) obj;
                View viewRequireView2 = ecgFragment.requireView();
                SeekBar seekBar2 = (SeekBar) viewRequireView2.findViewById(2131296604);
                seekBar2.setProgress(seekBar2.getMax());
                ecgFragment.playing = false;
                it.setVisibility(4);
                it.clearAnimation();
                break;
        }
    }
}
