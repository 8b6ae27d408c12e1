/*
 * Stand-in for the material text field's password-toggle end icon: editText is the field it
 * masks, refresh marks the icon checked while the text is shown.
 */
package textinput;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

public class PasswordToggleHelper {
    public EditText editText;
    public CompoundButton icon;

    public void refresh() {
        if (icon != null && editText != null) {
            icon.setChecked(!(editText.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }
}
