/*
 * Immutable pair of an int tag and any payload object, carried as a DeviceRefreshReceiver subtype.
 */
package app.setup;

import solvavel.prefs.DeviceRefreshReceiver;

public final class TaggedPayload extends DeviceRefreshReceiver {
  public final int tag;
  public final Object payload;

  public TaggedPayload(int tag, Object payload) {
    this.tag = tag;
    this.payload = payload;
  }
}
