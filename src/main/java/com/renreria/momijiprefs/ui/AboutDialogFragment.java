/*
 * Dialog fragment for the about screen. It inflates fragment_about_dialog, wires the license and
 * OK buttons to AboutDialogClickListener, and fills the device name and firmware labels from a
 * DeviceUiData stored under "validDevice".
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renreria.momijiprefs.R;

import app.connect.AboutDialogClickListener;
import app.device.PreferenceApplier;

public class AboutDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button osLicButton = view.findViewById(R.id.other_license_button);
        // Both buttons share one listener class and are told apart only by the second argument: 0
        // here, 1 for OK.
        osLicButton.setOnClickListener(new AboutDialogClickListener(this, 0));

        Button okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new AboutDialogClickListener(this, 1));

        // When no DeviceUiData is stored under "validDevice", the name and firmware views keep
        // whatever the layout gives them.
        DeviceUiData validDevice = (DeviceUiData) getArguments().getParcelable("validDevice");

        TextView appVersionTextView = view.findViewById(R.id.app_version_text);
        appVersionTextView.setText("1.0.3a1-dirty");

        TextView deviceNameTextView = view.findViewById(R.id.device_name_text);
        TextView firmwareVersionTextView = view.findViewById(R.id.firmware_version_text);

        if (validDevice != null) {
            deviceNameTextView.setText(validDevice.data.name);
            firmwareVersionTextView.setText(validDevice.fwVersion);
        }
    }

    @Override
    public int getTheme() {
        return R.style.Theme_SolvavelPrefs_BaseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceApplier preferences = new PreferenceApplier(requireContext());
    }
}
