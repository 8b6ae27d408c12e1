/*
 * Runs on the UI thread and fills the main screen's tablet views from one DeviceUiData: its name,
 * connection type, firmware version and battery level. With no device it shows that no tablet is
 * connected and hides the details. A negative battery level (USB tablets report -1) shows as
 * unknown.
 */
package com.renreria.momijiprefs.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import app.connect.ConnectionType;

public final class UiUpdateTask implements Runnable {

    public final MainFragment fragment;

    /** The tablet to show, or null for none. */
    public final DeviceUiData device;

    public UiUpdateTask(MainFragment fragment, DeviceUiData device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void run() {
        View view = fragment.rootView;
        Context ctx = view.getContext();
        TextView name = view.findViewById(R.id.deviceNameTextView);
        View details = view.findViewById(R.id.deviceDetailsLayout);
        if (device == null) {
            name.setText(R.string.main_no_device);
            details.setVisibility(View.GONE);
            return;
        }

        name.setText(device.data.name);
        ((TextView) view.findViewById(R.id.connectionTypeTextView)).setText(
                device.connectionType == ConnectionType.USB ? R.string.main_connection_usb
                        : R.string.main_connection_bluetooth);
        ((TextView) view.findViewById(R.id.firmwareVersionTextView)).setText(
                ctx.getString(R.string.main_firmware_version, device.fwVersion));
        ((TextView) view.findViewById(R.id.batteryLevelTextView)).setText(device.batteryLevel < 0
                ? ctx.getString(R.string.main_battery_unknown)
                : ctx.getString(R.string.main_battery_level, device.batteryLevel));
        details.setVisibility(View.VISIBLE);
    }
}
