/*
 * Stand-in for the support library's FragmentManager under its build-mangled name q, handing on to
 * the platform's android.app.FragmentManager: a() beginTransaction.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class q {

    private final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    public u a() {
        return new u(manager.beginTransaction());
    }
}
