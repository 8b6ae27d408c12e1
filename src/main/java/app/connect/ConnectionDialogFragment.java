/*
 * Connection help dialog: four help strings are shown as one numbered list in blurb1, each
 * paragraph carrying a LabelMarginSpan with its number, and the connect button hands its clicks to
 * NavigationClickListener mode 3. setConnecting flips that button between a disabled connecting
 * label and an enabled connect label.
 */
package app.connect;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renreria.momijiprefs.R;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Dialog with numbered connection help and a connect button. connector is created in onCreate(), so
 * its launchers are obtained before the view exists.
 */
public final class ConnectionDialogFragment extends DialogFragment {
  /**
   * A single worker thread, so tasks given to it run one at a time in submission order.
   */
  public final Executor executor;
  public BluetoothConnector connector;
  public Button connectButton;

  public ConnectionDialogFragment() {
    this.executor = Executors.newSingleThreadExecutor();
  }

  @Override
  public int getTheme() {
    return R.style.Theme_SolvavelPrefs_BaseDialog;
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_connection_dialog, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // connectButton must be set before setConnecting runs, which UiRunnable mode 1 calls.
    connectButton = view.findViewById(R.id.connect_button);
    // Looks the button up again; it is the same view already stored in connectButton.
    view.findViewById(R.id.connect_button).setOnClickListener(new NavigationClickListener(3, this));

    TextView blurb = view.findViewById(R.id.blurb1);
    int[] blurbs = {
      R.string.bluetooth_help_dialog_blurb1,
      R.string.bluetooth_help_dialog_blurb2,
      R.string.bluetooth_help_dialog_blurb3,
      R.string.bluetooth_help_dialog_blurb4,
    };
    var context = requireContext();
    var builder = new SpannableStringBuilder();
    // num is formatted before it is incremented, so the four paragraphs are labelled 1. to 4.
    int num = 1;
    for (int sid : blurbs) {
      // The newline keeps each span on its own paragraph; EXCLUSIVE_EXCLUSIVE keeps text later
      // inserted at a span's edges out of that span.
      var text = context.getText(sid) + "\n";
      var indent = String.format(Locale.getDefault(), "%d.", num++);
      builder.append(text, new LabelMarginSpan(context, indent), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    blurb.setText(builder);
  }

  /**
   * Touches views, so it must run on the main thread.
   */
  public void setConnecting(boolean connecting) {
    if (connecting) {
      connectButton.setText(R.string.button_connecting);
      connectButton.setEnabled(false);
    } else {
      connectButton.setText(R.string.button_connect);
      connectButton.setEnabled(true);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requireContext() does not throw here, since onCreate runs only after the fragment is
    // attached.
    connector = new BluetoothConnector(this, requireContext());
  }
}
