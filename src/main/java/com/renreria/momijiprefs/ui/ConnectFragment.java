/*
 * Screen listing the connection methods. It binds the skip, Bluetooth and USB buttons to one
 * ConnectNavListener class, told apart by index.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.ConnectNavListener;

// Connection methods page
public class ConnectFragment extends BaseFragment {

    @Override
    public int layoutResId() {
        return R.layout.fragment_connect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The indexes map 0 to skip, 1 to Bluetooth and 2 to USB. The listener acts only on the
        // index, so keep these in step with it.
        bindClickListener(view, R.id.skip_button, new ConnectNavListener(this, 0));
        bindClickListener(view, R.id.bluetooth_button, new ConnectNavListener(this, 1));
        bindClickListener(view, R.id.usb_button, new ConnectNavListener(this, 2));
    }
}
