/*
 * A ListView that asks for more data when the user stops scrolling with the last row showing. Set
 * both footer layouts and call setStartRequest(true), then set the listener; the listener call
 * inflates the footers and installs the scroll and touch listeners. While loadCompleted is false,
 * no further load starts and touches are consumed. The caller ends a load with
 * setLoadCompleted(true), which removes the loading footer.
 */
package app.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * This is one past the index of the last visible row, so it equals the adapter count exactly
     * when the bottom row is on screen.
     */
    private int lastVisibleItem;
    private int loadCompleteViewLayout;
    private int loadMoreViewLayout;
    private View loadCompleteView;
    private boolean startRequest;
    private View loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * It starts true so that the first scroll to the bottom can start a load.
     */
    private boolean loadCompleted = true;
    private Context context;

    public LoadMoreListView(Context context) {
        super(context);
        this.context = context;
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Set both footer layouts before the listener, because this runs from setOnLoadMoreListener
     * and does nothing if either is 0.
     */
    private void initFooterViews(Context context) {
        if (loadMoreViewLayout == 0 | loadCompleteViewLayout == 0) {
            return;
        }
        loadMoreView = LayoutInflater.from(context).inflate(loadMoreViewLayout, null);
        loadCompleteView = LayoutInflater.from(context).inflate(loadCompleteViewLayout, null);
        setOnScrollListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list cannot be scrolled while a load
                // is running.
                return !isLoadCompleted(LoadMoreListView.this);
            }
        });
    }

    public static boolean isLoadCompleted(LoadMoreListView listView) {
        return listView.loadCompleted;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, if the first visible item is 20 and 5 are visible, the value is 25. Against
        // an adapter count of 25, that means the last row is showing.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadMoreViewLayout == 0) {
            return;
        }
        if (!isStartRequest()) {
            return;
        }
        if (!loadCompleted) {
            return;
        }
        // A load starts only when scrolling has come to rest and the last row is visible.
        // Mid-fling passes over the bottom do not trigger one.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == getAdapter().getCount()) {
            addFooterView(loadMoreView);
            // Cleared before the listener runs, so a load that ends inside onLoadMore keeps its
            // setLoadCompleted(true).
            loadCompleted = false;
            onLoadMoreListener.onLoadMore();
            // After addFooterView, the adapter's count includes the footer, so count minus 1
            // scrolls the new footer into view.
            setSelection(getAdapter().getCount() - 1);
        }
    }

    //设置是否完成加载
    public void setLoadCompleted(boolean loadCompleted) {
        this.loadCompleted = loadCompleted;
        // The footer is removed only when the value is true and the list has footers. Setting it
        // to false leaves the footers as they are.
        if (loadCompleted && getFooterViewsCount() != 0) {
            removeFooterView(loadMoreView);
        }
    }

    public void setStartRequest(boolean startRequest){
        this.startRequest = startRequest;
    }

    public void setLoadCompleteViewLayout(int loadCompleteViewLayout){
        this.loadCompleteViewLayout = loadCompleteViewLayout;
    }

    public void setLoadMoreViewLayout(int loadMoreViewLayout){
        this.loadMoreViewLayout = loadMoreViewLayout;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.onLoadMoreListener = loadMoreListener;
        // Each call inflates fresh footer views and replaces the old references.
        initFooterViews(context);
    }

    public boolean isStartRequest() {
        return startRequest;
    }

    //滚动到底部时触发加载更多的回调
    public interface OnLoadMoreListener {
        /**
         * This runs from onScrollStateChanged after the footer is added and loadCompleted is
         * cleared. The implementer must later call setLoadCompleted(true); until then, no new load
         * starts and touches stay blocked.
         */
        void onLoadMore();
    }
}
