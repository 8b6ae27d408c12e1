/*
 * Routes a received value into a manager's response queue under the stored characteristic UUID.
 * With id 0 the target is used as the TabletGattManager itself. Any other id casts the target to
 * TabletBleManager and uses its manager field instead. readCharacteristic creates these tasks with
 * id 0.
 */
package tablet.device;

import java.util.UUID;

import app.hex.ByteArrayParcelable;

public final class CallbackTask {
    public final int id;
    public final Object object;
    public final UUID uuid;

    public CallbackTask(Object target, UUID uuid, int id) {
        this.id = id;
        this.object = target;
        this.uuid = uuid;
    }

    public final void deliver(ByteArrayParcelable data) {
        switch (this.id) {
            case 0:
                ((TabletGattManager) this.object).enqueueResponse(this.uuid, data);
                return;
            default:
                ((TabletBleManager) this.object).manager.enqueueResponse(this.uuid, data);
                return;
        }
    }
}
