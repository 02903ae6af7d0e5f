/*
 * Runs once when the app process starts and sets up process-wide state. It opens the user
 * preferences into a static field, initializes the shared image loader, asks the course and
 * app-version services to fill their own preference files, records the network state, registers
 * sharing platform keys and starts the push service. It also keeps two Handler slots that other
 * components can set and read through the Application object.
 */
package com.pelvevia.dgmath.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.pelvevia.dgmath.api.service.ApiAppVersionService;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends Application {
	/**
	 * Read once in onCreate; nothing in this class updates it afterwards.
	 */
	public static int mNetWorkState;
	public static SharedPreferences userSharedPreferences;
	/**
	 * Both stay null until a setter is called, so the getters can return null.
	 */
	private Handler courseReviewHandler, articleCommentHandler;
	@Override
	public void onCreate() {
		
		super.onCreate();
		// The static field stays null until this line runs.
		userSharedPreferences=getSharedPreferences("dgmath_user",MODE_PRIVATE);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// The loader singleton must be initialized before any image is requested from it.
		ImageLoader.getInstance().init(configuration);
		
		initCourseCategory();
		getAppVersion();
		mNetWorkState= NetUtils.getNetworkState(this);
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY","YOUR_SINA_WEIBO_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		JPushInterface.setDebugMode(false); 	//关闭调试
		JPushInterface.init(this);     		// 初始化
	}
	
	/**
	 * Lint's uncommitted-editor warning is suppressed because the editor is handed to the service
	 * instead of being committed here; getAppVersion does the same.
	 */
	@SuppressLint("CommitPrefEdits")
	private void initCourseCategory(){
		SharedPreferences dgSharedPreferences= getSharedPreferences("dgmath_course_category",MODE_PRIVATE);
		SharedPreferences.Editor dgEditor= dgSharedPreferences.edit();
		ApiCourseService.setRootCategoryListToSp(this,dgSharedPreferences,dgEditor);
	}
	@SuppressLint("CommitPrefEdits")
	private void getAppVersion(){
		SharedPreferences dgSharedPreferences= getSharedPreferences("dgmath_app_version",MODE_PRIVATE);
		SharedPreferences.Editor dgEditor= dgSharedPreferences.edit();
		ApiAppVersionService.getAppversion(this, false,null, dgEditor);
	}
	public Handler getCourseReviewHandler() {
		return courseReviewHandler;
	}
	public void setCourseReviewHandler(Handler courseReviewHandler) {
		this.courseReviewHandler = courseReviewHandler;
	}
	public Handler getArticleCommentHandler() {
		return articleCommentHandler;
	}
	public void setArticleCommentHandler(Handler articleCommentHandler) {
		this.articleCommentHandler = articleCommentHandler;
	}
	
}
