/*
 * Two touch handlers sharing one class. Kind 0 turns a touch on the area map into an area choice
 * for ActiveAreaSelector. Any other kind opens or closes a DropdownMenuHelper's menu on touch
 * release, and records when it did so.
 */
package app.connect;

import android.view.MotionEvent;
import android.view.View;

import textinput.DropdownMenuHelper;

/**
 * Touch listener for the active area map or a drop-down text field.
 */
public final class AreaTouchListener implements View.OnTouchListener {

    public final Object target;

    public final int kind;

    public AreaTouchListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public boolean onTouch(View v, MotionEvent ev) {
        switch (kind) {
            case 0:
            {
                ActiveAreaSelector selector = (ActiveAreaSelector) target;
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch's horizontal position as a fraction of the image width. For
                    // example, x = 120 on a 300-pixel-wide image gives 0.4, which falls in the
                    // middle third and picks CENTER (2).
                    double dist = ev.getX() / selector.image.getWidth();
                    // 1 = LEFT, 2 = CENTER, 3 = RIGHT
                    if (dist < 0.33)                selector.activeArea = 1;
                    else if (dist < 0.66)           selector.activeArea = 2;
                    else                            selector.activeArea = 3;

                    // Shows the new area right away, before it is saved.
                    selector.showArea(selector.activeArea);

                    // With a continue button, only enable it.
                    if (selector.button != null) selector.button.setEnabled(selector.activeArea != 0);

                    // Without one, save immediately.
                    else selector.saveArea(selector.activeArea);

                    // Consumes only ACTION_DOWN, so each press picks an area once. Other actions
                    // return false.
                    return true;
                }
                return false;
            }

            default: {
                DropdownMenuHelper helper = (DropdownMenuHelper) target;
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    long diff = System.currentTimeMillis() - helper.lastToggleTime;
                    // A negative difference, which can come from a clock change, or a gap over 300
                    // ms clears recentTouch before toggling. Within 300 ms of the last toggle,
                    // recentTouch stays true when toggle runs.
                    if (diff < 0 || diff > 300) helper.recentTouch = false;
                    helper.toggle();
                    helper.recentTouch = true;
                    // The toggle time is recorded after toggle returns, and the 300 ms window is
                    // measured from here.
                    helper.lastToggleTime = System.currentTimeMillis();
                }
                // Returns false even on release, so the view still receives the event.
                return false;
            }
        }
    }
}
