/*
 * Builds a user profile screen from values cached in the application's shared preferences: the
 * logged-in user's name, avatar, coin count and membership label, plus rows that open other
 * screens. Rows that need an account check the cached user id and send the user to the login
 * screen when it is zero. Most child screens are started for a result. onActivityResult reruns
 * onCreate on three refresh result codes, so every view is re-read from preferences and rebuilt.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.activity.bind.MobileBindActivity;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.entity.UserEntity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.BaseUtils;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

public class UserCenterActivity extends BaseActivity {

	/**
	 * Reference to this activity, kept so the anonymous click listeners can start screens and set
	 * transitions.
	 */
	private Activity activity;
	/**
	 * Cached user id; 0, the preference default, is treated as not logged in by the click
	 * handlers.
	 */
	private Long userId = 0L;
	/**
	 * Membership type name, compared against UserEntity.UserVipType constant names to choose the
	 * label text.
	 */
	private String userVipType = "";

	private RelativeLayout favoriteArticleLayout;
	private RelativeLayout myMessageLayout;
	private RelativeLayout myReviewLayout;
	private RelativeLayout favoriteCourseLayout;
	private RelativeLayout vipLayout;
	private RelativeLayout bindMobileLayout;

	private TextView userBindMobileLaberTv; 
	private TextView userTypeTv;

	/**
	 * Holds the most recent toast from the placeholder rows; each tap replaces it.
	 */
	private Toast toast = null;
	private String mobile;

	@SuppressLint("UseValueOf")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		// The listeners read this field when clicked, not when attached, so a later onCreate rerun
		// after login updates what they see.
		userId = MyApplication.userSharedPreferences.getLong("userId", 0);
		mobile = MyApplication.userSharedPreferences.getString("userMobile", "");
		setContentView(R.layout.user_center_layout);
		
		// 我的课程
		favoriteCourseLayout = (RelativeLayout)findViewById(R.id.my_course);
		// 开通vip和vip会员详情
		vipLayout = (RelativeLayout)findViewById(R.id.user_vip_center);
		vipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap inside the fast double-click window does nothing.
				if(!BaseUtils.isFastDoubleClick()){
					if(userId == null || userId == 0){
						Intent loginIntent = new Intent(UserCenterActivity.this, LoginActivity.class);
						// Request code 0; the result comes back to onActivityResult, which
						// switches on the result code only.
						activity.startActivityForResult(loginIntent, 0);
						activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					} else{
						Intent intentVip = new Intent(UserCenterActivity.this, VipActivity.class);
						// Request code 12 is not examined by onActivityResult; only the result
						// code the child returns decides whether the page rebuilds.
						activity.startActivityForResult(intentVip, 12);
					}
				}
			}
		});
		// 我的消息
		myMessageLayout = (RelativeLayout)findViewById(R.id.my_message);
		myMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The toast sits 100 px above the bottom edge.
				toast = Toast.makeText(getApplicationContext(),"将在下期版本开通", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 100);
				toast.show();
			}
		});
		// 我的收藏
		favoriteArticleLayout = (RelativeLayout)findViewById(R.id.my_article);
		favoriteArticleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!BaseUtils.isFastDoubleClick()){
					if(userId == null || userId == 0){
						Intent loginIntent = new Intent(UserCenterActivity.this, LoginActivity.class);
						activity.startActivityForResult(loginIntent, 0);
						activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					} else{
						Intent intent = new Intent(UserCenterActivity.this, FavoriteArticleActivity.class);
						activity.startActivityForResult(intent, 0);
					}
				}
			}
		});
		// 评论与回复
		myReviewLayout = (RelativeLayout)findViewById(R.id.my_review);
		myReviewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same placeholder toast and position as the message row.
				toast = Toast.makeText(getApplicationContext(),"将在下期版本开通", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 100);
				toast.show();
			}
		});

		bindMobileLayout = (RelativeLayout)findViewById(R.id.bind_mobile_layout);

		TextView title = (TextView)findViewById(R.id.common_head_title);
		title.setText(R.string.user_center);
		// Loads an icon font from assets so the setting icon's text renders as a glyph.
		Typeface mfont = Typeface.createFromAsset(this.getAssets(), "iconfont/jollyicons.ttf");
		TextView settingIcon = (TextView)findViewById(R.id.user_setting_icon);
		settingIcon.setTypeface(mfont);

		RelativeLayout settingLayout = (RelativeLayout)findViewById(R.id.top_setting_layout);
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentSetting = new Intent(UserCenterActivity.this, SettingActivity.class);
				activity.startActivityForResult(intentSetting, 0);
			}
		});

		TextView nameTextView = (TextView)findViewById(R.id.user_name);
		LinearLayout loginedLayout = (LinearLayout)findViewById(R.id.logined_layout);
		userTypeTv = (TextView)findViewById(R.id.user_type_text_view);
		TextView quarkCornsTextView = (TextView)findViewById(R.id.user_quark_corns);
		ImageView avatarImageView = (ImageView) findViewById(R.id.user_center_avatar);
		// Shown by the layout until a stored name switches the page to the logged-in block below.
		final Button button = (Button) findViewById(R.id.no_login_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(UserCenterActivity.this.activity, LoginActivity.class);
				activity.startActivityForResult(loginIntent, 0);
				activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		String name = MyApplication.userSharedPreferences.getString("userName", "");
		userVipType = MyApplication.userSharedPreferences.getString("userVipType", "");
		String avatar = MyApplication.userSharedPreferences.getString("userAvatar", "");
		String userVipEndTime = MyApplication.userSharedPreferences.getString("userVipExpireTime", "");
		int corns = MyApplication.userSharedPreferences.getInt("userQuarkCorns", 0);
		boolean userVipIsExpire = MyApplication.userSharedPreferences.getBoolean("userVipIsExpire", true);
		// A non-blank stored name marks the logged-in state: the logged-in block is shown and the
		// login button hidden. With a blank name, neither visibility is changed here.
		if(DGStringUtils.isNotBlank(name)){
			loginedLayout.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			nameTextView.setText(name);
			// The label is picked by type name and suffixed with the expiry string. For example,
			// type "year" with end time T gives the user_vip_year text followed by T. An unknown
			// type, or a blank type or end time, gives the no-membership text.
			if(DGStringUtils.isNotBlank(userVipType) && DGStringUtils.isNotBlank(userVipEndTime)){
				if(userVipType.equals(UserEntity.UserVipType.month.name())){
					userTypeTv.setText(getResources().getString(R.string.user_vip_month)+userVipEndTime);
 				}else if(userVipType.equals(UserEntity.UserVipType.half_year.name())){
					userTypeTv.setText(getResources().getString(R.string.user_vip_half_year)+userVipEndTime);
				}else if(userVipType.equals(UserEntity.UserVipType.year.name())){
					userTypeTv.setText(getResources().getString(R.string.user_vip_year)+userVipEndTime);
				}else if(userVipType.equals(UserEntity.UserVipType.super_vip.name())){
					userTypeTv.setText(getResources().getString(R.string.user_vip_super_vip)+userVipEndTime);
				}else{
					userTypeTv.setText(getResources().getString(R.string.user_no_vip));
				}
			} else{
				userTypeTv.setText(getResources().getString(R.string.user_no_vip));
			}
		
			// Runs after the chain above and overwrites its label when the type is non-blank, not
			// "free", and the expiry flag is true. The flag defaults to true when absent, so a
			// stored paid type without the flag shows the expired text.
			if(DGStringUtils.isNotBlank(userVipType) && !DGStringUtils.equals(userVipType, UserEntity.UserVipType.free.name()) && userVipIsExpire){
				userTypeTv.setText("VIP已过期"+userVipEndTime);
			}
			
			if(DGStringUtils.isNotBlank(avatar)){
				// Loaded asynchronously with a corner radius of 100. With a blank avatar, the
				// layout's own image stays.
				DGImageUtils.asyncLoaderDisplayWithRoundedCorner(avatarImageView, avatar, true, false, 100.0F);
			}
			// The count is followed by a unit suffix, so 5 shows "5个".
			quarkCornsTextView.setText(corns+"个");
		} 
		
		favoriteCourseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!BaseUtils.isFastDoubleClick()){
					if(userId == null || userId == 0){
						Intent loginIntent = new Intent(UserCenterActivity.this, LoginActivity.class);
						activity.startActivityForResult(loginIntent, 0);
						activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					} else{
						// Started without a result, so returning from this screen does not trigger
						// a rebuild.
						activity.startActivity(new Intent(activity,FavoriteCourseActivity.class));
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});

		//用户手机绑定情况
		userBindMobileLaberTv = (TextView)findViewById(R.id.user_bind_mobile_label);
		if(DGStringUtils.isNotBlank(mobile)){
			DGStringUtils.isAlphanumeric(mobile);
		}
		bindMobileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!BaseUtils.isFastDoubleClick()){
					if(userId == null || userId == 0){
						Intent loginIntent = new Intent(activity, LoginActivity.class);
						activity.startActivityForResult(loginIntent, 0);
						activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					} else{
						// Also started without a result, so a newly bound mobile is not reflected
						// until some other refresh reruns onCreate.
						activity.startActivity(new Intent(activity,MobileBindActivity.class));
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// login, logout and WeChat login results rebuild the page
		switch (resultCode) {
		case AppConstants.LOGIN_SUCCESS_AFTER_REFRESH:
			// Dismisses any progress indicator left showing by the child flow before the page is
			// rebuilt.
			SimpleHUD.dismiss();
			// Running onCreate again calls setContentView anew, re-finds the views, re-reads all
			// preferences, including userId, and reattaches every listener. The empty Bundle is
			// only passed through to super.onCreate.
			this.onCreate(new Bundle());
			break;
		case AppConstants.USER_CENTER_REFRESH:
			SimpleHUD.dismiss();
			this.onCreate(new Bundle());
			break;
		case AppConstants.USER_VIP_REFRESH:
			SimpleHUD.dismiss();
			this.onCreate(new Bundle());
			break;
		// Any other result code, including a cancelled child screen, leaves the page as it is.
		default:
			break;
		}
	}

}
