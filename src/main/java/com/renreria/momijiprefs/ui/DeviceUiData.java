/*
 * Wraps one tablet reachable over USB or Bluetooth so it can be shown in the UI, stored in sets
 * and passed between components as a Parcelable. Exactly one of usbDevice and bluetoothDevice is
 * meant to be set, and connectionType says which; equals, hashCode, toString and getAgent all
 * branch on that type. Tablet details (data, batteryLevel, fwVersion) start empty and are filled
 * by update, which opens a TabletConnection, reads the values and closes it again. valid records
 * whether the last read produced usable data, so later update calls can skip the device
 * round-trip.
 */
package com.renreria.momijiprefs.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.connect.ConnectionType;

import app.device.BluetoothTabletConnection;
import app.device.TabletConnection;
import app.device.UsbAgent;

import tablet.device.TabletInfo;
import tablet.device.TabletUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public class DeviceUiData implements Parcelable {
    private static final String LOG_TAG = DeviceUiData.class.getSimpleName();
    /**
     * Set only for USB devices and null otherwise; equals, hashCode and toString dereference it
     * only when connectionType is USB.
     */
    final UsbDevice usbDevice;
    /**
     * Set only for Bluetooth devices and null otherwise; its address identifies the device in
     * equals and hashCode.
     */
    final BluetoothDevice bluetoothDevice;
    final ConnectionType connectionType;
    /**
     * Null until updateData finds a matching entry, or when the lookup fails.
     */
    TabletInfo data = null;
    Integer batteryLevel = null;
    String fwVersion = null;
    /**
     * True only when the last updateData found both data and batteryLevel; update uses it to
     * decide whether a device read is needed.
     */
    boolean valid;

    public static final Creator<DeviceUiData> CREATOR = new Creator<DeviceUiData>() {

        @Override
        public DeviceUiData createFromParcel(Parcel in) {
            return new DeviceUiData(in);
        }

        @Override
        public DeviceUiData[] newArray(int size) {
            return new DeviceUiData[size];
        }
    };

    /**
     * The shown constructors never produce NONE; that type can only come back from a Parcel.
     */
    public DeviceUiData(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
        this.bluetoothDevice = null;
        this.connectionType = ConnectionType.USB;
    }

    public DeviceUiData(BluetoothDevice bluetoothDevice) {
        this.usbDevice = null;
        this.bluetoothDevice = bluetoothDevice;
        this.connectionType = ConnectionType.BLUETOOTH;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: USB device, Bluetooth
     * device, type name, data, battery, firmware and valid byte. Changing one side alone misreads
     * every later field.
     */
    public DeviceUiData(Parcel in) {
        usbDevice = in.readParcelable(UsbDevice.class.getClassLoader());
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // valueOf throws IllegalArgumentException if the stored string is not a ConnectionType
        // constant name.
        connectionType = ConnectionType.valueOf(in.readString());
        data = in.readParcelable(TabletInfo.class.getClassLoader());
        // readValue is used so that a null battery level survives the round trip; a plain int read
        // could not carry null.
        batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        fwVersion = in.readString();
        valid = in.readByte() != 0;
    }

    /**
     * valid is cleared first, so if any agent call throws partway, the object is left marked
     * invalid rather than keeping the old true. A null firmware version does not affect valid.
     */
    private void updateData(TabletConnection agent) throws IOException {
        valid = false;
        this.data = TabletUtils.findTabletByProductId(agent.getProtocolVersion());
        this.batteryLevel = agent.getBatteryLevel();
        this.fwVersion = agent.getFirmwareVersion();
        // For example, a known tablet reporting battery 80 gives valid true, while an unknown
        // product id (data null) gives false whatever the battery.
        valid = (this.data != null) && (this.batteryLevel != null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality follows device identity only, ignoring tablet data and battery, so a refreshed copy
     * still equals the stale one in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DeviceUiData)) {
            return false;
        }

        DeviceUiData r = (DeviceUiData) o;
        if (connectionType != r.connectionType) {
            return false;
        }

        switch (connectionType) {
            case NONE:
                // With no device attached, every NONE instance counts as equal.
                return true;
            case USB:
                return this.usbDevice.getDeviceId() == r.usbDevice.getDeviceId();
            case BLUETOOTH:
                // Addresses are compared ignoring case, so "aa:bb:..." and "AA:BB:..." are the
                // same device.
                return this.bluetoothDevice.getAddress().equalsIgnoreCase(r.bluetoothDevice.getAddress());
            default:
                throw new IllegalArgumentException("Unknown connection type");
        }
    }

    /**
     * Create a new protocol agent for this device, dependent on the connection type.
     * An unknown connection type results in an {@link IllegalArgumentException} being thrown.
     *
     * @param ctx            context of the caller.
     * @return a device protocol instance that supported by this device.
     * @throws IOException is thrown if no device has been initialized or the agent cannot be created.
     */
    public TabletConnection getAgent(Context ctx) throws IOException {
        switch (connectionType) {
            case NONE:
                throw new IOException("No device has been initialized");
            case USB:
                return new UsbAgent(ctx, usbDevice);
            case BLUETOOTH:
                return new BluetoothTabletConnection(ctx, bluetoothDevice);
            default:
                throw new IllegalArgumentException("Unknown connection type");
        }
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the address is lower-cased with Locale.ROOT so two
        // addresses that differ only in case hash alike, and only device id or address feed the
        // hash, never the mutable tablet data.
        return Objects.hash(connectionType,
                usbDevice == null ? null : usbDevice.getDeviceId(),
                bluetoothDevice == null ? null : bluetoothDevice.getAddress().toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        switch (connectionType) {
            case NONE:
                return "{NONE}";
            case USB:
                // Vendor and product ids print as four-digit zero-padded hex; a vendor id of 10
                // prints as 000a.
                return String.format("{USB, %04x:%04x, %d}",
                        usbDevice.getVendorId(), usbDevice.getProductId(),
                        usbDevice.getDeviceId());
            case BLUETOOTH:
                return "{BT, " + bluetoothDevice.getAddress() + ", " + bluetoothDevice.getAlias() + "}";
            default:
                throw new IllegalArgumentException("Unknown connection type");
        }
    }

    /**
     * Reads the device only when the cached data is invalid or the caller forces it; otherwise it
     * returns the cached valid flag at once. try-with-resources closes the agent even when a read
     * throws. A NONE type reaches the catch through the IOException from getAgent, while an
     * unknown type throws IllegalArgumentException out of this method.
     */
    public boolean update(Context ctx, boolean forceRefresh) {
        if (!this.valid || forceRefresh) {
            try (TabletConnection protocol = getAgent(ctx)) {
                updateData(protocol);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Unable to get product data from device", e);
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeParcelable(usbDevice, flags);
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeString(connectionType.toString());
        dest.writeParcelable(data, flags);
        dest.writeValue(batteryLevel);
        dest.writeString(fwVersion);
        dest.writeByte((byte) (valid ? 1 : 0));
    }
}
