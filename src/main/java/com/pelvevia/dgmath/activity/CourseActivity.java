/*
 * Shows one course, passed in the launching intent as the serializable "course" plus "courseId": a
 * video view that starts on the first lesson, a favorite toggle, a share popup, a download button,
 * and a pager with details, lessons and reviews pages. The lessons page talks back through
 * ICourseLessonService. setCourseLessonList hands over the list the download screen needs.
 * onCourseLessonClick checks access, plays the lesson, stores its row under
 * "userPlayVideoPosition" and reports the old and new rows back through ICourseLessonListen.
 * checkCourseAuthority guards both playing and downloading. Playback pauses in onPause and is
 * released in onDestroy.
 */
package com.pelvevia.dgmath.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.FragmentBaseActivity;
import com.pelvevia.dgmath.adapter.CourseTabContentFragmentPageAdapter;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.entity.UserEntity;
import com.pelvevia.dgmath.fragment.CourseTabContentFragment;
import com.pelvevia.dgmath.fragment.ICourseLessonService;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.ui.popwindow.SharePopupWindow;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.widget.entity.TabConstants;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.vov.vitamio.widget.VideoView;

/**
 * 课程详情页：视频、课程介绍、课时列表与评论
 */
public class CourseActivity extends FragmentBaseActivity implements
		ICourseLessonService {

	/**
	 * Sent with the favorite calls and the lesson-list request; course must be non-null, since
	 * onCreate reads its title and fields straight away.
	 */
	private String courseId;
	private CourseEntity course;
	/**
	 * 0 means signed out; it is read again on each access check and after a login result, so it
	 * follows a login made from this screen.
	 */
	private Long userId;
	private Context mContext;
	private Toast toast = null;
	private VideoView videoView;
	private ViewPager viewPager;
	private TextView headFavoriteIcon;
	/**
	 * Index i of this array matches page i of the pager: details, lessons, reviews.
	 */
	private TextView[] tabViews;
	private List<CourseTabContentFragment> courseTabContentFragmentList = new ArrayList<CourseTabContentFragment>();
	/**
	 * Stays null until the lessons page hands its list over or the download button fetches it; the
	 * download button checks this to decide whether to fetch.
	 */
	private List<CourseLessonEntity> courseLessonList;
	/**
	 * The lessons page fragment, told which row stopped and which started playing.
	 */
	private ICourseLessonListen courseLessonListen;
	/**
	 * A new popup is built on every share tap; the share item listener dismisses this one, so it
	 * must have been shown first.
	 */
	private SharePopupWindow sharePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.course_layout);
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		course = (CourseEntity) intent.getSerializableExtra("course");
		// A missing key gives 0, the signed-out value that checkCourseAuthority and the favorite
		// calls see.
		userId = MyApplication.userSharedPreferences.getLong("userId", 0);
		// The video starts on the first lesson, so that row is the one the lesson list marks.
		MyApplication.userSharedPreferences.edit().putInt("userPlayVideoPosition", 0).commit();

		((TextView) findViewById(R.id.head_title_tv)).setText(course.getTitle());
		videoView = (VideoView) findViewById(R.id.course_video_view);
		// With no first-lesson path the view stays empty until a lesson is tapped.
		if (DGStringUtils.isNotBlank(course.getFirstLessonVideoPath())) {
			videoView.setVideoPath(course.getFirstLessonVideoPath());
		}

		Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
		headFavoriteIcon = (TextView) findViewById(R.id.head_favorite_icon);
		headFavoriteIcon.setTypeface(iconFont);
		headFavoriteIcon.setText(getResources().getString(R.string.icon_heart_empty));
		// The user id goes as a string, so a signed-out user is sent as "0".
		ApiCourseService.courseIsFavorite(mContext, headFavoriteIcon, courseId, userId.toString());
		findViewById(R.id.head_favorite_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed out, the service's failure path opens the login screen for result 1.
				ApiCourseService.courseFavorite(mContext, headFavoriteIcon, courseId, userId.toString());
			}
		});

		findViewById(R.id.head_share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is anchored at the bottom centre of the whole course layout, not of
				// the video.
				sharePopupWindow = new SharePopupWindow(mContext, videoView, shareItemsOnClick);
				sharePopupWindow.showAtLocation((View) findViewById(R.id.course_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Restores full window opacity and clears the video's background when the
						// popup closes, whether by a share item or by tapping outside.
						sharePopupWindow.setBackgroundAlpha(mContext, 1f);
						videoView.setBackground(new ColorDrawable(0));
					}
				});
			}
		});

		findViewById(R.id.head_download_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed check has already shown a toast and opened login or the VIP screen, so
				// the click just ends.
				if (!checkCourseAuthority()) {
					return;
				}
				if (courseLessonList != null) {
					openDownloadSelect();
					return;
				}
				// The lessons tab hands its list over only once it has been shown; until then the
				// lessons are loaded here, and the select screen opens when they arrive.
				final List<CourseLessonEntity> lessons = new ArrayList<CourseLessonEntity>();
				ApiCourseService.getCourseLessonList(CourseActivity.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						setCourseLessonList(lessons);
						openDownloadSelect();
					}
				}, courseId, lessons);
			}
		});

		// 课程介绍、课时、评论三个标签页
		String[] tabFlags = { TabConstants.TabContentFlagEnum.courseDetails.name(),
				TabConstants.TabContentFlagEnum.courseLesson.name(),
				TabConstants.TabContentFlagEnum.courseReview.name() };
		// Every page gets the same course fields; only courseTabFlag tells a page which content to
		// load.
		for (String tabFlag : tabFlags) {
			Bundle dataParam = new Bundle();
			dataParam.putString("courseTabFlag", tabFlag);
			dataParam.putString("courseGrade", course.getGrade());
			dataParam.putBoolean("courseIsProvideMaterial", course.getIsProvideMaterial());
			dataParam.putString("courseForTheCrowd", course.getForTheCrowd());
			dataParam.putString("courseDescription", course.getDescription());
			CourseTabContentFragment fragment = new CourseTabContentFragment();
			fragment.setArguments(dataParam);
			courseTabContentFragmentList.add(fragment);
		}
		// Index 1 is courseLesson in the order of tabFlags, so reordering the flags would give
		// this role to the wrong page.
		courseLessonListen = courseTabContentFragmentList.get(1);

		tabViews = new TextView[] { (TextView) findViewById(R.id.course_tab_details),
				(TextView) findViewById(R.id.course_tab_lesson), (TextView) findViewById(R.id.course_tab_review) };
		viewPager = (ViewPager) findViewById(R.id.course_view_pager);
		// A page the pager shows before its fragment is attached would load with no course id;
		// holding all three lets the first commit attach them all while the details page, which
		// loads nothing, is the one shown.
		viewPager.setOffscreenPageLimit(tabFlags.length - 1);
		viewPager.setAdapter(new CourseTabContentFragmentPageAdapter(getSupportFragmentManager(),
				courseTabContentFragmentList));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Tab taps only move the pager; the colours change in onPageSelected, so a tap and a swipe
		// take the same path.
		for (int i = 0; i < tabViews.length; i++) {
			final int position = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}
		// The pager reports no selection for its first page, so the details tab is coloured here.
		selectTab(0);
	}

	/**
	 * Precondition: courseLessonList is non-null. The cast to Serializable works only if the
	 * list's class is serializable, which holds for the ArrayList built by the download button.
	 */
	private void openDownloadSelect() {
		Intent downloadIntent = new Intent(mContext, CourseDownloadSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("courseLessonList", (Serializable) courseLessonList);
		bundle.putSerializable("course", course);
		downloadIntent.putExtras(bundle);
		startActivity(downloadIntent);
	}

	/**
	 * The selected tab turns red and every other tab dark grey; a position outside 0..2 leaves all
	 * three unselected.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == position);
			tabViews[i].setTextColor(getResources().getColor(i == position ? R.color.red_D51716 : R.color.black_333333));
		}
	}

	/**
	 * 课程权限检查：非免费课程只有登录且VIP未过期的用户可以播放和下载
	 */
	private boolean checkCourseAuthority() {
		// A free course passes without reading any login state, so signed-out users can play and
		// download it.
		if (DGStringUtils.equals(course.getUserAuthority(), "free")) {
			return true;
		}
		// Re-read on every check, because login may have happened elsewhere since onCreate.
		userId = MyApplication.userSharedPreferences.getLong("userId", 0);
		String userVipType = MyApplication.userSharedPreferences.getString("userVipType", UserEntity.UserVipType.free.name());
		// A missing flag counts as expired. For example, a signed-in user with VIP type "vip" but
		// no stored flag is still sent to the VIP screen.
		boolean userVipIsExpire = MyApplication.userSharedPreferences.getBoolean("userVipIsExpire", true);
		if (userId == 0) {
			showToast("该课程为VIP课程，请先登录");
			// Request code 1; onActivityResult reloads the user id when login reports
			// LOGIN_SUCCESS_AFTER_REFRESH.
			startActivityForResult(new Intent(mContext, LoginActivity.class), 1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			return false;
		}
		if (DGStringUtils.equals(userVipType, UserEntity.UserVipType.free.name()) || userVipIsExpire) {
			showToast("该课程为VIP课程，开通或续费VIP后才能观看和下载");
			startActivity(new Intent(mContext, VipActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * Each call makes a new toast and only replaces the field; an earlier toast is not cancelled.
	 */
	private void showToast(String text) {
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}

	/**
	 * The list object is kept as given, not copied.
	 */
	@Override
	public void setCourseLessonList(List<CourseLessonEntity> courseVideoList) {
		this.courseLessonList = courseVideoList;
	}

	@Override
	public void onCourseLessonClick(Uri videoUri, int currentPlayPosition) {
		if (!checkCourseAuthority()) {
			return;
		}
		// The previous row is read before it is overwritten, so the page gets both. For example,
		// playing row 0 and tapping row 3 stores 3 and calls onClick(0, 3).
		int lastPlayPosition = MyApplication.userSharedPreferences.getInt("userPlayVideoPosition", 0);
		videoView.setVideoURI(videoUri);
		// The new URI replaces whatever was playing, including the first-lesson video set in
		// onCreate.
		videoView.start();
		MyApplication.userSharedPreferences.edit().putInt("userPlayVideoPosition", currentPlayPosition).commit();
		// Runs only after access has passed, so a denied tap never moves the lesson list's marker.
		courseLessonListen.onClick(lastPlayPosition, currentPlayPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding every result to the share SDK lets a share app's return reach
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// 登录成功后重新读取用户
		if (resultCode == AppConstants.LOGIN_SUCCESS_AFTER_REFRESH) {
			userId = MyApplication.userSharedPreferences.getLong("userId", 0);
		}
	}

	@Override
	protected void onPause() {
		// Pausing only when playing leaves an idle or unprepared view untouched.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player before the activity's views are torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}

	private View.OnClickListener shareItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before sharing, which runs its dismiss listener and restores
			// the window's opacity.
			UMImage umImage = new UMImage(mContext, course.getImage());
			sharePopupWindow.dismiss();
			switch (v.getId()) {
				// These three items only show a toast; no share action is built for them.
				case R.id.share_weixin_layout:
				case R.id.share_weixin_friends_layout:
				case R.id.share_weibo_layout:
					showToast("接口审核中...");
					break;
				case R.id.share_qq_layout:
					new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力").withTargetUrl("http://www.mathapp.example")
							.withMedia(umImage).share();
					break;
				case R.id.share_qqzone_layout:
					new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力").withTargetUrl("http://www.mathapp.example")
							.withMedia(umImage).share();
					break;
				case R.id.share_email_layout:
					ShareAction shareAction = new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener).withText("示例数学 - 激发你无限的创造力")
							.withTargetUrl("http://www.mathapp.example").withMedia(umImage);
					// Email is sent through UMShareAPI.doShare with the built action instead of
					// its share(); both paths report to umShareListener.
					UMShareAPI.get(mContext).doShare((Activity) mContext, shareAction, umShareListener);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each outcome (success, error, cancel) shows a message through the same SimpleHUD call.
	 */
	UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			SimpleHUD.showErrorMessage(mContext, "分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SimpleHUD.showErrorMessage(mContext, "分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SimpleHUD.showErrorMessage(mContext, "分享取消了");
		}

	};

	/**
	 * 课时点击后通知课时列表：当前播放位置与将要播放的位置
	 */
	public interface ICourseLessonListen {
		/**
		 * The first argument is the row stored before the tap, the second the tapped row.
		 */
		public void onClick(int currentPlayPosition, int willPlayPosition);
	}
}
