/*
 * Lists the signed-in user's favorite courses with pull-to-refresh and scroll loading, and opens a
 * course screen when a row is tapped. onCreate reads the stored user id, shows the loading view,
 * requests page 1 through ApiUserService and keeps the list that call returns. Only then does it
 * build the adapter around that list. Replies reach handler, which hides the loading view and then
 * either shows the empty view for an empty first page, or refreshes the adapter, ends the refresh
 * states and advances pageNumber. Pull-down resets pageNumber to 1, while pull-up requests the
 * page the handler last advanced to.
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
import com.pelvevia.dgmath.adapter.CourseAdapter;
import com.pelvevia.dgmath.api.service.ApiUserService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCourseActivity extends BaseActivity {

    private Context mContext;
    private ListView favoriteCourseListView;
    private CourseAdapter courseAdapter;
    /**
     * Replaced in onCreate by the list that getFavoriteCourseList returns; the later refresh calls
     * pass it in but do not use their return value.
     */
    private List<CourseEntity> courseList = new ArrayList<>();
    private PullToRefreshListView coursePullRefreshListView;
    private DGLoadingView loadingView;
    /**
     * Next page to request; the handler raises it only when it takes the non-empty branch.
     */
    private Integer pageNumber = 1;
    private Long userId = 0L;
    private TextView headerTitleTv;
    private ScrollView noDataView;
    private TextView noFavoriteCourseDataTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userId = MyApplication.userSharedPreferences.getLong("userId", 0);
        setContentView(R.layout.user_favorite_course_list_layout);
        headerTitleTv = (TextView) findViewById(R.id.common_head_title);
        headerTitleTv.setText(getResources().getString(R.string.user_mycourse_title));
        loadingView = (DGLoadingView) findViewById(R.id.loading_view);
        noDataView = (ScrollView) findViewById(R.id.no_other_layout);
        noFavoriteCourseDataTv = (TextView) findViewById(R.id.no_other_text);
        noFavoriteCourseDataTv.setText(getResources().getString(R.string.user_favorite_course_no_data));
        loadingView.startAnimator();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        // The adapter is created after this call, so it wraps the list the call returned rather
        // than the initial empty one.
        courseList = ApiUserService.getFavoriteCourseList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), courseList);
        initFavoriteCourseList();
    }

    private void initFavoriteCourseList() {
        coursePullRefreshListView = (PullToRefreshListView) findViewById(R.id.user_favorite_course_list_view);
        coursePullRefreshListView.setScrollLoadEnabled(true);
        courseAdapter = new CourseAdapter(mContext, courseList);
        favoriteCourseListView = coursePullRefreshListView.getRefreshableView();
        favoriteCourseListView.setAdapter(courseAdapter);
        favoriteCourseListView.setDivider(null);
        favoriteCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeat taps that BaseUtils judges too fast are dropped.
                if (!BaseUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(FavoriteCourseActivity.this, CourseActivity.class);
                    // CourseActivity gets the course id from the adapter, plus the whole entity
                    // under "course".
                    intent.putExtra("courseId", courseAdapter.getCourseId(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course", courseAdapter.getItem(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        coursePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so the reload asks for page 1 again.
                pageNumber = 1;
                // 重新获取数据
                ApiUserService.getFavoriteCourseList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), courseList);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 继续获取数据
                ApiUserService.getFavoriteCourseList((Activity) mContext, handler, userId.toString(), pageNumber.toString(), courseList);
            }
        });
    }

    /**
     * 消息处理
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only code 8 is handled; other codes go straight to super.
                case 8:
                    loadingView.stopAnimator();
                    loadingView.setVisibility(View.GONE);
                    // A first load that returns zero courses takes this branch, so pageNumber
                    // stays at 1 and the empty view is placed on top of the list.
                    if (pageNumber == 1 && courseList.size() == 0) {
                        // 设置没有数据
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.bringToFront();
                    } else {
                        coursePullRefreshListView.onPullDownRefreshComplete();
                        coursePullRefreshListView.onPullUpRefreshComplete();
                        // Scroll loading stays on only while ApiUserService reports more data.
                        coursePullRefreshListView.setHasMoreData(ApiUserService.isHasMoreData());
                        courseAdapter.onDataChange(courseList);
                        // After the first non-empty page, 1 becomes 2, so the next pull-up asks
                        // for page 2.
                        pageNumber++;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
