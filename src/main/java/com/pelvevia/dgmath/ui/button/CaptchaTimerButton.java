package com.pelvevia.dgmath.ui.button;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：initTimer() 后不可点击并每秒倒数（如“59秒后重新发送”），
 * 倒数结束后显示 textBefore 并恢复可点击。
 */
public class CaptchaTimerButton extends Button {
	private String textBefore = "";
	private String textAfter = "";
	private long timeLength = 60 * 1000;
	private long secondsLeft;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			secondsLeft--;
			if (secondsLeft > 0) {
				setText(secondsLeft + textAfter);
				handler.postDelayed(this, 1000);
			} else {
				setText(textBefore);
				setEnabled(true);
			}
		}
	};

	public CaptchaTimerButton(Context context) {
		super(context);
	}

	public CaptchaTimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptchaTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 倒计时之前（及结束后）显示的文字；未在倒计时时立即显示
	 */
	public void setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		if (secondsLeft <= 0) {
			setText(textBefore);
		}
	}

	public void setTextAfter(String textAfter) {
		this.textAfter = textAfter;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	/**
	 * 开始倒计时
	 */
	public void initTimer() {
		handler.removeCallbacks(tick);
		secondsLeft = timeLength / 1000;
		setEnabled(false);
		setText(secondsLeft + textAfter);
		handler.postDelayed(tick, 1000);
	}

	/**
	 * 停止倒计时（Activity 销毁时调用）
	 */
	public void onDestroy() {
		handler.removeCallbacks(tick);
	}
}
