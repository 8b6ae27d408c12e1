/*
 * Lets the user pick the LEFT, CENTER or RIGHT active area by touching a map image, shows the
 * choice, and stores it in shared preferences under "ACTIVE_AREA_LOCATION". The constructor wires
 * AreaTouchListener and NavigationClickListener kind 0. With a continue button, a touch only
 * selects and the click saves and runs onSelected. Without one, each touch saves immediately.
 * After saving, a DeferredStep task runs on the executor if the device has a Bluetooth
 * adapter.
 */
package app.connect;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import app.device.PreferenceApplier;
import tablet.device.ActiveAreaLocation;
import util.IntEnums;
import util.PrefHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ActiveAreaSelector {

    // 1 = LEFT, 2 = CENTER, 3 = RIGHT
    public int activeArea = 0;

    public final Button button;

    public final ImageView image;

    public final TextView label;

    /**
     * Stores the DeferredStep passed in and is run by NavigationClickListener kind 0 after
     * saving. It may be null.
     */
    public final Runnable onSelected;

    public final Context context;

    public final Executor executor;

    public final PreferenceApplier preferences;

    /**
     * @param image the graphic showing all the configurable areas
     * @param button the button to continue
     * @param onSelected the callback to run when the button is clicked
     * @param showSaved whether to load and show the saved area
     */
    public ActiveAreaSelector(final Context context,
            final ImageView image, TextView label, final Button button, final DeferredStep onSelected, ExecutorService executor, boolean showSaved) {
        this.context = context;
        this.preferences = new PreferenceApplier(context);
        this.image = image;
        this.label = label;
        this.button = button;
        this.onSelected = onSelected;
        this.executor = executor;

        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            // In landscape no listeners are attached and no saved area is shown, so the image does
            // not respond to touches.
            case Configuration.ORIENTATION_LANDSCAPE:
                // The active area can only be configured in portrait mode.
                break;

            default:
                image.setOnTouchListener(new AreaTouchListener(0, this));
                if (button != null) {
                    button.setOnClickListener(new NavigationClickListener(0, this));
                    // The button starts disabled and is enabled by the first touch, even if a
                    // saved area is shown.
                    button.setEnabled(false);
                }

                if (showSaved) {
                    // Reads the stored name, defaulting to "LEFT", and converts it to an area
                    // number with PrefHelper.areaNumber.
                    activeArea = PrefHelper.areaNumber(preferences.prefs.getString("ACTIVE_AREA_LOCATION", "LEFT"));
                    showArea(activeArea);
                }
                break;
        }
    }

    /**
     * Save the given active area and, if a Bluetooth adapter exists, run a task on the executor.
     */
    public void saveArea(int area) {
        SharedPreferences.Editor editor = preferences.prefs.edit();
        String location = switch (area) {
            case 1 -> "LEFT";
            case 2 -> "CENTER";
            case 3 -> "RIGHT";
            // Only 1, 2 and 3 are accepted. Any other value, including 0, throws
            // NullPointerException before anything is written.
            default -> throw new NullPointerException();
        };
        editor.putString("ACTIVE_AREA_LOCATION", location);

        // commit writes synchronously and reports failure. Failure is only logged, and the
        // Bluetooth task below still runs.
        if (!editor.commit())
            Log.w("ActiveAreaSelector", "Failed to commit change: " + ActiveAreaLocation.ACTIVE_AREA_LOCATION + " = " + PrefHelper.areaName(area));

        // getAdapter returns null on devices without Bluetooth, and in that case no task is run.
        final boolean bluetoothAvailable = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() != null;
        if (bluetoothAvailable) {
            Runnable r = new DeferredStep(4, this);
            executor.execute(r);
        }
    }

    public void showArea(int area) {
        int resId;
        int stringResId;
        // The drawable and string depend on IntEnums.ordinal(area): 0 is left, 1 is center, 2 is
        // right. Any other result logs a warning and shows the none graphic.
        switch (IntEnums.ordinal(area)) {
            case 0:
                resId = R.drawable.graphic_solvavel_map_left;
                stringResId = R.string.area_select_handler_selected_left;
                break;
            case 1:
                resId = R.drawable.graphic_solvavel_map_center;
                stringResId = R.string.area_select_handler_selected_center;
                break;
            case 2:
                resId = R.drawable.graphic_solvavel_map_right;
                stringResId = R.string.area_select_handler_selected_right;
                break;
            default:
                Log.w("ActiveAreaSelector", "Unknown active area location ".concat(PrefHelper.areaName(area)));
                resId = R.drawable.graphic_solvavel_map_none;
                stringResId = R.string.area_select_handler_selected_none;
        }

        image.setImageResource(resId);
        label.setText(stringResId);
    }
}
