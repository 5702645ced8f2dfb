package co.com.dordavel.aflsnew.onsite_981.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for a RecyclerView: asks its listener for the next page when the user scrolls down to the
 * last item, unless paused (a page request is in flight) or the last page was already reached.
 */
public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final OnLoadMoreListener onLoadMoreListener;
    private boolean paused;
    private boolean endOfRequests;

    public InfiniteScrollListener(LinearLayoutManager layoutManager, OnLoadMoreListener onLoadMoreListener) {
        this.layoutManager = layoutManager;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || paused || endOfRequests) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * The next page to load. Page 1 means the list starts again, so paging is possible again
     * after an earlier end of requests.
     */
    public void setNumberPage(int numberPage) {
        if (numberPage == 1) {
            endOfRequests = false;
        }
    }

    public void pauseScrollListener(boolean paused) {
        this.paused = paused;
    }

    /** An empty page arrived: no more pages are asked for. */
    public void addEndOfRequests() {
        this.endOfRequests = true;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
