/*
 * Stand-in for the support library's Fragment (shrunk name v_2). It hands the life cycle to the
 * platform android.app.Fragment and calls the shrunk hooks from it: u create, v create view, D
 * start, B resume, E stop. Result launchers from I go through the host activity (e.h_2).
 */
package androidx.fragment.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.c_2;

public class v_2 extends Fragment {
    /** The arguments. */
    public Bundle g;
    /** The host; its l is the activity. */
    public x_2 u;
    /** The parent fragment (the navigation host for its screens). */
    public v_2 w;
    /** This fragment's view. */
    public View G;
    /** Set by the start, stop and resume hooks, as the library's called-flag. */
    public boolean E;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        u = new x_2(getActivity());
        Fragment parent = getParentFragment();
        w = parent instanceof v_2 ? (v_2) parent : null;
        if (g == null) {
            g = getArguments();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        G = v(inflater, container);
        return G;
    }

    @Override
    public final void onStart() {
        super.onStart();
        D();
    }

    @Override
    public final void onResume() {
        super.onResume();
        B();
    }

    @Override
    public final void onStop() {
        super.onStop();
        E();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        u = null;
    }

    public void u(Bundle savedInstanceState) {
    }

    public View v(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void D() {
        E = true;
    }

    public void B() {
        E = true;
    }

    public void E() {
        E = true;
    }

    public final Context K() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Activity J() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Context i() {
        return getContext();
    }

    public final Resources l() {
        return K().getResources();
    }

    public final void N(Bundle args) {
        g = args;
        if (!isAdded()) {
            setArguments(args);
        }
    }

    /** Registers a result launcher; the request goes out when its a(input) is called. */
    public final o_2 I(h0_2 contract, c_2 callback) {
        return new o_2(this, contract, callback);
    }
}
