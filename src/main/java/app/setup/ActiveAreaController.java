/*
 * Keeps an area picture and label in step with the ACTIVE_AREA_LOCATION preference. The
 * constructor wires touch and click listeners and, when enabled, loads the saved area and shows
 * it. persistActiveArea writes a chosen area back and, if a Bluetooth adapter exists, queues
 * follow-up work on the supplied executor.
 */
package app.setup;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.k1_2;

import com.renreria.momijiprefs.R;

import java.util.concurrent.Executor;

import listeners.ModeClickListener;
import listeners.ModeTouchListener;
import solvavel.prefs.PrefKey;
import solvavel.prefs.PreferenceApplier;

public final class ActiveAreaController {
  public final Button button;
  public final ImageView areaImage;
  public final PreferenceApplier prefs;
  public final Runnable refresher;
  public final Context context;
  public final TextView areaLabel;
  public final Executor executor;
  /**
   * Area number that showActiveArea switches on; it stays 0 unless it is loaded in the constructor
   * or changed elsewhere.
   */
  public int activeArea = 0;

  public ActiveAreaController(
      Context context,
      ImageView areaImage,
      TextView areaLabel,
      Button button,
      androidx.activity.b_2 refresher,
      Executor executor,
      boolean enabled) {
    this.context = context;
    prefs = new PreferenceApplier(context);

    this.areaImage = areaImage;
    this.areaLabel = areaLabel;
    this.button = button;
    this.refresher = refresher;
    this.executor = executor;
    boolean landscape =
        context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
    // In landscape nothing is wired and the saved area is not shown, so the views keep their
    // layout state.
    if (!landscape) {
      areaImage.setOnTouchListener(new ModeTouchListener(1, this));

      if (button != null) {
        button.setOnClickListener(new ModeClickListener(4, this));
        // The button starts disabled whenever it exists, whatever enabled is.
        button.setEnabled(false);
      }

      if (enabled) {
        // The stored string, defaulting to "LEFT" when unset, is turned by k1_2.A into the area
        // number.
        activeArea = k1_2.A(prefs.prefs.getString("ACTIVE_AREA_LOCATION", "LEFT"));
        showActiveArea(activeArea);
      }
    }
  }

  /**
   * commit writes synchronously. A failed write is only logged, and the method still goes on to
   * queue the background work.
   */
  public void persistActiveArea(int area) {
    PrefKey key = PrefKey.ACTIVE_AREA_LOCATION;
    SharedPreferences.Editor editor = prefs.prefs.edit();
    editor.putString("ACTIVE_AREA_LOCATION", k1_2.t(area));
    if (!editor.commit()) {
      Log.w("c", "Failed to commit change: " + key + " = " + k1_2.z(area));
    }

    var btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // With no Bluetooth adapter the method returns before queuing the background task.
    if (btManager.getAdapter() == null) {
      return;
    }

    executor.execute(new androidx.activity.b_2(8, this));
  }

  /**
   * 1, 2 and 3 pick the left, center and right images and texts. Any other value, 0 included, logs
   * a warning and shows the no-area image and text.
   */
  public void showActiveArea(int whichArea) {
    int image;
    int text;
    switch (whichArea) {
      case 1 -> {
        image = R.drawable.left_hand_mapping_mode;
        text = R.string.area_select_handler_selected_left;
      }
      case 2 -> {
        image = R.drawable.center_hand_mapping_mode;
        text = R.string.area_select_handler_selected_center;
      }
      case 3 -> {
        image = R.drawable.right_hand_mapping_mode;
        text = R.string.area_select_handler_selected_right;
      }
      default -> {
        Log.w("b", "Unknown active area location " + k1_2.z(whichArea));
        image = R.drawable.no_hand_mapping_mode;
        text = R.string.area_select_handler_selected_none;
      }
    }

    areaImage.setImageResource(image);
    areaLabel.setText(text);
  }
}
