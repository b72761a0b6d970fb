package com.renvinex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page on each scroll within VISIBLE_THRESHOLD rows of the list's end. The
 * screens keep their own loading flag, so a page is asked for once at a time, and again after a
 * failed fetch. The page passed on counts the growths of the list since its first page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousItemCount = 0;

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
        } else if (itemCount > previousItemCount && previousItemCount > 0) {
            currentPage++;
        }
        previousItemCount = itemCount;
        // An empty list waits for its first page, which the screen asks for itself.
        if (itemCount > 0 && lastVisible + VISIBLE_THRESHOLD >= itemCount) {
            onLoadMore(currentPage + 1, itemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
