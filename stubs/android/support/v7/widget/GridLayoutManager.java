/*
 * Stand-in for the support library's GridLayoutManager: spanCount columns in the RecyclerView
 * stand-in.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
