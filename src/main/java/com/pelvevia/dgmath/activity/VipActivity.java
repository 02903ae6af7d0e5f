/*
 * VIP purchase screen: it reads the cached user account and subscription state from shared
 * preferences, shows five plan tiles and starts an Alipay payment for the chosen plan. onCreate
 * wires the tiles and pay button, then calls getAllTypeVip with vipList. The handler's case 99
 * reads that list into per-plan ids and prices and sets the initial selection. The pay button
 * calls createVipOrder with paymentEntity; case 100 runs alipay(), which reads paymentEntity's pay
 * info and posts the SDK result back as case 108. All UI changes funnel through that one handler.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.service.ApiUserService;
import com.pelvevia.dgmath.api.service.ApiVipService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.PaymentEntity;
import com.pelvevia.dgmath.entity.UserEntity;
import com.pelvevia.dgmath.entity.VipEntity;
import com.pelvevia.dgmath.plugin.alipay.PayResult;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.ArrayList;
import java.util.List;

public class VipActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Read from preferences in onCreate (0 when nothing is stored) and sent as a string when an
	 * order is created.
	 */
	private Long userId;
	private RelativeLayout halfYearVipLayout,yearVipLayout,monthVipLayout,superVipLayout,threeMonthVipLayout,vipTipLayout;
	/**
	 * Decides in case 99 which tip is shown and whether the plan tiles are locked.
	 */
	private String userVipType;
	/**
	 * Each id stays null until case 99 finds a plan of that type, so tapping a tile before the
	 * list loads sets vipId to null.
	 */
	private String monthVipId,halfVipId,yearVipId,superVipId,threeMonthVipId;
	/**
	 * Plan prices as strings; before they load, String.format renders a null price as the text
	 * "null".
	 */
	private String monthVipPrice,halfVipPrice,yearVipPrice,superVipPrice,threeMonthVipPrice;
	/**
	 * Handed to getAllTypeVip and read by case 99, so both sides work on this same list instance.
	 */
	private List<VipEntity> vipList = new ArrayList<VipEntity>();
	private TextView headTitle,userAccountTv,vipPrice,halfYearVipTv,monthVipTv,yearVipTv,superVipTv,vipTipTv,threeMonthVipTv;
	/**
	 * Id of the currently selected plan; written by the tile listeners and by case 99, and read
	 * only by the pay button.
	 */
	private String vipId;
	/**
	 * Defaults to true, so a user with no stored flag is treated as expired.
	 */
	private boolean userVipIsExpire = true;
	private RelativeLayout paySubmitButton;
	/**
	 * Passed to createVipOrder and later read by alipay() for the signed pay info, so the same
	 * instance must be kept between the two calls.
	 */
	private PaymentEntity paymentEntity = new PaymentEntity();
	private String paymentMethod = "alipay";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		userId = MyApplication.userSharedPreferences.getLong("userId", 0);
		String userMobile = MyApplication.userSharedPreferences.getString("userMobile", "");
		String userName = MyApplication.userSharedPreferences.getString("userName", "");
		//VIP会员类型：free、month、three_month、half_year、year、super_vip
		userVipType = MyApplication.userSharedPreferences.getString("userVipType", "");
		//VIP是否过期
		userVipIsExpire = MyApplication.userSharedPreferences.getBoolean("userVipIsExpire", true);
		// Must run before every findViewById below, or those lookups return null.
		setContentView(R.layout.user_vip_layout);
		
		//标题
		headTitle = (TextView) findViewById(R.id.common_head_title);
		headTitle.setText(R.string.user_vip_lable); 	
		
		userAccountTv = (TextView) findViewById(R.id.user_account);
		
		vipTipLayout = (RelativeLayout) findViewById(R.id.vip_tip_layout);
		monthVipLayout = (RelativeLayout)findViewById(R.id.month_vip_layout);
		halfYearVipLayout = (RelativeLayout)findViewById(R.id.half_year_vip_layout);
		yearVipLayout = (RelativeLayout)findViewById(R.id.year_vip_layout);
		superVipLayout = (RelativeLayout)findViewById(R.id.super_vip_layout);
		threeMonthVipLayout = (RelativeLayout)findViewById(R.id.three_month_vip_layout);

		vipTipTv = (TextView)findViewById(R.id.vip_tip_tv);
		monthVipTv = (TextView)findViewById(R.id.month_vip_tv);
		halfYearVipTv = (TextView)findViewById(R.id.half_year_vip_tv);
		yearVipTv = (TextView)findViewById(R.id.year_vip_tv);
		superVipTv = (TextView)findViewById(R.id.super_vip_tv);
		threeMonthVipTv = (TextView)findViewById(R.id.three_month_vip_tv);
		
		vipPrice = (TextView)findViewById(R.id.vip_service_money);
		
			
		//有手机号则显示手机号，否则显示用户名
		if(DGStringUtils.isNotBlank(userMobile)){//不为空字符串和null
			userAccountTv.setText(userMobile+"");
		}else{
			userAccountTv.setText(userName+"");
		}

		
		// All five tile listeners follow one pattern: highlight their own tile and text in red,
		// reset the other four, show their price and store their plan id in vipId. A new plan type
		// needs a new listener here plus a new branch in every reset list.
		monthVipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				monthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
				halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				yearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				superVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				
				monthVipTv.setTextColor(getResources().getColor(R.color.red_main));
				halfYearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				yearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				superVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				threeMonthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				
				// The format string takes the price as its only argument; with monthVipPrice "30"
				// the label shows that string in the template.
				vipPrice.setText(String.format(getString(R.string.user_vip_service_money), monthVipPrice));
				
				vipId = monthVipId;
			}
		});
		
		halfYearVipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
				monthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				yearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				superVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				
				halfYearVipTv.setTextColor(getResources().getColor(R.color.red_main));
				monthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				yearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				superVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				threeMonthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				
				vipPrice.setText(String.format(getString(R.string.user_vip_service_money), halfVipPrice));
				
				vipId = halfVipId;
			}
		});
		
		yearVipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				yearVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
				monthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				superVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				
				// The calls are in a different order from the other listeners, but the end state
				// is the same: only the year text is red.
				superVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				yearVipTv.setTextColor(getResources().getColor(R.color.red_main));
				monthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				halfYearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				threeMonthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				
				vipPrice.setText(String.format(getString(R.string.user_vip_service_money), yearVipPrice));

				vipId = yearVipId;
			}
		});
		
		superVipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				superVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
				yearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				monthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				
				superVipTv.setTextColor(getResources().getColor(R.color.red_main));
				yearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				monthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				halfYearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				threeMonthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				
				vipPrice.setText(String.format(getString(R.string.user_vip_service_money), superVipPrice));
				
				vipId = superVipId;
			}
		});
		
		threeMonthVipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
				yearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				monthVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				superVipLayout.setBackgroundResource(R.drawable.vip_type_bg);
				
				threeMonthVipTv.setTextColor(getResources().getColor(R.color.red_main));
				yearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				monthVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				halfYearVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				superVipTv.setTextColor(getResources().getColor(R.color.black_333333));
				
				vipPrice.setText(String.format(getString(R.string.user_vip_service_money), threeMonthVipPrice));
				
				vipId = threeMonthVipId;
			}
		});
		
		paySubmitButton = (RelativeLayout)findViewById(R.id.pay_submit);
		
		//购买
		paySubmitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The loading HUD stays up through order creation and is dismissed in alipay(),
				// either on the empty pay-info path or on the worker thread before payment.
				SimpleHUD.showLoadingMessage(mContext, getResources().getString(R.string.waiting), false);
				// The cast holds because mContext is this activity. vipId may be null here if the
				// plan list has not loaded yet.
				ApiVipService.createVipOrder((Activity)mContext, handler, userId.toString(), vipId, paymentMethod,paymentEntity);
			}
		});
		
		// Issued after all listeners exist, so the later case 99 can adjust their clickable state
		// without being overridden.
		ApiVipService.getAllTypeVip(mContext,handler,vipList);
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * message below runs on the UI thread. It is an anonymous inner class that keeps a reference
	 * to the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// 99 means the plan list is ready, 100 means the order was created, and 108 carries
			// the Alipay result string from the payment thread.
			switch (msg.what) {	
				case 99:
					// With an empty list, every id and price stays null, and the month default
					// below shows "null".
					if(vipList.size()>0){
						for(VipEntity vip : vipList){
							// A switch on a String throws if getType() returns null; types not
							// listed here are ignored.
							switch(vip.getType()){
							case "month":
								monthVipId = vip.getId().toString();
								monthVipPrice = vip.getPrice();
								break;
							case "year":
								yearVipId = vip.getId().toString();
								yearVipPrice = vip.getPrice();
								break;
							case "half_year":
								halfVipId = vip.getId().toString();
								halfVipPrice = vip.getPrice();
								break;
							case "super_vip":
								superVipId = vip.getId().toString();
								superVipPrice = vip.getPrice();
								break;
							case "three_month":
								threeMonthVipId = vip.getId().toString();
								threeMonthVipPrice = vip.getPrice();
								break;
							}
						}
					}
					
					//先默认月费
					vipId = monthVipId;
					// This gives a default that the subscription checks below may override; for a
					// free user the month plan stays selected.
					vipPrice.setText(String.format(getString(R.string.user_vip_service_money), monthVipPrice));
					
					//如果VIP不是免费会员,则显示 >> 当前订阅类型 与 过期提示
					if(!DGStringUtils.equals(userVipType,UserEntity.UserVipType.free.name()) && !userVipIsExpire){//VIP会员 且 未过期
						vipTipLayout.setVisibility(View.VISIBLE);
						// Each case highlights the current plan, preselects its id and price, and
						// makes the other tiles unclickable, so only the same plan can be renewed.
						// This has to happen after setOnClickListener, because that call makes a
						// view clickable again. The month case leaves vipId alone, since the month
						// default already set it.
						switch(userVipType){
						case "month":
							vipTipTv.setText(String.format(getString(R.string.user_vip_tip_label), "VIP月费会员"));
							monthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
							monthVipTv.setTextColor(getResources().getColor(R.color.red_main));
							halfYearVipLayout.setClickable(false);
							yearVipLayout.setClickable(false);
							superVipLayout.setClickable(false);
							threeMonthVipLayout.setClickable(false);
							break;
						case "half_year":
							vipTipTv.setText(String.format(getString(R.string.user_vip_tip_label), "VIP半年会员"));
							halfYearVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
							halfYearVipTv.setTextColor(getResources().getColor(R.color.red_main));
							monthVipLayout.setClickable(false);
							yearVipLayout.setClickable(false);
							superVipLayout.setClickable(false);
							threeMonthVipLayout.setClickable(false);
							vipId = halfVipId;
							vipPrice.setText(String.format(getString(R.string.user_vip_service_money), halfVipPrice));
							break;
						case "year":
							vipTipTv.setText(String.format(getString(R.string.user_vip_tip_label), "VIP年费会员"));
							yearVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
							yearVipTv.setTextColor(getResources().getColor(R.color.red_main));
							monthVipLayout.setClickable(false);
							halfYearVipLayout.setClickable(false);
							superVipLayout.setClickable(false);
							threeMonthVipLayout.setClickable(false);
							vipId = yearVipId;
							vipPrice.setText(String.format(getString(R.string.user_vip_service_money), yearVipPrice));
							break;
						case "super_vip":
							vipTipTv.setText(String.format(getString(R.string.user_vip_tip_label), "VIP超级会员"));
							superVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
							superVipTv.setTextColor(getResources().getColor(R.color.red_main));
							monthVipLayout.setClickable(false);
							halfYearVipLayout.setClickable(false);
							yearVipLayout.setClickable(false);
							threeMonthVipLayout.setClickable(false);
							vipId = superVipId;
							vipPrice.setText(String.format(getString(R.string.user_vip_service_money), superVipPrice));
							break;
						case "three_month":
							vipTipTv.setText(String.format(getString(R.string.user_vip_tip_label), "VIP三个月会员"));
							threeMonthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
							threeMonthVipTv.setTextColor(getResources().getColor(R.color.red_main));
							halfYearVipLayout.setClickable(false);
							yearVipLayout.setClickable(false);
							superVipLayout.setClickable(false);
							monthVipLayout.setClickable(false);
							vipId = threeMonthVipId;
							vipPrice.setText(String.format(getString(R.string.user_vip_service_money), threeMonthVipPrice));
							break;
						}
					}
					
					//如果VIP不是免费会员,VIP已过期
					if(!DGStringUtils.equals(userVipType,UserEntity.UserVipType.free.name()) && userVipIsExpire){//VIP会员 且 已过期
						vipTipLayout.setVisibility(View.VISIBLE);
						// For an expired paid plan, the month tile is highlighted and nothing is
						// locked, so any plan can be bought.
						vipTipTv.setText("提示：你的VIP会员已过期，请续费！");
						monthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
						monthVipTv.setTextColor(getResources().getColor(R.color.red_main));
					}
					
					//如果VIP为免费会员,则隐藏提示并默认选中月费
					if(DGStringUtils.equals(userVipType,UserEntity.UserVipType.free.name())){
						// This logs with the type text as the tag and an empty message.
						Log.e("VIP会员类型为免费会员", "");
						// Only the tip text is hidden; vipTipLayout keeps whatever visibility the
						// layout file gives it.
						vipTipTv.setVisibility(View.GONE);
						monthVipLayout.setBackgroundResource(R.drawable.vip_type_selected_bg);
						monthVipTv.setTextColor(getResources().getColor(R.color.red_main));
					}
					
					
					break;
				case 100:
					alipay();
					break;
				case 108:
					// msg.obj is the raw string returned by PayTask.pay, which PayResult parses to
					// read the status code.
					PayResult payResult = new PayResult((String) msg.obj);
					
					String resultStatus = payResult.getResultStatus();
					
					// 先判断得到的结果码是否等于9000,如果等于,就表示请求成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Refreshes the stored user info so that other screens see the new VIP
						// state.
						ApiUserService.refreshUserInfo();//购买vip后,刷新用户信息

						SimpleHUD.showSuccessMessage(mContext, "VIP会员购买成功", false);		
						//延时关闭页面
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								//通过意图返回参数
								Intent resultIntent = new Intent();
								setResult(120, resultIntent);
								finish();
							}
						}, 2000);
						
					} else {
						// “8000” 表示支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							// Status 8000 leaves the screen open, because the payment may still
							// succeed.
							Toast.makeText(VipActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 否则其他值就可以判断为支付失败
							Toast.makeText(VipActivity.this, "支付失败 - 请联系管理员", Toast.LENGTH_SHORT).show();
						}
					}		
					break;
			}
			// The base Handler.handleMessage does nothing, so this call does not change the
			// handling above.
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts the Alipay payment for the order already created; only closes the loading HUD and
	 * shows an error toast when no pay info was returned.
	 */
	public void alipay(){
		// With no pay info there is nothing to sign, so the HUD opened by the pay button is closed
		// here and payment is not started.
		if (TextUtils.isEmpty(paymentEntity.getPayInfo())) {
			SimpleHUD.dismiss();
			Toast.makeText(this,"支付签名数据为空 - 请联系管理员",Toast.LENGTH_LONG).show();
			return;
		}
		
		
		Toast toast = Toast.makeText(getApplicationContext(), "正在创建订单...", Toast.LENGTH_SHORT);
		// Shown at the bottom, 350 pixels up, so it sits clear of the pay button area.
		toast.setGravity(Gravity.BOTTOM, 0, 350);
		toast.show();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(VipActivity.this);
				SimpleHUD.dismiss();
				// 调用支付接口，获取支付结果
				String result = alipay.pay(paymentEntity.getPayInfo());

				// The result goes back through the handler so that case 108 updates the UI on the
				// main thread.
				Message msg = new Message();
				msg.what = 108;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		// Each call starts a new thread.
		payThread.start();
	
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Runs on a worker thread, the same way payment does, because the SDK query is made from
		// there.
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(VipActivity.this);
				// 调用查询接口
				payTask.checkAccountIfExist();
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Runs on the calling thread and shows the SDK version in a short toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}
}
