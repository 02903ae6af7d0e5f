/*
 * Runs the home screen: a left sliding menu, an auto-scrolling ad banner and a paged,
 * pull-to-refresh course list. Requests go to ApiAdService and ApiCourseService along with the
 * shared handler and the adList and courseList fields, and the handler reads those lists when a
 * message arrives: what 0 rebuilds the banner, what 1 ends a refresh, redraws the course list and
 * advances pageNumber. Tapping the logo or getting the network back resets paging to 1 and reloads
 * both banner and list, while pull-down reloads only the list. While resumed, the static
 * isForeground flag is true and JPushInterface is told of each resume and pause.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.activity.webview.WebviewActivity;
import com.pelvevia.dgmath.adapter.AdAdapter;
import com.pelvevia.dgmath.adapter.CourseAdapter;
import com.pelvevia.dgmath.api.service.ApiAdService;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.entity.AdEntity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.net.NetBroadcastReceiver;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.CircleFlowIndicator;
import com.pelvevia.dgmath.ui.commonview.DGSlidImageViewFlow;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.ui.menuview.DGLeftSlidMenuView;
import com.pelvevia.dgmath.utils.AppVersionUtils;
import com.pelvevia.dgmath.utils.BaseUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity
 */
public class MainActivity extends BaseActivity implements NetBroadcastReceiver.NetEventHandler{
    // for receive customer msg jpush server send
    private MessageReceiver mMessageReceiver;
    /**
     * Action string that MessageReceiver filters on; the title, message and extras keys below name
     * the string extras such a broadcast carries.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.pelvevia.dgmath.activity.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static, so it is shared by every instance; true only between onResume and onPause.
     */
    public static boolean isForeground = false;
    private Activity activity;
    private FrameLayout mainHeadMenu;
    private RelativeLayout searchLayout;
    private TextView searchIcon;
    private RelativeLayout logoTitleLayout;
    private TextView refreshIcon;
    protected SlidingMenu leftSlidingMenu;
    // slidImage
    private DGSlidImageViewFlow slidImageViewFlow;
    private TextView slidImageTitle;
    private CircleFlowIndicator circleFlowIndicator;
    // courseList
    private PullToRefreshListView coursePullRefreshListView;
    private ListView courseListView;
    /**
     * Handed to CourseAdapter and to every getCourseList call, so the service call, the adapter
     * and the handler all work on this one list object.
     */
    private List<CourseEntity> courseList = new ArrayList<CourseEntity>();
    private AdAdapter adAdapter;
    private List<AdEntity> adList = new ArrayList<AdEntity>();
    private CourseAdapter courseAdapter;
    /**
     * Next page to request: 1 after a reset, and raised by one each time the handler gets what 1,
     * so a pull-up asks for the page after the last one loaded.
     */
    private Integer pageNumber = 1;
    //refresh flag
    private String topRefreshFlag;
    private Animation mRotateAnimation;
    private static final int ROTATION_ANIMATION_DURATION = 1200;
    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context rather than the activity, so the call is not tied to this
        // screen's lifetime.
        Vitamio.isInitialized(getApplicationContext());
        //set layout
        setContentView(R.layout.main);
        activity = this;
        // search layout
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchIcon = (TextView) findViewById(R.id.search_icon);
        //iconfont typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont/jollyicons.ttf");
        refreshIcon = (TextView) findViewById(R.id.refresh_icon);
        refreshIcon.setTypeface(typeface);
        searchIcon.setTypeface(typeface);
        //显示加载提示
        SimpleHUD.showLoadingMessage(activity,getResources().getString(R.string.loading),false);
        //init components
        initSlidingMenu();
        // slidImageView
        initSlidImageView();
        // courseList
        courseList = ApiCourseService.getCourseList(activity,handler,"0",pageNumber.toString(),courseList,"main");
        // Must come after the getCourseList call above, because the adapter is built around
        // whatever list object that call returned into courseList.
        initCourseList();
        // Registers this activity for network change callbacks until onDestroy removes it.
        NetBroadcastReceiver.mListeners.add(this);
        //检查最新版本
        AppVersionUtils.checkAppVersionAtSharedPreferences(this);
        logoTitleLayout = (RelativeLayout) findViewById(R.id.main_head_logo_title_layout);
        //初始化 旋转动画
        mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Together these give two full turns (0 to 720 degrees) about the icon's centre every 1200
        // ms at constant speed, repeating until resetRotation clears it.
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        // Tapping the logo spins the refresh icon, empties the banner data, resets paging and
        // starts both reloads; resetRotation stops the spin when the course result arrives.
        logoTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that BaseUtils counts as too fast a double click are ignored, so one burst
                // of taps starts only one reload.
                if (!BaseUtils.isFastDoubleClickRefresh()) {
                    topRefreshFlag = "Y";

                    if (DGStringUtils.equals(topRefreshFlag, "Y")) {
                        //进行旋转
                        refreshPage(180.0f);
                        adList.clear();
                        pageNumber = 1;
                        // Triggers the list's pull-down refresh in code, which runs
                        // onPullDownToRefresh and so sends the page-1 course request.
                        coursePullRefreshListView.doPullRefreshing(false, 0);
                        ApiAdService.getSlidImageData(activity, handler, adList);
                    }
                }
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search box only shows a centred toast here.
                final Toast toast = Toast.makeText(getApplicationContext(),"将在下期版本实现",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    protected void initSlidingMenu() {
        // The menu is built by DGLeftSlidMenuView; the header menu button below switches between
        // showing the menu and the content.
        leftSlidingMenu = new DGLeftSlidMenuView(this).initSlidingMenu();
        mainHeadMenu = (FrameLayout) findViewById(R.id.main_head_menu);
        //iconfont typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont/jollyicons.ttf");
        TextView fireIcon1 = (TextView) findViewById(R.id.fire_icon_1);
        TextView fireIcon2 = (TextView) findViewById(R.id.fire_icon_2);
        fireIcon1.setTypeface(typeface);
        fireIcon2.setTypeface(typeface);

        mainHeadMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftSlidingMenu.isMenuShowing()) {
                    leftSlidingMenu.showContent();
                } else {
                    leftSlidingMenu.showMenu();
                }
            }
        });
    }

    /**
     * 初始化广告滚动图片模块
     */
    private void initSlidImageView() {
        slidImageViewFlow = (DGSlidImageViewFlow) findViewById(R.id.slid_image_viewflow);
        circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.slid_image_viewflow_indic);
        circleFlowIndicator.setFillColor(getResources().getColor(R.color.red_main));
        circleFlowIndicator.setStrokeColor(Color.rgb(255,255,255));
        slidImageTitle = (TextView) findViewById(R.id.slid_image_viewflow_title);

        // The banner is empty until the handler gets what 0; at that point it sets the adapter and
        // starts the auto-flow timer.
        ApiAdService.getSlidImageData(activity,handler,adList);
        slidImageViewFlow.setFlowIndicator(circleFlowIndicator);
        // Time span of 3000, which the auto-flow timer started in the handler uses.
        slidImageViewFlow.setTimeSpan(3000);
    }

    private void initCourseList() {
        coursePullRefreshListView = (PullToRefreshListView) findViewById(R.id.main_course_list_view);
        // Turns on loading on scroll, so reaching the bottom can trigger onPullUpToRefresh.
        coursePullRefreshListView.setScrollLoadEnabled(true);
        courseAdapter = new CourseAdapter(activity,courseList);
        courseListView = coursePullRefreshListView.getRefreshableView();
        courseListView.setAdapter(courseAdapter);
        courseListView.setDivider(null);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeat taps that BaseUtils counts as too fast are dropped, so one tap opens one
                // CourseActivity.
                if (!BaseUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(MainActivity.this, CourseActivity.class);
                    // CourseActivity gets the course both as a courseId string and as the
                    // serialized entity under "course".
                    intent.putExtra("courseId", courseAdapter.getCourseId(position));
                    // 创建Bundle对象
                    Bundle bundle = new Bundle();
                    // Course 参数
                    bundle.putSerializable("course", courseAdapter.getItem(position));
                    // bundle设置数据
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // pull down to refresh, pull up to load the next page
        coursePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                pageNumber = 1;
                // Sends page 1; the handler then raises pageNumber to 2, so the next pull-up asks
                // for page 2.
                ApiCourseService.getCourseList(activity,handler,"0",pageNumber.toString(),courseList,"main");
            }

            // Pull-up does not reset paging: it asks for the current pageNumber, e.g. 3 after
            // pages 1 and 2 have loaded.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //分页查询
                ApiCourseService.getCourseList(activity,handler,"0",pageNumber.toString(),courseList,"main");
            }
        });
    }

    /**
     * Back closes the sliding menu or exits on a second press; the menu key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back and menu keys, so both count as handled; only other keys go to
        // the superclass.
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (leftSlidingMenu.isMenuShowing() || leftSlidingMenu.isSecondaryMenuShowing()) {
                    leftSlidingMenu.showContent();
                } else {
                    // Worked case: press at 10,000 ms with mExitTime 0 gives a gap over 2000, so
                    // the toast shows and mExitTime becomes 10,000; a second press at 11,500 ms
                    // gives a gap of 1500 and finishes the activity.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();

                    } else {
                        finish();
                    }
                }
            }
            break;
            // Returning true with no action swallows the menu key.
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * 网络状态变化处理
     */
    @Override
    public void onNetChange() {
        // State 0 from NetUtils is treated as no connection; any other value is treated as
        // connected and starts a full reload.
        if (NetUtils.getNetworkState(this) == 0) {
            SimpleHUD.showInfoMessage(activity,"网络未链接");
        }else{
            pageNumber = 1;
            // Runs the pull-down path, so the course list reloads from page 1 while the banner
            // data is cleared and fetched again.
            coursePullRefreshListView.doPullRefreshing(false,0);
            adList.clear();
            ApiAdService.getSlidImageData(activity,handler,adList);
            SimpleHUD.showInfoMessage(activity,"网络可以使用");
        }
    }

    /**
     * Created as the field is initialized, so it already exists when onCreate hands it to the
     * service calls; it handles messages on the main thread's looper.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        //handle message
        @Override
        public void handleMessage(Message msg) {
            // Either message ends by dismissing the loading HUD that onCreate shows.
            switch (msg.what) {
                case 0:
                    // A new AdAdapter and click listener are built for every what 0 message, so
                    // each banner reload replaces the old ones.
                    adAdapter = new AdAdapter(activity,adList);
                    adAdapter.onDataChange(adList);
                    slidImageViewFlow.setTitleTextView(slidImageTitle);
                    slidImageViewFlow.setAdapter(adAdapter);
                    slidImageViewFlow.setOnImageItemClickListener(new DGSlidImageViewFlow.OnImageItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // 根据不同的广告类型参数再进行不同了处理
                            if (position >= 1) {
                                // 取出当前点击广告项
                                AdEntity adEntity = adAdapter.getItem(position-1);
                                // Banner positions are offset by one: position 0 is ignored and
                                // position n maps to adList item n-1.
                                Intent intent;
                                // A course ad opens CourseActivity with the same extras the list
                                // click uses, and a webpage ad opens WebviewActivity with the ad
                                // URL as "webUrl".
                                switch (adEntity.getType()) {
                                    case "course":
                                        intent = new Intent(MainActivity.this,CourseActivity.class);
                                        // 传课程参数
                                        intent.putExtra("courseId",adEntity.getCourse().getId().toString());

                                        // 创建Bundle对象
                                        Bundle bundle = new Bundle();
                                        // Course 参数
                                        bundle.putSerializable("course",adEntity.getCourse());
                                        // bundle设置数据
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    case "article":
                                        break;
                                    case "webpage":
                                        intent = new Intent(MainActivity.this,WebviewActivity.class);
                                        intent.putExtra("webUrl",adEntity.getUrl());
                                        startActivity(intent);
                                        break;
                                }

                            }
                        }

                    });
                    // The timer starts only after the adapter is set, so it never runs over an
                    // empty banner.
                    slidImageViewFlow.startAutoFlowTimer();
                    break;
                // Ends the pull-down and the pull-up state together, because this one message
                // comes back for both kinds of request.
                case 1:
                    coursePullRefreshListView.onPullDownRefreshComplete();
                    coursePullRefreshListView.onPullUpRefreshComplete();
                    // ApiCourseService keeps the has-more flag statically, and it sets whether
                    // scroll loading may ask for more pages.
                    coursePullRefreshListView.setHasMoreData(ApiCourseService.isHasMoreData());
                    courseAdapter.onDataChange(courseList);
                    // Raised only on a result, so a request that never posts what 1 leaves the
                    // page number where it was.
                    pageNumber+=1;
                    // resetting rotation
                    resetRotation();
                    break;
            }
            //关闭加载提示
            SimpleHUD.dismiss();
            super.handleMessage(msg);
        }
    };

    @SuppressLint("NewApi")
    private void refreshPage(float posPercent){
        // With the one caller's value of 180.0f this gives 180 × 180 = 32400 degrees, which is 90
        // full turns, so the icon's start angle looks the same as 0.
        float endDegrees = 180 * posPercent;
        refreshIcon.setRotation(endDegrees);
        refreshIcon.startAnimation(mRotateAnimation);
    }

    @SuppressLint("NewApi")
    private void resetRotation() {
        refreshIcon.clearAnimation();
        refreshIcon.setRotation(0);
        // Only a reload started from the logo tap has the flag set to "Y", so pull and network
        // reloads finish without the "updated" toast.
        if (DGStringUtils.endsWith(topRefreshFlag,"Y")) {
            final Toast toast = Toast.makeText(getApplicationContext(),"主页数据已更新",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
        // Cleared here so the next result does not show the toast unless the logo is tapped again.
        topRefreshFlag = "N";
    }

    @Override
    protected void onResume() {
        // JPush is told on every resume and pause; each of these methods changes the flag before
        // calling the superclass.
        isForeground = true;
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener that onCreate added, so the static list no longer holds this
        // destroyed activity.
        NetBroadcastReceiver.mListeners.remove(this);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter has the highest priority and listens for MESSAGE_RECEIVED_ACTION only.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Reads the message and extras from a matching broadcast into a text buffer, adding the extras
     * line only when extras is not blank.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if(DGStringUtils.isNotBlank(extras)){
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }
}
