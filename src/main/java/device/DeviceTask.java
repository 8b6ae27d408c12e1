/*
 * Runs one of four deferred jobs chosen by kind, with two untyped slots carrying the job's inputs.
 * Kind 0 builds a PreferenceApplier from the context and hands it a new BluetoothTabletConnection
 * for the device. Kinds 1 and 2 call connector.connect(context) on a BluetoothConnectFragment or a
 * ConnectionDialogFragment. Any other kind passes a Typeface to a TypefaceCallback.
 * NavigationClickListener creates kind 2 and runs it on the dialog's executor.
 */
package device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.renreria.momijiprefs.ui.BluetoothConnectFragment;

import app.connect.ConnectionDialogFragment;
import font.TypefaceCallback;
import app.device.BluetoothTabletConnection;
import app.device.PreferenceApplier;

public final class DeviceTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Stores the fragment in first and the context in second, the layout that kinds 1 and 2
     * expect.
     */
    public DeviceTask(Fragment fragment, Context context, int kind) {
        this.kind = kind;
        this.first = fragment;
        this.second = context;
    }

    /**
     * The parameter order is (second, first), not (first, second). For kind 0, pass the Context as
     * second and the BluetoothDevice as first.
     */
    public DeviceTask(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override public void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) second;
                BluetoothDevice device = (BluetoothDevice) first;
                Log.d("BluetoothConnReceiver", "Configuring " + device.getAddress());

                PreferenceApplier loader = new PreferenceApplier(context);
                // Try-with-resources closes the connection after loader.apply returns or throws, so
                // apply must not keep it for later use.
                try (BluetoothTabletConnection connection = new BluetoothTabletConnection(context, device)) {
                    loader.apply(connection);
                }
                break;
            }
            case 1: {
                BluetoothConnectFragment fragment = (BluetoothConnectFragment) first;
                Context context = (Context) second;
                fragment.bluetoothChecker.connect(context);
                break;
            }
            case 2: {
                ConnectionDialogFragment dialog = (ConnectionDialogFragment) first;
                Context context = (Context) second;
                dialog.connector.connect(context);
                break;
            }
            // Every kind other than 0, 1 and 2 lands here, so first must hold a Typeface and
            // second a TypefaceCallback, or the casts throw.
            default: {
                Typeface tf = (Typeface) first;
                TypefaceCallback callback = (TypefaceCallback) second;
                callback.onLoad(tf);
                break;
            }
        }
    }
}
