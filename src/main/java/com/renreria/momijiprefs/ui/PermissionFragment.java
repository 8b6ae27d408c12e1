/*
 * Asks for Bluetooth permission and for Bluetooth to be switched on during setup, through two
 * switches whose toggles go to PermissionToggleListener. The two launchers send their results to
 * PermissionResultCallback codes 0 and 1. updateSwitches mirrors the current permission and
 * adapter state onto the switches and the next button. When permission and an enabled adapter are
 * both present, or PERMISSIONS_COMPLETED is stored, the screen records completion and moves on to
 * the first-time start screen.
 */
package com.renreria.momijiprefs.ui;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.BluetoothConnector;
import app.connect.NavigationClickListener;
import app.connect.PermissionResultCallback;
import app.connect.PermissionToggleListener;
import util.PrefHelper;

public class PermissionFragment extends BaseFragment {

    public BluetoothManager bluetoothManager;
    /**
     * The launchers are created in field initializers, so they exist as soon as the fragment is
     * constructed, before any view is built.
     */
    public final ActivityResultLauncher permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 0));
    public final ActivityResultLauncher bluetoothEnableLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 1));
    public SwitchMaterial bluetoothPermissionSwitch;
    public SwitchMaterial bluetoothConnectionSwitch;
    public Button nextButton;

    @Override
    public final int layoutResId() {
        return R.layout.fragment_permission;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListener(view, R.id.next_button, new NavigationClickListener(9, this));

        bluetoothPermissionSwitch = view.findViewById(R.id.bluetooth_permission_switch);
        bluetoothConnectionSwitch = view.findViewById(R.id.bluetooth_connection_switch);
        nextButton = view.findViewById(R.id.next_button);

        // Listeners are attached before updateSwitches, and setChecked notifies the listener when
        // the checked state changes. The initial sync can therefore fire PermissionToggleListener.
        bluetoothPermissionSwitch.setOnCheckedChangeListener(new PermissionToggleListener(0, this));
        bluetoothConnectionSwitch.setOnCheckedChangeListener(new PermissionToggleListener(1, this));

        updateSwitches();

        // Either the stored flag or the live check is enough; the live check lets a user who
        // already granted everything skip this screen.
        boolean completed = this.preferences.prefs.getBoolean("PERMISSIONS_COMPLETED", false);
        completed = completed || (BluetoothConnector.hasBluetoothPermission(requireContext())
                && BluetoothConnector.isBluetoothEnabled(this.bluetoothManager));

        if (completed) {
            PrefHelper.putFlag(5, this.preferences.prefs, Boolean.TRUE);
            this.navController.navigate(R.id.action_permissionFragment_to_fteStartFragment, null);
        }
    }

    /**
     * bluetoothManager must already be set by u, since every line here calls getAdapter on it.
     */
    public final void updateSwitches() {
        Context ctx = requireContext();

        bluetoothPermissionSwitch.setChecked(BluetoothConnector.hasBluetoothPermission(ctx));
        // With no Bluetooth adapter, the permission switch is disabled and the next button stays
        // disabled, so setup cannot continue past this screen.
        bluetoothPermissionSwitch.setEnabled(bluetoothManager.getAdapter() != null);

        bluetoothConnectionSwitch.setChecked(BluetoothConnector.isBluetoothEnabled(bluetoothManager));
        // The connection switch is usable only when an adapter exists and permission is held.
        bluetoothConnectionSwitch.setEnabled((bluetoothManager.getAdapter() != null) && BluetoothConnector.hasBluetoothPermission(ctx));

        nextButton.setEnabled(BluetoothConnector.hasBluetoothPermission(ctx) && (bluetoothManager.getAdapter() != null));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        bluetoothManager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
