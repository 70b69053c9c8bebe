/*
 * Stand-in for the support library's ActionBar under its build-mangled method names, handing on to
 * the platform's android.app.ActionBar: b(boolean) display home as up, a(int) home-as-up indicator,
 * a(boolean) home button enabled.
 */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void b(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }

    public void a(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
