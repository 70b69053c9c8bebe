/*
 * Stand-in for the maker's ad service, which is not rebuilt here: it is never ready and shows
 * nothing.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdClient {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
