/*
 * Predicate over raw Bluetooth responses, handed to readResponse so that only the reply to the
 * pending GET FEATURE (mode 0) or SET FEATURE (mode 1) request is accepted. It checks only the
 * length, the leading byte and the report ID, never the payload.
 */
package app.device;

import java.util.function.Function;

/**
 * Used to determine when Bluetooth responses correspond to GET FEATURE or SET FEATURE requests.
 * See {@link ReportMatcher#apply} for details.
 */
public final class ReportMatcher implements Function<byte[], Boolean> {

    // Leading byte of a SET FEATURE response
    private static final byte HID_OUTPUT_REPORT = 0x52;
    // Leading byte of a GET FEATURE response
    private static final byte HID_INPUT_REPORT = 0x51;

    /**
     * Compared as a signed byte against response[1], so an ID above 0x7F matches only as the same
     * negative byte: 0x80 is stored as -128.
     */
    public final byte reportId;
    public final int mode;

    /**
     * A predicate that tests for valid HID responses to GET FEATURE/SET FEATURE requests.
     *
     * @param mode 0 for GET FEATURE requests, 1 for SET FEATURE requests
     */
    public ReportMatcher(final byte reportId, int mode) {
        this.mode = mode;
        this.reportId = reportId;
    }

    /**
     * Check whether a BLE response corresponds to a given HID GET FEATURE or SET FEATURE request.
     * Valid responses will have the leading bytes ESC + report ID:
     * <p> - ESC is 0x51 for GET FEATURE or 0x52 for SET FEATURE requests
     * <p> - GET FEATURE responses are at least 2 bytes, SET FEATURE responses exactly 3 bytes.
     *
     */
    @Override
    public Boolean apply(byte[] response) {
        // Any mode other than 0 takes the SET FEATURE path. Example with reportId -128 and mode 1:
        // {0x52, -128, 0x00} passes, {0x52, -128, 0x00, 0x00} fails on length, and {0x51, -128,
        // 0x00} fails on the leading byte.
        switch (mode) {
            case 0:
                // incomplete report
                if (response.length < 2) {
                    // Checking the length first keeps the index reads below inside the array; a
                    // null response throws NullPointerException on the length read.
                    return false;
                }

                // not a GET FEATURE report with correct ID
                if (response[0] != HID_INPUT_REPORT || response[1] != reportId) {
                    return false;
                }
                break;
            default:
                // incomplete report
                if (response.length != 3) {
                    return false;
                }

                // not a SET FEATURE report with correct ID
                if (response[0] != HID_OUTPUT_REPORT || response[1] != reportId) {
                    return false;
                }
                break;
        }

        return true;
    }
}
