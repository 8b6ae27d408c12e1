/*
 * Hosts the main screen: it keeps knownDevices, the tablets seen so far, and refreshes one of them
 * off the UI thread. refreshDevices hands a RefreshTask to the executor. updateKnownDevices picks a
 * device, updates it through DeviceUiData.update, drops devices whose update fails, and posts a
 * UiUpdateTask on the Activity's UI thread. onStart and onStop pair up the receivers for the
 * refresh action, USB detach and Bluetooth connection changes, so each must stay matched with the
 * other. The view setup builds the ActiveAreaSelector that onResume later uses to reapply the saved
 * area location.
 */
package com.renreria.momijiprefs.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.pref_agent.services.BluetoothConnReceiver;
import com.renreria.momijiprefs.pref_agent.services.UsbConnReceiver;

import app.connect.ActiveAreaSelector;
import app.connect.BaseFragment;
import app.connect.BluetoothEventHandler;
import app.connect.ExecuteTask;
import app.connect.MainClickListener;
import app.connect.RefreshReceiver;
import connect.RefreshTask;

import app.device.UsbAgent;

import broadcast.LocalBroadcaster;

import tablet.device.ActionConsumer;
import util.PrefHelper;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class MainFragment extends BaseFragment {
    /**
     * Shared between the UI thread and executor tasks; every read or write goes through
     * synchronized (knownDevices).
     */
    public final HashSet<DeviceUiData> knownDevices = new HashSet<>();
    public final UsbConnReceiver usbConnReceiver = new UsbConnReceiver();
    public final BluetoothConnReceiver bluetoothConnReceiver = new BluetoothConnReceiver();
    public final RefreshReceiver deviceRefreshReceiver = new RefreshReceiver(1, this);
    public ActiveAreaSelector mappingController;
    public ActivityResultLauncher requestLauncher;
    public View rootView;

    @Override
    public final int layoutResId() {
        return R.layout.fragment_main;
    }

    public final void refreshDevices(boolean force) {
        executor.execute(new RefreshTask(this, force, 2));
    }

    /**
     * The set is copied under the lock so the stream and the slow device update below run without
     * holding it. An empty set posts a UiUpdateTask with null, and with no Activity the update is
     * dropped with a warning.
     */
    public final void updateKnownDevices(boolean force) {
        Set<DeviceUiData> devicesCopy;
        synchronized (knownDevices) {
            devicesCopy = new HashSet<>(knownDevices);
        }

        Log.i("MainFragment", "Updating some known device");
        if (devicesCopy.isEmpty()) {
            Activity activity = this.getActivity();
            if (activity == null) {
                Log.w("MainFragment", "No Activity available for UI update");
                return;
            }
            activity.runOnUiThread(new UiUpdateTask(this, null));
            return;
        }

        // DevicePredicate(2) is tried first and DevicePredicate(3) only when it matches nothing,
        // so the second filter is a fallback choice.
        Optional<DeviceUiData> optDuiD = devicesCopy.stream().
                filter(new DevicePredicate(2)).findAny();
        if (!optDuiD.isPresent()) {
            optDuiD = devicesCopy.stream().
                    filter(new DevicePredicate(3)).findAny();
        }

        if (!optDuiD.isPresent()) {
            updateKnownDevices(force);
            return;
        }

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        // We have a device, update it
        if (!optDuiD.get().update(ctx, force)) {
            synchronized (knownDevices) {
                knownDevices.remove(optDuiD.get());
            }
            // re-attempt next known device
            updateKnownDevices(force);
            return;
        }

        DeviceUiData o = optDuiD.get();
        Activity activity = this.getActivity();
        if (activity == null) {
            Log.w("MainFragment", "No Activity available for UI update");
            return;
        }
        // UiUpdateTask is posted to the UI thread because this method runs on the executor, where
        // views must not be touched.
        activity.runOnUiThread(new UiUpdateTask(this, o));
    }

    @Override
    public final void onStart() {
        super.onStart();

        LocalBroadcaster.getInstance(requireContext()).register(this.deviceRefreshReceiver,
                new IntentFilter("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH"));

        // register for USB disconnection events
        Context ctx = requireActivity();
        IntentFilter inF = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ctx.registerReceiver(this.usbConnReceiver, inF);

        // register for BT connection/disconnection events
        inF = new IntentFilter();
        inF.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        inF.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        inF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        requireActivity().registerReceiver(this.bluetoothConnReceiver, inF);
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcaster.getInstance(requireContext()).unregister(this.deviceRefreshReceiver);
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must stay paired with the registration in onStart.
        requireActivity().unregisterReceiver(this.usbConnReceiver);
        requireActivity().unregisterReceiver(this.bluetoothConnReceiver);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        ImageView solvavelImageView = view.findViewById(R.id.solvavelImageView);
        TextView solvavelTextView = view.findViewById(R.id.solvavelSelectedTextView);

        // Unlike the setup screen, this selector gets no confirm button or callback and the true
        // flag.
        mappingController = new ActiveAreaSelector(requireContext(), solvavelImageView, solvavelTextView,
                null, null, executor, true);

        bindClickListener(view, R.id.infoMenuButton, new MainClickListener(this, 0));
        bindClickListener(view, R.id.connection_type_bubble, new MainClickListener(this, 1));
        bindClickListener(view, R.id.mapping_note_bubble, new MainClickListener(this, 2));
        // The mapping note bubble and the help button share action code 2, so both open the same
        // target.
        bindClickListener(view, R.id.mappingHelpButton, new MainClickListener(this, 2));
        bindClickListener(view, R.id.bundled_software_button, new MainClickListener(this, 3));

        Context ctx = requireContext();
        // getUsbDevices with false, and each device in the list goes to ActionConsumer(1, ctx).
        UsbAgent.getUsbDevices(ctx, false).
                forEach(new ActionConsumer(1, ctx)
                );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new BluetoothEventHandler(1, this));
    }

    /**
     * Runs ExecuteTask 8 on the executor, then reapplies the selector's stored area location; 0 is
     * skipped and nothing is applied.
     */
    @Override
    public final void onResume() {
        super.onResume();

        this.executor.execute(new ExecuteTask(this, 8));

        // Apply current mapping area
        ActiveAreaSelector selector = this.mappingController;
        // The log line is written even when the location is 0 and nothing is applied.
        Log.i("ActiveAreaSelector", "Applying active area location to ".concat(PrefHelper.areaName(selector.activeArea)));
        int location = selector.activeArea;
        if (location != 0) {
            selector.saveArea(location);
        }
    }
}
