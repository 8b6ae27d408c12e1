/*
 * Declares an Application subclass that adds no members, so it behaves exactly like Application.
 */
package com.renreria.momijiprefs.ui;

import android.app.Application;

public class CrashableApplication extends Application {
}
