/*
 * Base fragment giving each subclass a single-thread executor, a preference wrapper created in u,
 * and a navigation controller found in F. It inflates the layout named by layoutId, and adds
 * helpers for wiring clicks by id and loading web pages with the app's text size.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.x_2;

import com.renreria.momijiprefs.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solvavel.prefs.PreferenceApplier;
import navigation.NavigationController;
import navsupport.NavigationLookup;

/**
 * Common base for the app's fragments. Provides reusable helpers such as <code>setClick()</code>.
 */
public abstract class BaseFragment extends x_2 {
  public PreferenceApplier settings = null;

  /**
   * Created per fragment in the constructor; tasks submitted to it run one at a time in order.
   */
  public final ExecutorService executor;
  public NavigationController navController;

  public BaseFragment() {
    this.executor = Executors.newSingleThreadExecutor();
  }

  /**
   * The medium_text_size dimension, in pixels, is divided by the display density and rounded for
   * both font sizes. For example, 42 px at density 3.0 gives 14.
   */
  public final void loadWebPage(WebView view, String url) {
    var size = l().getDimension(R.dimen.medium_text_size);
    var density = l().getDisplayMetrics().density;

    final var sizePx = size / density;
    view.loadUrl(url);
    view.getSettings().setDefaultFontSize(Math.round(sizePx));
    view.getSettings().setDefaultFixedFontSize(Math.round(sizePx));
    view.setWebViewClient(new FragmentWebViewClient());
  }

  public abstract @LayoutRes int layoutId();

  /**
   * Fails loudly when the id is absent from the container instead of skipping it, so a layout and
   * code mismatch shows up at once.
   */
  public final void setClick(
      @NonNull View container, @IdRes int id, @NonNull View.OnClickListener callback) {
    final var view = container.findViewById(id);
    if (view == null) {
      // The resource name makes the exception message readable, and the numeric id is printed with
      // it.
      final var name = l().getResourceName(id);
      throw new IllegalArgumentException(
          String.format(Locale.US, "Resource '%s' (%d) was not found", name, id));
    } else {
      view.setOnClickListener(callback);
    }
  }

  // ------------------------------------------------------------------------
  // Base setup methods for each Fragment
  // ------------------------------------------------------------------------

  /**
   * Looks up the navigation controller for the created view.
   *
   * @param view The inflated view
   */
  @Override
  public void F(@NonNull View view) {
    navController = NavigationLookup.fromView(view);
  }

  // ------------------------------------------------------------------------
  // Common, or Base Lifecycle methods for all Fragments
  // ------------------------------------------------------------------------

  @Override
  public void u(@Nullable Bundle savedInstanceState) {
    super.u(savedInstanceState);
    // settings stays null until this runs, so subclasses must not read it earlier.
    settings = new PreferenceApplier(K());
  }

  @Override
  public final View v(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container
  ) {
    // attachToRoot is false: the parent only supplies layout parameters, and the caller attaches
    // the returned view.
    return inflater.inflate(layoutId(), container, false);
  }
}
