/*
 * Base for screens that share an inflated layout, a PreferenceApplier built from the context, a
 * Navigator and a single-thread executor. Subclasses supply layoutResId. The onCreate override
 * builds preferences and the onViewCreated override finds the Navigator, so both stay null until
 * those callbacks have run. Helpers load web pages with a fixed text size and bind click listeners
 * by view id.
 */
package app.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.renreria.momijiprefs.R;

import app.device.PreferenceApplier;
import navhost.NavigatorLookup;
import navigation.Navigator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base fragment holding preferences, navigation and a task executor.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseFragment extends Fragment {

    /**
     * A task executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Stays null until u has run.
    public PreferenceApplier preferences;

    // Stays null until onViewCreated has run, so navigation from a click handler only works after the view
    // exists.
    public Navigator navController;

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot, so the view is returned without being added to the
        // container.
        return inflater.inflate(layoutResId(), container, false);
    }

    @CallSuper
    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        navController = NavigatorLookup.find(v);
    }

    @CallSuper
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, from the value that requireContext() returns.
        preferences = new PreferenceApplier(requireContext());
    }

    @CallSuper
    @Override public void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run; the idle worker thread then ends.
        executor.shutdown();
    }

    @LayoutRes
    public abstract int layoutResId();

    /**
     * Load the given web page into a web view.
     * @param webView the web view
     * @param page the page url
     */
    public final void loadWebPage(WebView webView, String page) {
        // Divides the pixel dimension by the display density to get the size the web view expects.
        // For example, 32 px at density 2.0 gives 16, and the rounded value is used for both the
        // default and the fixed-width font size.
        final float smallTextSize = getResources().getDimension(R.dimen.medium_text_size) / getResources().getDisplayMetrics().density;
        webView.loadUrl(page);
        webView.getSettings().setDefaultFontSize(Math.round(smallTextSize));
        webView.getSettings().setDefaultFixedFontSize(Math.round(smallTextSize));
        // Installs PageWebViewClient after loadUrl has been called.
        webView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * Register the given click listener with the view of the given id.
     * @param v the view to search in
     * @param elementId the element id
     * @param listener the click listener
     * @throws IllegalArgumentException if no view has the given id
     */
    public final void bindClickListener(View v, int elementId, View.OnClickListener listener) {
        View button = v.findViewById(elementId);
        if (button == null) {
            // Puts the resource name and the numeric id in the message, so a wrong id shows up as
            // a clear error instead of a null view failing later.
            throw new IllegalArgumentException("Resource '" + getResources().getResourceName(elementId) + "' (" + elementId + ") was not found");
        }
        button.setOnClickListener(listener);
    }
}
