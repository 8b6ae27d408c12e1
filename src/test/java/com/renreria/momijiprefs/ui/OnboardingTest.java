/*
 * The onboarding and setup screens, run from the launcher activity as a user presses through them.
 */
package com.renreria.momijiprefs.ui;

import static com.renreria.momijiprefs.ui.StartAppTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.device.PreferenceApplier;

import java.util.concurrent.TimeUnit;

/**
 * Each test sets only the flags for the screens it wants skipped, then launches. launch idles the
 * main looper once so the first navigation finishes. click asserts that a listener handled the
 * click and idles again.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Each call makes a new PreferenceApplier but reads the same preferences, so values the
        // app has written show up.
        return new PreferenceApplier(app).prefs;
    }

    private static OnboardActivity launch() {
        OnboardActivity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(OnboardActivity activity, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantBluetooth() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        // Granting the permission and turning the default adapter on lets the permission screen's
        // switches read as on.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A touch at the given fraction of the map's width. */
    private static void touchMap(ImageView map, float fraction) {
        // The map is laid out at 300 by 200 here, so a touch position can be computed without a
        // real layout pass. The touch lands at 300 times fraction across, for example 270 for 0.9,
        // at half height.
        map.layout(0, 0, 300, 200);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300 * fraction, 100, 0);
        map.dispatchTouchEvent(down);
    }

    @Test
    public void freshInstallWalksThroughSetupToMainScreen() {
        // Launching records SPLASH_SCREEN_SEEN at once. Idling the looper for
        // splash_screen_delay_ms moves on to the EULA.
        OnboardActivity activity = launch();
        assertTrue(prefs().getBoolean("SPLASH_SCREEN_SEEN", false));
        ShadowLooper.idleMainLooper(activity.getResources().getInteger(R.integer.splash_screen_delay_ms), TimeUnit.MILLISECONDS);

        click(activity, R.id.acceptButton);
        assertTrue(prefs().getBoolean("EULA_ACCEPTED", false));
        assertTrue(shown(activity) instanceof PrivacyPolicyFragment);
        click(activity, R.id.acceptButton);
        assertTrue(prefs().getBoolean("PRIVACY_POLICY_ACCEPTED", false));
        assertTrue(shown(activity) instanceof AppNotNeededFragment);
        click(activity, R.id.continue_button);
        assertTrue(shown(activity) instanceof PermissionFragment);

        grantBluetooth();
        ((PermissionFragment) shown(activity)).updateSwitches();
        click(activity, R.id.next_button);
        assertTrue(prefs().getBoolean("PERMISSIONS_COMPLETED", false));
        assertTrue(shown(activity) instanceof FteStartFragment);
        click(activity, R.id.start_button);
        assertTrue(shown(activity) instanceof ConnectFragment);
        click(activity, R.id.skip_button);
        assertTrue(shown(activity) instanceof MappingHelpFragment);
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof MappingSelectFragment);

        Button confirm = activity.findViewById(R.id.confirm_button);
        // Confirm stays disabled until an area is touched. A touch at 0.9 of the width picks the
        // right area, and RIGHT is stored once confirm is pressed.
        assertFalse(confirm.isEnabled());
        touchMap(activity.findViewById(R.id.solvavel_image), 0.9f);
        assertEquals(activity.getString(R.string.area_select_handler_selected_right),
                ((TextView) activity.findViewById(R.id.selectedLocation)).getText().toString());
        assertTrue(confirm.isEnabled());
        click(activity, R.id.confirm_button);
        assertEquals("RIGHT", prefs().getString("ACTIVE_AREA_LOCATION", null));
        assertTrue(shown(activity) instanceof BundledSoftwareFragment);

        click(activity, R.id.skip_button);
        // Skipping the bundled software screen is what marks setup as completed.
        assertTrue(prefs().getBoolean("FTE_COMPLETED", false));
        assertTrue(shown(activity) instanceof FteEndFragment);
        click(activity, R.id.done_button);
        assertTrue(shown(activity) instanceof MainFragment);
        // Back on the main screen finishes the activity instead of returning to setup.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchUpToAndroid13SkipsTheScreensAlreadyDone() {
        // On SDK 33, with every flag set, the launcher goes straight to the main screen. The
        // finally puts the static SDK level back even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true)
                .putBoolean("FTE_COMPLETED", true).apply();
        grantBluetooth();
        try {
            OnboardActivity activity = launch();
            assertTrue(shown(activity) instanceof MainFragment);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void declineClosesTheApp() {
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).apply();
        OnboardActivity activity = launch();
        assertTrue(shown(activity) instanceof EulaFragment);
        click(activity, R.id.declineButton);
        assertTrue(activity.isFinishing());

        // With the EULA marked accepted, a new launch starts at the privacy policy, and declining
        // there also finishes.
        prefs().edit().putBoolean("EULA_ACCEPTED", true).apply();
        activity = launch();
        assertTrue(shown(activity) instanceof PrivacyPolicyFragment);
        click(activity, R.id.declineButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appNotNeededCloseClosesTheApp() {
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).apply();
        OnboardActivity activity = launch();
        assertTrue(shown(activity) instanceof AppNotNeededFragment);
        click(activity, R.id.close_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothSwitchNeedsPermissionAndAnAdapter() {
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).apply();
        OnboardActivity activity = launch();
        click(activity, R.id.continue_button);
        PermissionFragment screen = (PermissionFragment) shown(activity);
        assertFalse(screen.bluetoothConnectionSwitch.isEnabled());

        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        screen.updateSwitches();
        assertTrue(screen.bluetoothConnectionSwitch.isEnabled());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        screen.updateSwitches();
        assertFalse(screen.bluetoothConnectionSwitch.isEnabled());
    }

    @Test
    @Config(qualifiers = "land")
    public void mappingHelpInLandscapeGoesToBundledSoftwareWhichOpensRegistration() {
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true).apply();
        grantBluetooth();
        OnboardActivity activity = launch();
        click(activity, R.id.continue_button);
        click(activity, R.id.start_button);
        click(activity, R.id.skip_button);
        click(activity, R.id.next_button);
        assertTrue(shown(activity) instanceof BundledSoftwareFragment);

        click(activity, R.id.register_button);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.bundled_software_registration_url), browser.getDataString());
        assertTrue(prefs().getBoolean("FTE_COMPLETED", false));
        assertTrue(shown(activity) instanceof FteEndFragment);
    }

    @Test
    public void connectScreenOpensBluetoothAndUsbScreens() {
        prefs().edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true).apply();
        OnboardActivity activity = launch();
        click(activity, R.id.continue_button);
        click(activity, R.id.start_button);
        click(activity, R.id.bluetooth_button);
        // The Bluetooth button opens the Bluetooth connect screen. Back returns to the connect
        // screen, where the USB button opens the USB screen.
        assertTrue(shown(activity) instanceof BluetoothConnectFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.usb_button);
        assertTrue(shown(activity) instanceof UsbConnectFragment);
    }

    @Test
    public void orientationFollowsSettingAndDisplayShape() {
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        // With no landscape qualifier and no rotation setting, the activity asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        // The land qualifier is added and the display rotation kept at 0. The activity's resources
        // then carry a landscape configuration, which is copied below.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        controller.configurationChange(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());

        prefs().edit().putBoolean("ALLOW_ROTATION", true).apply();
        // The same configuration is applied again, so the move from LANDSCAPE to SENSOR comes only
        // from the stored ALLOW_ROTATION flag.
        controller.configurationChange(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
    }
}
