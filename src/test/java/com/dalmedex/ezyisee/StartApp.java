package com.dalmedex.ezyisee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, on Robolectric (the host here): the launcher activity of the
 * manifest's MAIN/LAUNCHER intent. Prints the visible tab and the toolbar title and writes
 * target/start.png. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Starts the launcher activity, as the host does: the manifest's MAIN/LAUNCHER intent resolved
     * through the PackageManager; bindService reaches the BluetoothService stand-in.
     */
    @SuppressWarnings("unchecked")
    public static HomeActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Frames come every 16 ms of the clock, as on a device (see frames).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (HomeActivity) activity;
    }

    /** Starts the app with the tutorial switched off, as after a first run. */
    public static HomeActivity launchTutorialOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("START_TUTORIAL", false).commit();
        return launch();
    }

    /**
     * Lets ms of time pass as on a device: a frame every 16 ms, in which the main looper runs and
     * the window is drawn at the frame's time (Robolectric draws no frames on its own).
     */
    public static void frames(Activity activity, int ms) throws ReflectiveOperationException {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(window);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            window.draw(canvas);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity activity = launch();

        // The tab's title is the label of the highlighted drawer row.
        CharSequence label = null;
        TypedArray rows = app.getResources().obtainTypedArray(R.array.main_nav_btn_ids);
        for (int i = 0; i < rows.length(); i++) {
            ViewGroup row = activity.findViewById(rows.getResourceId(i, 0));
            if (((ColorDrawable) row.getBackground()).getColor() != Color.WHITE) {
                label = ((TextView) row.getChildAt(0)).getText();
            }
        }
        rows.recycle();
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                System.out.println("Visible tab: " + label + " (" + tab.getClass().getSimpleName() + ", layout "
                        + app.getResources().getResourceEntryName(Integer.parseInt(tab.getTag())) + ")");
            }
        }
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolBarLayout)).getTitle());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
