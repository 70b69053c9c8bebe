/*
 * Stand-in for the support library's FragmentTransaction under its build-mangled name u, handing
 * on to the platform's android.app.FragmentTransaction: a(int, Fragment) replace, a(String)
 * addToBackStack, b() commit.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class u {

    private final FragmentTransaction transaction;

    public u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public u a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public u a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
