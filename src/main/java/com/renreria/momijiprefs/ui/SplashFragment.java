/*
 * Shows the splash screen once: on later launches it goes straight to the EULA, and on the first
 * launch it runs DeferredStep(6, this) after the configured delay.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.DeferredStep;
import util.PrefHelper;

public class SplashFragment extends BaseFragment {
    @Override
    public final int layoutResId() {
        return R.layout.fragment_splash;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean splashSeen = this.preferences.prefs.getBoolean("SPLASH_SCREEN_SEEN", false);
        if (splashSeen) {
            this.navController.navigate(R.id.action_splashFragment_to_eulaFragment, null);
        } else {
            // The delay comes from the splash_screen_delay_ms integer resource, in milliseconds.
            int splashTimout = getResources().getInteger(R.integer.splash_screen_delay_ms);
            PrefHelper.putFlag(7, this.preferences.prefs, Boolean.TRUE);
            // A Handler built with no arguments uses the current thread's Looper, here the thread
            // running onViewCreated, so the delayed action runs on that same thread.
            new Handler().postDelayed(new DeferredStep(6, this), splashTimout);
        }
    }
}
