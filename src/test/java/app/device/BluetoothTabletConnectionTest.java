/*
 * Job 20, talking to a Bluetooth tablet: BluetoothTabletConnection over the BLE request layer, with
 * the stand-in tablet bonded through Robolectric's Bluetooth adapter.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import app.hex.ByteArrayParcelable;

import standin.BleTabletRadio;
import standin.BleTabletStandIn;
import tablet.device.TabletGattManager;
import tablet.device.TabletModel;
import tablet.device.TabletUtils;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTabletConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every tablet here shares these firmware words, protocol version, 15200 by 9500 digitizer and
     * battery 80; the tests differ only in address and name.
     */
    private static BleTabletStandIn tablet(String address, String name) {
        return new BleTabletStandIn(address, name, new int[] {0x0105, 0x0230}, 0x0101, 15200, 9500, 80);
    }

    @Test
    public void readsTheTabletAndLeavesTheAreaOnAndroid14() throws Exception {
        BleTabletStandIn tablet = tablet("00:11:22:33:44:01", "Acme One pen tablet small");
        BluetoothDevice device = BleTabletRadio.bond(tablet);
        // try-with-resources closes the connection, which releases its link to the tablet.
        try (BluetoothTabletConnection connection = new BluetoothTabletConnection(context, device)) {
            assertEquals("1.05 / 2.30", connection.getFirmwareVersion());
            // The protocol version is looked up as a product id, and assertSame requires the
            // model's own TabletInfo instance back, not an equal copy.
            assertSame(TabletModel.SOLVAVEL_SMALL_BLE.info, TabletUtils.findTabletByProductId(connection.getProtocolVersion()));
            assertEquals(new Point(15200, 9500), connection.getDigitizerSize());
            assertEquals(80, connection.getBatteryLevel());
            // Reading 35 after the change shows that each getBatteryLevel call asks the tablet
            // instead of reusing the first value.
            tablet.battery = 35;
            assertEquals(35, connection.getBatteryLevel());
            // SDK 35: the request is not sent
            connection.setActiveArea(new Rect(0, 0, 5000, 9500));
            assertNull(tablet.activeArea);
        }
    }

    @Test
    public void bondedTabletsAreThoseThatAnswer() {
        BleTabletStandIn tablet = tablet("00:11:22:33:44:02", "Acme One pen tablet medium");
        BleTabletStandIn silent = tablet("00:11:22:33:44:03", "Acme One pen tablet small");
        // Bonded but powered off, so it cannot answer and must be left out.
        silent.poweredOn = false;
        BluetoothDevice device = BleTabletRadio.bond(tablet);
        BleTabletRadio.bond(silent);
        // Differs from the answering tablet only in address and name, yet it is left out too.
        BleTabletRadio.bond(tablet("00:11:22:33:44:04", "Headphones"));

        assertEquals(Collections.singletonList(device), BluetoothTabletConnection.getBondedTablets(context));
        // Each check released its connection: the answering tablet was disconnected again
        assertTrue(BluetoothTabletConnection.connections.isEmpty());
        // An empty map is not enough on its own: connected false checks that the tablet itself was
        // let go.
        assertFalse(tablet.connected);
    }

    @Test
    public void connectionsToOneTabletShareTheLinkUntilTheLastCloses() throws Exception {
        BleTabletStandIn tablet = tablet("00:11:22:33:44:05", "Acme One pen tablet small");
        BluetoothDevice device = BleTabletRadio.bond(tablet);
        BluetoothTabletConnection first = new BluetoothTabletConnection(context, device);
        BluetoothTabletConnection second = new BluetoothTabletConnection(context, device);
        // The second constructor reuses the entry for the same device, so both connections share
        // one link.
        assertEquals(1, BluetoothTabletConnection.connections.size());
        assertEquals(80, first.getBatteryLevel());

        first.close();
        // Closing one of two users keeps the link up, and the other can still read through it.
        assertTrue(tablet.connected);
        assertEquals(new Point(15200, 9500), second.getDigitizerSize());

        second.close();
        // Only the last close disconnects the tablet and removes the entry.
        assertFalse(tablet.connected);
        assertTrue(BluetoothTabletConnection.connections.isEmpty());
    }

    @Test
    public void aTabletThatRefusesNotificationsIsDropped() {
        BleTabletStandIn tablet = tablet("00:11:22:33:44:06", "Acme One pen tablet small");
        tablet.notificationsAllowed = false;
        try (BluetoothTabletConnection connection = new BluetoothTabletConnection(context, BleTabletRadio.bond(tablet))) {
            // The refused notifications show up as an IOException on the first read.
            assertThrows(IOException.class, connection::getFirmwareVersion);
            // The connection drops the link itself on that failure, before close runs at the end
            // of the try.
            assertFalse(tablet.connected);
        }
    }

    /** Two readers wait on one manager for different characteristics; the later one's reply comes. */
    @Test
    public void aReplyWakesTheReaderWaitingForIt() throws Exception {
        BluetoothDevice device = BleTabletRadio.bond(tablet("00:11:22:33:44:07", "Acme One pen tablet small"));
        TabletGattManager manager = new TabletGattManager(context, device, new HashMap());
        byte[][] replies = new byte[2][];
        Thread[] readers = new Thread[2];
        // Reader 0 waits for the battery level and starts first; reader 1 waits for the feature
        // report.
        UUID[] uuids = {BluetoothTabletConnection.BATTERY_LEVEL_UUID, BluetoothTabletConnection.FEATURE_REPORT_UUID};
        for (int i = 0; i < 2; i++) {
            int reader = i;
            readers[i] = new Thread(() -> {
                try {
                    replies[reader] = manager.awaitResponse(uuids[reader], null);
                } catch (InterruptedException ignored) {
                }
            });
            readers[i].start();
            // Wait until the reader is parked in awaitResponse, so the reply below arrives while
            // both readers are blocked.
            while (readers[i].getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(1);
            }
        }
        // Only the feature report is answered; the battery reader must not take it.
        manager.enqueueResponse(uuids[1], new ByteArrayParcelable(new byte[] {(byte) 0xC4, 1}));
        // The bound makes a missed wake-up fail the assert below rather than hang the test.
        readers[1].join(2000);
        // The battery reader gets no reply; the interrupt ends its wait and the empty catch lets
        // the thread finish.
        readers[0].interrupt();
        assertArrayEquals(new byte[] {(byte) 0xC4, 1}, replies[1]);
    }
}
