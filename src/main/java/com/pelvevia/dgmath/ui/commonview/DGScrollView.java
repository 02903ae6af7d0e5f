/*
 * A ScrollView under its own type, adding nothing beyond the two standard constructors.
 */
package com.pelvevia.dgmath.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面外层的滚动视图
 */
public class DGScrollView extends ScrollView {

	public DGScrollView(Context context) {
		super(context);
	}

	public DGScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
