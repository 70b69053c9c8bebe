/*
 * Stand-in for the support library's Fragment, which no registry here serves: the platform's
 * android.app.Fragment, whose lifecycle and argument methods the app's fragments override and call.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
