/*
 * Snapshot of one view's transition properties. values holds named entries filled by transitions,
 * and targetedTransitions lists the transitions aimed at the view. Two snapshots are equal when
 * they refer to the very same view object and hold equal values maps.
 */
package app.transition;

import android.view.View;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This class holds information about a {@code View} and its values for properties
 * in a {@link Transition}.
 */
public final class TransitionValues {

    /**
     * Must be non-null for hashCode to work, since hashCode calls view.hashCode().
     */
    public final View view;

    /**
     * The set of values tracked by Transition subclasses. The key is a String (the property
     * name), and the value contains whatever data.
     */
    public final HashMap values = new HashMap();

    /**
     * The transitions that target this view.
     */
    public final ArrayList targetedTransitions = new ArrayList();

    /**
     * Constructs a TransitionValues object for the specified View.
     *
     * @param view The View for which these values are tracked.
     */
    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues otherValues = (TransitionValues) other;
            // The view is compared by identity; hashCode still agrees with equals because one view
            // object always has one hashCode.
            return view == otherValues.view && values.equals(otherValues.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = view.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue = StringUtil.concat(returnValue + "    view = " + view + "\n",
                "    values:");
        // Entries follow HashMap iteration order, which is unspecified, so the printed order can
        // vary.
        for (String s : (Set<String>) values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
