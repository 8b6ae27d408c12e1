/*
 * The USB connect screen (job 10): it asks permission for the attached tablet and enables next once
 * the refresh broadcast says the tablet is usable, disables it again on unplug, and keeps the
 * permission answers of two waiting tablets apart.
 */
package com.renreria.momijiprefs.ui;

import static com.renreria.momijiprefs.ui.StartAppTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.Button;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.pref_agent.services.UsbConfigActivity;

import app.device.PreferenceApplier;
import device.DeviceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowUsbTabletConnection;
import standin.UsbTabletStandIn;

@RunWith(RobolectricTestRunner.class)
public class UsbConnectScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void run(Class<? extends Activity> activity, Intent intent) {
        Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Walks from the launcher to the USB connect screen and returns its next button. */
    private Button openUsbScreen() {
        new PreferenceApplier(app).prefs.edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true)
                .commit();
        Activity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int button : new int[] {R.id.continue_button, R.id.start_button, R.id.usb_button}) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(activity) instanceof UsbConnectFragment);
        return activity.findViewById(R.id.next_button);
    }

    private static UsbTabletStandIn tablet(String name, int productId) {
        return new UsbTabletStandIn(name, productId, 15200, 9500, new int[] {1, 5}, new int[] {2, 0x10});
    }

    /** The permission answer the screen asked Android to send back for this tablet. */
    private Intent permissionAnswer(UsbTabletStandIn tablet) {
        PendingIntent request = PendingIntent.getActivity(app, tablet.device.getDeviceId(),
                new Intent("com.renreria.momijiprefs.action.USB_PERMISSION").setClass(app, UsbConfigActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        assertNotNull(request);
        return shadowOf(request).getSavedIntent();
    }

    @Test
    public void nextFollowsPermissionUnplugAndPlugIn() {
        UsbTabletStandIn tablet = tablet("/dev/bus/usb/001/002", 0x0104);
        ShadowUsbTabletConnection.attach(app, tablet, false);
        Button next = openUsbScreen();
        assertFalse(next.isEnabled());
        assertEquals(app.getString(R.string.connect_usb_fragment_waiting), next.getText().toString());

        // The screen asked for permission; the user allows it and the answer comes back.
        Intent answer = permissionAnswer(tablet);
        ShadowUsbTabletConnection.attach(app, tablet, true);
        run(UsbConfigActivity.class, answer);
        assertTrue(next.isEnabled());
        assertEquals(app.getString(R.string.button_next), next.getText().toString());

        // Unplugged: Android removes it and broadcasts the detach.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(tablet.device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, tablet.device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled());
        assertEquals(app.getString(R.string.connect_usb_fragment_waiting), next.getText().toString());

        // Plugged in again: Android starts the activity with the attach.
        ShadowUsbTabletConnection.attach(app, tablet, true);
        run(UsbConfigActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, tablet.device));
        assertTrue(next.isEnabled());
    }

    @Test
    public void eachWaitingTabletGetsItsOwnPermissionAnswer() {
        UsbTabletStandIn medium = tablet("/dev/bus/usb/002/005", 0x0105);
        UsbTabletStandIn small = tablet("/dev/bus/usb/002/006", 0x0104);
        ShadowUsbTabletConnection.attach(app, medium, false);
        ShadowUsbTabletConnection.attach(app, small, false);
        Button next = openUsbScreen();
        Intent mediumAnswer = permissionAnswer(medium);
        Intent smallAnswer = permissionAnswer(small);

        // Only the second tablet is allowed.
        ShadowUsbTabletConnection.attach(app, small, true);
        run(UsbConfigActivity.class, smallAnswer);
        assertTrue(DeviceRegistry.usbDevices.contains(small.device));
        assertTrue(next.isEnabled());

        // The first is refused: nothing changes.
        run(UsbConfigActivity.class, mediumAnswer);
        assertFalse(DeviceRegistry.usbDevices.contains(medium.device));
        assertTrue(next.isEnabled());
    }
}
