/*
 * Holds the home screen's shared settings state and helpers: the connected device's code and
 * model, a smoothed reading, and two preferences (language and filter). Both preferences live in
 * the app's private SharedPreferences file, named after the package. The constructor seeds any
 * missing preference, and each setter writes its value back and pushes the change into the UI,
 * either by reloading the chart list or by setting the locale on the activity's configuration.
 * formatDuration turns a count of 5-second intervals into localized text, and smoothValue keeps a
 * running average across calls.
 */
package com.dalmedex.ezyisee;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.models.entity.DeviceStatus;
import com.dalmedex.ezyisee.models.entity.DeviceStatusPacket;

import java.util.Locale;

import base.BaseViewModel;
import ecg.chart.ChartFragment;
import logging.Logger;

public class SettingsViewModel extends BaseViewModel {
    public int selectedNavId;
    /**
     * Starts empty, so getModelType returns NONE until a device code is set.
     */
    public String deviceCode = "";
    public DeviceStatus deviceInfo;
    public long lastTimestamp = 0;

    /**
     * -1 marks "no sample yet"; smoothValue replaces it with the first value it gets.
     */
    public int smoothedValue = -1;
    public DeviceStatusPacket profile;
    public ChartFragment reviewFragment;

    public HomeActivity activity;

    private SettingsViewModel(Application application) {
        super(application);
    }

    /**
     * The activity is kept because every preference read and write, and the locale change, go
     * through it.
     */
    public SettingsViewModel(HomeActivity _activity) {
        super(_activity.getApplication());
        this.activity = _activity;
        try {
            //User Settings
            SharedPreferences prefs = activity.getSharedPreferences(
                    activity.getApplication().getPackageName(), Context.MODE_PRIVATE);

            // Runs only when no language is stored; the lookup then yields the default locale's
            // full tag, which setLanguage stores and applies.
            if (!prefs.contains("LANGUAGE")) {
                String lang = prefs.getString("LANGUAGE", Locale.getDefault().toLanguageTag());
                setLanguage(lang);
            }
            // Likewise, a missing filter flag becomes true and is stored.
            if (!prefs.contains("FILTER")) {
                boolean hasFilter = prefs.getBoolean("FILTER", true);
                setFilterEnabled(hasFilter);
            }
        } catch (Exception ex) {
            // On any failure the defaults are applied directly, but with the plain language code
            // rather than a full tag.
            setLanguage(Locale.getDefault().getLanguage());
            setFilterEnabled(true);
        }

    }


    @NonNull
    public final ModelType getModelType() {
        // Matched by prefix, so "UG02" followed by any suffix counts as UG02; an empty code gives
        // NONE.
        if (deviceCode.startsWith("UG02")) {
            return ModelType.UG02;
        } else if (deviceCode.startsWith("UG03")) {
            return ModelType.UG03;
        }
        return ModelType.NONE;
    }


    public final boolean isFilterEnabled() {
        String packageName = this.getAppContext().getPackageName();
        SharedPreferences pref = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return pref.getBoolean("FILTER", true); //default enabled
    }

    /**
     * Example: 800 intervals give (800 - 12) * 5 = 3940 s, which splits into 0 days, 1 hour, 5
     * minutes and 40 seconds, so the text is 1 with the singular hour string, 5 with the plural
     * minutes string, then 40 with the plural seconds string.
     */
    public final String formatDuration(long intervals) {
        String value = "";
        Context c = activity;
        try {
            // each interval is 5s; the first 12 intervals are not counted
            if (intervals < 12) {
                return "0" + c.getString(R.string.chart_duration_second);
            }

            // Exactly 12 intervals yields 0 seconds; every part is then zero, so only the seconds
            // branch writes, giving 0 with the singular unit.
            long seconds = (intervals - 12) * 5;

            long sec = seconds % 60; // seconds within the minute
            long min = (seconds / 60) % 60; // minutes within the hour
            long hrs = ((seconds / 60) / 60) % 24; // hours within the day
            long dys = ((seconds / 60) / 60) / 24; // total days

            // value strings
            // days
            if (dys != 0) {
                // A count of 1 takes the singular word; only counts above 1 take the plural.
                value = value + dys + (dys > 1 ? c.getString(R.string.chart_duration_days) :
                        c.getString(R.string.chart_duration_day));

            }
            // hours
            if (hrs != 0) {
                value = value + hrs + (hrs > 1 ? c.getString(R.string.chart_duration_hours) :
                        c.getString(R.string.chart_duration_hour));
            }
            //minutes
            if (min != 0)
                value = value + min + (min > 1 ? c.getString(R.string.chart_duration_minutes) :
                        c.getString(R.string.chart_duration_minute));

            // seconds
            if (sec != 0 || value.length() == 0)
                value = value + sec + (sec > 1 ? c.getString(R.string.chart_duration_seconds) :
                        c.getString(R.string.chart_duration_second));


            // Return the format duration as a string
            return value;
        } catch (Exception ex) {
            // Any error, such as a missing string resource, yields an empty string.
            Logger.error(ex.getMessage());
            return "";
        }
    }

    public final void smoothValue(int value) {
        if (smoothedValue == -1) {
            smoothedValue = value;
        } else {
            // Weights the old value by 0.9 and the new one by 0.1, truncated to int; from 100, a
            // reading of 200 gives 90 + 20 = 110.
            smoothedValue = (int) (0.9 * smoothedValue + 0.1 * value);
        }
    }

    public final void setFilterEnabled(boolean enabled) {
        String packageName = this.getAppContext().getPackageName();
        SharedPreferences pref = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        pref.edit().putBoolean("FILTER", enabled).apply();

        // The chart list is refreshed only when the review fragment has a view, so an open list
        // shows the new filter setting at once.
        if ((reviewFragment != null) && (reviewFragment.getContentView() != null)) {

            RecyclerView recyclerView = reviewFragment.getContentView().findViewById(R.id.chart_list);
            recyclerView.getAdapter().notifyDataSetChanged();

        }
    }

    public final void setLanguage(String lang) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        String packageName = this.getAppContext().getPackageName();
        SharedPreferences pref = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        pref.edit().putString("LANGUAGE", lang).apply();

        // Only the traditional Chinese tag and "zh-Hant-TW" select traditional Chinese; any other
        // value, including other Chinese tags, sets English, though the given string is still what
        // gets stored.
        if (lang.compareTo(Locale.TRADITIONAL_CHINESE.toLanguageTag()) != 0
                && lang.compareTo("zh-Hant-TW") != 0) {

            configuration.setLocale(Locale.ENGLISH);


        } else {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);

        }

    }

    public enum StartupMode {AutoStartEcg, None}
    public enum ModelType {NONE, UG02, UG03}


}
