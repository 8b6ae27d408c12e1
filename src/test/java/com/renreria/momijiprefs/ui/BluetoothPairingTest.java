/*
 * Bluetooth pairing (jobs 6 and 9) as the app runs it: the Bluetooth connect screen and the main
 * screen's connection dialog asking for permission and adapter, the companion-device chooser, the
 * bond, the location prompt and the timeout; and the permission screen's switches.
 */
package com.renreria.momijiprefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.ConnectionDialogFragment;
import app.device.PreferenceApplier;
import broadcast.LocalBroadcaster;
import androidx.appcompat.app.AppCompatActivity;
import navigation.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCompanionDeviceManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts from the state setUp leaves. The onboarding flags are set, so the launcher
 * lands on the main screen. The adapter is off and location is on. The main screen's own Bluetooth
 * permission request has already been refused. Tests then drive the connect screen or the
 * connection dialog and answer each system step by hand: permission, enable request, chooser and
 * bond broadcasts. They call settle after each step, so main-looper posts and the screens'
 * executors have run before anything is asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingTest {
    /**
     * Every tablet the tests create gets this name. The association filter's name pattern has to
     * match it, as chosenTabletIsBondedAndSuccessShows checks, or the search would not accept the
     * device.
     */
    private static final String TABLET = "Acme One pen tablet small";
    /**
     * This is the same application the activity runs in. Permissions granted through its shadow
     * and services fetched from it are therefore the ones the app sees.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // All five flags are marked done so the launcher skips the splash, EULA, privacy,
        // permission and first-time screens. commit writes them before the activity is built a few
        // lines below.
        SharedPreferences prefs = new PreferenceApplier(app).prefs;
        prefs.edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true)
                .putBoolean("FTE_COMPLETED", true).commit();
        // The adapter starts off and location starts on. Tests that need both ready call grantAll,
        // and the location test turns location off itself.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        location(true);
        // setup runs create, start and resume. The settle that follows lets navigation posted
        // during resume finish before the shown screen is read.
        activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        settle();
        // From Android 14 on the app-not-needed screen shows on each launch; continue goes on.
        click(shown().getView(), R.id.continue_button);
        assertTrue(shown() instanceof MainFragment);
        // Without the Bluetooth permission the main screen asks for it; the user refuses, and the
        // answer comes back through the activity as Android delivers it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The refusal uses the same extras that carry permission results, holding the requested
        // names and a single denial.
        Intent refusal = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED});
        // The permission request is also recorded as an activity started for a result. Popping it
        // here stops a later getNextStartedActivityForResult from returning it instead of the
        // adapter enable request.
        shadowOf(activity).getNextStartedActivityForResult();
        // dispatchActivityResult is not public, so it is called by reflection. The
        // "@android:requestPermissions:" who string routes the result into the activity's
        // permission callback path rather than to onActivityResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, refusal), ClassParameter.from(String.class, "refused"));
        settle();
    }

    private Navigator navigator() {
        // The navigator lets a test jump straight to a screen by its destination id.
        return ((AppCompatActivity) activity).navigator;
    }

    /**
     * The connect flow reads this secure location mode. With it off, a connect press shows the
     * location dialog instead of starting a search.
     */
    private void location(boolean on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Granting BLUETOOTH_CONNECT and turning the adapter on lets a connect press skip both prompts
     * and go straight to the companion search.
     */
    private void grantAll() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
    }

    private Fragment host() {
        // The navigation host is looked up by its container id in the activity's framework
        // fragment manager.
        return activity.getFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** The screen shown in the navigation host. */
    private Fragment shown() {
        // The visible screen is the child that occupies the host's own view id. A dialog fragment
        // is also a child but is not in that container, so it is never returned here.
        return host().getChildFragmentManager().findFragmentById(host().getView().getId());
    }

    /** The screen or dialog of the given type in the navigation host. */
    private <T extends Fragment> T top(Class<T> type) {
        // The first child of the requested type is returned, in fragment-list order, or null when
        // there is none. This reaches a dialog as well as a screen.
        for (Fragment f : host().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Runs the main looper and the executors of the shown screen and dialog until both are quiet. */
    private void settle() {
        // Work can bounce between threads: a looper task queues executor work, whose result is
        // posted back and may queue more. Three rounds of idling and waiting cover that. In each
        // round, an empty task is submitted and its Future awaited, so the test thread blocks
        // until the executor has run it.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The screen and dialog are looked up again in every round, because the previous round
            // may have navigated or opened or closed the dialog.
            BaseFragment screen = top(BaseFragment.class);
            ConnectionDialogFragment dialog = top(ConnectionDialogFragment.class);
            try {
                if (screen != null) screen.executor.submit(() -> { }).get();
                if (dialog != null) ((ExecutorService) dialog.executor).submit(() -> { }).get();
            } catch (Exception e) {
                // A failure or interruption while waiting on an executor fails the test instead of
                // being ignored.
                throw new AssertionError(e);
            }
        }
        // This last idle delivers whatever the final executor round posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View showBluetoothConnect() {
        // The connect screen is opened by destination id, and its root view is returned for the
        // button lookups.
        navigator().navigate(R.id.bluetoothConnectFragment, null);
        settle();
        return top(BluetoothConnectFragment.class).getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /**
     * The button has two states. While connecting it shows the connecting label and is disabled;
     * when idle it shows connect and is enabled.
     */
    private void assertButton(View root, boolean connecting) {
        Button button = root.findViewById(R.id.connect_button);
        assertEquals(app.getString(connecting ? R.string.button_connecting : R.string.button_connect),
                button.getText().toString());
        assertEquals(!connecting, button.isEnabled());
    }

    private ShadowCompanionDeviceManager companion() {
        // The shadowed companion device service records the last association request and callback
        // the app handed it.
        return shadowOf((CompanionDeviceManager) app.getSystemService(Context.COMPANION_DEVICE_SERVICE));
    }

    /** The system finds a tablet: the chooser is launched and the user's answer comes back. */
    private void answerChooser(int resultCode, BluetoothDevice device) {
        // Any IntentSender can play the chooser here. onAssociationPending passes it to the app,
        // which has to launch it through the activity; the next two lines check that.
        PendingIntent chooser = PendingIntent.getActivity(app, 0, new Intent("chooser"), PendingIntent.FLAG_IMMUTABLE);
        companion().getLastAssociationCallback().onAssociationPending(chooser.getIntentSender());
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(chooser.getIntentSender(), request.intentSender);
        // A null device means the user made no choice. Otherwise the device is wrapped in a
        // ScanResult under EXTRA_DEVICE, the form used for Bluetooth LE associations, with signal
        // -50 and timestamp 0.
        Intent data = device == null ? null : new Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE,
                new ScanResult(device, null, -50, 0));
        // The result goes back with the request code the app launched the chooser with, so the app
        // matches it to that launch.
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
        settle();
    }

    private BluetoothDevice tablet(String address, boolean bondable) {
        // setCreatedBond sets what createBond will return. Passing false models a tablet whose
        // bond never starts.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(TABLET);
        shadowOf(device).setCreatedBond(bondable);
        return device;
    }

    private void bondState(BluetoothDevice device, int state) {
        // The shadow's state is set and then broadcast with the same value. The app reacts to the
        // broadcast, and any getBondState it calls then agrees with it.
        shadowOf(device).setBondState(state);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        settle();
    }

    /**
     * A press with no permission and the adapter off asks for BLUETOOTH_CONNECT and leaves the
     * button idle. Granting it then asks to enable the adapter, still idle and with no search. The
     * search starts only when the enable result returns.
     */
    @Test
    public void connectAsksForPermissionThenForTheAdapter() {
        View root = showBluetoothConnect();
        click(root, R.id.connect_button);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        assertButton(root, false);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The grant is made before the callback so any permission check inside the handler sees
        // it. Result 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        settle();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertButton(root, false);
        assertNull(companion().getLastAssociationRequest());

        // The user turns Bluetooth on: the search starts.
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on before RESULT_OK is delivered, so the app's check on return
        // finds it enabled.
        shadowOf(activity).callOnActivityResult(enable.requestCode, Activity.RESULT_OK, null);
        settle();
        assertButton(root, true);
        assertNotNull(companion().getLastAssociationRequest());
    }

    @Test
    public void chosenTabletIsBondedAndSuccessShows() {
        grantAll();
        View root = showBluetoothConnect();
        click(root, R.id.connect_button);
        assertButton(root, true);
        AssociationRequest request = companion().getLastAssociationRequest();
        // The request has to ask for a single device. Its first filter's name pattern must match
        // the whole tablet name and reject any other name.
        assertTrue(request.isSingleDevice());
        BluetoothLeDeviceFilter filter = (BluetoothLeDeviceFilter) request.getDeviceFilters().get(0);
        assertTrue(filter.getNamePattern().matcher(TABLET).matches());
        assertFalse(filter.getNamePattern().matcher("Other pen tablet").matches());

        BluetoothDevice device = tablet("AA:BB:CC:00:00:01", true);
        answerChooser(Activity.RESULT_OK, device);
        // Bonding goes on: still connecting on this screen.
        bondState(device, BluetoothDevice.BOND_BONDING);
        assertTrue(shown() instanceof BluetoothConnectFragment);
        assertButton(root, true);

        // Only the bonded state moves the flow on to the success screen.
        bondState(device, BluetoothDevice.BOND_BONDED);
        assertTrue(shown() instanceof BluetoothSuccessFragment);
    }

    /**
     * Four attempts run one after another on the same screen. Each failure has to put the button
     * back to idle, or the next press could not start a new attempt.
     */
    @Test
    public void cancelledChooserFailedBondAndTimeoutRestoreTheButton() {
        grantAll();
        View root = showBluetoothConnect();
        click(root, R.id.connect_button);
        answerChooser(Activity.RESULT_CANCELED, null);
        assertButton(root, false);

        click(root, R.id.connect_button);
        assertButton(root, true);
        BluetoothDevice device = tablet("AA:BB:CC:00:00:02", true);
        answerChooser(Activity.RESULT_OK, device);
        // After a device has been chosen, a bond state of NONE ends the attempt as a failure.
        bondState(device, BluetoothDevice.BOND_NONE);
        assertButton(root, false);

        // A tablet that refuses to bond ends the attempt at once.
        click(root, R.id.connect_button);
        answerChooser(Activity.RESULT_OK, tablet("AA:BB:CC:00:00:03", false));
        assertButton(root, false);

        click(root, R.id.connect_button);
        assertButton(root, true);
        // After 24 seconds of looper time the search is still running, and one more second ends
        // it. The timeout therefore falls after 24 and by 25 seconds. idleMainLooper moves the
        // clock forward and runs every post that has come due.
        ShadowLooper.idleMainLooper(24, TimeUnit.SECONDS);
        assertButton(root, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // settle lets executor work set off by the timeout finish before the button is checked.
        settle();
        assertButton(root, false);
        // A timeout leaves the user on the connect screen rather than moving away.
        assertTrue(shown() instanceof BluetoothConnectFragment);
    }

    @Test
    public void locationOffShowsTheLocationDialog() {
        grantAll();
        location(false);
        View root = showBluetoothConnect();
        click(root, R.id.connect_button);
        assertButton(root, false);
        assertNull(companion().getLastAssociationRequest());
        // ShadowAlertDialog returns the most recently shown alert dialog, which at this point is
        // the location prompt.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.location_required_dialog_heading), shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the system location settings, read back below as
        // the next started activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * A refresh broadcast that reports an already bonded tablet as connected counts as success
     * while a search runs, with no chooser answer at all.
     */
    @Test
    public void bondedTabletConnectingDuringTheSearchCompletesPairing() {
        grantAll();
        View root = showBluetoothConnect();
        click(root, R.id.connect_button);
        BluetoothDevice device = tablet("AA:BB:CC:00:00:05", true);
        // The bond state is set without a bond broadcast, so the refresh broadcast alone drives
        // the result.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // BluetoothConnReceiver announces the connected tablet with the refresh broadcast.
        LocalBroadcaster.getInstance(app).sendBroadcast(
                new Intent("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH")
                        .putExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", true)
                        .putExtra("com.renreria.momijiprefs.action.DEVICE_BLUETOOTH", device));
        settle();
        assertTrue(shown() instanceof BluetoothSuccessFragment);
    }

    @Test
    public void connectionDialogPairsTheChosenTabletAndCloses() {
        grantAll();
        // The connection type bubble on the main screen opens the dialog as a child of the
        // navigation host.
        click(activity.getWindow().getDecorView(), R.id.connection_type_bubble);
        assertNotNull(top(ConnectionDialogFragment.class));
        View root = top(ConnectionDialogFragment.class).getView();
        // The steps text starts with the first blurb and ends with the fourth, each followed by a
        // newline.
        String steps = ((TextView) root.findViewById(R.id.blurb1)).getText().toString();
        assertTrue(steps.startsWith(app.getString(R.string.bluetooth_help_dialog_blurb1) + "\n"));
        assertTrue(steps.endsWith(app.getString(R.string.bluetooth_help_dialog_blurb4) + "\n"));

        click(root, R.id.connect_button);
        assertButton(root, true);
        answerChooser(Activity.RESULT_CANCELED, null);
        assertButton(root, false);
        // A cancelled chooser resets the dialog's button but leaves the dialog open.
        assertNotNull(top(ConnectionDialogFragment.class));

        click(root, R.id.connect_button);
        BluetoothDevice device = tablet("AA:BB:CC:00:00:04", true);
        answerChooser(Activity.RESULT_OK, device);
        bondState(device, BluetoothDevice.BOND_BONDED);
        // A completed bond closes the dialog and stays on the main screen; the success screen is
        // not shown here.
        assertTrue(shown() instanceof MainFragment);
        assertNull(top(ConnectionDialogFragment.class));
    }

    @Test
    public void permissionSwitchesAskAndMirrorTheAnswers() {
        new PreferenceApplier(app).prefs.edit().putBoolean("PERMISSIONS_COMPLETED", false).commit();
        navigator().navigate(R.id.permissionFragment, null);
        settle();
        PermissionFragment screen = top(PermissionFragment.class);
        CompoundButton permission = screen.getView().findViewById(R.id.bluetooth_permission_switch);
        CompoundButton bluetooth = screen.getView().findViewById(R.id.bluetooth_connection_switch);
        // Both switches start off and next is disabled, because setUp refused the permission and
        // the adapter is off.
        assertFalse(permission.isChecked());
        assertFalse(bluetooth.isChecked());
        assertFalse(screen.getView().findViewById(R.id.next_button).isEnabled());

        permission.performClick();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        // The switch stays off while the request is open. It turns on only once a granted result
        // has come back.
        assertFalse(permission.isChecked());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        settle();
        assertTrue(permission.isChecked());
        // Next becomes enabled once the permission is granted, even while Bluetooth is still off.
        assertTrue(screen.getView().findViewById(R.id.next_button).isEnabled());

        bluetooth.performClick();
        settle();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The Bluetooth switch likewise stays off until the enable request returns with the
        // adapter on.
        assertFalse(bluetooth.isChecked());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).callOnActivityResult(enable.requestCode, Activity.RESULT_OK, null);
        settle();
        assertTrue(bluetooth.isChecked());
    }
}
