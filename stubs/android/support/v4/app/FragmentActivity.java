/*
 * Stand-in for the Android support library's FragmentActivity (not served by a registry here):
 * the framework's Activity, which is all that the app uses of it.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
