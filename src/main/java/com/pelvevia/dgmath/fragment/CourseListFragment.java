/*
 * Shows one course category's courses in a pull-to-refresh list and opens a course screen when a
 * row is tapped. onCreate reads the category id and name from the arguments. Each time the
 * fragment becomes visible, it resets the list and the page and passes both to ApiCourseService
 * along with the handler. Handler message 0 builds or refreshes the adapter and switches the
 * loading and empty views, while message 1 ends a pull refresh and shows the updated list.
 * pageNumber is the next page to request: it goes back to 1 on visibility or pull-down and rises
 * by one after each load that yields courses.
 */
package com.pelvevia.dgmath.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.adapter.CourseAdapter;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description 课程列表的Fragment
 */

public class CourseListFragment extends Fragment
{
    private CourseAdapter courseAdapter;//适配器
    private ListView courseListView;//课程列表
    private TextView noCourseTv;//没有课程时显示的TextView
    /**
     * Set in onAttach and used for the adapter, the intent and the service calls; it is null
     * before attach.
     */
    private Activity activity;//activity
    private PullToRefreshListView coursePullToRefreshListView;//下拉刷新ListView
    private DGLoadingView dgLoadingView;//课程列表数据正在加载的动画效果显示
    private RelativeLayout notify_view;//显示提示信息的父容器
    private TextView notify_view_text;//显示提示信息
    private ScrollView noCourseDataView;//没有课程时显示的view
    private List<CourseEntity> courseList;//当前课程分类下的课程列表
    /**
     * Stays 0L when the fragment has no arguments or no id argument.
     */
    private Long courseCategoryId = 0L;//当前的课程分类id
    /**
     * The default "all" is always replaced in onCreate, by "" when there are no arguments.
     */
    private String courseCategoryName = "all";//课程分类名
    private Integer pageNumber = 1;//下一次的页码


    @Override
    public void onAttach(Activity activity)
    {
        this.activity = activity;
        super.onAttach(activity);
    }


    /**
     * fragment 显示隐藏
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every switch to visible, not only the first, so each return discards the old
        // list and reloads page 1.
        if (isVisibleToUser)//初始化
        {
            courseList = new ArrayList<>();
            pageNumber = 1;
            // Ids travel as strings, for example category 7 and page 1 become "7" and "1"; the
            // handler reads the results from this same list.
            ApiCourseService.initCourseListFragment(activity, handler, courseCategoryId.toString(), pageNumber.toString(), courseList);
        }
    }


    /**
     * fragment 创建
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle dataParam = getArguments();
        // getString returns null for a missing key, so the name can be null even when arguments
        // exist.
        this.courseCategoryName = dataParam != null ? dataParam.getString("courseCategoryName") : "";
        this.courseCategoryId = dataParam != null ? dataParam.getLong("courseCategoryId", 0L) : 0L;
        super.onCreate(savedInstanceState);
    }


    /**
     * 处理所有的UI事件
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        // The no-argument Handler is bound to the looper of the thread that builds the fragment,
        // so the views are touched on that thread.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0://初始化课程列表
                    // An empty first page shows the empty view and leaves pageNumber unchanged, so
                    // the next request asks for the same page.
                    if (courseList.size() > 0)
                    {
                        //已经获取到数据
                        if (courseAdapter == null)
                        {
                            courseAdapter = new CourseAdapter(activity, courseList);
                        } else
                        {
                            courseAdapter.onDataChange(courseList);
                        }
                        // Done on every case 0, even when the adapter already existed, so a
                        // ListView from a recreated view also gets it.
                        courseListView.setAdapter(courseAdapter);
                        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Ignores a second tap arriving too soon, so one touch never opens
                                // two course screens.
                                if (!BaseUtils.isFastDoubleClick())
                                {
                                    //快速点击判断
                                    Intent intent = new Intent(activity, CourseActivity.class);
                                    // Both the course id and the whole course object at that
                                    // position go into the intent extras.
                                    intent.putExtra("courseId", courseAdapter.getCourseId(position));
                                    //把当前课程对象传递进去
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("course", courseAdapter.getItem(position));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                        // The loading animation stops only here or in the empty branch, whichever
                        // way case 0 ends.
                        dgLoadingView.stopAnimator();
                        dgLoadingView.setVisibility(View.GONE);
                        noCourseDataView.setVisibility(View.GONE);
                        // After the first page, 1 becomes 2, so the next pull-up requests page 2.
                        pageNumber++;
                    } else
                    {
                        //没有课程
                        dgLoadingView.stopAnimator();
                        dgLoadingView.setVisibility(View.GONE);
                        noCourseDataView.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1://ListView下拉刷新数据结束
                    coursePullToRefreshListView.onPullDownRefreshComplete();
                    coursePullToRefreshListView.onPullUpRefreshComplete();
                    // Whether more pages exist comes from a static service call, not from this
                    // fragment's own state.
                    coursePullToRefreshListView.setHasMoreData(ApiCourseService.isHasMoreData());
                    // Needs an adapter made earlier by case 0; if the first load was empty or the
                    // view has been destroyed since, the courses are shown as case 0 shows them.
                    if (courseAdapter == null)
                    {
                        // Sending a message instead of falling through makes case 0 run on a later
                        // pass, and the break keeps pageNumber from rising twice, since case 0
                        // raises it itself.
                        handler.obtainMessage(0).sendToTarget();
                        break;
                    }
                    courseAdapter.onDataChange(courseList);
                    // Pull-down first resets the page to 1, so either way the page moves one past
                    // the page just loaded; after page 3 it becomes 4.
                    pageNumber++;
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 在活动第一次生成fragment的UI视图数据
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent drops the XML root's layout parameters, which is why the
        // lint warning is suppressed.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_fragment_layout, null);
        coursePullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.course_pull_to_refresh_list_view);
        coursePullToRefreshListView.setScrollLoadEnabled(true);//启用滑动加载数据
        courseListView = coursePullToRefreshListView.getRefreshableView();
        courseListView.setDivider(null);
        coursePullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            /**下拉刷新*/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down restarts at page 1 but reuses the same list object, unlike the
                // visibility reset, which makes a new list.
                pageNumber = 1;
                ApiCourseService.getCourseList(activity, handler, courseCategoryId.toString(), pageNumber.toString(), courseList, "courseList");
            }

            /**上拉加载*/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Requests pageNumber as it stands, the page after the last one loaded, passing
                // the same list and handler as pull-down.
                ApiCourseService.getCourseList(activity, handler, courseCategoryId.toString(), pageNumber.toString(), courseList, "courseList");
            }
        });
        dgLoadingView = (DGLoadingView) view.findViewById(R.id.loading_view);
        notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
        notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
        noCourseDataView = (ScrollView) view.findViewById(R.id.no_other_layout);
        noCourseTv = (TextView) view.findViewById(R.id.no_other_text);
        noCourseTv.setText(getResources().getString(R.string.no_course));
        // Each new view starts the animation, and only a later case 0 message stops it.
        dgLoadingView.startAnimator();
        dgLoadingView.setVisibility(View.VISIBLE);
        // Draws the loading view above its siblings in the same parent.
        dgLoadingView.bringToFront();
        return view;
    }


    /**
     * 显示提示信息
     */
    private void dataUpdataHeadNotify()
    {
        // The notice appears 1000 ms after the call and hides 2000 ms later. Each new Handler()
        // binds to the calling thread's looper, so the caller needs a thread that has one.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The number inserted into the notice text is the constant 10, not a count taken
                // from the list.
                notify_view_text.setText(String.format(getString(R.string.data_update_notify), 10));
                notify_view.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notify_view.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }, 1000);
    }

    /**
     * 销毁视图
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // With no adapter, the next case 0 builds a fresh one for the new view.
        courseAdapter = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
