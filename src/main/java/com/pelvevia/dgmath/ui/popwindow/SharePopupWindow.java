/*
 * A full-width bottom share popup with six share-target rows and a close button. The constructor
 * inflates share_layout and routes clicks from all six rows to the one listener the caller passes
 * in. As soon as it is constructed, it dims the host window to alpha 0.7 and darkens the optional
 * video view's background, so it should be shown right after creation. The close button restores
 * full alpha, clears the video background and dismisses. The context must be an Activity, because
 * setBackgroundAlpha casts it.
 */
package com.pelvevia.dgmath.ui.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvevia.dgmath.R;

import io.vov.vitamio.widget.VideoView;

/**
 * 分享pop
 *
 */
@SuppressLint("InflateParams")
public class SharePopupWindow extends PopupWindow {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 分享按钮 View
	 */
	private View shareView;
	/**
	 * 分享布局 QQ Layout
	 */
	private LinearLayout shareQQLayout;
	/**
	 * 分享布局 Email Layout
	 */
	private LinearLayout shareEmailLayout;
	/**
	 * 分享布局 Wechat Layout
	 */
	private LinearLayout shareWechatLayout;
	/**
	 * 分享布局 QZone Layout
	 */
	private LinearLayout shareQQzoneLayout;
	/**
	 * 分享 WechatFrends Layout
	 */
	private LinearLayout shareWechatFrendsLayout;
	/**
	 * 分享布局 Weibo Layout
	 */
	private LinearLayout shareWeiboLayout;
	/**
	 * 关闭布局
	 */
	private FrameLayout closeLayout;	
	/**
	 * 取消按钮
	 */
	private TextView closeTv;
	/**
	 * vitamioVideoView may be null, and then only the window alpha changes. itemsOnClick receives
	 * every share row's click and has to tell the rows apart by their view.
	 */
	@SuppressLint("NewApi")
	public SharePopupWindow(Context mContext , final VideoView vitamioVideoView , View.OnClickListener itemsOnClick){
		super(mContext);
		this.mContext = mContext;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareView = inflater.inflate(R.layout.share_layout, null);
		shareQQLayout = (LinearLayout) shareView.findViewById(R.id.share_qq_layout);
		shareEmailLayout = (LinearLayout) shareView.findViewById(R.id.share_email_layout);
		shareWechatLayout = (LinearLayout) shareView.findViewById(R.id.share_weixin_layout);
		shareQQzoneLayout = (LinearLayout) shareView.findViewById(R.id.share_qqzone_layout);
		shareWechatFrendsLayout = (LinearLayout) shareView.findViewById(R.id.share_weixin_friends_layout);
		shareWeiboLayout = (LinearLayout) shareView.findViewById(R.id.share_weibo_layout);
		
		closeLayout = (FrameLayout) shareView.findViewById(R.id.share_close_layout);
		closeTv = (TextView) shareView.findViewById(R.id.share_close_icon);
		
		
		// The close TextView's text is drawn with this asset font, so its glyph depends on
		// jollyicons.ttf.
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/jollyicons.ttf");
		closeTv.setTypeface(iconfont);
		
		/**
		 * 设置 popwindow 的按钮的点击事件
		 */ 
		closeLayout.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restores the window to fully opaque before dismissing; otherwise the host would
				// stay dimmed after this path.
				setBackgroundAlpha(SharePopupWindow.this.mContext,1f);			
				// Color 0 is fully transparent, which removes the dark overlay set in the
				// constructor.
				ColorDrawable dw = new ColorDrawable(0);
				if (vitamioVideoView != null) {
					vitamioVideoView.setBackground(dw);
				}
				dismiss();
			}
		});
		
		/**
		 * 添加设备的点击监听事件
		 */
		shareQQLayout.setOnClickListener(itemsOnClick);
		shareEmailLayout.setOnClickListener(itemsOnClick);
		shareWechatLayout.setOnClickListener(itemsOnClick);
		shareQQzoneLayout.setOnClickListener(itemsOnClick);
		shareWechatFrendsLayout.setOnClickListener(itemsOnClick);
		shareWeiboLayout.setOnClickListener(itemsOnClick);
		
		
		// 设置弹出窗体的View  
		this.setContentView(shareView);  
		// 设置弹出窗体的宽  
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		// 设置弹出窗体的高  
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		// 设置弹出窗体可点击  
		this.setFocusable(true);  
		 
		// 设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.PopwindowStyle); 
		// 实例化一个透明的ColorDrawable  
		ColorDrawable dw = new ColorDrawable(0);  
		// 设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		// Dims the host window while the popup is shown. The close button restores it; the
		// screens' dismiss listeners restore it on any other way of dismissing.
		setBackgroundAlpha(this.mContext, 0.7f);
		
		// A semi-opaque black overlay on the video view, shown alongside the window dim while the
		// popup is up.
		ColorDrawable dw2 = new ColorDrawable(0xb0000000);	
		if (vitamioVideoView != null) {
			vitamioVideoView.setBackground(dw2);
		}
	}
	
	/**
	 * Writes alpha into the window attributes and reapplies them: 1f is opaque and 0.7f dims. The
	 * Context argument is used, not the field, and it is cast to Activity.
	 */
	public void setBackgroundAlpha(Context mContext , float bgAlpha){
		WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity)mContext).getWindow().setAttributes(lp);
	}
}
