/*
 * Stand-in for the library activity base that UsbConfigActivity extends; it uses nothing beyond
 * the platform Activity.
 */
package activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
