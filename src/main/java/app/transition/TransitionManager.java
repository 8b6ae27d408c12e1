/*
 * Starts deferred transitions on a view root. beginDelayedTransition marks the root as pending and
 * pauses any transitions this thread already runs on it. It then captures the root's values and
 * hooks a listener to the root's attach-state and pre-draw callbacks. Running transitions live in
 * a per-thread map reached through getRunningTransitions, so a call from another thread sees a
 * different map. sPendingScenes keeps a root from being started twice while one transition is
 * queued.
 */
package app.transition;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.collection.LookupMap;
import app.view.ViewLayoutHelper;
import app.view.ViewRegistry;

import com.renreria.momijiprefs.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class TransitionManager {
    /**
     * Shared by every call; beginDelayedTransition clones it before use, so the listener never
     * receives this instance itself.
     */
    public static final TransitionSet sDefaultTransition;

    static {
        // The set's fields are assigned directly, and the three children are added in the order
        // Fade(2), AutoTransition, Fade(1).
        TransitionSet transitionSet1 = new TransitionSet();
        transitionSet1.transitions = new ArrayList<>();
        transitionSet1.started = false;
        transitionSet1.currentAnimatorCount = 0;
        transitionSet1.playTogether = false;

        Fade fade1 = new Fade(2);
        transitionSet1.addTransition(fade1);

        AutoTransition autoTransition = new AutoTransition();
        transitionSet1.addTransition(autoTransition);

        Fade fade2 = new Fade(1);
        transitionSet1.addTransition(fade2);

        sDefaultTransition = transitionSet1;
    }

    /**
     * Held weakly, so once the garbage collector clears the map, getRunningTransitions builds a
     * fresh, empty one for the thread.
     */
    public static final ThreadLocal<WeakReference<LookupMap>> sRunningTransitions = new ThreadLocal<>();
    /**
     * Roots with a delayed transition queued; membership turns a second beginDelayedTransition on
     * the same root into a no-op.
     */
    public static final ArrayList<ViewGroup> sPendingScenes = new ArrayList<>();

    /**
     * Begins a delayed transition on the given root, using the default transition
     * when none is given.
     */
    public static void beginDelayedTransition(FrameLayout root, Transition transition) {
        if (!sPendingScenes.contains(root)) {
            WeakHashMap viewMap = ViewRegistry.viewMap;
            // A root that has not been laid out gets no transition and is not marked pending, so a
            // later call may still start one.
            if (ViewLayoutHelper.isLaidOut(root)) {
                sPendingScenes.add(root);
                if (transition == null) {
                    transition = sDefaultTransition;
                }
                // Later steps work on the clone, never on the caller's instance or on
                // sDefaultTransition.
                transition = transition.clone();

                LookupMap runningTransitions = getRunningTransitions();

                // Each transition this thread has running on the root is paused before new values
                // are captured.
                ArrayList<Transition> previousTransitions = (ArrayList) runningTransitions.getOrDefault(root, null);
                if (previousTransitions != null && previousTransitions.size() > 0) {
                    for (Transition runningTransition : previousTransitions) {
                        runningTransition.pause(root);
                    }
                }
                if (transition != null) {
                    transition.captureValues(root, true);
                }

                Object currentTransition = root.getTag(R.id.transition_current_scene);
                if (currentTransition != null) {
                    throw new ClassCastException();
                }
                root.setTag(R.id.transition_current_scene, null);

                if (transition != null) {
                    // One listener serves both the attach-state and the pre-draw callbacks,
                    // carrying the clone and the root.
                    TransitionAttachListener listener = new TransitionAttachListener();
                    listener.transition = transition;
                    listener.sceneRoot = root;
                    root.addOnAttachStateChangeListener(listener);
                    root.getViewTreeObserver().addOnPreDrawListener(listener);
                }
            }
        }
    }

    /**
     * Returns the calling thread's map, creating one and storing it behind a WeakReference when
     * none exists or the old one was collected.
     */
    public static LookupMap getRunningTransitions() {
        WeakReference<LookupMap> runningTransitions = sRunningTransitions.get();
        if (runningTransitions != null) {
            LookupMap transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        LookupMap transitions = new LookupMap();
        sRunningTransitions.set(new WeakReference<>(transitions));
        return transitions;
    }
}
