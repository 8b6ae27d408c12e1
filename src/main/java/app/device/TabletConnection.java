/*
 * Operations every tablet link offers: firmware, protocol and battery queries, the digitizer size
 * and setting the active area. Every method reports a failed exchange as an IOException.
 */
package app.device;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Being AutoCloseable, a connection can be used in try-with-resources, and TabletDeviceManager
 * closes every connection it holds when it is closed itself.
 */
public interface TabletConnection extends AutoCloseable {
    /**
     * Fetch the firmware version of the connected tablet.
     * @return a version string
     * @throws IOException if the firmware version cannot be fetched for any reason
     */
    String getFirmwareVersion() throws IOException;

    /**
     * Fetch the protocol version used by this connection.
     * @throws IOException if the protocol version cannot be fetched
     */
    int getProtocolVersion() throws IOException;

    /**
     * Retrieve the current battery level of the tablet.
     * @throws IOException if the battery level cannot be fetched for any reason
     */
    int getBatteryLevel() throws IOException;

    /**
     * Set the area of the digitizer that maps to the display area of the screen.
     *
     * This function may be a no-op for tablets on Android >= 14.
     *
     * @param activeArea pixels in digitizer coordinate space
     * @throws IOException if the active area can't be set for any reason
     */
    void setActiveArea(Rect activeArea) throws IOException;

    /**
     * Fetch the digitizer size of the tablet.
     * @return digitizer coordinates from (0,0) to (dimX,dimY)
     * @throws IOException if the digitizer size can't be fetched
     */
    Point getDigitizerSize() throws IOException;

    /**
     * Release the connection; it throws nothing checked, so try-with-resources needs no extra catch.
     */
    @Override
    void close();
}
