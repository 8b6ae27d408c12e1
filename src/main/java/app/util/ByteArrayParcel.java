/*
 * Wraps a byte array so it can travel as a Parcelable, written and read as a single byte-array
 * entry, and prints it as dash-separated uppercase hex.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class ByteArrayParcel implements Parcelable {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static final Parcelable.Creator<ByteArrayParcel> CREATOR =
            new androidx.activity.result.a_2(21);

    public final byte[] bytes;

    public ByteArrayParcel(byte[] array) {
        bytes = array;
    }

    public ByteArrayParcel(Parcel parcel) {
        bytes = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        int n = bytes != null ? bytes.length : 0;
        // A null or empty array gives an empty string, without the prefix.
        if (n == 0) {
            return "";
        }
        // Each byte takes two hex digits, with a dash between bytes, so n bytes need 3n-1 chars.
        // Example: {0x0A, 0xFF} gives "0A-FF", returned as "(0x) 0A-FF".
        char[] string = new char[n * 3 - 1];
        for (int i = 0; i < n; ++i) {
            // Masking to 0-255 keeps negative bytes in range of the digit table, so -1 becomes 255
            // and prints as "FF".
            int j = bytes[i] & 0xFF;
            string[i * 3] = HEX_DIGITS[j >>> 4];
            string[i * 3 + 1] = HEX_DIGITS[j & 0x0F];
            if (i == n - 1) continue;
            string[i * 3 + 2] = '-';
        }
        return "(0x) " + new String(string);
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeByteArray(bytes);
    }
}
