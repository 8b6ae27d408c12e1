/*
 * Forwards received data to BleDeviceManager.onDataReceived under the characteristic UUID given at
 * construction. Depending on type, it reaches the manager directly or through a BleRequestHandler.
 */
package solvavel.prefs;

import app.callback.DataListener;
import app.util.ByteArrayParcel;

import java.util.UUID;

public final class NotificationCallback implements DataListener {
    public final int type;
    public final Object target;
    public final UUID characteristicUuid;

    public NotificationCallback(Object target, UUID uuid, int type) {
        this.type = type;
        this.target = target;
        this.characteristicUuid = uuid;
    }

    @Override
    public final void onData(ByteArrayParcel byteArrayParcel) {
        switch (this.type) {
            // Type 0 expects the target to be the manager itself, as readCharacteristic builds it.
            case 0:
                ((BleDeviceManager) this.target).onDataReceived(this.characteristicUuid, byteArrayParcel);
                return;
            // Any other type expects a BleRequestHandler target.
            default:
                ((BleRequestHandler) this.target).manager.onDataReceived(this.characteristicUuid, byteArrayParcel);
                return;
        }
    }
}
