/*
 * Talks to one Bluetooth tablet through a TabletGattManager shared by every instance for the same
 * address. The constructor creates that manager for the first user and counts users, and close()
 * tears it down when the count falls to zero. Queries are HID feature reports carried on one
 * characteristic: the request is written, then readResponse waits for a reply that a ReportMatcher
 * accepts. The whole exchange runs while holding the static connections lock, so one exchange
 * finishes before the next begins. The battery level is read from a separate characteristic.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import tablet.device.TabletGattManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.SimpleRequest;

public final class BluetoothTabletConnection implements TabletConnection {
    // Shared connections and their user counts, keyed by device address
    public static final HashMap<String, TabletGattManager> connections = new HashMap<>();
    /**
     * The constructor and close() change both maps only while holding this map's lock.
     */
    public static final HashMap<String, Integer> connectionRefCounts = new HashMap<>();

    public static final UUID SERVICE_UUID = UUID.fromString("8c8780ad-4348-406e-849f-4005459b900e");
    public static final UUID FEATURE_REPORT_UUID = UUID.fromString("59fe192d-ef97-439d-9856-c6137db22ac1");

    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public BluetoothTabletConnection(final Context context, final BluetoothDevice bluetoothDevice) {
        // Build GATT uuids
        final HashMap<UUID, List<UUID>> gattUuids = new HashMap<>();

        // Each service maps to the single characteristic used from it, and the map is handed to
        // TabletGattManager.
        gattUuids.put(SERVICE_UUID, new LinkedList<UUID>(Collections.singletonList(FEATURE_REPORT_UUID)));
        gattUuids.put(BATTERY_SERVICE_UUID, new LinkedList<UUID>(Collections.singletonList(BATTERY_LEVEL_UUID)));

        // Connect
        this.address = bluetoothDevice.getAddress();

        // Lookup, creation and increment happen under one lock, so concurrent constructors for one
        // address share a single manager. Later users reuse that manager whatever Context they
        // pass.
        synchronized (connectionRefCounts) {
            if (!connections.containsKey(address)) {
                connections.put(address, new TabletGattManager(context, bluetoothDevice, gattUuids));
            }

            // Example: the first instance for an address reads 0 and stores 1; a second reads 1
            // and stores 2.
            int refCount = connectionRefCounts.getOrDefault(address, 0);

            Log.d("BluetoothTabletConnection", "Opening connection to " + address + " with " + refCount + " other users");

            connectionRefCounts.put(address, refCount + 1);
        }
    }
    /**
     * Key into both static maps. If its entry is gone, calls on the manager throw
     * NullPointerException, which each method turns into an IOException, a false result or a log
     * line.
     */
    public final String address;

    public static boolean canConnect(final Context context, final BluetoothDevice bluetoothDevice) {
        Log.i("BluetoothTabletConnection", "Checking if we can connect to " + bluetoothDevice.getAddress());

        // try-with-resources adds a user for the check and releases it, so a device held by no
        // other instance is disconnected again before returning. close() catches its own failures
        // and never throws.
        try (BluetoothTabletConnection connection = new BluetoothTabletConnection(context, bluetoothDevice)) {
            return connection.isConnectable();
        }
    }

    public static List<BluetoothDevice> getBondedTablets(final Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        // Filter out all non-tablet devices
        final int FILTER_IGNORE_DEVICES = 0;
        // Both constants are 0: in NegatedDeviceFilter that selects the BluetoothDevice check,
        // while in ConnectableDeviceFilter kind has no effect.
        final int FILTER_CAN_CONNECT = 0;

        // parallelStream can run canConnect for several devices at once; the locks on
        // connectionRefCounts in the constructor and close() keep the shared counts consistent.
        return bondedDevices.parallelStream()
                .filter(new NegatedDeviceFilter(FILTER_IGNORE_DEVICES))
                .filter(new ConnectableDeviceFilter(context, FILTER_CAN_CONNECT))
                .collect(Collectors.toList());
    }

    // Version handling
    @Override
    public String getFirmwareVersion() throws IOException {
        ByteBuffer request = ByteBuffer.allocate(2);
        request.order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) -0x3c); // GET FEATURE type
        request.put((byte) -0x80); // GET VERSION ID

        // Bytes 11 to 14 of the reply, counted from its leading 0x51, give two versions with the
        // high byte first in each. Bytes 05 01 30 02 format as 1.05 / 2.30. A reply shorter than
        // 15 bytes throws IndexOutOfBoundsException.
        ByteBuffer version = getFeatureReport(request);
        return String.format(
                "%x.%02x / %x.%02x",
                version.get(12),
                version.get(11),
                version.get(14),
                version.get(13)
        );
    }

    @Override
    public int getProtocolVersion() throws IOException {
        ByteBuffer request = ByteBuffer.allocate(2);
        request.order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) -0x3c); // GET FEATURE type
        // Byte.MIN_VALUE | 0x1 is -127, that is 0x81; getDigitizerSize sends the same request.
        request.put((byte) (Byte.MIN_VALUE | 0x1)); // report ID

        ByteBuffer protocol = getFeatureReport(request);

        // getShort reads bytes 2 and 3 little-endian as a signed short, which is sign-extended
        // before the OR. Bytes 05 01 give 0x0105 and a result of 0x05310105. A short with its top
        // bit set turns the whole upper half to ones.
        return protocol.getShort(2) | 0x5310000;
    }

    @Override
    public int getBatteryLevel() throws IOException {
        // Reads the characteristic first, accepts any reply (null selector) and returns byte 0 as
        // a signed byte. Values above 127 come out negative, and byte order has no effect on a
        // single byte.
        return ByteBuffer.wrap(readResponse(BATTERY_LEVEL_UUID, null,
                "Unable to retrieve battery status", false))
                .order(ByteOrder.LITTLE_ENDIAN)
                .get(0);
    }

    @Override
    public void close() {
        try {
            synchronized (connectionRefCounts) {
                // Example: with two users the count drops to 1, is stored and the method returns;
                // the last user reaches 0 and the manager is torn down.
                int refCount = connectionRefCounts.getOrDefault(address, 0) - 1;

                Log.d("BluetoothTabletConnection", "Closing connection to " + address + " with " + refCount + " remaining users");

                // Should never happen
                if (refCount < 0) {
                    Log.w("BluetoothTabletConnection", "Bad accounting of tracked devices while removing " + address);
                    // A negative count is clamped to 0, which leads to the teardown below.
                    refCount = 0;
                }

                connectionRefCounts.put(address, refCount);

                // Don't disconnect yet
                if (refCount > 0) {
                    return;
                }

                // Disconnect
                TabletGattManager gattManager = connections.get(address);

                // Clean up
                connectionRefCounts.remove(address);
                connections.remove(address);

                try {
                    // A failed unregister is ignored so that the shutdown below still runs.
                    gattManager.context.unregisterReceiver(gattManager.bondStateReceiver);
                } catch (Exception ignored) {
                }

                // Forcefully shutdown the main connection
                gattManager.requestHandler.cancelQueue();

                if (gattManager.requestHandler.ready) {
                    Request disconnectRequest =
                            new SimpleRequest(SimpleRequest.DISCONNECT);
                    disconnectRequest.setRequestHandler(gattManager.requestHandler);
                    disconnectRequest.addToQueue();
                    disconnectRequest.await();
                }
            }
        } catch(Exception e) {
            // Every failure is logged and swallowed, including NullPointerException when no
            // manager is stored for the address, so close() never throws.
            Log.w("BluetoothTabletConnection", "Unable to close connection", e);
        }
    }

    @Override
    public void setActiveArea(Rect activeArea) throws IOException {
        // On API 34 and above the method returns without sending anything, so callers see success.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            Log.w("BluetoothTabletConnection", "Ignoring request to set active area on Android >= 14");
            return;
        }

        // The char casts keep the low 16 bits: -1 becomes 0xFFFF and 70000 becomes 4464.
        char left = (char) activeArea.left;
        char top = (char) activeArea.top;
        char width = (char) activeArea.width();
        char height = (char) activeArea.height();
        // The third byte is 0x00 above API 32 and 0x80 otherwise.
        final byte MODE_FULLSCREEN = (byte) (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? 0x00 : 0x80);

        // Eleven bytes are written; the other nine stay zero, and the whole 20-byte array is sent.
        ByteBuffer request = ByteBuffer.allocate(20);
        request.order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) -0x3d); // SET FEATURE type
        request.put((byte) -0x80); // report ID
        request.put(MODE_FULLSCREEN);
        request.putChar(left); // uint16
        request.putChar(top); // uint16
        request.putChar(width); // uint16
        request.putChar(height); // uint16

        final byte typeId = request.get(0);
        final byte reportId = request.get(1);
        // limit() stays 20 after allocate(20) whatever is written, so for the request built above
        // this check never fails.
        if (typeId != -0x3d || request.limit() != 0x14) {
            throw new IllegalArgumentException("Invalid SET FEATURE request");
        }

        // The write and the read share the connections lock, as in getFeatureReport.
        synchronized (connections) {
            try {
                connections.get(address).writeWithRetry(FEATURE_REPORT_UUID, request.array(), 3);
            } catch (Exception e) {
                throw new IOException("Unable to send SET FEATURE request", e);
            }

            // The reply is accepted only as exactly 3 bytes: 0x52, the report ID, then a status
            // byte.
            byte[] feature_report = readResponse(FEATURE_REPORT_UUID, new ReportMatcher(reportId, 1), "Unable to read SET FEATURE response", true);
            ByteBuffer response = ByteBuffer.wrap(feature_report)
                    .order(ByteOrder.LITTLE_ENDIAN);

            // Any nonzero status fails: the reply 52 80 01 throws "SET FEATURE response 1
            // indicates failure".
            if (response.get(2) != 0x00)
                throw new IOException("SET FEATURE response " + response.get(2) + " indicates failure");
        }
    }

    @Override
    public Point getDigitizerSize() throws IOException {
        ByteBuffer request = ByteBuffer.allocate(2);
        request.order(ByteOrder.LITTLE_ENDIAN);
        request.put((byte) -0x3c); // GET FEATURE type
        request.put((byte) (Byte.MIN_VALUE | 0x1)); // report ID

        ByteBuffer bgPressure = getFeatureReport(request);

        // Little-endian unsigned 16-bit values at bytes 4-5 and 6-7. Bytes 10 27 88 13 give
        // Point(10000, 5000). The reply needs at least 8 bytes.
        char x = bgPressure.getChar(4);
        char y = bgPressure.getChar(6);
        return new Point(x, y);
    }

    public ByteBuffer getFeatureReport(ByteBuffer request) throws IOException {
        final byte typeId = request.get(0);
        final byte reportId = request.get(1);

        // A request must be exactly two bytes, type then report ID, so only a buffer from
        // ByteBuffer.allocate(2) passes.
        if (typeId != -0x3c || request.limit() != 0x02) {
            throw new IllegalArgumentException("Invalid GET FEATURE request");
        }

        // Holding the static lock across write and read keeps another exchange, for any device,
        // from consuming this reply.
        synchronized (connections) {
            try {
                connections.get(address).writeWithRetry(FEATURE_REPORT_UUID, request.array(), 3);
            } catch (Exception e) {
                throw new IOException("Unable to send GET FEATURE request", e);
            }

            byte[] feature_report = readResponse(FEATURE_REPORT_UUID, new ReportMatcher(reportId, 0), "Unable to read GET FEATURE response", true);

            // The buffer starts at the reply's leading 0x51, so callers' absolute offsets count
            // that byte and the report ID.
            return ByteBuffer.wrap(feature_report)
                    .order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public byte[] readResponse(UUID characteristicUUID, Function<byte[], Boolean> selector, String genericMessage, boolean isFeatureReport) throws IOException {
        byte[] report;

        // Any exception from the manager becomes an IOException carrying genericMessage, with the
        // original exception as its cause.
        try {
            // Feature reports are answered after a write; other characteristics need a read first
            if (!isFeatureReport) {
                connections.get(address).readWithRetry(characteristicUUID, 3);
            }

            report = connections.get(address).awaitResponse(characteristicUUID, selector);
        } catch (Exception e) {
            throw new IOException(genericMessage, e);
        }

        // A null report gets the same message, but without a cause.
        if (report == null) {
            throw new IOException(genericMessage);
        }

        return report;
    }

    public boolean isConnectable() {
        try {
            // A missing manager throws NullPointerException here, which the outer catch turns into
            // false. The map is read under the lock that the constructor and close() hold while
            // they change it.
            TabletGattManager gattManager;
            synchronized (connectionRefCounts) {
                gattManager = connections.get(this.address);
            }

            // Already connected
            if (gattManager.requestHandler.connected) {
                return true;
            }

            // Try to connect
            try {
                BluetoothDevice device = gattManager.device;
                if (device == null) {
                    throw new NullPointerException("Bluetooth device not specified");
                }
                ConnectRequest requestConnect =
                        new ConnectRequest(device);
                requestConnect.autoConnect = false;

                requestConnect.setRequestHandler(gattManager.requestHandler);
                requestConnect.retries = 3;
                requestConnect.delay = 1400;

                requestConnect.addToQueue();
                requestConnect.autoConnect = false;
                requestConnect.await();
            } catch (Exception ignored) {
            }

            // Failures of the connect attempt are ignored above; the answer is the manager's state
            // read afterwards.
            return gattManager.requestHandler.connected;
        } catch (Exception e) {
            Log.w("BluetoothTabletConnection", "Failed to check if connection was possible", new Throwable());
            return false;
        }
    }
}
