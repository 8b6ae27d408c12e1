/*
 * Screen that walks the user through Bluetooth pairing. The connect button reaches connect, which
 * checks in order that permission is held, that the adapter is enabled, and that bonding can start.
 * The first missing step is requested through one of two result launchers, whose
 * BluetoothPermissionCallback instances are numbered 0 and 1. bluetoothChecker is created in
 * onCreate, so connect relies on it existing by then.
 */
package com.renreria.momijiprefs.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.BluetoothConnector;
import app.connect.BluetoothPermissionCallback;
import app.connect.NavigationClickListener;

import device.DeviceTask;

public class BluetoothConnectFragment extends BaseFragment {

    public BluetoothConnector bluetoothChecker;
    public Button connectButton;
    /**
     * Both launchers are set up as field initializers, so they exist from construction onward.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new BluetoothPermissionCallback(this, 0));
    public final ActivityResultLauncher enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BluetoothPermissionCallback(this, 1));

    @Override
    public int layoutResId() {
        return R.layout.fragment_bluetooth_connect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectButton = view.findViewById(R.id.connect_button);
        bindClickListener(view, R.id.connect_button, new NavigationClickListener(1, this));
    }

    /**
     * Relies on connectButton, which is assigned only in onViewCreated. true shows the connecting
     * text and disables the button so it cannot be pressed twice; false restores it.
     */
    public void setConnecting(boolean connecting) {
        if (connecting) {
            connectButton.setText(R.string.button_connecting);
            connectButton.setEnabled(false);
        } else {
            connectButton.setText(R.string.button_connect);
            connectButton.setEnabled(true);
        }
    }

    /**
     * When requestBtPermission is false, a missing permission or disabled adapter just returns.
     * When it is true, the matching launcher is started first. Either way bonding is not attempted
     * in this call.
     */
    public void connect(boolean requestBtPermission) {
        Context context = requireContext();
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (!BluetoothConnector.hasBluetoothPermission(context)) {
            // Request permissions
            if (requestBtPermission) {
                permissionLauncher.launch(BluetoothConnector.getBluetoothPermission());
            }
            return;
        }
        if (!BluetoothConnector.isBluetoothEnabled(bluetoothManager)) {
            // Request system Bluetooth Enable dialog
            if (requestBtPermission) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBluetoothLauncher.launch(enableBtIntent);
            }
            return;
        }

        // Pairing
        boolean shouldStart = bluetoothChecker.startBonding(context,
                new tablet.device.ActionConsumer(3, this));
        // Only when startBonding returns true does the button switch to connecting and a
        // DeviceTask (third argument 1) get queued on executor.
        if (shouldStart) {
            setConnecting(true);
            executor.execute(new DeviceTask(this, context, 1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bluetoothChecker is built with this fragment and the context from requireContext.
        bluetoothChecker = new BluetoothConnector(this, requireContext());
    }
}
