/*
 * The app's preference and enum helpers: putFlag stores an onboarding flag by its number, areaName
 * names an active area and areaNumber gives the number of an area name.
 */
package util;

import android.content.SharedPreferences;

public final class PrefHelper {
    private PrefHelper() {
    }

    /**
     * Stores value under the flag numbered key: 2 EULA_ACCEPTED, 3 FTE_COMPLETED,
     * 5 PERMISSIONS_COMPLETED, 6 PRIVACY_POLICY_ACCEPTED, 7 SPLASH_SCREEN_SEEN.
     */
    public static void putFlag(int key, SharedPreferences prefs, Object value) {
        String name = switch (key) {
            case 2 -> "EULA_ACCEPTED";
            case 3 -> "FTE_COMPLETED";
            case 5 -> "PERMISSIONS_COMPLETED";
            case 6 -> "PRIVACY_POLICY_ACCEPTED";
            case 7 -> "SPLASH_SCREEN_SEEN";
            default -> throw new IllegalArgumentException("Unknown flag " + key);
        };
        prefs.edit().putBoolean(name, (Boolean) value).apply();
    }

    /** The name of an active area: 1 LEFT, 2 CENTER, 3 RIGHT, anything else "null". */
    public static String areaName(int area) {
        return switch (area) {
            case 1 -> "LEFT";
            case 2 -> "CENTER";
            case 3 -> "RIGHT";
            default -> "null";
        };
    }

    /** The number of an active area name, as areaName gives it. */
    public static int areaNumber(String name) {
        return switch (name) {
            case "LEFT" -> 1;
            case "CENTER" -> 2;
            case "RIGHT" -> 3;
            default -> throw new IllegalArgumentException("No enum constant " + name);
        };
    }
}
