/*
 * Common driver operations: read firmware, protocol version, battery and resolution, and set the
 * active area. Each may throw IOException, and close releases the device.
 */
package app.device;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;

public interface PenDevice extends AutoCloseable {
    public String getFirmwareVersion() throws IOException;

    public int getProtocolVersion() throws IOException;

    public int getBatteryLevel() throws IOException;

    public Point getResolution() throws IOException;

    public void setActiveArea(Rect rect) throws IOException;
}
