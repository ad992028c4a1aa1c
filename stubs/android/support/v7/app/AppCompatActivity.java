/*
 * Stand-in for the Android support library's AppCompatActivity, which the registries these
 * machines reach do not serve: a plain android.app.Activity, which does the real work.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly, whereas the library's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
