/*
 * Finds startup components named in a metadata Bundle and creates each one once, dependencies
 * first, keeping the results in one process-wide instance. getInstance builds that instance lazily
 * with double-checked locking on sLock. discoverComponents first gathers every matching component
 * class into mDiscovered. It then calls initializeComponent for each class, sharing one
 * in-progress set across the run. initializeComponent recurses depth-first through each
 * component's dependencies() and caches every create() result in mInitialized, so later requests
 * for the same class reuse the cached result.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.fragment.app.t_2;

import com.renreria.momijiprefs.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tracing.TraceUtils;

public final class AppInitializer {
    /**
     * volatile makes a thread that reads outside the lock see a fully constructed instance, which
     * the double check in getInstance relies on.
     */
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();
    public final Context mContext;
    public final HashSet mDiscovered;
    public final HashMap mInitialized;

    public AppInitializer(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    // Collects the components registered in the metadata bundle and initializes each of them
    public final void discoverComponents(Bundle bundle) {
        try {
            String string = this.mContext.getString(R.string.androidx_startup);
            if (bundle != null) {
                HashSet discovered = this.mDiscovered;
                // One in-progress set spans the whole discovery run, so a dependency chain that
                // leads back to a class still being built is detected even across separate
                // top-level components.
                HashSet initializing = new HashSet();
                Iterator it = bundle.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // A key counts only when its value equals the marker string. The null default
                    // means keys with non-string or missing values never match.
                    if (string.equals(bundle.getString(key, null))) {
                        // A listed class that cannot be loaded throws ClassNotFoundException,
                        // which is wrapped at the catch below and stops discovery for all
                        // remaining keys.
                        Class<?> componentClass = Class.forName(key);
                        if (StartupComponent.class.isAssignableFrom(componentClass)) {
                            discovered.add(componentClass);
                        }
                    }
                }
                // Every class is collected before any is created. A class already built as another
                // component's dependency is returned from the cache instead of being created
                // again.
                Iterator it2 = discovered.iterator();
                while (it2.hasNext()) {
                    initializeComponent((Class) it2.next(), initializing);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new t_2(e);
        }
    }

    public final Object initializeComponent(Class component, HashSet initializing) {
        HashMap initialized = this.mInitialized;
        boolean tracing = TraceUtils.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            // The cycle check runs before the cache lookup. Example: A depends on B and B depends
            // on A. A and B are both added to initializing, then B's dependency A is found there
            // and IllegalStateException is thrown. Because that recursive call runs inside the
            // caller's inner try, the exception reaches the top wrapped in t_2.
            if (initializing.contains(component)) {
                StringBuilder sb = new StringBuilder("Cannot initialize ");
                sb.append(component.getName());
                sb.append(". Cycle detected.");
                throw new IllegalStateException(sb.toString());
            }
            if (initialized.containsKey(component)) {
                return initialized.get(component);
            }
            initializing.add(component);
            try {
                // A no-argument constructor is required. Reflection errors, dependency failures
                // and exceptions from create() are all caught below and rethrown wrapped in t_2.
                StartupComponent startupComponent = (StartupComponent) component.getDeclaredConstructor(null).newInstance(null);
                List dependencies = startupComponent.dependencies();
                if (!dependencies.isEmpty()) {
                    Iterator it = dependencies.iterator();
                    while (it.hasNext()) {
                        Class dependency = (Class) it.next();
                        if (!initialized.containsKey(dependency)) {
                            initializeComponent(dependency, initializing);
                        }
                    }
                }
                // Dependencies are created before this component's create() runs, so create() can
                // rely on them already being in mInitialized.
                Object instance = startupComponent.create(this.mContext);
                // A class leaves the in-progress set only after a successful create(); on failure
                // it stays there for the rest of this run.
                initializing.remove(component);
                initialized.put(component, instance);
                return instance;
            } catch (Throwable th) {
                throw new t_2(th);
            }
        } finally {
            Trace.endSection();
        }
    }
}
