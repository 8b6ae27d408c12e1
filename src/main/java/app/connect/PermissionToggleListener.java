/*
 * Switch listener for permission screens and chips. Kind 0 handles the Bluetooth-permission
 * switch, and kind 1 handles the Bluetooth-enabled switch on a PermissionFragment. Both refresh
 * the fragment's switches after every change. Any other kind forwards the event to a Chip's own
 * listener.
 */
package app.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.renreria.momijiprefs.ui.PermissionFragment;

@SuppressWarnings({"deprecation", "DataFlowIssue"})
public final class PermissionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final Object target;

    public final int kind;

    public PermissionToggleListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (kind) {
            case 0: {
                PermissionFragment fragment = (PermissionFragment) target;
                // If the user has toggled the switch on and we haven't bluetooth permissions, then request them.
                if (isChecked && !BluetoothConnector.hasBluetoothPermission(fragment.requireContext()))
                    fragment.permissionLauncher.launch(BluetoothConnector.getBluetoothPermission());

                // Runs whether the switch went on or off, so switching off only refreshes.
                // PermissionResultCallback calls updateSwitches again when the request's result
                // comes back.
                fragment.updateSwitches();
                break;
            }
            case 1: {
                PermissionFragment fragment = (PermissionFragment) target;
                // Only a switch turned on while Bluetooth is off can launch a request. Turning it
                // on while Bluetooth is already enabled only refreshes the switches.
                if (isChecked && !BluetoothConnector.isBluetoothEnabled(fragment.bluetoothManager)) {
                    // Only ask to enable bluetooth, if we have bluetooth permissions
                    if (BluetoothConnector.hasBluetoothPermission(fragment.requireContext())) {
                        Intent enableBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        fragment.bluetoothEnableLauncher.launch(enableBt);
                    }
                }
                fragment.updateSwitches();
                break;
            }
            default: {
                // target must be a Chip here. If its listener is null, the event is dropped.
                Chip chip = (Chip) target;
                if (chip.onCheckedChangeListener != null) chip.onCheckedChangeListener.onCheckedChanged(v, isChecked);
                break;
            }
        }
    }
}
