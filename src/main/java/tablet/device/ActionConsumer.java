/*
 * Single Consumer type that picks one of six actions by its kind number, casting both target and
 * the accepted value to the types that action needs. Kind 0 puts a UUID into a TabletGattManager's
 * characteristics map with a null value. Kind 1 asks UsbConfigActivity to ensure USB permission
 * for a device. Kind 2 passes a TabletConnection to the target's apply method. Kinds 3 and 4 post a
 * UiRunnable carrying a Boolean to a fragment's connect button. Any other kind stores a
 * DeviceUiData in a Bundle under "validDevice".
 */
package tablet.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.renreria.momijiprefs.pref_agent.services.UsbConfigActivity;
import com.renreria.momijiprefs.ui.BluetoothConnectFragment;
import com.renreria.momijiprefs.ui.DeviceUiData;

import app.connect.ConnectionDialogFragment;
import app.connect.UiRunnable;
import app.device.PreferenceApplier;
import app.device.TabletConnection;

import java.util.UUID;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    /**
     * Kind and target type must agree. A mismatch is caught only when accept runs, as a
     * ClassCastException, not at construction.
     */
    public final int kind;
    public final Object target;

    public ActionConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                TabletGattManager tabletGattManager = (TabletGattManager) this.target;
                UUID uuid = (UUID) obj;
                tabletGattManager.characteristics.put(uuid, null);
                return;
            case 1:
                UsbConfigActivity.ensureUsbPermission((Context) this.target, (UsbDevice) obj, true);
                return;
            case 2:
                ((PreferenceApplier) this.target).apply((TabletConnection) obj);
                return;
            case 3:
                BluetoothConnectFragment bluetoothConnectFragment = (BluetoothConnectFragment) this.target;
                boolean booleanValue = (Boolean) obj;
                // View.post queues the runnable onto the button's UI thread, so this accept may be
                // called from a background thread. The last UiRunnable argument is 0 here and 1
                // for kind 4.
                bluetoothConnectFragment.connectButton.post(new UiRunnable(bluetoothConnectFragment, booleanValue, 0));
                return;
            case 4:
                ConnectionDialogFragment connectionDialogFragment = (ConnectionDialogFragment) this.target;
                boolean booleanValue2 = (Boolean) obj;
                connectionDialogFragment.connectButton.post(new UiRunnable(connectionDialogFragment, booleanValue2, 1));
                return;
            default:
                ((Bundle) this.target).putParcelable("validDevice", (DeviceUiData) obj);
                return;
        }
    }
}
