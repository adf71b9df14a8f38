package common;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import logging.Logger;

/**
 * HomeActivity's activity-result callbacks, one class with a kind selector. Kind 5: the answer to
 * the "enable Bluetooth" request (an ActivityResult). Kind 6: the answer to a permissions request
 * (a map from permission to granted).
 */
@SuppressWarnings("rawtypes")
public final class LauncherCallback implements ActivityResultCallback {
    public final int kind;

    public LauncherCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 5:
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    Logger.info("Bluetooth enabled");
                } else {
                    Logger.error("Bluetooth was not enabled");
                }
                break;
            case 6:
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) result).entrySet()) {
                    if (!Boolean.TRUE.equals(entry.getValue())) {
                        Logger.error("Permission denied: " + entry.getKey());
                    }
                }
                break;
            default:
                break;
        }
    }
}
