/*
 * Stand-in for the support library's font-loading callback (ResourcesCompat.FontCallback):
 * onLoad receives the typeface once it has been loaded.
 */
package font;

import android.graphics.Typeface;

public abstract class TypefaceCallback {
    public abstract void onLoad(Typeface typeface);
}
