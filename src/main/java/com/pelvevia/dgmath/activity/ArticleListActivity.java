/*
 * Shows a paged list of articles that the user can pull down to reload and pull up to extend, and
 * opens an article screen when a row is tapped. onCreate and both pull listeners ask
 * ApiArticleService for page pageNumber, passing it the handler and the shared articleList. When
 * the handler receives message 30, it redraws the adapter from that list, ends both pull
 * animations, hides the loading view and advances pageNumber. pageNumber and articleList are the
 * state shared between the requests and the handler.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.adapter.ArticleAdapter;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 */
public class ArticleListActivity extends BaseActivity {

	private Context mContext;
	private List<ArticleEntity> articleList = new ArrayList<ArticleEntity>();
	private PullToRefreshListView articlePullToRefreshListView;
	private ArticleAdapter articleAdapter;
	private ListView articleListView;
	private DGLoadingView loadingView;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by pull-down, and is incremented by the
	 * handler after each completed load.
	 */
	private Integer pageNumber = 1; // 加载的页数
	private TextView headTitleTextView; // 头部标题
	private ScrollView noDataView; // 无数据显示界面
	private TextView noDataTv; // 无数据界面标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.article_list_layout);

		loadingView = (DGLoadingView) findViewById(R.id.loading_view);
		headTitleTextView = (TextView) findViewById(R.id.common_head_title);
		headTitleTextView.setText(getResources().getString(R.string.article_list));
		noDataView = (ScrollView) findViewById(R.id.no_other_layout);
		noDataTv = (TextView) findViewById(R.id.no_other_text);
		noDataTv.setText(getResources().getString(R.string.no_article));

		initArticleList();
		// The loading view stays up until the handler gets message 30 for this first request.
		loadingView.startAnimator();
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
		ApiArticleService.getArticleList((Activity) mContext, handler, "0", pageNumber.toString(), articleList);
	}

	/**
	 * 初始化文章列表
	 */
	private void initArticleList() {
		articlePullToRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list_view);
		// Lets scrolling to the end of the list trigger onPullUpToRefresh, which loads the next
		// page.
		articlePullToRefreshListView.setScrollLoadEnabled(true);
		articleAdapter = new ArticleAdapter(mContext, articleList);
		articleListView = articlePullToRefreshListView.getRefreshableView();
		articleListView.setAdapter(articleAdapter);
		articleListView.setDivider(null);
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// 打开文章详情界面
				if (!BaseUtils.isFastDoubleClick()) {
					Intent intent = new Intent(ArticleListActivity.this, ArticleActivity.class);
					Bundle bundle = new Bundle();
					// The tapped item is passed to ArticleActivity twice: whole, as a serializable
					// extra, and as its id in string form.
					bundle.putSerializable("article", articleAdapter.getItem(position));
					intent.putExtras(bundle);
					intent.putExtra("articleId", articleAdapter.getItem(position).getId().toString());
					ArticleListActivity.this.startActivity(intent);
				}
			}
		});
		// 下拉刷新事件监听
		articlePullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down goes back to the first page. Pull-up keeps the current pageNumber,
				// which the handler has already moved past the last loaded page.
				pageNumber = 1;
				ApiArticleService.getArticleList((Activity) mContext, handler, "0", pageNumber.toString(),
						articleList);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ApiArticleService.getArticleList((Activity) mContext, handler, "0", pageNumber.toString(),
						articleList);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 30:
				articleListView.requestLayout();
				articleAdapter.onDataChange(articleList);
				articlePullToRefreshListView.onPullDownRefreshComplete();
				articlePullToRefreshListView.onPullUpRefreshComplete();
				articlePullToRefreshListView.setHasMoreData(ApiArticleService.isHasMoreData()); // 设置是否还有更多数据
				loadingView.stopAnimator();
				loadingView.setVisibility(View.GONE);
				// The no-data view is shown only when the first page comes back empty, and hidden
				// again once articles are loaded.
				if (pageNumber == 1 && articleList.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
				}
				// For example, the first load asks for page 1 and leaves pageNumber at 2, so the
				// next pull-up asks for page 2 and leaves 3. A pull-down sets it back to 1 before
				// requesting.
				pageNumber += 1;
				break;
			}
			// Runs for every message, not only 30, so any HUD is dismissed even for a message this
			// switch ignores.
			SimpleHUD.dismiss();
			super.handleMessage(msg);
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
