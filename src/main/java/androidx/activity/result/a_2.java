/*
 * Parcelable.Creator of the app's own parcelables, merged by the shrinker into one class picked by
 * kind: 7 makes a TabletInfo (name, model, product id, read in the order writeToParcel writes
 * them), 8 a ByteArrayParcelable (the byte array as written).
 */
package androidx.activity.result;

import android.os.Parcel;
import android.os.Parcelable;

import app.hex.ByteArrayParcelable;
import tablet.device.TabletInfo;

public final class a_2 implements Parcelable.Creator {
    public final int kind;

    public a_2(int kind) {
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
