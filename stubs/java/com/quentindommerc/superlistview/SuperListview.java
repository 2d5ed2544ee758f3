/*
 * More is asked for only once the last row is visible, and max is passed through without affecting
 * when that happens. The library instead asks once no more than max rows remain below the last
 * visible one. A data change here does not reset loadingMore or hide the bottom progress bar.
 */
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Stand-in for the list library (not served here): a ListView inside a pull-to-refresh layout, with
 * a progress bar until the adapter has data and one at the bottom while more is loading. Reaching
 * the last row asks the more-listener once, until setLoadingMore(false).
 */
public class SuperListview extends FrameLayout {
    private final SwipeRefreshLayout swipe;
    private final ListView list;
    private final ProgressBar progress, moreProgress;
    private boolean loadingMore;

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        swipe = new SwipeRefreshLayout(context);
        swipe.addView(list);
        addView(swipe);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress.setVisibility(GONE);
        moreProgress = new ProgressBar(context);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        moreProgress.setVisibility(GONE);
    }

    public ListView getList() {
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                progress.setVisibility(GONE);
                swipe.setRefreshing(false);
            }
        });
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshingColor(int... colorResIds) {
        swipe.setColorSchemeResources(colorResIds);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe.setOnRefreshListener(listener);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setupMoreListener(final OnMoreListener listener, final int max) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loadingMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadingMore = true;
                    moreProgress.setVisibility(VISIBLE);
                    listener.onMoreAsked(totalItemCount, max, firstVisibleItem);
                }
            }
        });
    }
}
