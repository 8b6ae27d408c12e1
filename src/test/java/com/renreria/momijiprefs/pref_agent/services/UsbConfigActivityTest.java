/*
 * USB attach and detach (job 17): UsbConfigActivity and UsbConnReceiver started as Android starts
 * them, with the stand-in tablet attached, answered by refresh broadcasts.
 */
package com.renreria.momijiprefs.pref_agent.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import app.device.PreferenceApplier;
import app.device.UsbAgent;

import broadcast.LocalBroadcaster;

import device.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowUsbTabletConnection;
import standin.UsbTabletStandIn;

@RunWith(RobolectricTestRunner.class)
public class UsbConfigActivityTest {

    /**
     * Extra keys of the refresh broadcast: the connect flag and the USB device.
     */
    private static final String CONNECT = "com.renreria.momijiprefs.action.DEVICE_CONNECT";
    private static final String DEVICE = "com.renreria.momijiprefs.action.DEVICE_USB";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> refreshes = new ArrayList<>();
    private UsbTabletStandIn tablet;

    @Before
    public void setUp() {
        // The registry is static and shared across tests, so it is emptied first.
        DeviceRegistry.usbDevices.clear();
        LocalBroadcaster.getInstance(context).register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH"));
        // Product id 0x0104 is handled as a tablet; unsupportedDeviceIsIgnored swaps in 0x0999.
        tablet = tablet(0x0104);
    }

    private static UsbTabletStandIn tablet(int productId) {
        // The device path ends in the product id, so tablets with different ids get different
        // paths.
        return new UsbTabletStandIn("/dev/bus/usb/001/" + productId, productId, 15200, 9500,
                new int[] {1, 5}, new int[] {2, 0x10});
    }

    private void accept() {
        // Both acceptance flags are committed synchronously, so UsbConfigActivity sees them when
        // it starts.
        new PreferenceApplier(context).prefs.edit().putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).commit();
    }

    private Activity start(String action) {
        // Launches UsbConfigActivity with the device as extra, as an attach or detach intent
        // would; setup runs create, start and resume.
        Intent intent = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, tablet.device);
        Activity activity = Robolectric.buildActivity(UsbConfigActivity.class, intent).setup().get();
        // Idling runs work the activity posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PendingIntent permissionRequest() {
        Intent intent = new Intent("com.renreria.momijiprefs.action.USB_PERMISSION")
                .setClass(context, UsbConfigActivity.class);
        // The request code is the device id; with FLAG_NO_CREATE the call returns the
        // PendingIntent UsbConfigActivity made for this device and intent, or null, so it only
        // checks whether permission was requested.
        return PendingIntent.getActivity(context, tablet.device.getDeviceId(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void attachWithPermissionAppliesAreaAndBroadcastsConnect() {
        accept();
        ShadowUsbTabletConnection.attach(context, tablet, true);

        Activity activity = start(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        // The activity finishes itself as soon as the attach is handled, leaving no screen open.
        assertTrue(activity.isFinishing());
        assertEquals(List.of(tablet.device), DeviceRegistry.usbDevices);
        // Android 15 skips the set, as UsbAgent says; the agent is closed again.
        assertNull(tablet.activeArea);
        // Every UsbAgent open was matched by a close.
        assertTrue(UsbAgent.openCounts.isEmpty());
        // One attach gives exactly one refresh, with connect true and this device.
        assertEquals(1, refreshes.size());
        assertTrue(refreshes.get(0).getBooleanExtra(CONNECT, false));
        assertEquals(tablet.device, refreshes.get(0).getParcelableExtra(DEVICE));
    }

    @Test
    public void attachWithoutPermissionRequestsItThenConnectsOnGrant() throws Exception {
        accept();
        ShadowUsbTabletConnection.attach(context, tablet, false);

        start(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        PendingIntent request = permissionRequest();
        // Without permission the activity asks for it through a PendingIntent and sends nothing
        // yet.
        assertNotNull(request);
        assertTrue(refreshes.isEmpty());

        // The user allows it: the answer comes back through the pending intent.
        ShadowUsbTabletConnection.attach(context, tablet, true);
        // The intent the request carries, launched the way Android launches it once the user
        // answers.
        Intent answer = shadowOf(request).getSavedIntent();
        Activity activity = Robolectric.buildActivity(UsbConfigActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Still one refresh: the first start sent none, and the answer sent the connect.
        assertEquals(1, refreshes.size());
        assertTrue(refreshes.get(0).getBooleanExtra(CONNECT, false));
    }

    @Test
    public void beforeAcceptanceOnlyFinishes() {
        ShadowUsbTabletConnection.attach(context, tablet, false);

        Activity activity = start(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        assertTrue(activity.isFinishing());
        // Before acceptance no permission is requested and no device is registered, even for a
        // supported tablet.
        assertNull(permissionRequest());
        assertTrue(refreshes.isEmpty());
        assertTrue(DeviceRegistry.usbDevices.isEmpty());
    }

    @Test
    public void detachThroughReceiverAndActivityBroadcastsDisconnect() {
        accept();
        ShadowUsbTabletConnection.attach(context, tablet, true);
        // Registered first so the detach has an entry to remove.
        DeviceRegistry.addUsbDevice(tablet.device);

        // The manifest's receiver gets Android's broadcast.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, tablet.device));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver alone removed the device.
        assertTrue(DeviceRegistry.usbDevices.isEmpty());
        // The activity also gets the detach, after the registry is already empty.
        start(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Each path sends its own disconnect refresh, so the receiver and the activity give two.
        assertEquals(2, refreshes.size());
        for (Intent refresh : refreshes) {
            // The default is opposite to the expected value, so a missing extra fails.
            assertFalse(refresh.getBooleanExtra(CONNECT, true));
            assertEquals(tablet.device, refresh.getParcelableExtra(DEVICE));
        }
    }

    @Test
    public void unsupportedDeviceIsIgnored() {
        accept();
        tablet = tablet(0x0999);
        ShadowUsbTabletConnection.attach(context, tablet, true);

        // With permission and acceptance in place, an unsupported product id still gives no
        // refresh and no registry entry on attach or detach.
        start(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        start(UsbManager.ACTION_USB_DEVICE_DETACHED);

        assertTrue(refreshes.isEmpty());
        assertTrue(DeviceRegistry.usbDevices.isEmpty());
    }
}
