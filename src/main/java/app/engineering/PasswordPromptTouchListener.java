/*
 * Guards a checked CheckBox behind a password dialog: touching the box while it is checked opens
 * an AlertDialog with a text field instead of letting the touch through. The positive button hands
 * the field and the box to PasswordVerifyListener, which flips the box only on a correct password.
 * The negative button does nothing, and dismissal restores the window's UI visibility through
 * DismissDispatcher kind 0.
 */
package app.engineering;

import settings.SettingsFragment;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class PasswordPromptTouchListener implements View.OnTouchListener {
    public final SettingsFragment fragment;
    public final CheckBox checkBox;

    public PasswordPromptTouchListener(SettingsFragment settingsFragment, CheckBox checkBox) {
        this.fragment = settingsFragment;
        this.checkBox = checkBox;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Unchecking the box requires the password first
        if (event.getAction() == 0 && this.checkBox.isChecked()) {
            EditText editText = new EditText(this.fragment.getContext());
            editText.setInputType(129);
            editText.setTextColor(-16777216);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.getHostActivity(), 2131951618);
            String title = this.fragment.getString(2131886135);
            dialogBuilder.setMessage(title);
            dialogBuilder.setTitle(this.fragment.getResources().getString(2131886134));
            dialogBuilder.setView(editText);
            PasswordVerifyListener passwordVerifyListener = new PasswordVerifyListener(this.fragment, editText, this.checkBox);
            dialogBuilder.setPositiveButton(2131886453, passwordVerifyListener);
            EmptyClickListener emptyClickListener = new EmptyClickListener(0);
            dialogBuilder.setNegativeButton(2131886157, emptyClickListener);
            dialogBuilder.setOnDismissListener(new DismissDispatcher(0, this.fragment));
            Dialog alertDialogCreate = dialogBuilder.create();
            // The same visibility value is set on the dialog's own window before it is shown.
            alertDialogCreate.getWindow().getDecorView().setSystemUiVisibility(4871);
            alertDialogCreate.show();
            // Returning true consumes the touch, so the box is not toggled directly; when the box
            // is unchecked, false lets it check normally.
            return true;
        }
        return false;
    }
}
