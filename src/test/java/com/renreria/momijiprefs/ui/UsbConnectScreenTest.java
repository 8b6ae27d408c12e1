/*
 * The USB connect screen (job 10): it asks permission for the attached tablet and enables next once
 * the refresh broadcast says the tablet is usable, and disables it again on detach.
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

import androidx.emoji2.text.s_2;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.pref_agent.services.UsbConfigActivity;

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

    @Test
    public void nextFollowsPermissionAndDetach() {
        new s_2(app).c.edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true)
                .commit();
        UsbTabletStandIn tablet = new UsbTabletStandIn("/dev/bus/usb/001/002", 0x0104, 15200, 9500,
                new int[] {1, 5}, new int[] {2, 0x10});
        ShadowUsbTabletConnection.attach(app, tablet, false);

        Activity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int button : new int[] {R.id.continue_button, R.id.start_button, R.id.usb_button}) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(activity) instanceof UsbConnectFragment);
        Button next = activity.findViewById(R.id.next_button);
        assertFalse(next.isEnabled());
        assertEquals(app.getString(R.string.connect_usb_fragment_waiting), next.getText().toString());

        // The screen asked for permission; the user allows it and the answer comes back.
        PendingIntent request = PendingIntent.getActivity(app, 0,
                new Intent("com.renreria.momijiprefs.action.USB_PERMISSION").setClass(app, UsbConfigActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        assertNotNull(request);
        ShadowUsbTabletConnection.attach(app, tablet, true);
        run(UsbConfigActivity.class, shadowOf(request).getSavedIntent());
        assertTrue(next.isEnabled());
        assertEquals(app.getString(R.string.button_next), next.getText().toString());

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(tablet.device);
        run(UsbConfigActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, tablet.device));
        assertFalse(next.isEnabled());
    }
}
