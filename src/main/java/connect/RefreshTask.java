/*
 * Executor work for MainFragment.refreshDevices (kind 2): updates the tablet the main screen shows,
 * re-reading it when force is set.
 */
package connect;

import com.renreria.momijiprefs.ui.MainFragment;

public final class RefreshTask implements Runnable {

    public final MainFragment fragment;

    public final boolean force;

    public final int kind;

    public RefreshTask(MainFragment fragment, boolean force, int kind) {
        this.fragment = fragment;
        this.force = force;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.updateKnownDevices(force);
    }
}
