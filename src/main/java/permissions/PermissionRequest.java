package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Asks for those of the given permissions not granted yet on the UI thread, under HomeActivity's
 * request code 200 so that HomeActivity.onRequestPermissionsResult handles the answer.
 */
public final class PermissionRequest implements Runnable {
    public final Activity activity;
    public final List<String> permissions;

    public PermissionRequest(Activity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        permissions.removeIf(permission -> ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 200);
        }
    }
}
