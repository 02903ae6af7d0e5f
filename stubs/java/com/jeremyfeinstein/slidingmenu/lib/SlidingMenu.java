package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu UI library's SlidingMenu (not served by any registry): a small
 * working replacement for the calls the app makes, a left menu only. attachToActivity moves the
 * window's content into this view's content frame; setMenu inflates the menu into a frame behind
 * it. showMenu() moves the content right, leaving the behind offset of it in view, with the shadow
 * drawn along its left edge; showContent() moves it back. No animation: each is immediate. With
 * TOUCHMODE_MARGIN a rightward drag from the left edge opens the menu; while the menu shows, a tap
 * on the content closes it. The fade is that of a partly open menu, so it never shows here.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	/** Width of the left edge strip from which TOUCHMODE_MARGIN lets a drag open the menu. */
	private static final int EDGE_MARGIN_DP = 48;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = -1;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	private float downX;
	private boolean dragFromEdge;
	private boolean closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * The mode is kept but never read. The menu here is always on the left, whereas the library
	 * also places RIGHT and LEFT_RIGHT menus.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		placeContent();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the activity window's content (with the window background) into this menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		if (content.getBackground() == null) {
			content.setBackground(a.getDrawable(0));
		}
		a.recycle();
		decor.removeView(content);
		above.addView(content);
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Always false: a LEFT menu has no secondary menu. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		placeContent();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		behind.setVisibility(INVISIBLE);
		placeContent();
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	private void placeContent() {
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || dragFromEdge || closeOnUp;
	}

	/** Opens on a rightward drag from the left edge; closes on a tap on the moved content. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				dragFromEdge = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN
						&& downX < EDGE_MARGIN_DP * getResources().getDisplayMetrics().density;
				closeOnUp = menuShowing && downX >= above.getTranslationX();
				return closeOnUp;
			case MotionEvent.ACTION_MOVE:
				if (dragFromEdge && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragFromEdge = false;
					showMenu();
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (closeOnUp) {
					closeOnUp = false;
					showContent();
					return true;
				}
				return false;
		}
		return false;
	}
}
