/*
 * Listens to a Fade that shows overlayView in the parent's overlay. When the transition ends it
 * clears the view's save_overlay_view tag, removes the overlay and unregisters itself. Pause takes
 * the overlay out, and resume puts it back.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

import com.renreria.momijiprefs.R;

public final class OverlayTransitionListener extends TransitionListener {

    public final Fade transition;
    public final ViewGroup parent;
    public final View overlayView;
    public final View view;

    public OverlayTransitionListener(Fade transition, ViewGroup parent, View overlayView, View view) {
        this.transition = transition;
        this.parent = parent;
        this.overlayView = overlayView;
        this.view = view;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        view.setTag(R.id.save_overlay_view, null);
        parent.getOverlay().remove(overlayView);
        // Unregisters from the ended transition passed in, whose parameter name hides the field of
        // the same name.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionPause() {
        parent.getOverlay().remove(overlayView);
    }

    @Override
    public final void onTransitionResume() {
        // If the overlay is still attached, only the stored Fade is resumed; otherwise the overlay
        // is added back.
        if (overlayView.getParent() == null) {
            parent.getOverlay().add(overlayView);
        } else {
            transition.resume();
        }
    }
}
