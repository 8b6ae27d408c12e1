/*
 * Reacts to the in-app device refresh broadcast. Its extras carry a connect flag and either a USB
 * or a Bluetooth device; the pairing connector acts only on Bluetooth connects, UsbConnectFragment
 * only on USB events, and MainFragment adds or removes tablets of either kind in its knownDevices
 * set.
 */
package app.connect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.renreria.momijiprefs.ui.DeviceUiData;
import com.renreria.momijiprefs.ui.MainFragment;
import com.renreria.momijiprefs.ui.UsbConnectFragment;

/**
 * Handles the device-refresh broadcast, switching on its type and target: type 0 a pairing
 * BluetoothConnector, 1 a MainFragment, 2 a UsbConnectFragment.
 */
public final class RefreshReceiver extends BroadcastReceiver {
  /** Read by UsbConfigActivity before each refresh broadcast; nothing sets it. */
  public static int state;
  public final int type;
  public final Object target;

  /**
   * The action of the broadcast; the other three strings are extra keys, not actions.
   */
  private static final String ACTION_TRIGGER_DEVICE_REFRESH = "com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH";
  private static final String ACTION_DEVICE_CONNECT = "com.renreria.momijiprefs.action.DEVICE_CONNECT";
  private static final String ACTION_DEVICE_USB = "com.renreria.momijiprefs.action.DEVICE_USB";
  private static final String ACTION_DEVICE_BLUETOOTH = "com.renreria.momijiprefs.action.DEVICE_BLUETOOTH";

  public RefreshReceiver(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if(action.equals(ACTION_TRIGGER_DEVICE_REFRESH)) {
      // A missing flag reads as false, so the event counts as a disconnect.
      boolean deviceConnect = intent.getBooleanExtra(ACTION_DEVICE_CONNECT, false);
      // The USB extra is checked first, so it wins if both are present.
      if(intent.hasExtra(ACTION_DEVICE_USB)) {
        UsbDevice device = intent.getParcelableExtra(ACTION_DEVICE_USB);
        switch(type) {
          case 0:
            // The pairing connector ignores USB events.
            break;
          case 1:
            trackDevice((MainFragment) target, new DeviceUiData(device), deviceConnect, 0, "USB");
            break;
          default:
            ((UsbConnectFragment) target).updateNextButton();
            break;
        }
      } else if(intent.hasExtra(ACTION_DEVICE_BLUETOOTH)) {
        BluetoothDevice device = intent.getParcelableExtra(ACTION_DEVICE_BLUETOOTH);
        switch(type) {
          case 0: {
            // Disconnects are ignored during pairing.
            if(deviceConnect) {
              // Reading the bond state or address and starting a bond need Bluetooth permission. A
              // SecurityException ends the attempt as failed instead of propagating.
              try {
                if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
                  ((BluetoothConnector) target).finish("Connected to bonded device " + device.getAddress(), true);
                  // Leaves the switch without starting a new bond.
                  break;
                }
                Log.i("BluetoothConnector", "Connected to non-bonded device " + device.getAddress());
                ((BluetoothConnector) target).deviceAddress = device.getAddress();
                device.createBond();
              } catch(SecurityException exc) {
                ((BluetoothConnector) target).finish("No permission to bond with the connected device", false);
              }
            }
            break;
          }
          case 1:
            trackDevice((MainFragment) target, new DeviceUiData(device), deviceConnect, 1, "Bluetooth");
            break;
          default:
            // UsbConnectFragment ignores Bluetooth events.
            break;
        }
      }
    }
  }

  /**
   * Adds a connected device to the main screen's set or removes a disconnected one. transport
   * names the event in the log.
   */
  private static void trackDevice(MainFragment fragment, DeviceUiData data, boolean deviceConnect,
                                  int loggerKind, String transport) {
    // add and remove rely on DeviceUiData equality and report whether the set changed: a connect
    // for a tablet already tracked gives modified = false and no refresh.
    boolean modified;
    synchronized(fragment.knownDevices) {
      Log.i("MainFragment",
          "Currently tracking " + fragment.knownDevices.size() + " known devices");
      // Logs the size and each device under the lock, so the logged snapshot matches the set about
      // to change.
      fragment.knownDevices.forEach(new DeviceDataLogger(loggerKind));
      if(deviceConnect) {
        modified = fragment.knownDevices.add(data);
      } else {
        modified = fragment.knownDevices.remove(data);
      }
    }
    Log.i("MainFragment",
        String.format("%s refresh: connected = %b, modified = %b, data = %s",
            transport, deviceConnect, modified, data));
    if(modified) {
      // Called outside the lock, and only when the set changed.
      fragment.refreshDevices(false);
    }
  }
}
