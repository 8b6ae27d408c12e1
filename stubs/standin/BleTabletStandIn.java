/*
 * Stand-in for a pen tablet on Bluetooth LE: it offers the feature-report service, whose feature
 * characteristic answers by notification, and the battery service. From its own state it answers
 * GET FEATURE 0xC4 for report 0x80 (two firmware versions) and 0x81 (protocol version and
 * digitizer size), SET FEATURE 0xC3 report 0x80 (keeps the active area when it fits) and battery
 * level reads. link() gives the tablet's side of one GATT connection, or null while it is off;
 * the tests' standin.BleTabletRadio brings it within reach of Robolectric's Bluetooth.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

public final class BleTabletStandIn {
    public static final UUID SERVICE = UUID.fromString("8c8780ad-4348-406e-849f-4005459b900e");
    public static final UUID FEATURE = UUID.fromString("59fe192d-ef97-439d-9856-c6137db22ac1");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte GET_FEATURE = (byte) 0xC4;
    private static final byte SET_FEATURE = (byte) 0xC3;
    // Leading bytes of the replies to GET FEATURE and SET FEATURE
    private static final byte GET_REPLY = 0x51;
    private static final byte SET_REPLY = 0x52;

    public final String address;
    public final String name;
    /** Two firmware versions, major in the high byte: 0x0105 is 1.05. */
    public final int[] firmware;
    public final int protocol;
    public final int width;
    public final int height;
    public int battery;
    /** The area the last SET FEATURE gave, or null before any. */
    public Rect activeArea;
    public boolean poweredOn = true;
    /** Whether the feature characteristic may notify (its CCCD write is refused otherwise). */
    public boolean notificationsAllowed = true;
    public boolean connected;
    private boolean notifying;

    public final BluetoothGattService featureService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic feature = new BluetoothGattCharacteristic(FEATURE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);

    public BleTabletStandIn(String address, String name, int[] firmware, int protocol, int width, int height, int battery) {
        this.address = address;
        this.name = name;
        this.firmware = firmware;
        this.protocol = protocol;
        this.width = width;
        this.height = height;
        this.battery = battery;
        this.feature.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        this.featureService.addCharacteristic(this.feature);
        // A read gives the level the tablet has at that moment
        this.batteryService.addCharacteristic(new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                return new byte[] {(byte) BleTabletStandIn.this.battery};
            }
        });
    }

    /** The tablet's side of a GATT connection: sees what the app does and hands it on to app. */
    public BluetoothGattCallback link(BluetoothGattCallback app) {
        if (!this.poweredOn) {
            return null;
        }
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                notifying &= connected;
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                app.onCharacteristicRead(gatt, characteristic, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (enable && !notificationsAllowed) {
                    status = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                } else if (descriptor.getCharacteristic() == feature) {
                    notifying = enable;
                }
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                byte[] reply = characteristic == feature ? answer(characteristic.getValue()) : null;
                if (reply != null && notifying) {
                    app.onCharacteristicChanged(gatt, characteristic, reply);
                }
            }
        };
    }

    // The reply to a feature report request, or null for one the tablet does not know
    private byte[] answer(byte[] request) {
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        if (request.length == 2 && request[0] == GET_FEATURE && request[1] == (byte) 0x80) {
            ByteBuffer out = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
            out.put(GET_REPLY).put((byte) 0x80);
            out.putShort(11, (short) this.firmware[0]).putShort(13, (short) this.firmware[1]);
            return out.array();
        }
        if (request.length == 2 && request[0] == GET_FEATURE && request[1] == (byte) 0x81) {
            ByteBuffer out = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            out.put(GET_REPLY).put((byte) 0x81);
            out.putShort((short) this.protocol).putChar((char) this.width).putChar((char) this.height);
            return out.array();
        }
        if (request.length == 20 && request[0] == SET_FEATURE && request[1] == (byte) 0x80) {
            int left = in.getChar(3);
            int top = in.getChar(5);
            int areaWidth = in.getChar(7);
            int areaHeight = in.getChar(9);
            boolean fits = left + areaWidth <= this.width && top + areaHeight <= this.height;
            if (fits) {
                this.activeArea = new Rect(left, top, left + areaWidth, top + areaHeight);
            }
            return new byte[] {SET_REPLY, (byte) 0x80, (byte) (fits ? 0 : 1)};
        }
        return null;
    }
}
