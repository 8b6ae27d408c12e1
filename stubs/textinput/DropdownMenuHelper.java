/*
 * Stand-in for the material text field's drop-down end icon: toggle opens or closes the list of
 * its AutoCompleteTextView; lastToggleTime and recentTouch are kept by the touch handler.
 */
package textinput;

import android.widget.AutoCompleteTextView;

public class DropdownMenuHelper {
    public AutoCompleteTextView textView;
    public long lastToggleTime;
    public boolean recentTouch;

    public void toggle() {
        if (textView == null || recentTouch) {
            return;
        }
        if (textView.isPopupShowing()) {
            textView.dismissDropDown();
        } else {
            textView.requestFocus();
            textView.showDropDown();
        }
    }
}
