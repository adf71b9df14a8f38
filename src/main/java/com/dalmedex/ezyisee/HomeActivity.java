/*
 * Runs the app's main screen: a drawer and a row of tab buttons, each switching which fragment is
 * visible in R.id.content through showFragment, which adds a fragment once under its layout-id tag
 * and hides the others. onCreate requests missing permissions, starts a background task, builds
 * the tabs by calling onClick directly, binds BluetoothService through serviceConnection, and
 * schedules HomeRunnable every second. Broadcasts reach bluetoothReceiver only between onResume
 * and onPause, while onDestroy unbinds and stops the scheduler. appState is shared by all of
 * these, and its selectedNavId, written on every click, decides where onBackPressed leads.
 */
package com.dalmedex.ezyisee;

import app.ui.expandable.ExpandableListFragment;
import app.bluetooth.DeviceScanFragment;
import background.BackgroundExecutor;
import common.LauncherCallback;
import history.HistoryFragment;
import home.HomeRunnable;
import home.ModeListener;
import app.chart.EcgFragment;
import app.chart.EcgRecordingFragment;
import permissions.PermissionUtils;
import ecg.chart.ChartFragment;
import settings.SettingsFragment;
import tasks.BackgroundTask;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Set to true just before each bindService call in onCreate and onResume.
     */
    public boolean bindRequested = false;
    /**
     * onDestroy calls unbindService only while this is true and then resets it to false.
     */
    public boolean serviceBound = false;

    public SettingsViewModel appState;
    /**
     * A single thread runs HomeRunnable mode 1 with a fixed 1000 ms delay from onCreate until
     * onDestroy calls shutdown.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Registered as a field initializer, so it exists before the activity is started, which
     * registerForActivityResult requires; each launcher gets a LauncherCallback with its own code.
     */
    public final ActivityResultLauncher enableBluetoothLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(5));

    public final ActivityResultLauncher permissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new LauncherCallback(6));

    public BluetoothService bluetoothService;
    public static final int INITIAL_STATE = 0;

    /**
     * Builds "serial/usage" for the bt_status label. For UG02 with a profile, a dayVersion of 16
     * or more shows formatDuration(useTime), and a lower value such as "7" gives "7" followed by
     * the usage-days label. For UG03, durationMinutes / 1440 gives whole days, so 4320 shows 3.
     * Any other model writes an empty string, which clears the label. A null appState leaves the
     * view untouched, and a dayVersion that is not a base-10 number makes parseInt throw.
     */
    public static void updateDeviceStatus(HomeActivity activity) {
        String statusText = "";
        SettingsViewModel appState = activity.appState;
        if ((appState != null)) {
            if (appState.getModelType() == SettingsViewModel.ModelType.UG02 && appState.profile != null) {
                String usage = (Integer.parseInt(appState.profile.dayVersion, 10) >= 16 ? appState.formatDuration(appState.profile.useTime) : appState.profile.dayVersion + activity.getString(R.string.lbl_usage_days));
                statusText = appState.profile.patientSn + "/" + usage;
            }
            else if (appState.getModelType() == SettingsViewModel.ModelType.UG03 && appState.deviceInfo != null) {
                statusText = appState.deviceInfo.patientSn + "/" + (appState.deviceInfo.durationMinutes / 1440) + activity.getString(R.string.lbl_usage_days);
            }
            TextView statusLabel = activity.findViewById(R.id.bt_status);
            if (statusLabel != null) {
                statusLabel.setText(statusText);
            }
        }
    }

    /**
     * Passed as the ServiceConnection to every bindService call and to unbindService in onDestroy.
     */
    public final ModeListener serviceConnection = new ModeListener(this);

    /**
     * Built afresh on each onResume. It combines the system adapter state change with the custom
     * GATT and permission actions that bluetoothReceiver handles.
     */
    public static IntentFilter createBluetoothIntentFilter() {
        IntentFilter bluetoothIntentFilter = new IntentFilter();
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_REQUEST_PERMISSION");
        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE");
        bluetoothIntentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        return bluetoothIntentFilter;
    }
    /**
     * Receives only while the activity is resumed, because onResume registers it and onPause
     * unregisters it.
     */
    public final BluetoothEventReceiver bluetoothReceiver = new BluetoothEventReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Crashlytics collection and the analytics instance are set up before super.onCreate, so
        // crashes during the rest of setup are also recorded.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this);

        setTheme(R.style.Theme_MyApp);
        super.onCreate(savedInstanceState);

        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Forces the resources onto the device's default locale before any strings are loaded into
        // the layout.
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, displayMetrics);

        SharedPreferences preferences = this.getSharedPreferences(this.getApplication().getPackageName(), Context.MODE_PRIVATE);
        // The default of true means a first run, with no stored key, starts HomeRunnable mode 0 on
        // its own thread.
        if (preferences.getBoolean("START_TUTORIAL", true)) {
            new Thread(new HomeRunnable(this, 0)).start();
        }

        this.getWindow().getDecorView().setSystemUiVisibility(5894);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_main);
        this.appState = new SettingsViewModel(this);

        List<String> permissions = PermissionUtils.getRequiredPermissions(this);
        List<String> deniedPermissions = new ArrayList<>();
        // A permission is collected for the request only when both the activity and its base
        // context report it as not granted.
        for (String permission : permissions) {
            if ((ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this.getBaseContext(), permission) == -1)) {
                deniedPermissions.add(permission);
            }
        }

        String[] requestedPermissions = deniedPermissions.toArray(new String[0]);
        // When nothing is missing, no dialog is shown. Code 200 is the one
        // onRequestPermissionsResult matches.
        if (requestedPermissions.length != 0) {
            ActivityCompat.requestPermissions(this, requestedPermissions, 200);
        }

        BackgroundExecutor backgroundExecutor = BackgroundExecutor.getInstance();
        Context[] contexts = new Context[1];
        Context baseContext = this.getBaseContext();
        // The task runs on the shared BackgroundExecutor and receives the application context, not
        // the activity.
        AsyncTask task = new BackgroundTask(1, backgroundExecutor);
        contexts[0] = baseContext.getApplicationContext();
        task.execute(contexts);

        // Each call goes through showFragment, which adds a fragment under its tag only when none
        // exists yet, so these clicks build the tabs up front. appState must already be assigned
        // because onClick writes selectedNavId on it.
        this.onClick(findViewById(R.id.mnuAbout));
        this.onClick(findViewById(R.id.mnuHistory));
        this.onClick(findViewById(R.id.mnuSetting));
        this.onClick(findViewById(R.id.mnuReview));
        // The two liveMonitor clicks run with deviceCode set to UG02 and then UG03, and it is
        // cleared afterwards. onClick picks the fragment and the home_nav_def index (2 for UG02, 3
        // otherwise) from getModelType, and adds nothing for NONE.
        this.appState.deviceCode = "UG02";
        this.onClick(findViewById(R.id.liveMonitor));
        this.appState.deviceCode = "UG03";
        this.onClick(findViewById(R.id.liveMonitor));
        this.appState.deviceCode = "";
        // Last on purpose: mnuConnect ends up as the visible, highlighted tab and as the recorded
        // selectedNavId.
        this.onClick(findViewById(R.id.mnuConnect));

        ((TextView)this.findViewById(R.id.txtLicense)).setText(Html.fromHtml(this.getResources().getString(R.string.license_info), Html.FROM_HTML_MODE_LEGACY));

        // onResume binds again while bluetoothService is still null, so a bind that has not yet
        // delivered a service is retried there.
        bindRequested = true;
        this.bindService(new Intent(this, BluetoothService.class), this.serviceConnection, BIND_AUTO_CREATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarLayout);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // Ties the drawer to the toolbar's navigation button, using the open and close strings for
        // accessibility.
        androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Sync the toggle indicator with the current state of the start drawer
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);


        // Listeners are attached only after the direct onClick calls above, so those calls do not
        // depend on them. mnuExit is wired here but never clicked during setup.
        this.findViewById(R.id.mnuConnect).setOnClickListener(this);
        this.findViewById(R.id.liveMonitor).setOnClickListener(this);
        this.findViewById(R.id.mnuReview).setOnClickListener(this);
        this.findViewById(R.id.mnuSetting).setOnClickListener(this);
        this.findViewById(R.id.mnuHistory).setOnClickListener(this);
        this.findViewById(R.id.mnuAbout).setOnClickListener(this);
        this.findViewById(R.id.mnuExit).setOnClickListener(this);
        // With an initial delay of 0, the first run happens at once, and each later run starts
        // 1000 ms after the previous one ends.
        this.scheduler.scheduleWithFixedDelay(new HomeRunnable(this, 1), 0, 1000, TimeUnit.MILLISECONDS);
        this.setTheme(R.style.Theme_MyApp_Default);
    }

    @Override
    public final void onResume() {
        // Follows the same pattern as onCreate: the base theme is applied around super.onResume,
        // and the Default theme is restored at the end.
        this.setTheme(R.style.Theme_MyApp);
        super.onResume();
        // onResume already runs on the UI thread, so runOnUiThread executes HomeRunnable mode 2
        // right away instead of posting it.
        this.runOnUiThread(new HomeRunnable(this, 2));

        // On API 33 and above, the receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED blocks other apps' broadcasts, while system broadcasts such as
        // ACTION_STATE_CHANGED still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.bluetoothReceiver, HomeActivity.createBluetoothIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.bluetoothReceiver, HomeActivity.createBluetoothIntentFilter());
        }
        if (this.bluetoothService == null) {
            bindRequested = true;
            this.bindService(new Intent(this, BluetoothService.class), this.serviceConnection, BIND_AUTO_CREATE);
        }
        this.setTheme(R.style.Theme_MyApp_Default);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Balances the registration in onResume, so every resume and pause pair registers and
        // unregisters exactly once.
        this.unregisterReceiver(this.bluetoothReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        this.bluetoothService = null;
        // shutdown stops further runs of the one-second task but does not interrupt a run already
        // in progress.
        this.scheduler.shutdown();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Indexes into home_nav_def: 0 connect, 2 UG02 live view, 3 other live view, 4 review, 5
        // settings, 6 history, 7 about. The array is recycled at the end.
        TypedArray tabLayoutIds = getResources().obtainTypedArray(R.array.home_nav_def);
        Bundle args = new Bundle();
        // selectedNavId records the last clicked view id; onBackPressed uses it to decide where
        // back leads.
        appState.selectedNavId = v.getId();
        // The clicked view id is stored under the StartupMode.None name, and showFragment merges
        // it into the target fragment's arguments.
        args.putInt(SettingsViewModel.StartupMode.None.name(), v.getId());

        // mnuMonitor plays the blink animation, then opens the same scan tab as connect and
        // highlights mnuConnect.
        if (v.getId() == R.id.mnuMonitor) {
            Animation animMenuBlink = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.menu_blink);
            v.startAnimation(animMenuBlink);
            showFragment(args, DeviceScanFragment.class
                    , tabLayoutIds.getResourceId(0, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuConnect
                    , findViewById(R.id.txtConnectDevice));
        } else if ((v.getId() == R.id.btnConnect) || (v.getId() == R.id.mnuConnect)) {
            showFragment(args, DeviceScanFragment.class
                    , tabLayoutIds.getResourceId(0, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuConnect
                    , findViewById(R.id.txtConnectDevice));
        } else if (v.getId() == R.id.liveMonitor) {
            boolean isUg02 = (appState.getModelType() == SettingsViewModel.ModelType.UG02);
            // With model NONE nothing is shown, yet selectedNavId already holds liveMonitor, so
            // the next back press leaves through super.onBackPressed.
            if (appState.getModelType() != SettingsViewModel.ModelType.NONE) {
                showFragment(args,
                        isUg02 ? EcgRecordingFragment.class : EcgFragment.class,
                        tabLayoutIds.getResourceId(isUg02 ? 2 : 3, 0),
                        getSupportFragmentManager(),
                        R.id.liveMonitor,
                        findViewById(R.id.txtLiveMonitor));
            }
        } else if (v.getId() == R.id.mnuReview) {
            showFragment(args, ChartFragment.class
                    , tabLayoutIds.getResourceId(4, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuReview
                    , findViewById(R.id.txtReview));
        } else if (v.getId() == R.id.mnuSetting) {
            showFragment(args, SettingsFragment.class
                    , tabLayoutIds.getResourceId(5, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuSetting
                    , findViewById(R.id.txtSetting));
        } else if (v.getId() == R.id.mnuHistory) {
            showFragment(args, HistoryFragment.class
                    , tabLayoutIds.getResourceId(6, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuHistory
                    , findViewById(R.id.txtHistory));
        } else if (v.getId() == R.id.mnuAbout) {
            showFragment(args, ExpandableListFragment.class
                    , tabLayoutIds.getResourceId(7, 0)
                    , getSupportFragmentManager()
                    , R.id.mnuAbout
                    , findViewById(R.id.txtAbout));
        } else if (v.getId() == R.id.mnuExit) {
            // Exit does not finish the activity; it brings the home screen to the front, and this
            // activity stays alive in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        ((DrawerLayout) findViewById(R.id.drawerLayout)).closeDrawers();
        tabLayoutIds.recycle();
    }

    /**
     * The tag is the layout id as a decimal string, so each layout has at most one fragment. On a
     * second click on History, findFragmentByTag returns the existing fragment: nothing is added,
     * its arguments get the new click id, the other tabs are hidden and it is shown. Only the
     * first click creates it through FragmentCreator.
     */
    public final void showFragment(Bundle args, Class<? extends Fragment> cls, int layoutId, FragmentManager fm, int btnId, TextView btn) {
        TypedArray tabLayoutIds = getResources().obtainTypedArray(R.array.home_nav_def);
        String tag = String.valueOf(layoutId);
        Fragment tabFragment = fm.findFragmentByTag(tag);
        boolean doAdd = (tabFragment == null);
        if (doAdd) {
            tabFragment = fragment.FragmentCreator.create(args, cls);
        }

        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // Only the enter and exit animations are set; pop animations are 0 because these
        // transactions are never put on the back stack.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, 0);
        if (doAdd) {
            transaction.add(R.id.content, tabFragment, tag);
        }
        if (!args.isEmpty()) {
            tabFragment.getArguments().putAll(args);
        }
        int sz = tabLayoutIds.length();
        // Every fragment listed in home_nav_def other than the target is hidden, so exactly one
        // tab stays visible.
        for (int i = 0; i < sz; i++) {
            int otherLayoutId = tabLayoutIds.getResourceId(i, 0);
            Fragment otherFragment = fm.findFragmentByTag(String.valueOf(otherLayoutId));
            if ((otherLayoutId != layoutId) && (otherFragment != null)) {
                transaction.hide(otherFragment);
            }
        }
        tabLayoutIds.recycle();
        transaction.show(tabFragment);
        // The commit runs synchronously and is allowed after the state is saved, so the fragment
        // is in place before the buttons are restyled.
        transaction.commitNowAllowingStateLoss();

        TypedArray navButtonIds = getResources().obtainTypedArray(R.array.main_nav_btn_ids);
        // Resets the first six entries of main_nav_btn_ids to white, then fills btnId with rgb(52,
        // 160, 219) as the highlight.
        for (int i = 0, l = 6; i < l; i++) {
            this.findViewById(navButtonIds.getResourceId(i, -1)).setBackgroundColor(Color.WHITE);
        }
        this.findViewById(btnId).setBackgroundColor(Color.rgb(52, 160, 219));

        ((TextView) this.findViewById(R.id.txtConnectDevice)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtLiveMonitor)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtReview)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtSetting)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtHistory)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtAbout)).setTextColor(Color.BLACK);
        ((TextView) this.findViewById(R.id.txtExit)).setTextColor(Color.BLACK);

        navButtonIds.recycle();
        // After all labels are reset to black, only the chosen label turns white, and its text
        // becomes the toolbar title.
        btn.setTextColor(Color.WHITE);
        ((Toolbar) this.findViewById(R.id.toolBarLayout)).setTitle(btn.getText());
    }

    @Override
    public final void onBackPressed() {
        // An open drawer is closed first. On the connect or live tab, back falls through to the
        // default behaviour. From any other tab, it goes to the live monitor if the service exists
        // and is not disconnected, and to connect otherwise. For example, back on History with a
        // device attached opens the live view, and a second back leaves.
        DrawerLayout drawerLayout = ((DrawerLayout) this.findViewById(R.id.drawerLayout));
        if (drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if ((appState.selectedNavId == R.id.mnuConnect) || (appState.selectedNavId == R.id.liveMonitor)) {
            super.onBackPressed();
        } else {
            if ((bluetoothService != null) && !bluetoothService.isDisconnected()) {
                this.onClick(findViewById(R.id.liveMonitor));
            } else {
                this.onClick(findViewById(R.id.mnuConnect));
            }
        }
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only the first result is checked, so the outcome follows whichever permission was
            // first in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FragmentManager fm = this.getSupportFragmentManager();
                // Hide and show the fragment again so it picks up the granted permission
                Fragment scanFragment = fm.findFragmentByTag(String.valueOf(R.layout.fragment_devices));
                androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                if (scanFragment != null) {
                    transaction.hide(scanFragment);
                    transaction.commitAllowingStateLoss();
                    transaction = fm.beginTransaction();
                    transaction.show(scanFragment);
                    transaction.commitAllowingStateLoss();
                }
            } else {
                Toast.makeText(this, R.string.msg_file_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Returning false leaves drawer menu items unmarked as selected; tab switching is handled by
     * the onClick listeners instead.
     */
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }
}
