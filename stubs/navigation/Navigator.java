/*
 * Stand-in for the navigation library's controller. It reads the app's navigation graph resource
 * (destinations, dialog destinations, actions with their popUpTo, start) and moves between the destinations with
 * fragment transactions in the host's child fragment manager, keeping its own back stack.
 */
package navigation;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class Navigator {
    /** A destination of the graph. */
    static final class Destination {
        int id;
        String className;
        boolean dialog;
        final SparseArray<Action> actions = new SparseArray<>();
    }

    /** An action: its destination, and the destination that the back stack is popped to first. */
    static final class Action {
        int destination;
        int popUpTo;
        boolean popUpToInclusive;
    }

    /** A destination on the back stack, with the fragment that shows it. */
    static final class Entry {
        final Destination destination;
        final Bundle args;
        final Fragment fragment;

        Entry(Destination destination, Bundle args, Fragment fragment) {
            this.destination = destination;
            this.args = args;
            this.fragment = fragment;
        }
    }

    private final Fragment host;
    private final SparseArray<Destination> destinations = new SparseArray<>();
    private final SparseArray<Action> globalActions = new SparseArray<>();
    private final List<Entry> backStack = new ArrayList<>();
    private int startDestination;

    public Navigator(Fragment host, int graphResId) {
        this.host = host;
        readGraph(graphResId);
    }

    private void readGraph(int graphResId) {
        try (XmlResourceParser parser = host.getResources().getXml(graphResId)) {
            Destination current = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && !"action".equals(parser.getName())) {
                    current = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "navigation":
                        startDestination = attribute(parser, "startDestination");
                        break;
                    case "action":
                        Action action = new Action();
                        action.destination = attribute(parser, "destination");
                        action.popUpTo = attribute(parser, "popUpTo");
                        action.popUpToInclusive = attribute(parser, "popUpToInclusive") != 0;
                        (current == null ? globalActions : current.actions).put(attribute(parser, "id"), action);
                        break;
                    default:
                        current = new Destination();
                        current.id = attribute(parser, "id");
                        current.className = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        current.dialog = "dialog".equals(parser.getName());
                        destinations.put(current.id, current);
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read navigation graph " + graphResId, e);
        }
    }

    private static int attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, parser.getAttributeIntValue(i, 0));
            }
        }
        return 0;
    }

    /** Shows the start destination when nothing is shown yet. */
    public void start() {
        if (backStack.isEmpty()) {
            show(destinations.get(startDestination), null);
        }
    }

    /**
     * Follows an action of the current destination, a global action, or goes to a destination id. Once the host's
     * view is gone, a late call does nothing, as the library ignores one after its state is saved.
     */
    public void navigate(int actionId, Bundle args) {
        if (host.getView() == null) {
            return;
        }
        Entry top = backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
        Action action = top == null ? null : top.destination.actions.get(actionId);
        if (action == null) {
            action = globalActions.get(actionId);
        }
        Destination destination = destinations.get(action == null ? actionId : action.destination);
        if (destination == null) {
            throw new IllegalArgumentException("Navigation action/destination "
                    + host.getResources().getResourceName(actionId) + " cannot be found from the current destination");
        }
        if (!destination.dialog) {
            dismissDialogs();
        }
        if (action != null && action.popUpTo != 0) {
            popUpTo(action.popUpTo, action.popUpToInclusive);
        }
        show(destination, args);
    }

    /** Takes entries off the back stack down to the given destination; the graph's id takes all. */
    private void popUpTo(int destinationId, boolean inclusive) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            boolean reached = backStack.get(i).destination.id == destinationId;
            if (reached && !inclusive) {
                return;
            }
            backStack.remove(i);
            if (reached) {
                return;
            }
        }
    }

    private void dismissDialogs() {
        for (int i = backStack.size() - 1; i >= 0 && backStack.get(i).destination.dialog; i--) {
            ((DialogFragment) backStack.get(i).fragment).dismiss();
        }
    }

    private void show(Destination destination, Bundle args) {
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(destination.className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + destination.className, e);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        backStack.add(new Entry(destination, args, fragment));
        if (destination.dialog) {
            host.getChildFragmentManager().beginTransaction().add(fragment, "dialog").commitAllowingStateLoss();
        } else {
            host.getChildFragmentManager().beginTransaction()
                    .replace(host.getView().getId(), fragment).commitAllowingStateLoss();
        }
    }

    /** Goes back one destination; false when there is nothing to go back to. */
    public boolean popBackStack() {
        if (backStack.size() < 2) {
            return false;
        }
        Entry top = backStack.get(backStack.size() - 1);
        if (top.destination.dialog) {
            ((DialogFragment) top.fragment).dismiss();
            return true;
        }
        backStack.remove(backStack.size() - 1);
        Entry previous = backStack.remove(backStack.size() - 1);
        show(previous.destination, previous.args);
        return true;
    }

    /** Takes a dismissed dialog off the back stack and out of the fragment manager. */
    public void dismissed(DialogFragment dialog) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).fragment == dialog) {
                backStack.remove(i);
            }
        }
        if (dialog.isAdded()) {
            host.getChildFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

}
