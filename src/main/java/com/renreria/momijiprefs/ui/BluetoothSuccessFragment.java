/*
 * Success screen after Bluetooth pairing; its next button is wired to NavigationClickListener with
 * index 2.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;

public class BluetoothSuccessFragment extends BaseFragment {
    @Override
    public int layoutResId() {
        return R.layout.fragment_bluetooth_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // NavigationClickListener is shared with BluetoothConnectFragment and told apart by index:
        // 1 there, 2 here.
        bindClickListener(view, R.id.next_button, new NavigationClickListener(2, this));
    }
}
