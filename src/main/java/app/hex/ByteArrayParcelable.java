/*
 * Wraps a byte array so it can be put in a Parcel and shown as text. writeToParcel writes the
 * array as is. toString renders it as uppercase hex pairs joined by dashes after a "(0x) " prefix.
 */
package app.hex;

import android.os.Parcel;
import android.os.Parcelable;

import tablet.device.ParcelCreator;

public final class ByteArrayParcelable implements Parcelable {

    public static final Parcelable.Creator<ByteArrayParcelable> CREATOR = new ParcelCreator(8);
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public byte[] bytes;

    public ByteArrayParcelable(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null array, as left by the no-argument constructor, is treated like an empty one.
        // Either case returns "" before any buffer is allocated.
        int length = bytes == null ? 0 : bytes.length;
        if (length == 0) {
            return "";
        }

        // Each byte takes two digits plus one dash, and the last byte has no dash, so the buffer
        // holds 3n-1 chars. For {0x0A, 0xFF}: 5 chars, "0A-FF", and the result is "(0x) 0A-FF".
        char[] hexChars = new char[length * 3 - 1];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns negative bytes into 0..255, so both shifted nibbles index
            // HEX_DIGITS within 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = HEX_DIGITS[v >>> 4];
            hexChars[j * 3 + 1] = HEX_DIGITS[v & 0x0F];
            if (j != bytes.length - 1) {
                hexChars[j * 3 + 2] = '-';
            }
        }
        return "(0x) " + new String(hexChars);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(bytes);
    }

    public ByteArrayParcelable() {
    }
}
