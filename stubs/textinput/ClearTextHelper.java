/*
 * Stand-in for the material text field's clear-text end icon: editText is the field it clears,
 * refresh shows the icon only while there is text.
 */
package textinput;

import android.view.View;
import android.widget.EditText;

public class ClearTextHelper {
    public EditText editText;
    public View icon;

    public void refresh() {
        if (icon != null) {
            icon.setVisibility(editText != null && editText.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
