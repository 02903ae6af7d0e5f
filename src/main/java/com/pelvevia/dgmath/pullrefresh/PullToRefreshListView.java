package com.pelvevia.dgmath.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.dgmath.R;

/**
 * 可下拉刷新的 ListView；启用滚动加载后，列表底部加一行显示加载状态，
 * 滚动到最后一项时开始加载下一页。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		ListView listView = getRefreshableView();
		if (scrollLoadEnabled && footerLayout == null) {
			Context context = getContext();
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			footerLayout = new LinearLayout(context);
			footerLayout.setGravity(Gravity.CENTER);
			footerLayout.setPadding(0, padding, 0, padding);
			footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footerLayout.addView(footerProgress);
			footerText = new TextView(context);
			footerText.setId(R.id.widget_pull_footer_text);
			footerText.setTextColor(0xFF969696);
			footerText.setPadding(padding / 2, 0, 0, 0);
			footerLayout.addView(footerText);
			listView.addFooterView(footerLayout, null, false);
			onFooterStateChanged();
		} else if (!scrollLoadEnabled && footerLayout != null) {
			listView.removeFooterView(footerLayout);
			footerLayout = null;
		}
	}

	@Override
	protected void onFooterStateChanged() {
		if (footerLayout == null) {
			return;
		}
		footerProgress.setVisibility(isPullLoading() ? View.VISIBLE : View.GONE);
		if (isPullLoading()) {
			footerText.setText("正在加载...");
		} else if (!hasMoreData()) {
			footerText.setText("没有更多数据了");
		} else {
			footerText.setText("上拉加载更多");
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/**
	 * 列表的最后一项（底部状态行之前）是否已显示
	 */
	private boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		return listView.getLastVisiblePosition() >= listView.getCount() - 1 - listView.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startPullUpLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 列表已离开顶部并滚到最后一项时加载（例如 setSelection 到最后一项）
		boolean scrolled = firstVisibleItem > 0
				|| (view.getChildCount() > 0 && view.getChildAt(0).getTop() < view.getPaddingTop());
		if (isScrollLoadEnabled() && scrolled && isReadyForPullUp()) {
			startPullUpLoading();
		}
	}
}
