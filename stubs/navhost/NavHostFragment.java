/*
 * Stand-in for the navigation library's host fragment. Placed in a layout with
 * app:navGraph="@xml/...", it shows the graph's destinations in its own view.
 */
package navhost;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import navigation.Navigator;

public class NavHostFragment extends Fragment {
    private int graphResId;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Only navGraph is taken from the attributes, matched by local name; the library's host
        // also reads defaultNavHost here, which this stub ignores.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("navGraph".equals(attrs.getAttributeName(i))) {
                graphResId = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Navigator navigator = new Navigator(this, graphResId);
        NavigatorLookup.register(view, navigator);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).navigator = navigator;
        }
        navigator.start();
    }
}
