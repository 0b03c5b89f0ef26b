/*
 * Wraps an EndlessRecyclerViewScrollListener so that callers receive only a page number through
 * OnMorePageListener when more items should load. set must run before reset, since reset uses the
 * listener that set creates.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerPageListener {
    private EndlessRecyclerViewScrollListener scrollListener;
    private OnMorePageListener listener;

    public RecyclerPageListener(OnMorePageListener listener) {
        this.listener = listener;
    }

    /**
     * Each call adds another scroll listener to the RecyclerView; the field keeps only the latest,
     * so reset affects that one alone.
     */
    public void set(RecyclerView recyclerView, GridLayoutManager manager) {
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                listener.onMorePage(page);

            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Same as the grid overload, but for a LinearLayoutManager.
     */
    public void set(RecyclerView recyclerView, LinearLayoutManager manager) {
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                listener.onMorePage(page);

            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Throws NullPointerException if no set call has run yet.
     */
    public void reset() {
        scrollListener.resetState();
    }

    public interface OnMorePageListener {
        void onMorePage(int currentPage);
    }
}
