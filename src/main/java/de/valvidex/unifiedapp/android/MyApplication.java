/*
 * Forces light mode when the app starts, both as AppCompat's default and through the system
 * UiModeManager, and replaces the default serif font with a bundled one.
 */
package de.valvidex.unifiedapp.android;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import de.valvidex.unifiedSDK.android.utils.FontsOverride;

public class MyApplication extends Application {
    private UiModeManager uiModeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        // Runs in Application.onCreate, before any activity is created, so every screen sees the
        // override.
        FontsOverride.setDefaultFont(this, "SERIF", "PolySans-Neutral.otf");
    }
}
