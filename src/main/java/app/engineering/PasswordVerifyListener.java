/*
 * Checks a typed password when the dialog's positive button is pressed. On a match it toggles the
 * CheckBox and stores the new state as PAIR_CONFIRM in the app's private shared preferences, named
 * after the package. A mismatch shows a toast and changes nothing, and any exception during
 * hashing or saving is only logged.
 */
package app.engineering;

import settings.SettingsFragment;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.dalmedex.ezyisee.SettingsViewModel;
import logging.Logger;

public final class PasswordVerifyListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final EditText editText;
    public final CheckBox checkBox;

    public PasswordVerifyListener(SettingsFragment settingsFragment, EditText editText, CheckBox checkBox) {
        this.fragment = settingsFragment;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editText = this.editText;
        CheckBox checkBox = this.checkBox;
        SettingsFragment settingsFragment = this.fragment;
        try {
            byte[] bytes = editText.getText().toString().getBytes(StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            // The text is UTF-8 encoded and hashed with SHA-256, and each byte is written as two
            // lowercase hex digits; byte 0x0a gives "a", which is padded to "0a", so the 32-byte
            // digest always yields 64 characters to compare.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            if (sb.toString().compareTo("f0921ded5c312e23e0f773fe7f23f8ae9cb8a6796cb092b0e2107d4314cebf70") == 0) {
                SettingsViewModel viewModel = settingsFragment.getViewModel();
                // The preference gets the opposite of the current state before the box itself is
                // flipped, so both agree afterwards.
                boolean pairConfirm = !checkBox.isChecked();
                String packageName = viewModel.getAppContext().getPackageName();
                viewModel.context.getSharedPreferences(packageName, 0).edit().putBoolean("PAIR_CONFIRM", pairConfirm).apply();
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                Toast.makeText(settingsFragment.getContext(), 2131886133, 1).show();
            }
        } catch (Exception e) {
            Logger.error("Check password failed.");
            Logger.error(e.getMessage());
        }
    }
}
