/*
 * A horizontal scroll view that shows or hides a left and a right shadow image, hinting that more
 * content lies off-screen on that side. setParam must be called before any scroll or
 * shadeShowOrHide call, because both read the activity field without a null check. On each scroll,
 * shadeShowOrHide first sets the shadows from this view's measured width and position.
 * onScrollChanged then sets them again from the scroll offset and the supplied layout widths, so
 * its result is the one that stays.
 */
package com.pelvevia.dgmath.ui.menuview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 带左右滚动阴影提示的横向滚动控件
 *
 */
public class DGHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Width in pixels against which content width is compared; 0 until setParam runs.
	 */
	private int mScreenWitdh = 0;// 屏幕宽度
	private Activity activity;
	private ViewGroup horizontalScrollViewGroup;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private ViewGroup moreViewGroup;
	private ViewGroup horizontalScrollParentViewGroup;

	public DGHorizontalScrollView(Context context) {
		super(context);
	}

	public DGHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DGHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int lt, int t, int oldl, int oldt) {
		super.onScrollChanged(lt, t, oldl, oldt);
		this.shadeShowOrHide();
		// If the activity is finishing or any view was not supplied, whatever shadeShowOrHide set
		// stays in place.
		if (activity.isFinishing()
				|| horizontalScrollViewGroup == null
				|| leftImageView == null
				|| rightImageView == null
				|| moreViewGroup == null 
				|| horizontalScrollParentViewGroup == null) {
			return;
		}
		// When the content fits the screen both shadows are hidden.
		if (horizontalScrollViewGroup.getWidth() <= mScreenWitdh) {
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.GONE);
		} else if (lt == 0) {// 已经滑动到最左边
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.VISIBLE);
		} else if(horizontalScrollViewGroup.getWidth() - lt + moreViewGroup.getWidth() + horizontalScrollParentViewGroup.getLeft() == mScreenWitdh) {// 滑动到最右边
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.GONE);
		} else {// 滑动到中间
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.VISIBLE);
		}

	}

	public void setParam(Activity context, int screenWitdh,
			ViewGroup hScrollViewLayout, ImageView scrollLeftImageView,
			ImageView scrollRightImageView, ViewGroup moreViewLayout ,ViewGroup scrollParentViewLayout) {
		this.activity = context;
		this.mScreenWitdh = screenWitdh;
		this.horizontalScrollViewGroup = hScrollViewLayout;
		this.leftImageView = scrollLeftImageView;
		this.rightImageView = scrollRightImageView;
		this.moreViewGroup = moreViewLayout;
		this.horizontalScrollParentViewGroup = scrollParentViewLayout;
	}

	public void shadeShowOrHide() {
		if (activity.isFinishing() || horizontalScrollViewGroup == null) {
			return;
		}
		// 如果外层控件宽度 >= 滚动控件的实际宽度，则隐藏左右滚动阴影
		this.measure(0, 0);
		if (mScreenWitdh >= this.getMeasuredWidth()) {
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.GONE);
		}
		// Not chained with else to the width check above, so this branch runs after it and sets
		// both shadows again.
		if (this.getLeft() == 0) {// 已经滑动到最左边
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.VISIBLE);
		} else if (this.getRight() == (this.getMeasuredWidth() - mScreenWitdh)) {// 滑动到最右边
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.GONE);
		} else {// 滑动到中间
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.VISIBLE);
		}
	}
}
