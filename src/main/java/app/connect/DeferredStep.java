/*
 * The app's deferred steps, chosen by kind: 4 applies the saved active area to the connected USB
 * and Bluetooth tablets (none without the Bluetooth permission, which listing bonded tablets
 * needs), 5 goes on from the area choice to the bundled software, 6 goes on from the splash screen
 * to the EULA.
 */
package app.connect;

import com.renreria.momijiprefs.R;

import app.device.TabletDeviceManager;
import tablet.device.ActionConsumer;

public final class DeferredStep implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredStep(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                ActiveAreaSelector selector = (ActiveAreaSelector) target;
                if (!BluetoothConnector.hasBluetoothPermission(selector.context)) {
                    break;
                }
                try (TabletDeviceManager manager = new TabletDeviceManager(selector.context.getApplicationContext())) {
                    manager.usbTablets.values().forEach(new ActionConsumer(2, selector.preferences));
                    manager.bluetoothTablets.values().forEach(new ActionConsumer(2, selector.preferences));
                }
                break;
            }
            case 5:
                ((BaseFragment) target).navController.navigate(R.id.action_mappingSelectFragment_to_bundledSoftwareFragment, null);
                break;
            default:
                ((BaseFragment) target).navController.navigate(R.id.action_splashFragment_to_eulaFragment, null);
                break;
        }
    }
}
