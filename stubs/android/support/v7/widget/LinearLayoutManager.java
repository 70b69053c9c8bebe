/*
 * Stand-in for the support library's LinearLayoutManager: one column in the RecyclerView stand-in.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    final int spanCount;

    public LinearLayoutManager(Context context) {
        this(context, 1);
    }

    LinearLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
