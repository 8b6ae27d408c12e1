/*
 * Receiver that handles only USB detach broadcasts; it ignores every other action without logging.
 * It applies the same accepted-flags check as the other handlers. It skips unsupported devices,
 * unregisters the rest from DeviceRegistry, and sends a local TRIGGER_DEVICE_REFRESH broadcast
 * with connect=false and the UsbDevice attached.
 */
package com.renreria.momijiprefs.pref_agent.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import app.device.PreferenceApplier;
import tablet.device.TabletUtils;

import device.DeviceRegistry;

import broadcast.LocalBroadcaster;

public class UsbConnReceiver extends BroadcastReceiver {

    private static final String TAG = "UsbConnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceApplier ps = new PreferenceApplier(context);
        SharedPreferences prefs = ps.prefs;
        if (!(prefs.getBoolean("EULA_ACCEPTED", false)
                && prefs.getBoolean("PRIVACY_POLICY_ACCEPTED", false))) {
            Log.w(TAG, "Rejecting intent since EULA or privacy policy not accepted");
            return;
        }

        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // %04X prints uppercase hex, so 255 prints as "00FF". UsbConfigActivity logs the same
            // IDs in lowercase.
            Log.i(TAG, "Usb device was disconnected: " + String.format("%04X:%04X", detachedDevice.getVendorId(), detachedDevice.getProductId()));
            if (TabletUtils.isUnsupportedUsb(detachedDevice)) {
                // Ignored device: nothing to do
                return;
            }
            // Unregistering happens before the broadcast is sent, in the same order as the
            // activity's detach path.
            DeviceRegistry.removeUsbDevice(detachedDevice);
            LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);

            Intent refreshIntent = new Intent("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH");
            refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", false);
            refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_USB", detachedDevice);
            localBroadcaster.sendBroadcast(refreshIntent);
        }
    }
}
