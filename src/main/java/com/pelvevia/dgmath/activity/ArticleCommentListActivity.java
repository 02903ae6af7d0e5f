/*
 * Lists the comments of one article, with paging, pull-to-refresh and a button to write a comment.
 * onCreate takes the article from the intent, wires up the list and the publish button, starts the
 * loading animation and requests page 1 through ApiArticleService. Each request result comes back
 * to the handler as message 31. That message swaps in the new list when it is non-empty, ends both
 * refresh states, shows either the list or an empty notice, and moves pageNumber on.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.adapter.ArticleCommentAdapter;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.ArticleCommentEntity;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleCommentListActivity extends BaseActivity {

	/**
	 * The next page to request: each message 31 adds 1, and a pull-down resets it to 1. For
	 * example, the first load asks for page 1 and leaves 2, a pull-up then asks for 2 and leaves
	 * 3, and a pull-down asks for 1 and leaves 2.
	 */
	private Integer pageNumber = 1;
	/**
	 * Read when the activity is created and again on each publish tap, so a login made from this
	 * screen counts; 0 means logged out and sends the user to LoginActivity.
	 */
	private Long userId = MyApplication.userSharedPreferences.getLong("userId", 0);
	private Context mContext;
	/**
	 * Passed both to the adapter and to every request. The handler may replace this reference with
	 * the list it receives, and then hands the current list to the adapter.
	 */
	private List<ArticleCommentEntity> articleCommentList = new ArrayList<ArticleCommentEntity>();
	/**
	 * Required, because its id and comment count are read in onCreate and for every request.
	 */
	private ArticleEntity article;
	private TextView articleCommentListTitle, bottomPencilIcon, noArticleCommentTv;
	private PullToRefreshListView articleCommentPullToRefreshListView;
	private ListView articleCommentListView;
	private RelativeLayout loadingViewLayout, publishCommentLayout;
	private ScrollView noArticleCommentDataView;
	private DGLoadingView loadingView;
	private ArticleCommentAdapter articleCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		article = (ArticleEntity) getIntent().getSerializableExtra("article");

		setContentView(R.layout.article_comment_list_layout);
		articleCommentListTitle = (TextView) findViewById(R.id.article_comment_quantity);
		bottomPencilIcon = (TextView) findViewById(R.id.bottom_pencil_icon);
		// The article_comment_quantity string is a format pattern, filled with the count carried
		// in the passed article, not with the size of the loaded list.
		articleCommentListTitle.setText(String.format(getString(R.string.article_comment_quantity), article.getCommentQuantity()));

		publishCommentLayout = (RelativeLayout) findViewById(R.id.publish_comment);

		// 设置 PullToRefresh 样式
		articleCommentPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.article_comment_pull_to_refresh_list_view);
		articleCommentPullToRefreshListView.setScrollLoadEnabled(true);

		// 初始化适配器
		articleCommentAdapter = new ArticleCommentAdapter(mContext, articleCommentList);

		articleCommentListView = articleCommentPullToRefreshListView.getRefreshableView();
		articleCommentListView.setDivider(null);
		// A BitmapDrawable with no bitmap draws nothing, so list rows show no selection highlight.
		articleCommentListView.setSelector(new BitmapDrawable());
		articleCommentListView.setAdapter(articleCommentAdapter);
		articleCommentPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starting again from page 1 replaces the shown data with the first page once the
				// handler runs.
				pageNumber = 1;
				ApiArticleService.getArticleCommentList((Activity) mContext, handler, article.getId().toString(), pageNumber.toString(), userId.toString(), articleCommentList);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses pageNumber as the handler last left it, which is the page after the one
				// loaded most recently.
				ApiArticleService.getArticleCommentList((Activity) mContext, handler, article.getId().toString(), pageNumber.toString(), userId.toString(), articleCommentList);
			}
		});

		publishCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!BaseUtils.isFastDoubleClick()) {

					MyApplication myApplication = (MyApplication) ((Activity) mContext).getApplication();
					// The handler is stored on the application object before either screen opens,
					// so code outside this activity can reach it.
					myApplication.setArticleCommentHandler(handler);

					userId = MyApplication.userSharedPreferences.getLong("userId", 0);
					if (userId != 0) {
						Intent intent = new Intent(mContext, PublishCommentActivity.class);
						// The comment type is passed by its enum name, along with the article id
						// and the current list.
						intent.putExtra("commentType", PublishCommentActivity.CommentType.article.name());
						intent.putExtra("articleId", article.getId().toString());
						Bundle bundle = new Bundle();
						// putSerializable needs a Serializable, so the List is cast; the list
						// starts out as an ArrayList.
						bundle.putSerializable("articleCommentList", (Serializable) articleCommentList);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

					} else {
						// With no stored user id, the user is sent to log in instead, and a later
						// tap reads the id again.
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
						((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					}

				}
			}
		});

		Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
		bottomPencilIcon.setTypeface(iconFont);

		loadingViewLayout = (RelativeLayout) findViewById(R.id.loading_view_layout);
		loadingView = (DGLoadingView) findViewById(R.id.loading_view);

		// 无留言时的提示视图
		noArticleCommentDataView = (ScrollView) findViewById(R.id.no_other_layout);
		noArticleCommentTv = (TextView) findViewById(R.id.no_other_text);

		loadingView.startAnimator();
		loadingView.setVisibility(View.VISIBLE); // 显示加载动画图
		loadingView.bringToFront();

		// The first load uses pageNumber 1 and the userId read when the activity was created.
		ApiArticleService.getArticleCommentList((Activity) mContext, handler, article.getId().toString(), pageNumber.toString(), userId.toString(), articleCommentList);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// Handles the result of a comment-list request, whether it came from the first
				// load, a pull-down or a pull-up.
				case 31: {

					@SuppressWarnings("unchecked")
					List<ArticleCommentEntity> newArticleCommentList = (List<ArticleCommentEntity>) msg.getData().getSerializable("newArticleCommentList");

					// A null or empty result keeps the current list, so a pull-up that finds
					// nothing leaves the shown rows in place.
					if (newArticleCommentList != null && newArticleCommentList.size() > 0) {
						articleCommentList = newArticleCommentList;
					}

					// Both refresh states are ended because the message does not say whether a
					// pull-down or a pull-up started the request.
					articleCommentPullToRefreshListView.onPullDownRefreshComplete();
					articleCommentPullToRefreshListView.onPullUpRefreshComplete();
					// Whether more pages exist is read from ApiArticleService itself, not from
					// this message.
					articleCommentPullToRefreshListView.setHasMoreData(ApiArticleService.isHasMoreData());
					
					// With no comments the empty notice is shown; otherwise the loading layout is
					// hidden.
					if (articleCommentList == null || articleCommentList.size() == 0) {
						noArticleCommentDataView.setVisibility(View.VISIBLE);
						noArticleCommentTv.setText(mContext.getResources().getString(R.string.no_article_comment));
					} else {
						loadingViewLayout.setVisibility(View.GONE);
					}

					loadingView.stopAnimator();
					loadingView.setVisibility(View.GONE);
					
					articleCommentAdapter.onDataChange(articleCommentList);
					// Advanced on every message 31, even when the result was empty and the old
					// list was kept.
					pageNumber += 1;
					break;

				}

			}

			super.handleMessage(msg);
		}
	};

}
