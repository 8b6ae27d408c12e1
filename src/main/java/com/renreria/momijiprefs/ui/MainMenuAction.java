/*
 * One item of the main screen's info menu, chosen by code in menu order: 1 getting started, 2 ID,
 * 3 product info and 7 support open their web pages; 4 clears FTE_COMPLETED and starts the
 * first-time setup again; 5 and 6 show the EULA and the privacy policy read-only; 8 shows the
 * about dialog with the shown tablet; any other code logs the unknown item.
 */
package com.renreria.momijiprefs.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renreria.momijiprefs.R;

import tablet.device.ActionConsumer;
import util.PrefHelper;

public final class MainMenuAction implements Runnable {

    public final MainFragment fragment;

    public final int code;

    public MainMenuAction(MainFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 1:
                openPage(R.string.getting_started_url);
                return;
            case 2:
                openPage(R.string.renreria_id_url);
                return;
            case 3:
                openPage(R.string.important_product_info_url);
                return;
            case 4:
                PrefHelper.putFlag(3, fragment.preferences.prefs, false);
                fragment.navController.navigate(R.id.fteStartFragment, null);
                return;
            case 5:
                fragment.navController.navigate(R.id.eulaFragment, readOnly());
                return;
            case 6:
                fragment.navController.navigate(R.id.privacyPolicyFragment, readOnly());
                return;
            case 7:
                openPage(R.string.support_url);
                return;
            case 8: {
                // The tablet the screen shows is a valid one (DevicePredicate 2); with none the
                // dialog gets no "validDevice".
                Bundle args = new Bundle();
                synchronized (fragment.knownDevices) {
                    fragment.knownDevices.stream().filter(new DevicePredicate(2)).findAny()
                            .ifPresent(new ActionConsumer(5, args));
                }
                fragment.navController.navigate(R.id.aboutDialogFragment, args);
                return;
            }
            default:
                Log.w("MainFragment", "Unknown menu item selected");
        }
    }

    private void openPage(int urlResId) {
        Uri uri = Uri.parse(fragment.requireContext().getString(urlResId));
        fragment.requireContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private static Bundle readOnly() {
        Bundle args = new Bundle();
        args.putBoolean("readonly", true);
        return args;
    }
}
