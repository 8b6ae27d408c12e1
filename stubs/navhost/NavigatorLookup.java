/*
 * Stand-in for the navigation library's lookup: finds the Navigator of the host that holds a view.
 */
package navhost;

import android.view.View;
import android.view.ViewParent;

import navigation.Navigator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Walks up the view's parents to a Navigator kept in a static weak map, where the library reads a
 * tag set on the view.
 */
public final class NavigatorLookup {
    private static final Map<View, Navigator> HOSTS = new WeakHashMap<>();

    private NavigatorLookup() {
    }

    static void register(View hostView, Navigator navigator) {
        HOSTS.put(hostView, navigator);
    }

    public static Navigator find(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Navigator navigator = HOSTS.get(v);
            if (navigator != null) {
                return navigator;
            }
        }
        throw new IllegalStateException("View " + view + " is not inside a navigation host");
    }
}
