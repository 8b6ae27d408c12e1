/*
 * Hosts the onboarding layout and fixes its screen orientation from stored preferences.
 * applyOrientation runs both on creation and on every configuration change, so a preference change
 * takes effect the next time either happens.
 */
package com.renreria.momijiprefs.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.device.PreferenceApplier;
import tablet.device.TabletUtils;

import com.renreria.momijiprefs.R;

import androidx.appcompat.app.AppCompatActivity;

public class OnboardActivity extends AppCompatActivity {
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        applyOrientation();
    }

    /**
     * With ALLOW_ROTATION set, the sensor chooses freely. Otherwise the orientation from
     * TabletUtils is matched against the display's real shape: a 1080x1920 display with
     * ORIENTATION_PORTRAIT requests portrait, while a 1920x1080 display with ORIENTATION_PORTRAIT
     * requests landscape, so the choice flips with the display's shape.
     */
    public final void applyOrientation() {
        SharedPreferences preferences = new PreferenceApplier(getApplicationContext()).prefs;
        boolean allowRotation = preferences.getBoolean("ALLOW_ROTATION", false);
        if (allowRotation) {
            // let the sensor decide the orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            int orientation = TabletUtils.getOrientation(getApplicationContext());

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics gives the full display size, not the window size, so the check
            // follows the physical display rather than the current layout.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            // A square display fails the strict less-than test and is treated as landscape.
            boolean activityPortrait = metrics.widthPixels < metrics.heightPixels;

            int reqOrientation;
            if (activityPortrait) {
                reqOrientation = orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                reqOrientation = orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            this.setRequestedOrientation(reqOrientation);
        }
    }
}
