/*
 * Stream predicate that keeps a Bluetooth device only when BluetoothPenDevice.canConnect reports
 * it reachable. Both switch branches cast the element to BluetoothDevice and make the same check,
 * so the type value does not change the result.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.function.Predicate;

public final class BluetoothConnectableFilter implements Predicate {
  public final int type;
  public final Context context;
    public BluetoothConnectableFilter(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public boolean test(Object t) {
      switch(type) {
        case 0:
          BluetoothDevice device = (BluetoothDevice)t;
          return BluetoothPenDevice.canConnect(context, device);
        default:
          BluetoothDevice otherDevice = (BluetoothDevice)t;
          return BluetoothPenDevice.canConnect(context, otherDevice);
      }
    }
}
