/*
 * Parcelable value holding a tablet's name, model and product id. writeToParcel writes name,
 * model, then productId, and the Parcel constructor must read them in exactly that order. CREATOR
 * is a ParcelCreator built with 7.
 */
package tablet.device;

import android.os.Parcel;
import android.os.Parcelable;

public final class TabletInfo implements Parcelable {
    public static final Parcelable.Creator<TabletInfo> CREATOR = new ParcelCreator(7);
    public final String model;
    public final String name;
    public final int productId;

    public TabletInfo(String name, String model, int productId) {
        this.name = name;
        this.model = model;
        this.productId = productId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.model);
        parcel.writeInt(this.productId);
    }

    public TabletInfo(Parcel parcel) {
        // Java evaluates arguments left to right, so the three reads happen in the same order as
        // the writes.
        this(parcel.readString(), parcel.readString(), parcel.readInt());
    }
}
