/*
 * Reply filter that returns a Boolean. Type 0 accepts an array of at least 2 bytes starting with
 * 81 followed by the expected id. Any other type accepts exactly 3 bytes starting with 82 followed
 * by that id.
 */
package app.device;

import java.util.function.Function;

public final class ReportHeaderMatcher implements Function {
    public final int type;
    public final byte expectedByte;

    public ReportHeaderMatcher(byte expectedByte, int type) {
        this.type = type;
        this.expectedByte = expectedByte;
    }

    @Override
    public Object apply(Object t) {
        switch(type) {
            case 0:
                byte[] bytes = (byte[])t;
                return bytes.length < 2 ? false : (bytes[0] != 81 ? false : bytes[1] == this.expectedByte);
            default:
                byte[] b = (byte[])t;
                return b.length != 3 ? false : (b[0] != 82 ? false : b[1] == this.expectedByte);
        }
    }
}
