/*
 * Talking to a USB tablet (job 19): the stand-in tablet answers UsbAgent through UsbManager.
 */
package com.renreria.momijiprefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import app.device.PreferenceApplier;
import app.device.UsbAgent;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ShadowUsbTabletConnection;
import standin.UsbTabletStandIn;

import tablet.device.TabletUtils;

@RunWith(RobolectricTestRunner.class)
public class UsbTabletTest {

    /**
     * The application context, whose UsbManager the attach helper fills through its shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private UsbTabletStandIn attach(String name, int productId, boolean permission) {
        UsbTabletStandIn tablet = new UsbTabletStandIn(name, productId, 15200, 9500,
                new int[] {1, 5}, new int[] {2, 0x10});
        ShadowUsbTabletConnection.attach(context, tablet, permission);
        return tablet;
    }

    @Test
    public void updateReadsNameFirmwareAndBattery() {
        UsbTabletStandIn tablet = attach("/dev/bus/usb/001/002", 0x0104, true);
        DeviceUiData data = new DeviceUiData(tablet.device);

        assertTrue(data.update(context, false));
        assertEquals("Acme One S", data.data.name);
        assertEquals("1.05 / 2.10", data.fwVersion);
        // The cast chooses assertEquals(long, long); a null batteryLevel would throw here instead
        // of failing the assertion.
        assertEquals(-1, (int) data.batteryLevel);
    }

    @Test
    public void storedAreaIsSetBeforeAndroid14() throws Exception {
        UsbTabletStandIn tablet = attach("/dev/bus/usb/001/002", 0x0104, true);
        PreferenceApplier preferences = new PreferenceApplier(context);
        preferences.prefs.edit().putString("ACTIVE_AREA_LOCATION", "RIGHT").commit();
        // Forcing SDK_INT to 33 selects the path taken before Android 14; the finally block resets
        // it to 35 even if apply throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);

        // try-with-resources closes the agent, releasing its connection, before the area is
        // checked.
        try (UsbAgent agent = new UsbAgent(context, tablet.device)) {
            preferences.apply(agent);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        Rect expected = TabletUtils.computeTabletRect(context, new Point(15200, 9500), 3);
        assertEquals(expected, tablet.activeArea);
        assertEquals(15200, tablet.activeArea.right);
    }

    @Test
    public void eachAgentReleasesItsOwnConnection() throws Exception {
        UsbTabletStandIn tablet = attach("/dev/bus/usb/001/005", 0x0104, true);
        // Two agents on one device each hold their own connection, and openCounts should record
        // both.
        UsbAgent first = new UsbAgent(context, tablet.device);
        UsbAgent second = new UsbAgent(context, tablet.device);
        first.close();
        assertTrue(ShadowUsbTabletConnection.closed.contains(first.connection));
        assertFalse(ShadowUsbTabletConnection.closed.contains(second.connection));

        // An open that fails its interface check closes its own connection and leaves the count
        ReflectionHelpers.setField(tablet.device.getInterface(0), "mProtocol", 1);
        // closed is static and grows across tests, so only the change from this count is checked.
        int closedBefore = ShadowUsbTabletConnection.closed.size();
        assertThrows(IOException.class, () -> new UsbAgent(context, tablet.device));
        // Exactly one more close, which can only be the failed agent's own connection.
        assertEquals(closedBefore + 1, ShadowUsbTabletConnection.closed.size());
        // The failed open adds nothing to the count, leaving only the still-open second agent.
        assertEquals(Integer.valueOf(1), UsbAgent.openCounts.get(tablet.device));

        second.close();
        assertTrue(ShadowUsbTabletConnection.closed.contains(second.connection));
        // After the last close the device's entry is removed, not left at 0.
        assertTrue(UsbAgent.openCounts.isEmpty());
    }

    @Test
    public void listsSupportedTabletsWithPermissionWhenAsked() {
        UsbTabletStandIn permitted = attach("/dev/bus/usb/001/002", 0x0104, true);
        UsbTabletStandIn notPermitted = attach("/dev/bus/usb/001/003", 0x0105, false);
        // Permitted but with unsupported product id 0x0999, so neither list includes it.
        attach("/dev/bus/usb/001/004", 0x0999, true);

        List<UsbDevice> all = UsbAgent.getUsbDevices(context, false);
        assertEquals(2, all.size());
        assertTrue(all.contains(permitted.device) && all.contains(notPermitted.device));
        // With true, only the tablet granted permission remains; without it, both supported
        // tablets are listed.
        assertEquals(List.of(permitted.device), UsbAgent.getUsbDevices(context, true));
    }
}
