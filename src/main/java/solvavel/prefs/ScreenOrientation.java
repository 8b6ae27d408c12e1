/*
 * getScreenOrientation maps rotations 0 and 180 to NATURAL, and 90 and 270 to ROTATED.
 */
package solvavel.prefs;

public enum ScreenOrientation {
  NATURAL, ROTATED
}
