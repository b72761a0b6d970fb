package com.renvinex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within VISIBLE_THRESHOLD rows of its end.
 * It asks once per growth of the list: after onLoadMore it waits until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // A shorter list means it was reloaded: start again from the first page.
        if (itemCount < previousItemCount) {
            currentPage = 1;
            previousItemCount = itemCount;
            loading = itemCount == 0;
        }
        if (loading && itemCount > previousItemCount) {
            loading = false;
            previousItemCount = itemCount;
        }
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= itemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, itemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
