/*
 * Consumer that logs each DeviceUiData's toString at info level under the tag "MainFragment". Both
 * kind branches do the same thing, so kind does not change the output.
 */
package app.connect;

import android.util.Log;

import com.renreria.momijiprefs.ui.DeviceUiData;

import java.util.function.Consumer;

public final class DeviceDataLogger implements Consumer<DeviceUiData> {

    public final int kind;

    public DeviceDataLogger(final int kind) {
        this.kind = kind;
    }

    @Override public void accept(final DeviceUiData data) {
        switch (kind) {
            case 0:
                Log.i("MainFragment", data.toString());
                break;
            default:
                Log.i("MainFragment", data.toString());
                break;
        }
    }
}
