/*
 * Single click listener whose kind selects among many buttons across the setup and settings
 * screens. It saves area choices, starts connections, writes flags with PrefHelper.putFlag and then
 * navigates, clears or masks text fields, and toggles drop-downs. target must be the object type
 * that the chosen kind casts to, or a ClassCastException is thrown on click.
 */
package app.connect;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.BluetoothConnectFragment;
import com.renreria.momijiprefs.ui.BluetoothSuccessFragment;
import com.renreria.momijiprefs.ui.FteEndFragment;
import com.renreria.momijiprefs.ui.FteStartFragment;
import com.renreria.momijiprefs.ui.MappingHelpFragment;
import com.renreria.momijiprefs.ui.OpensourceFragment;
import com.renreria.momijiprefs.ui.PermissionFragment;
import com.renreria.momijiprefs.ui.UsbConnectFragment;

import device.DeviceTask;
import textinput.ClearTextHelper;
import textinput.DropdownMenuHelper;
import textinput.PasswordToggleHelper;
import tablet.device.ActionConsumer;
import util.PrefHelper;

@SuppressWarnings("deprecation")
public final class NavigationClickListener implements View.OnClickListener {

    public final Object target;

    public final int kind;

    public NavigationClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onClick(View v) {
        switch (kind) {
            case 0: {
                ActiveAreaSelector selector = (ActiveAreaSelector) target;
                // activeArea stays 0 until an area is touched or loaded, so clicking before a
                // choice saves nothing.
                if (selector.activeArea != 0) {
                    selector.saveArea(selector.activeArea);
                }

                if (selector.button != null) {
                    // Disables the button again after the click. AreaTouchListener re-enables it
                    // on the next touch.
                    selector.button.setEnabled(false);
                }

                if (selector.onSelected != null) selector.onSelected.run();
                break;
            }
            case 1: {
                BluetoothConnectFragment fragment = (BluetoothConnectFragment) target;
                fragment.connect(true);
                break;
            }
            case 2: {
                BaseFragment fragment = (BluetoothSuccessFragment) target;
                fragment.navController.navigate(R.id.action_bluetoothSuccessFragment_to_mappingHelpFragment, null);
                break;
            }
            case 3: {
                ConnectionDialogFragment dialog = (ConnectionDialogFragment) target;
                Context context = dialog.requireContext();
                // Connects only if startBonding returns true. In that case the dialog is marked as
                // connecting, then connector.connect runs on dialog.executor through DeviceTask
                // kind 2, not on the click thread.
                if (dialog.connector.startBonding(context, new ActionConsumer(4, dialog))) {
                    dialog.setConnecting(true);
                    dialog.executor.execute(new DeviceTask(dialog, context, 2));
                }
                break;
            }
            case 4: {
                final BaseFragment fragment = (FteEndFragment) target;
                // Calls PrefHelper.putFlag with 3 and TRUE on the preferences before navigating to
                // the main screen.
                PrefHelper.putFlag(3, fragment.preferences.prefs, Boolean.TRUE);
                fragment.navController.navigate(R.id.action_fteEndFragment_to_mainFragment, null);
                break;
            }
            case 5: {
                BaseFragment fragment = (FteStartFragment) target;
                fragment.navController.navigate(R.id.action_fteStartFragment_to_connectFragment, null);
                break;
            }
            case 6: {
                ((MappingHelpDialogFragment) target).dismiss();
                break;
            }
            case 7: {
                MappingHelpFragment fragment = (MappingHelpFragment) target;
                int orientation = fragment.getResources().getConfiguration().orientation;
                // Portrait leads to mapping selection and landscape to the bundled-software
                // screen. Any other orientation value only logs an error and stays on this screen.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT: {
                        fragment.navController.navigate(R.id.action_mappingHelpFragment_to_mappingSelectFragment, null);
                        break;
                    }
                    case Configuration.ORIENTATION_LANDSCAPE: {
                        fragment.navController.navigate(R.id.action_mappingHelpFragment_to_bundledSoftwareFragment, null);
                        break;
                    }
                    default: {
                        final String msg = "Unknown orientation " + orientation;
                        Log.println(Log.ERROR, fragment.getClass().getSimpleName(), msg);
                    }
                }
                break;
            }
            case 8: {
                ((OpensourceFragment) target).getActivity().onBackPressed();
                break;
            }
            case 9: {
                BaseFragment fragment = (PermissionFragment) target;
                // Same pattern as kind 4, but with 5, followed by navigation to the first-run
                // start screen.
                PrefHelper.putFlag(5, fragment.preferences.prefs, Boolean.TRUE);
                fragment.navController.navigate(R.id.action_permissionFragment_to_fteStartFragment, null);
                break;
            }
            case 10: {
                BaseFragment fragment = (UsbConnectFragment) target;
                fragment.navController.navigate(R.id.action_usbConnectFragment_to_mappingHelpFragment, null);
                break;
            }
            case 11: {
                ClearTextHelper helper = (ClearTextHelper) target;
                // With no edit text, nothing happens and refresh is not called.
                if (helper.editText != null) {
                    Editable text = helper.editText.getText();
                    if (text != null) text.clear();
                    helper.refresh();
                }
                break;
            }
            case 12: {
                DropdownMenuHelper helper = (DropdownMenuHelper) target;
                helper.toggle();
                break;
            }
            default: {
                PasswordToggleHelper helper = (PasswordToggleHelper) target;
                if (helper.editText != null) {
                    // Records the cursor before swapping the transformation method and restores it
                    // afterwards. A negative value, meaning there is no selection, is not
                    // restored.
                    int pos = helper.editText.getSelectionEnd();
                    // Switches between masked and plain text. Any transformation method other than
                    // PasswordTransformationMethod counts as unmasked and gets masked.
                    if (helper.editText != null && helper.editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        helper.editText.setTransformationMethod(null);
                    } else {
                        helper.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (pos >= 0) helper.editText.setSelection(pos);
                    helper.refresh();
                }
                break;
            }
        }
    }

}
