package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import tablet.device.ActiveAreaLocation;
import tablet.device.TabletUtils;
import util.PrefHelper;

import java.io.IOException;

/**
 * Looks up the stored preferences and applies them to a pen device.
 */
public final class PreferenceApplier {

  private static final String PREFERENCES_NAME = "SolvavelPrefs";

  public final SharedPreferences prefs;
  public final Context context;

  /**
   * Constructs a new {@link PreferenceApplier} which will look up and apply preferences
   * associated with the given context.
   * @param context the {@link Context} with which to find and apply preferences.
   */
  public PreferenceApplier(Context context) {
    // Device-protected storage can be read before the user unlocks the device. Both the
    // preferences and the context used for display lookups come from this storage context.
    Context unlockedContext = context.createDeviceProtectedStorageContext();
    this.prefs = unlockedContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    this.context = unlockedContext;
  }

  /**
   * Queries the current preferences and applies them using the provided
   * {@link TabletConnection}.
   */
  public final void apply(TabletConnection penDevice) {
    // LEFT is used when nothing has been stored yet.
    String activeAreaLocationStr = prefs.getString(
        ActiveAreaLocation.ACTIVE_AREA_LOCATION.name(),
        "LEFT");
    int position = PrefHelper.areaNumber(activeAreaLocationStr);

    // An I/O failure only logs a warning. The active area is left unchanged and the exception
    // does not reach the caller.
    try {
      Point resolution = penDevice.getDigitizerSize();
      Rect rect = TabletUtils.computeTabletRect(context, resolution, position);
      penDevice.setActiveArea(rect);
    } catch(IOException exc) {
      Log.w("PreferenceApplier", "Unable to apply preferences", exc);
    }
  }
}
