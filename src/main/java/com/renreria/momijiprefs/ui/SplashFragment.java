/*
 * Shows the splash screen once: on later launches it goes straight to the EULA, and on the first
 * launch it runs androidx.activity.b(6, this) after the configured delay.
 */
package com.renreria.momijiprefs.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.y0_2;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;

public class SplashFragment extends BaseFragment {
    @Override
    public final int layoutResId() {
        return R.layout.fragment_splash;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean splashSeen = ((SharedPreferences) this.preferences.c).getBoolean("SPLASH_SCREEN_SEEN", false);
        if (splashSeen) {
            this.navController.navigate(R.id.action_splashFragment_to_eulaFragment, null);
        } else {
            // The delay comes from the splash_screen_delay_ms integer resource, in milliseconds.
            int splashTimout = getResources().getInteger(R.integer.splash_screen_delay_ms);
            y0_2.d(7, (SharedPreferences) this.preferences.c, Boolean.TRUE);
            // A Handler built with no arguments uses the current thread's Looper, here the thread
            // running onViewCreated, so the delayed action runs on that same thread.
            new Handler().postDelayed(new androidx.activity.b(6, this), splashTimout);
        }
    }
}
