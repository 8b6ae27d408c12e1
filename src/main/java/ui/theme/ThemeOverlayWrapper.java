/*
 * Applies the materialThemeOverlay attribute to a context by wrapping the context in a
 * ThemedContextWrapper. It then reapplies the view's own theme attribute on top of the overlay.
 * The overlay id is resolved with the caller's default style attribute and resource. No wrapper is
 * made when that id is 0, or when the context already is a wrapper with the same theme id, so
 * repeated calls do not stack wrappers.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renreria.momijiprefs.R;

import themed.ThemedContextWrapper;

public abstract class ThemeOverlayWrapper {
    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    public static final int[] THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    // Wraps the context in the theme overlay given by materialThemeOverlay, unless it is already applied
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayAttributes = context.obtainStyledAttributes(attrs, THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeOverlayResId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        boolean themeOverlay = context instanceof ThemedContextWrapper;
        if ((!themeOverlay || ((ThemedContextWrapper) context).themeResId != themeOverlayResId) && themeOverlayResId != 0) {
            ThemedContextWrapper wrapper = new ThemedContextWrapper(context, themeOverlayResId);
            // Index 0 is android:theme and index 1 is the app theme attribute; the app one is used
            // only when android:theme resolves to 0.
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, THEME_ATTRS);
            int resourceId = obtainStyledAttributes.getResourceId(0, 0);
            int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
            obtainStyledAttributes.recycle();
            if (resourceId == 0) {
                resourceId = resourceId2;
            }
            if (resourceId != 0) {
                // force=true lets the view's own theme values override those set by the overlay.
                wrapper.getTheme().applyStyle(resourceId, true);
            }
            return wrapper;
        }
        return context;
    }
}
