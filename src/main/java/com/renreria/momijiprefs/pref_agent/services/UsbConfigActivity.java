/*
 * Short-lived activity that handles USB attach, detach and permission-result intents, then always
 * finishes. It does nothing unless both accepted flags are set. An attach goes to handleUsbDevice,
 * which filters unsupported hardware and checks permission. If permission is missing, the system
 * dialog's result comes back to this same activity as a USB_PERMISSION intent, which re-enters
 * handleUsbDevice without asking again. With permission, the device is registered, a UsbAgent is
 * opened and handed to PreferenceApplier.apply, and a connect refresh is broadcast. A detach
 * unregisters the device and broadcasts a disconnect refresh.
 */
package com.renreria.momijiprefs.pref_agent.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import tablet.device.TabletUtils;

import app.device.PreferenceApplier;
import app.device.UsbAgent;

import activity.BaseActivity;

import device.DeviceRegistry;

import app.connect.RefreshReceiver;

import java.io.IOException;

import broadcast.LocalBroadcaster;

/**
 * Processes USB related intents.
 */
public class UsbConfigActivity extends BaseActivity {

    private static final String TAG = "UsbConfigActivity";

    /**
     * Requests and checks for the permission to use USB for the device in question.
     */
    public static boolean ensureUsbPermission(Context context, UsbDevice device,
                                              boolean request) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            return true;
        }

        if (request) {
            Log.i(TAG, "Requesting USB permission for " + device);
            // The explicit class and the device extra let onResume route the result to the
            // USB_PERMISSION case and recover the device. One request code per device keeps each
            // device's PendingIntent apart. Android 12 and later require a mutability flag on
            // PendingIntents.
            Intent intent = new Intent("com.renreria.momijiprefs.action.USB_PERMISSION");
            intent.setClass(context, UsbConfigActivity.class);
            intent.putExtra("com.renreria.momijiprefs.extra.USB_DEVICE", device);
            usbManager.requestPermission(device,
                    PendingIntent.getActivity(context, device.getDeviceId(), intent,
                            PendingIntent.FLAG_IMMUTABLE));
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Resuming activity");

        Intent intent = getIntent();
        if (intent != null) {
            PreferenceApplier pm = new PreferenceApplier(getApplicationContext());
            SharedPreferences prefs = pm.prefs;
            // Both flags default to false. A rejected intent still ends the activity, so nothing
            // is left on screen.
            if (!(prefs.getBoolean("EULA_ACCEPTED", false)
                    && prefs.getBoolean("PRIVACY_POLICY_ACCEPTED", false))) {
                Log.w(TAG, "Rejecting intent since EULA or privacy policy not accepted");
                finish();
                return;
            }

            Log.d(TAG, "Handling intent " + intent.getAction());
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice connected = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    handleUsbDevice(connected, true);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    UsbDevice disconnected = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // %04x prints each ID as four lowercase hex digits; for example, 255 prints as
                    // "00ff".
                    Log.i(TAG, String.format("USB device disconnected %04x:%04x",
                            disconnected.getVendorId(), disconnected.getProductId()));
                    // Unsupported devices are neither unregistered nor announced, which matches
                    // the attach path that never registers them.
                    if (TabletUtils.isUnsupportedUsb(disconnected)) {
                        Log.i(TAG, "Ignoring device.");
                        break;
                    }
                    DeviceRegistry.removeUsbDevice(disconnected);
                    LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(this);
                    // Reads RefreshReceiver.state; the value itself is unused
                    int refreshState = RefreshReceiver.state;

                    Intent refreshIntent = new Intent("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH");
                    refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", false);
                    refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_USB", disconnected);
                    localBroadcaster.sendBroadcast(refreshIntent);
                    break;
                case "com.renreria.momijiprefs.action.USB_PERMISSION":
                    UsbDevice usbDevice = intent.getParcelableExtra("com.renreria.momijiprefs.extra.USB_DEVICE");
                    // Passing false means a denied permission is not requested again:
                    // hasPermission is false, no new request goes out, and nothing else happens.
                    handleUsbDevice(usbDevice, false);
                    break;
                default:
                    Log.w(TAG, "Unknown intent action: " + intent.getAction());
            }
        }

        // Always end activity
        finish();
    }

    /**
     * request decides whether a missing permission triggers the system dialog. Attach intents pass
     * true and permission results pass false.
     */
    public void handleUsbDevice(UsbDevice usbDevice, boolean request) {
        Log.i(TAG, String.format("USB device connected %04x:%04x",
                usbDevice.getVendorId(), usbDevice.getProductId()));

        if (TabletUtils.isUnsupportedUsb(usbDevice)) {
            Log.i(TAG, "Ignoring device.");
            return;
        }

        // request permission, if required
        if (ensureUsbPermission(this, usbDevice, request)) {
            Log.d(TAG, "Have USB permission for " + usbDevice);

            // The device is registered before the agent opens. If the constructor or apply throws
            // IOException, the device stays registered but no refresh is broadcast.
            DeviceRegistry.addUsbDevice(usbDevice);

            PreferenceApplier pm = new PreferenceApplier(this);
            // Prevent leak of UsbAgent
            try (UsbAgent agent = new UsbAgent(this, usbDevice)) {
                // try-with-resources closes the agent as soon as apply returns or throws, so apply
                // works with it only during this call.
                pm.apply(agent);
            } catch (IOException e) {
                Log.w(TAG, e);
                return;
            }

            LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(this);
            // Reads RefreshReceiver.state; the value itself is unused
            int refreshState = RefreshReceiver.state;

            Intent refreshIntent = new Intent("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH");
            refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", true);
            refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_USB", usbDevice);
            localBroadcaster.sendBroadcast(refreshIntent);
        }
    }
}
