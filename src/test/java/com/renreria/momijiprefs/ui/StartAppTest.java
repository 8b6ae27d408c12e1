/*
 * Starts the app as Android does (the launcher activity), prints the screen that shows and writes
 * a PNG of it under target/; after the splash delay the EULA shows with its buttons. Back during the
 * splash closes the app, and the delay that runs out later changes nothing.
 */
package com.renreria.momijiprefs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /** The screen (destination fragment) the navigation host shows. */
    static Fragment shown(Activity activity) {
        // Finds the destination in the host's child fragment manager by the id of the host's own
        // view; a host that is missing or has no view yet makes this throw NullPointerException.
        Fragment host = activity.getFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().findFragmentById(host.getView().getId());
    }

    static void print(View view, StringBuilder out) {
        // Skips GONE and INVISIBLE views together with their whole subtree, so hidden labels never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too, tagged with the runtime class name;
        // views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        // Recurses depth-first in child order, so the printed lines follow the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen " + shown(activity).getClass().getSimpleName() + ":\n");
        print(root, out);
        System.out.print(out);
        // createBitmap rejects a width or height of 0, so the decor view must already be laid out,
        // which setup() in the tests arranges.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs is relative to the working directory and does nothing when target already exists.
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Wrote target/" + name + ".png");
    }

    @Test
    public void startShowsSplashThenEula() throws Exception {
        OnboardActivity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // Runs work already posted to the paused main looper, such as fragment transactions, so
        // the first screen is in place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SplashFragment);
        snapshot(activity, "start-splash");

        int delay = activity.getResources().getInteger(R.integer.splash_screen_delay_ms);
        // Moves the main looper's clock forward by exactly the resource delay and runs every task
        // due by then, which reaches a timer posted with that delay when the splash started.
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        assertTrue(shown(activity) instanceof EulaFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.acceptButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.declineButton).getVisibility());
        snapshot(activity, "start-eula");
        // The check below expects back on the EULA to finish the activity rather than return to
        // the splash.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringSplashThenDelayDoesNothing() {
        ActivityController<OnboardActivity> controller = Robolectric.buildActivity(OnboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed before the delay runs out; the test has no assertion after
        // this, so it passes as long as the due task runs without throwing.
        controller.pause().stop().destroy();
        int delay = controller.get().getResources().getInteger(R.integer.splash_screen_delay_ms);
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
    }
}
