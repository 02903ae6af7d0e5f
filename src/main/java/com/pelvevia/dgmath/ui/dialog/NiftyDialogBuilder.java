/*
 * Builds the dialog's views in code: a rounded dark panel holding a title row with an optional
 * icon, a thin divider, the message, a slot for a custom view, and a row of two buttons. The icon,
 * the custom slot and both buttons start hidden and appear only when their with or set method
 * supplies content. The chained setters change these views or store the effect and duration, which
 * show reads once the window is up. The effect animates the panel, not the window.
 */
package com.pelvevia.dgmath.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.dgmath.R;

/**
 * 带标题、图标、内容、自定义视图和两个按钮的对话框，显示时播放所选的动画效果。
 * 各 with/set 方法返回自身以便链式调用。
 */
public class NiftyDialogBuilder extends Dialog {
	private final LinearLayout mainLayout;
	private final ImageView iconView;
	private final TextView titleTv;
	private final View dividerView;
	private final TextView messageTv;
	private final FrameLayout customPanel;
	private final Button button1;
	private final Button button2;
	private Effectstype effect;
	private long duration = 700;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		// Must run before setContentView, because a window refuses new features once its content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 12 dp is the base spacing: half of it for the icon and divider margins, a quarter for
		// each button's side margins.
		int padding = (int) (12 * density);

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFF3A3F44);
		background.setCornerRadius(4 * density);
		mainLayout.setBackground(background);

		LinearLayout topPanel = new LinearLayout(context);
		topPanel.setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		// Hidden and taking no space until withIcon supplies a drawable.
		iconView.setVisibility(View.GONE);
		int iconSize = (int) (32 * density);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.rightMargin = padding / 2;
		topPanel.addView(iconView, iconParams);
		titleTv = new TextView(context);
		titleTv.setId(R.id.widget_dialog_title);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(16);
		topPanel.addView(titleTv);
		mainLayout.addView(topPanel);

		dividerView = new View(context);
		dividerView.setBackgroundColor(0x11000000);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
		dividerParams.topMargin = padding / 2;
		dividerParams.bottomMargin = padding / 2;
		mainLayout.addView(dividerView, dividerParams);

		messageTv = new TextView(context);
		messageTv.setId(R.id.widget_dialog_message);
		messageTv.setTextColor(Color.WHITE);
		messageTv.setPadding(0, 0, 0, padding);
		mainLayout.addView(messageTv);

		customPanel = new FrameLayout(context);
		customPanel.setVisibility(View.GONE);
		mainLayout.addView(customPanel);

		LinearLayout buttonPanel = new LinearLayout(context);
		button1 = createButton(context, R.id.widget_dialog_button1);
		button2 = createButton(context, R.id.widget_dialog_button2);
		// Zero width with weight 1 splits the row evenly between visible buttons. A GONE button
		// takes no share, so a single visible button fills the row.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttonParams.leftMargin = padding / 4;
		buttonParams.rightMargin = padding / 4;
		buttonPanel.addView(button1, buttonParams);
		// The second button gets its own copy of the params rather than sharing one object with
		// the first.
		buttonPanel.addView(button2, new LinearLayout.LayoutParams(buttonParams));
		mainLayout.addView(buttonPanel);

		setContentView(mainLayout);
		// The transparent window background lets the panel's rounded corners show through. The
		// window is then sized to 85% of the screen width, for example 918 px on a 1080 px screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static Button createButton(Context context, int id) {
		Button button = new Button(context);
		button.setId(id);
		// Buttons stay hidden until withButton1Text or withButton2Text shows them.
		button.setVisibility(View.GONE);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(0xFF5A6268);
		return button;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		titleTv.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String colorString) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot read.
		titleTv.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withTitleSize(float size) {
		// The size is read as sp, the same unit that setTextSize(16) uses in the constructor.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String colorString) {
		dividerView.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		messageTv.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String colorString) {
		messageTv.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withMessageSize(float size) {
		messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		iconView.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		// Covers touches outside the dialog only; cancelling with the back key is governed
		// separately by setCancelable.
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		this.effect = effect;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}

	/**
	 * 在内容下方放入自定义视图
	 */
	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Removing the old view first makes a second call replace the custom view rather than
		// stack a new one under it.
		customPanel.removeAllViews();
		customPanel.addView(view);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void show() {
		// The effect starts after super.show, so the panel is already on screen. With no effect
		// set, the dialog just appears; the duration defaults to 700 ms.
		super.show();
		if (effect != null) {
			effect.start(mainLayout, duration);
		}
	}
}
