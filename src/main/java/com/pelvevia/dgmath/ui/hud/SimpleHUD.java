/*
 * Keeps at most one HUD dialog, in a static field. Every show first dismisses the previous box,
 * then builds a dark rounded box with a spinner or a text mark above the message. The success,
 * info and error boxes schedule their own dismissal on a main-looper handler. The loading box
 * stays until dismiss is called or a later message replaces it.
 */
package com.pelvevia.dgmath.ui.hud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevia.dgmath.R;

/**
 * 屏幕中间的提示框：加载中（直到 dismiss），成功、信息、错误（约一秒后自动关闭）。
 * 同一时间只显示一个，新的提示会替换旧的。
 */
public class SimpleHUD {
	private static final long AUTO_DISMISS_DELAY = 1000;
	/**
	 * The box now on screen, or null. dismissLater compares against it to tell whether its box has
	 * since been replaced.
	 */
	private static Dialog dialog;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, null, cancelable);
	}

	public static void showSuccessMessage(Context context, String msg) {
		showSuccessMessage(context, msg, true);
	}

	public static void showSuccessMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, "✓", cancelable);
		dismissLater();
	}

	public static void showInfoMessage(Context context, String msg) {
		show(context, msg, "i", true);
		dismissLater();
	}

	public static void showErrorMessage(Context context, String msg) {
		show(context, msg, "✕", true);
		dismissLater();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				// Dismissing a box whose window is already gone can throw; the exception is
				// swallowed so callers can always call this.
				dialog.dismiss();
			} catch (IllegalArgumentException | IllegalStateException e) {
				// 提示框所在的窗口已随其 Activity 关闭
			}
		}
		// Cleared even when the box had already left the screen, so the old dialog is no longer
		// referenced.
		dialog = null;
	}

	/**
	 * @param mark 提示标记，为 null 时显示加载动画
	 */
	private static void show(Context context, String msg, String mark, boolean cancelable) {
		// The previous box goes away before the new one is built, so boxes are replaced rather
		// than stacked.
		dismiss();
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		int padding = (int) (16 * density);
		content.setPadding(padding, padding, padding, padding);
		content.setMinimumWidth((int) (120 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		content.setBackground(background);

		View markView;
		if (mark == null) {
			// A null mark selects the spinner that showLoadingMessage uses.
			markView = new ProgressBar(context);
		} else {
			TextView markTv = new TextView(context);
			markTv.setText(mark);
			markTv.setTextColor(Color.WHITE);
			markTv.setTextSize(30);
			markTv.setGravity(Gravity.CENTER);
			markView = markTv;
		}
		content.addView(markView);
		TextView msgTv = new TextView(context);
		msgTv.setId(R.id.widget_hud_message);
		msgTv.setText(msg);
		msgTv.setTextColor(Color.WHITE);
		msgTv.setTextSize(14);
		msgTv.setGravity(Gravity.CENTER);
		msgTv.setPadding(0, (int) (8 * density), 0, 0);
		content.addView(msgTv);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		// A touch outside never closes the box. Only the back key can cancel it early, and only
		// when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 约一秒后关闭当前提示（若期间已被其他提示替换则不关闭）
	 */
	private static void dismissLater() {
		// Capturing the dialog now lets the delayed check skip dismissal if another message has
		// replaced it. Example: a success box at 0 ms and a loading box at 500 ms; at 1000 ms the
		// captured dialog no longer matches, so the loading box stays.
		final Dialog shown = dialog;
		handler.postDelayed(new Runnable() {
			public void run() {
				if (dialog == shown) {
					dismiss();
				}
			}
		}, AUTO_DISMISS_DELAY);
	}
}
