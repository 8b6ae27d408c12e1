/*
 * Runs one of six actions, chosen by the type fixed at construction, and casts the stored target
 * and the accepted value to whatever that action needs. Type 0 puts a UUID into a
 * BleDeviceManager's characteristic map with a null value. Type 1 starts USB configuration for a
 * device. Type 2 applies preferences to a pen device. Types 3 and 4 post a FragmentRunnable to a
 * fragment's connect button. Any other type stores the value in a Bundle.
 */
package solvavel.prefs;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import app.device.PenDevice;
import app.setup.BluetoothHelpDialogFragment;
import app.setup.FragmentRunnable;

import com.renreria.momijiprefs.pref_agent.services.UsbConfigActivity;
import com.renreria.momijiprefs.ui.BluetoothConnectFragment;
import com.renreria.momijiprefs.ui.DeviceUiData;

import java.util.UUID;
import java.util.function.Consumer;

public final class CallbackDispatcher implements Consumer {
  public final int type;
  public final Object target;

  public CallbackDispatcher(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    int type = this.type;
    Object target = this.target;
    // If the type and target don't match, the case's cast fails with ClassCastException.
    switch (type) {
      case 0:
        BleDeviceManager bleDeviceManager = (BleDeviceManager) target;
        UUID uuid = (UUID) value;
        // Mapping to null keeps the UUID as a key until a characteristic object is put for it.
        bleDeviceManager.characteristics.put(uuid, null);
        return;
      case 1:
        Context context = (Context) target;
        UsbDevice usbDevice = (UsbDevice) value;
        UsbConfigActivity.startConfiguration(context, usbDevice, true);
        return;
      case 2:
        ((PreferenceApplier) target).apply((PenDevice) value);
        return;
      case 3:
        BluetoothConnectFragment bluetoothConnectFragment = (BluetoothConnectFragment) target;
        // Unboxing throws NullPointerException if the accepted value is null.
        boolean booleanValue = ((Boolean) value).booleanValue();
        // View.post queues the runnable on the UI thread, so accept can be called from a
        // background callback.
        bluetoothConnectFragment.connectButton.post(new FragmentRunnable(0, bluetoothConnectFragment, booleanValue));
        return;
      case 4:
        BluetoothHelpDialogFragment bluetoothHelpDialogFragment = (BluetoothHelpDialogFragment) target;
        boolean booleanValue2 = ((Boolean) value).booleanValue();
        bluetoothHelpDialogFragment.connectButton.post(new FragmentRunnable(1, bluetoothHelpDialogFragment, booleanValue2));
        return;
      // Every type outside 0 to 4 lands here, including negative types.
      default:
        Bundle bundle = (Bundle) target;
        DeviceUiData deviceUiData = (DeviceUiData) value;
        bundle.putParcelable("validDevice", deviceUiData);
        return;
    }
  }
}
