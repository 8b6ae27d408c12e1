/*
 * Pairs the app with a tablet over Bluetooth LE. After startBonding installs the handler and
 * receivers, connect checks that the adapter is on, that no suitable bonded tablet exists and that
 * location is on, then asks the companion device service to associate. Where the user must act
 * first, connect leaves through a launcher whose BondResultCallback gets the result.
 * RefreshReceiver stores the connected tablet's address in deviceAddress and starts bonding, and
 * BondStateReceiver reports the outcome through finish; onComplete and deviceAddress are the state
 * they share with this class.
 */
package app.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.stream.Stream;

import app.device.ConnectableDeviceFilter;
import app.device.NegatedDeviceFilter;
import broadcast.LocalBroadcaster;
import compat.PermissionCompat;
import tablet.device.ActionConsumer;
import tablet.device.TabletUtils;

/**
 * Drives one bonding attempt at a time. startBonding registers the receivers and the completion
 * handler, connect steps through enable, permission, location and association, and
 * finish reports the result.
 */
public final class BluetoothConnector {
  /**
   * Asks for the permission from getBluetoothPermission() when connect hits a SecurityException;
   * the answer goes to BondResultCallback kind 1.
   */
  public final ActivityResultLauncher permissionLauncher;
  /**
   * Shows the system enable-Bluetooth prompt when the adapter is off or absent; its result goes to
   * BondResultCallback kind 0.
   */
  public final ActivityResultLauncher enableBluetoothLauncher;
  public final ActivityResultLauncher scanLauncher;
  public final BondStateReceiver bondReceiver = new BondStateReceiver(this);
  public final RefreshReceiver refreshReceiver = new RefreshReceiver(0, this);
  /**
   * Non-null while an attempt runs: startBonding refuses to start another, and finish passes the
   * outcome to it.
   */
  public BondCompleteHandler onComplete;
  /**
   * Address of the tablet being bonded, set by RefreshReceiver; until then equals(null) fails, so
   * BondStateReceiver ignores every bond event.
   */
  public String deviceAddress = null;

  /**
   * All three launchers are obtained through registerForActivityResult() during construction.
   * ConnectionDialogFragment and BluetoothConnectFragment create the connector in onCreate().
   */
  public BluetoothConnector(Fragment fragment, Context context) {
    enableBluetoothLauncher =
        fragment.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new BondResultCallback(this, context, 0));
    permissionLauncher =
        fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new BondResultCallback(this, context, 1));
    scanLauncher =
        fragment.registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            new BondResultCallback(this, context, 2));
  }

  /**
   * True when any bonded device passes both filters. connect calls this only after
   * isBluetoothEnabled has passed.
   */
  public static boolean hasBondedDevice(Context context) {
    var manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // Listing bonded devices needs the Bluetooth permission; a SecurityException here reaches
    // connect's catch, which requests it.
    var devices = manager.getAdapter().getBondedDevices();
    Stream<BluetoothDevice> stream = devices.parallelStream();
    stream =
        stream
            .filter(new NegatedDeviceFilter(1))
            .filter(new ConnectableDeviceFilter(context, 1));
    return stream.findAny().isPresent();
  }

  /**
   * From Android 12 (S), connecting needs the runtime BLUETOOTH_CONNECT permission instead of
   * BLUETOOTH.
   */
  public static String getBluetoothPermission() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        ? Manifest.permission.BLUETOOTH
        : Manifest.permission.BLUETOOTH_CONNECT;
  }

  public static boolean isBluetoothEnabled(BluetoothManager manager) {
    var adapter = manager.getAdapter();
    return adapter != null && adapter.isEnabled();
  }

  public static boolean hasBluetoothPermission(Context context) {
    return PermissionCompat.checkSelfPermission(context, getBluetoothPermission())
        == PackageManager.PERMISSION_GRANTED;
  }

  @SuppressLint("MissingPermission")
  public void startAssociation(Context context) {
    var manager = (CompanionDeviceManager) context.getSystemService(Context.COMPANION_DEVICE_SERVICE);
    // The request is limited to a single device whose name matches DEVICE_NAME_PATTERN.
    var request =
        new AssociationRequest.Builder()
            .addDeviceFilter(
                new BluetoothLeDeviceFilter.Builder().setNamePattern(TabletUtils.DEVICE_NAME_PATTERN).build())
            .setSingleDevice(true)
            .build();
    var handler = new Handler(Looper.getMainLooper());
    var timeout = new LocationPromptRunnable(this, context, 1);
    // After 25 seconds LocationPromptRunnable kind 1 runs on the main thread; the same handler and
    // runnable are also passed to CompanionCallback.
    handler.postDelayed(timeout, 25000L);
    manager.associate(request, new CompanionCallback(this, handler, timeout), null);
  }

  public boolean startBonding(Context context, ActionConsumer callbackDispatcher) {
    // A second call while a handler exists changes nothing and returns false, so the receivers are
    // registered once per attempt.
    if (onComplete != null) {
      return false;
    }

    onComplete = new BondCompleteHandler(this, context, callbackDispatcher);
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    // Bond changes arrive as system broadcasts, so this receiver goes on the context, while the
    // in-app refresh trigger goes on LocalBroadcaster.
    context.registerReceiver(bondReceiver, filter);
    var lbm = LocalBroadcaster.getInstance(context);
    lbm.register(
        refreshReceiver,
        new IntentFilter("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH"));
    return true;
  }

  @SuppressLint("MissingPermission")
  public void connect(Context context) {
    // Every check below can throw SecurityException without the Bluetooth permission; the catch
    // turns that into a permission request.
    try {
      BluetoothManager btManager =
          (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      if (!isBluetoothEnabled(btManager)) {
        var enableBleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBluetoothLauncher.launch(enableBleIntent);
        // Callback will re-enter this method when activity returns
        return;
      }

      // A bonded tablet passing both filters ends the attempt as a success without a new
      // association.
      if (BluetoothConnector.hasBondedDevice(context)) {
        finish("Already bonded and connected", true);
        return;
      }

      int locationMode;
      Log.i("BluetoothConnector", "Checking location enable");
      try {
        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
      } catch (Settings.SettingNotFoundException ex) {
        Log.w("BluetoothConnector", "Cannot read status of location feature", ex);
        // An unreadable setting is treated as location off, so the user is asked to enable it.
        locationMode = Settings.Secure.LOCATION_MODE_OFF;
      }

      if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
        // The prompt is posted to the main looper, and the attempt is reported failed at once
        // instead of waiting for the user.
        new Handler(Looper.getMainLooper()).post(new LocationPromptRunnable(this, context, 0));
        finish("Requesting location be enabled", false);
        // Will have triggered callback to finish
        return;
      }

      startAssociation(context);
    } catch (SecurityException ex) {
      permissionLauncher.launch(getBluetoothPermission());
    }
  }

  public void finish(String reason, boolean ok) {
    Log.println(
        ok ? Log.DEBUG : Log.WARN,
        "BluetoothConnector",
        "triggerOnComplete(" + ok + "): " + reason);
    var onComplete = this.onComplete;
    if (onComplete == null) {
      // The new Exception only supplies a stack trace showing which caller reported the outcome.
      Log.w("BluetoothConnector", "OnComplete triggered with null onComplete handler", new Exception());
      return;
    }
    onComplete.accept(ok);
  }
}
