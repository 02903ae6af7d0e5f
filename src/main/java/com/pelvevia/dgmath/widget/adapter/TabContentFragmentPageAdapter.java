/*
 * Abstract pager adapter that only hands the FragmentManager up, so subclasses supply the pages
 * and their count.
 */
package com.pelvevia.dgmath.widget.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 选项卡内容页的 FragmentPagerAdapter 基类
 */
public abstract class TabContentFragmentPageAdapter extends FragmentPagerAdapter {

	public TabContentFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}
}
