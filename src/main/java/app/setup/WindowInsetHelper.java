/*
 * Static wrappers over EditorInfo and WindowInsetsController. Each set method passes the flag as
 * both value and mask, and each clear method passes 0 with the same mask. As a result only that
 * one appearance bit changes, and the other bar appearance bits keep their values.
 */
package app.setup;

import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;

public abstract class WindowInsetHelper {

    public static void setInitialSurroundingText(EditorInfo editorInfo, CharSequence sequence) {
        // Passing 0 states that the given text begins at position 0 of the editor's full text.
        editorInfo.setInitialSurroundingSubText(sequence, 0);
    }

    public static void setLightStatusBar(final WindowInsetsController wic) {
        wic.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBar(final WindowInsetsController wic) {
        wic.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBar(final WindowInsetsController wic) {
        wic.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBar(final WindowInsetsController wic) {
        wic.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
