/*
 * Calls View methods that may be absent at run time. On the first NoSuchMethodError it clears a
 * static flag, so later calls skip the method without trying again.
 */
package app.transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import app.compat.ViewTransitionHelper;

public class ViewUtilsBase extends ViewTransitionHelper {

    /**
     * These flags are static, so one failure disables the call for every instance for the rest of
     * the process.
     */
    public static boolean transformMatrixToGlobalAvailable = true;
    public static boolean transformMatrixToLocalAvailable = true;

    public static boolean setLeftTopRightBottomAvailable = true;

    public static boolean setTransitionVisibilityAvailable = true;

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        // On API 28 the parent implementation is used
        if (Build.VERSION.SDK_INT == 28) {
            // On API 28 the call goes to ViewTransitionHelper, and neither the flag nor the try
            // block is used.
            super.setTransitionVisibility(view, visibility);
        } else if (setTransitionVisibilityAvailable) {
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError e) {
                // From here on, setTransitionVisibility does nothing on versions other than 28.
                setTransitionVisibilityAvailable = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (setLeftTopRightBottomAvailable) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                // The view keeps its old bounds, and the caller is not told that the call was
                // skipped.
                setLeftTopRightBottomAvailable = false;
            }
        }
    }
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (transformMatrixToGlobalAvailable) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                transformMatrixToGlobalAvailable = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (transformMatrixToLocalAvailable) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                transformMatrixToLocalAvailable = false;
            }
        }
    }
}
