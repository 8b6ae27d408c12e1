/*
 * One checked-change listener whose type chooses both the behaviour and what payload is. Types 0
 * and 1 treat payload as a PermissionFragment, start a permission request or a Bluetooth-enable
 * request, and then refresh the fragment. Any other type treats payload as a Chip and forwards the
 * event to the listener stored on it.
 */
package app.setup;

import android.content.Intent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.renreria.momijiprefs.ui.PermissionFragment;

public final class PermissionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final int type;
    private final Object payload;

    public PermissionSwitchListener(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (type) {
            case 0: {
                PermissionFragment fragment = (PermissionFragment) payload;
                // The request starts only when the switch is turned on without permission. Turning
                // it off skips the request.
                if (isChecked && !BluetoothUtil.hasPermission(fragment.K())) {
                    String permission = BluetoothUtil.getPermission();
                    fragment.permissionLauncher.launch(permission);
                }
                // This runs on every change, so the fragment's state is refreshed before any
                // request result comes back.
                fragment.refreshState();
                return;
            }
            case 1: {
                PermissionFragment fragment = (PermissionFragment) payload;
                if (isChecked) {
                    // Ask to turn Bluetooth on once permission is granted
                    if (!BluetoothUtil.isEnabled(fragment.bluetoothAdapter) && BluetoothUtil.hasPermission(fragment.K())) {
                        // The action string is the one behind
                        // BluetoothAdapter.ACTION_REQUEST_ENABLE. Without permission nothing is
                        // launched.
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        fragment.enableBluetoothLauncher.launch(intent);
                    }
                }
                fragment.refreshState();
                return;
            }
            default: {
                // A payload that isn't a Chip throws ClassCastException, and a null stored
                // listener is skipped.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) payload).onCheckedChangeListener;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        }
    }
}
