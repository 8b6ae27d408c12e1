/*
 * The main screen as the app reaches it after onboarding: the shown tablet and its detach, the
 * area map, the info menu's items, the about dialog with the open-source page, and the buttons
 * that open the mapping help and the registration page.
 */
package com.renreria.momijiprefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import app.device.PreferenceApplier;
import device.DeviceRegistry;

import standin.ShadowUsbTabletConnection;
import standin.UsbTabletStandIn;

import tablet.device.TabletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * setUp sets the onboarding flags and the permission, but start launches the activity. That lets
 * each test attach tablets, deny the permission or change the SDK level first. Tablets are
 * attached through ShadowUsbTabletConnection, and unplug removes one and broadcasts the detach.
 * settle waits on the main screen's executor.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * The controller is kept so tests can pause, stop, restart and resume the activity after
     * start.
     */
    private ActivityController<OnboardActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        prefs = new PreferenceApplier(app).prefs;
        prefs.edit().putBoolean("SPLASH_SCREEN_SEEN", true).putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).putBoolean("PERMISSIONS_COMPLETED", true)
                .putBoolean("FTE_COMPLETED", true).commit();
        // The permission is granted before launch so the main screen does not ask for it.
        // asksForBluetoothPermissionOnResumeThenShowsTheTablet takes it away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A fresh process: no tablet remembered from an earlier test.
        DeviceRegistry.usbDevices.clear();
    }

    /**
     * This is the default tablet for the tests that don't need a particular model.
     */
    private UsbTabletStandIn attachTablet() {
        // Product 0x0104 of vendor 0x0531 is an "Acme One S"; main firmware 1.05, Bluetooth 2.03.
        return attachTablet("/dev/bus/usb/001/002", 0x0104);
    }

    private UsbTabletStandIn attachTablet(String name, int productId) {
        // The size 15200 by 9500 reaches the mapping code; the USB area test passes the same Point
        // to computeTabletRect. The two arrays are the main and Bluetooth firmware parts: {1, 5}
        // and {2, 3} show as "1.05 / 2.03".
        UsbTabletStandIn tablet = new UsbTabletStandIn(name, productId, 15200, 9500,
                new int[] {1, 5}, new int[] {2, 3});
        ShadowUsbTabletConnection.attach(app, tablet, true);
        return tablet;
    }

    private void unplug(UsbTabletStandIn tablet) {
        // The device is dropped from the USB manager before the detach broadcast. A device query
        // made while the broadcast is handled then no longer lists it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(tablet.device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, tablet.device));
        settle();
    }

    private void start() {
        controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        activity = controller.get();
        settle();
        // On Android 14 and later the app-not-needed screen waits for continue; every later step
        // is done before and is skipped.
        click(activity.getWindow().getDecorView(), R.id.continue_button);
        // The message names the actual screen when this assertion fails.
        assertTrue(String.valueOf(screen()), screen() instanceof MainFragment);
    }

    /** The screen the navigation host shows. */
    private Fragment screen() {
        // StartAppTest's helper supplies the visible screen of the navigation host.
        return StartAppTest.shown(activity);
    }

    private MainFragment mainFragment() {
        // This returns null while another screen is shown, so settle skips the executor wait then.
        return screen() instanceof MainFragment ? (MainFragment) screen() : null;
    }

    /** Runs the main looper and the main screen's executor until both are quiet. */
    private void settle() {
        // Three rounds cover a looper task that queues executor work whose result is posted back
        // to the looper.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            MainFragment fragment = mainFragment();
            if (fragment != null) {
                try {
                    fragment.executor.submit(() -> { }).get();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    private void menuItem(int itemId) {
        // The info menu is opened, and the popup's item listener is called directly with the item
        // taken from the popup's menu.
        click(activity.getWindow().getDecorView(), R.id.infoMenuButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle();
    }

    private String nextViewUrl() {
        // Each call takes the next started activity off the queue. It checks for ACTION_VIEW and
        // returns the data URI.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsAttachedTabletThenNoneAfterDetach() {
        UsbTabletStandIn tablet = attachTablet();
        start();
        View root = activity.getWindow().getDecorView();
        assertEquals("Acme One S", text(root, R.id.deviceNameTextView));
        assertEquals("Connected over USB", text(root, R.id.connectionTypeTextView));
        assertEquals("Firmware 1.05 / 2.03", text(root, R.id.firmwareVersionTextView));
        // USB tablets report no battery level (-1).
        assertEquals("Battery level unknown", text(root, R.id.batteryLevelTextView));
        assertEquals(View.VISIBLE, root.findViewById(R.id.deviceDetailsLayout).getVisibility());

        unplug(tablet);
        assertEquals("No tablet connected", text(root, R.id.deviceNameTextView));
        assertEquals(View.GONE, root.findViewById(R.id.deviceDetailsLayout).getVisibility());
    }

    @Test
    public void asksForBluetoothPermissionOnResumeThenShowsTheTablet() {
        // The permission is denied after setUp granted it, so resume asks for it. The tablet
        // attached before launch is shown only after the grant comes back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        attachTablet();
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        settle();
        assertEquals("Acme One S", text(activity.getWindow().getDecorView(), R.id.deviceNameTextView));
    }

    @Test
    public void resumeDropsTabletsUnpluggedWhileStoppedAndShowsTheNewOne() {
        UsbTabletStandIn medium = attachTablet("/dev/bus/usb/003/002", 0x0105);
        start();
        View root = activity.getWindow().getDecorView();
        assertEquals("Acme One M", text(root, R.id.deviceNameTextView));

        // Pause and then stop, so the unplug broadcast and the new attach both happen while the
        // activity is stopped.
        controller.pause().stop();
        unplug(medium);
        // Product 0x0109 is an "Acme Intuos S".
        attachTablet("/dev/bus/usb/003/003", 0x0109);
        // On restart and resume the gone tablet has to be dropped and the newly attached one
        // shown.
        controller.restart().resume();
        settle();
        assertEquals("Acme Intuos S", text(root, R.id.deviceNameTextView));
    }

    @Test
    public void touchOnMapSendsTheAreaToTheUsbTabletBeforeAndroid14() {
        UsbTabletStandIn tablet = attachTablet();
        start();
        // The SDK level is lowered to 33 only around the touch. The finally puts back 35 even if
        // the touch throws, because the static field lasts beyond this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            View map = activity.findViewById(R.id.solvavelImageView);
            long now = SystemClock.uptimeMillis();
            // The touch is at half the map width, 10 px from the top. This selects the center
            // area, which the next test stores as "CENTER" and reads back as active area 2. The
            // expected rectangle here uses that same index, 2.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    map.getWidth() * 0.5f, 10, 0));
            settle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(TabletUtils.computeTabletRect(app, new Point(15200, 9500), 2), tablet.activeArea);
    }

    @Test
    public void touchOnMapStoresAndShowsTheAreaAndResumeKeepsIt() {
        // No tablet is attached here, so the touched area is only stored and shown.
        start();
        View map = activity.findViewById(R.id.solvavelImageView);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                map.getWidth() * 0.5f, 10, 0));
        settle();
        assertEquals("CENTER", prefs.getString("ACTIVE_AREA_LOCATION", null));
        assertEquals(app.getString(R.string.area_select_handler_selected_center),
                text(activity.getWindow().getDecorView(), R.id.solvavelSelectedTextView));

        // On resume the stored area is applied again, not reset.
        controller.pause().resume();
        settle();
        assertEquals(2, mainFragment().mappingController.activeArea);
        assertEquals("CENTER", prefs.getString("ACTIVE_AREA_LOCATION", null));
    }

    @Test
    public void menuItemsOpenPagesDocumentsAndSetup() {
        // Each page item opens its URL in a view intent, taken in order from the started-activity
        // queue.
        start();
        menuItem(R.id.getting_started_item);
        assertEquals(app.getString(R.string.getting_started_url), nextViewUrl());
        menuItem(R.id.renreria_id_item);
        assertEquals(app.getString(R.string.renreria_id_url), nextViewUrl());
        menuItem(R.id.important_product_info_item);
        assertEquals(app.getString(R.string.important_product_info_url), nextViewUrl());
        menuItem(R.id.support_item);
        assertEquals(app.getString(R.string.support_url), nextViewUrl());

        // EULA and privacy policy open read-only, without buttons, and back returns.
        menuItem(R.id.eula_item);
        assertTrue(screen() instanceof EulaFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.acceptButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.declineButton).getVisibility());
        activity.onBackPressed();
        settle();
        menuItem(R.id.privacy_item);
        assertTrue(screen() instanceof PrivacyPolicyFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.acceptButton).getVisibility());
        activity.onBackPressed();
        settle();
        assertTrue(screen() instanceof MainFragment);

        // Restarting setup clears FTE_COMPLETED and shows the first setup screen.
        menuItem(R.id.restart_fte_item);
        assertFalse(prefs.getBoolean("FTE_COMPLETED", true));
        assertTrue(screen() instanceof FteStartFragment);
    }

    @Test
    public void aboutShowsVersionAndTabletAndLicencesOpenTheOpenSourcePage() {
        attachTablet();
        start();
        menuItem(R.id.about_item);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog shows the app version, and the attached tablet's name and firmware
        // without the "Firmware" prefix used on the main screen.
        assertEquals("1.0.3a1-dirty", text(about.getWindow().getDecorView(), R.id.app_version_text));
        assertEquals("Acme One S", text(about.getWindow().getDecorView(), R.id.device_name_text));
        assertEquals("1.05 / 2.03", text(about.getWindow().getDecorView(), R.id.firmware_version_text));

        // The licences button closes the dialog and opens the open-source screen, whose WebView
        // loads the page path from resources. Its ok button returns to the main screen.
        click(about.getWindow().getDecorView(), R.id.other_license_button);
        assertFalse(about.isShowing());
        assertTrue(screen() instanceof OpensourceFragment);
        assertEquals(app.getString(R.string.opensource_html_path),
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.pageHtml)).getLastLoadedUrl());
        click(activity.getWindow().getDecorView(), R.id.okButton);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void mappingHelpDialogClosesOnOkAndRegistrationOpensItsPage() {
        start();
        // The mapping help opens as a dialog, and its ok button closes it without leaving the main
        // screen.
        click(activity.getWindow().getDecorView(), R.id.mappingHelpButton);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        click(help.getWindow().getDecorView(), R.id.ok_button);
        assertFalse(help.isShowing());
        assertTrue(screen() instanceof MainFragment);

        click(activity.getWindow().getDecorView(), R.id.bundled_software_button);
        assertEquals(app.getString(R.string.bundled_software_registration_url), nextViewUrl());
    }
}
