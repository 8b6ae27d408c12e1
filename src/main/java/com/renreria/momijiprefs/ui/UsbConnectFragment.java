/*
 * Waits during setup for a USB tablet to be attached, enabling its next button
 * (NavigationClickListener code 10) only once one is listed. usbReceiver is registered in onStart
 * and removed in onStop for the TRIGGER_DEVICE_REFRESH action, so the two calls must stay paired.
 * updateNextButton recounts the devices each time it runs.
 */
package com.renreria.momijiprefs.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;
import app.connect.RefreshReceiver;

import app.device.UsbAgent;

import broadcast.LocalBroadcaster;

import tablet.device.ActionConsumer;

public class UsbConnectFragment extends BaseFragment {

    public Button nextButton;
    public final RefreshReceiver usbReceiver = new RefreshReceiver(2, this);

    @Override
    public final int layoutResId() {
        return R.layout.fragment_usb_connect;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // listen for device refresh requests
        LocalBroadcaster.getInstance(requireContext()).register(this.usbReceiver,
                new IntentFilter("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH"));
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcaster.getInstance(requireContext()).unregister(this.usbReceiver);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context ctx = getContext();
        // Lists devices with false and hands each one to ActionConsumer(1, ctx), the same step
        // MainFragment runs on its view.
        UsbAgent.getUsbDevices(ctx, false).
                forEach(new ActionConsumer(1, ctx)
                );

        bindClickListener(view, R.id.next_button, new NavigationClickListener(10, this));

        nextButton = view.findViewById(R.id.next_button);

        // nextButton must be assigned before this call, because updateNextButton dereferences it.
        updateNextButton();
    }

    public final void updateNextButton() {
        Context ctx = requireContext();
        // This count passes true to getUsbDevices, unlike the false used when the view is built, so
        // the two lists may differ.
        int usb_dev_count = UsbAgent.getUsbDevices(ctx, true).size();
        boolean enabled = usb_dev_count > 0;

        nextButton.setEnabled(enabled);
        // With zero devices, the button is disabled and shows the waiting text; one or more
        // devices enable it and show the next label.
        nextButton.setText(enabled ? R.string.button_next : R.string.connect_usb_fragment_waiting);
    }
}
