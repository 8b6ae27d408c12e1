/*
 * Parcelable.Creator of the app's own parcelables, picked by kind: 7 makes a TabletInfo (name,
 * model, product id, read in the order writeToParcel writes them), 8 a ByteArrayParcelable (the
 * byte array as written).
 */
package tablet.device;

import android.os.Parcel;
import android.os.Parcelable;

import app.hex.ByteArrayParcelable;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 7:
                return new TabletInfo(parcel);
            default:
                return new ByteArrayParcelable(parcel.createByteArray());
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 7:
                return new TabletInfo[size];
            default:
                return new ByteArrayParcelable[size];
        }
    }
}
