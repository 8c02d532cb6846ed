package com.talletia.ai.speak.common.view.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.ai.speak.R;

/**
 * A RecyclerView inside a SwipeRefreshLayout with a footer line below it. Pulling down asks the
 * listener to refresh; scrolling up to the last row asks it to load more, once, until
 * setPullLoadMoreCompleted says the page arrived. The footer shows "loading" meanwhile, or the
 * text set by setFooterViewText (e.g. that everything is loaded).
 */
public class PullLoadMoreRecyclerView extends LinearLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView footer;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true;
    private boolean loading;

    public interface PullLoadMoreListener {
        void onRefresh();
        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                footer.setVisibility(GONE);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager lm = view.getLayoutManager();
                if (dy <= 0 || loading || !pushRefreshEnable || listener == null || swipeRefreshLayout.isRefreshing()
                        || !(lm instanceof LinearLayoutManager)
                        || ((LinearLayoutManager) lm).findLastVisibleItemPosition() < lm.getItemCount() - 1) {
                    return;
                }
                loading = true;
                footer.setText(R.string.pull_load_more_loading);
                footer.setVisibility(VISIBLE);
                listener.onLoadMore();
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** Whether pulling down refreshes. */
    public void setPullRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /** Whether scrolling to the end loads more. */
    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The refresh or the page asked for has arrived: stop the spinner, hide "loading". */
    public void setPullLoadMoreCompleted() {
        swipeRefreshLayout.setRefreshing(false);
        if (loading) {
            footer.setVisibility(GONE);
        }
        loading = false;
    }

    /** Shows a text in the footer instead of "loading"; it stays until the next load or refresh. */
    public void setFooterViewText(int resId) {
        loading = false;
        footer.setText(resId);
        footer.setVisibility(VISIBLE);
    }
}
