/*
 * Stand-in for the support library's Fragment, which no registry here serves. The app's fragments
 * keep the support library's build-mangled method names; this class answers them by handing on to
 * the platform's android.app.Fragment: d(Bundle) onCreate, a(LayoutInflater, ViewGroup, Bundle)
 * onCreateView, a(Context) onAttach, t() onDetach, r() onDestroy, b()/b(Bundle) get/setArguments,
 * c() getContext, d() getActivity, g() getChildFragmentManager.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        t();
    }

    public void t() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        r();
    }

    public void r() {
        super.onDestroy();
    }

    public Bundle b() {
        return getArguments();
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public Context c() {
        return getContext();
    }

    public Activity d() {
        return getActivity();
    }

    public q g() {
        return new q(getChildFragmentManager());
    }
}
