/*
 * Shows the signed-in user's favorite articles in a pull-to-refresh list with scroll loading, and
 * opens an article screen when a row is tapped. onCreate reads the stored user id, sets up the
 * list and adapter, shows the loading view and asks ApiUserService for page 1. The list it passes
 * to that call is the same articleList the adapter wraps. Replies arrive through handler, which
 * refreshes the adapter, ends both refresh states, hides the loading view, shows the empty view
 * when page 1 holds nothing, and advances pageNumber. Pull-down resets pageNumber to 1 before
 * requesting, while pull-up requests the page the handler last advanced to.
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
import com.pelvevia.dgmath.api.service.ApiUserService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteArticleActivity extends BaseActivity {

    private Context mContext;
    /**
     * One list instance is given to the adapter and to every ApiUserService call, so the adapter
     * and each request work on the same list.
     */
    private List<ArticleEntity> articleList = new ArrayList<>();

    private ListView articleListView;
    private DGLoadingView loadingView;
    private TextView headTitleTextView;
    private ArticleAdapter articleAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Next page to request; it starts at 1 and the handler adds 1 after each result, so after the
     * first load a pull-up asks for page 2.
     */
    private Integer pageNumber = 1;
    /**
     * Read from the preferences LoginActivity writes after a successful login; it is 0 when no
     * user id has been stored.
     */
    private Long userId = 0L;
    private ScrollView noDataView;
    private TextView noDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userId = MyApplication.userSharedPreferences.getLong("userId", 0);
        setContentView(R.layout.article_list_layout);
        loadingView = (DGLoadingView) findViewById(R.id.loading_view);
        headTitleTextView = (TextView) findViewById(R.id.common_head_title);
        headTitleTextView.setText(getResources().getString(R.string.user_favorite_article_lable));
        noDataView = (ScrollView) findViewById(R.id.no_other_layout);
        noDataTv = (TextView) findViewById(R.id.no_other_text);
        noDataTv.setText(getResources().getString(R.string.user_favorite_article_no_data));

        // 初始化文章列表
        initArticleList();
        // Loading 效果
        loadingView.startAnimator();
        loadingView.setVisibility(View.VISIBLE);
        // Brought to the front so the spinner sits above the list until the handler hides it.
        loadingView.bringToFront();

        ApiUserService.getFavoriteArticleList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), articleList);
    }

    /**
     * 初始化文章列表
     */
    private void initArticleList() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list_view);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        articleAdapter = new ArticleAdapter(mContext, articleList);
        articleListView = mPullToRefreshListView.getRefreshableView();
        articleListView.setAdapter(articleAdapter);
        articleListView.setDivider(null);
        // 设置文章列表点击监听
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that BaseUtils judges too quick after the previous one are ignored, so one
                // tap opens one ArticleActivity.
                if (!BaseUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(FavoriteArticleActivity.this, ArticleActivity.class);
                    Bundle bundle = new Bundle();
                    // ArticleActivity receives the whole entity under "article" and its id as a
                    // string under "articleId".
                    bundle.putSerializable("article", articleAdapter.getItem(position));
                    intent.putExtras(bundle);
                    intent.putExtra("articleId", articleAdapter.getItem(position).getId().toString());
                    startActivity(intent);
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so the reload asks for page 1, and the handler's increment then leaves
                // pageNumber at 2.
                pageNumber = 1;
                // 重新获取数据
                ApiUserService.getFavoriteArticleList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), articleList);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 继续获取数据
                ApiUserService.getFavoriteArticleList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), articleList);
            }
        });
    }

    /**
     * 数据处理
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only code 30 is handled; a message with any other code only reaches the HUD
                // dismissal below.
                case 30:
                    // 数据适配和更新
                    articleListView.requestLayout();
                    articleAdapter.onDataChange(articleList);
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    // Scroll loading stays enabled only while ApiUserService reports more data, so
                    // it stops at the last page.
                    mPullToRefreshListView.setHasMoreData(ApiUserService.isHasMoreData());
                    // 关闭动画和 Loading
                    loadingView.stopAnimator();
                    loadingView.setVisibility(View.GONE);
                    // 判断是否有文章可读 和 是否需要增加页码
                    if (pageNumber == 1 && articleList.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    // Advanced after every code-30 result, including an empty first page, e.g.
                    // from 1 to 2.
                    pageNumber++;
                    break;
            }
            // 关闭 Loading 和 Dialog
            SimpleHUD.dismiss();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
