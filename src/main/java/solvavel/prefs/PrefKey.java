/*
 * Declares one constant whose name() can serve as a preference key string.
 */
package solvavel.prefs;

public enum PrefKey {
  ACTIVE_AREA_LOCATION
}
