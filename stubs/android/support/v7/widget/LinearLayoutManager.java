/*
 * Stand-in for the support library's LinearLayoutManager (android.support.v7.widget), which no
 * reachable registry serves: the RecyclerView stand-in lays its items out one under the other.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
