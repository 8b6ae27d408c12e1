/*
 * Consumer that writes the DeviceUiData it receives to the info log under the "MainFragment" tag,
 * using toString. Both kind branches log the same thing.
 */
package app.setup;

import android.util.Log;

import com.renreria.momijiprefs.ui.DeviceUiData;

import java.util.function.Consumer;

public final class DeviceUiLogger implements Consumer {
    private final int kind;

    public DeviceUiLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:
                // Any object that isn't a DeviceUiData throws ClassCastException here.
                Log.i("MainFragment", ((DeviceUiData) object).toString());
                return;
            default:
                Log.i("MainFragment", ((DeviceUiData) object).toString());
        }
    }
}
