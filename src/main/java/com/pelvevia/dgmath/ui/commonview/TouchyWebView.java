/*
 * On every touch event, asks its parents not to intercept, so the page keeps the gesture instead
 * of an enclosing scroll view.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 放在 ScrollView 中的 WebView：触摸时阻止外层滚动视图拦截事件
 */
public class TouchyWebView extends WebView {

	public TouchyWebView(Context context) {
		super(context);
	}

	public TouchyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Repeated on each event because a parent clears this request when a new gesture begins.
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
}
