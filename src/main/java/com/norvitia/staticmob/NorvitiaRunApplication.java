package com.norvitia.staticmob;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.norvitia.staticmob.utils.SettingsUtils;

/**
 * Holds the app-wide state: whether a track is being recorded and the preferences that every
 * screen reads.
 */
public class NorvitiaRunApplication extends Application {

    public boolean isRecording = false;

    public GlobalPreferences globalPreferences = new GlobalPreferences();

    public static class GlobalPreferences {
        /**
         * An AppCompatDelegate night mode, as SettingsUtils stores it.
         */
        public int nightMode;
        public boolean unitsMetrics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateGlobalPreferences();
        AppCompatDelegate.setDefaultNightMode(globalPreferences.nightMode);
    }

    public void updateGlobalPreferences() {
        globalPreferences.nightMode = SettingsUtils.getNightModePrefs(this);
        globalPreferences.unitsMetrics = SettingsUtils.getUnitsSetting(this).matches(SettingsUtils.SETTINGS_METERS);
    }
}
