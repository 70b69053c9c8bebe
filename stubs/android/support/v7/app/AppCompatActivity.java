/*
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: the
 * platform's Activity with the support toolbar set as its action bar, and that action bar as the
 * support one.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
