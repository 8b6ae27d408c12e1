/*
 * Enum with a single constant, ACTIVE_AREA_LOCATION, and no other members.
 */
package tablet.device;

public enum ActiveAreaLocation {
    ACTIVE_AREA_LOCATION
}
