/*
 * Triggers paging when a RecyclerView's last visible item comes within visibleThreshold items of
 * the end. onScrolled reads the item count and the last visible position from the layout manager
 * given to the constructor. The loading flag together with previousTotalItemCount makes onLoadMore
 * fire once per page: after each call nothing fires again until the item count grows. Subclasses
 * implement onLoadMore, and resetState restarts paging for a new list.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    RecyclerView.LayoutManager mLayoutManager;
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    /**
     * For grids the threshold counts whole rows: with 3 spans, 5 becomes 15 items. The span count
     * is read only once, here.
     */
    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        visibleThreshold *= layoutManager.getSpanCount();
    }


    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }


    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        visibleThreshold *= layoutManager.getSpanCount();
    }


    /**
     * Returns the largest position across the staggered spans, or 0 for an empty array.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Any layout manager other than the three checked below leaves this at 0.
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        // A shrinking count means the list was replaced or cleared. Paging restarts from
        // startingPageIndex with the smaller count as the new baseline, and an empty list goes
        // back to waiting for its first data.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // Growth past the baseline means the awaited page arrived. Example: loading starts true,
        // so the first scroll with 30 items clears it and sets the baseline to 30.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 30 items, a threshold of 15 and last visible position 16, 16 + 15 > 30, so page 1
        // is requested and loading stays set until the count passes 30.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }


    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }


    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
