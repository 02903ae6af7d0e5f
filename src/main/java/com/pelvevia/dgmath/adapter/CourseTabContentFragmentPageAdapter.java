/*
 * Feeds a fixed list of course tab fragments to a pager: each position returns the fragment at the
 * same index in the list.
 */
package com.pelvevia.dgmath.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvevia.dgmath.fragment.CourseTabContentFragment;
import com.pelvevia.dgmath.widget.adapter.TabContentFragmentPageAdapter;

import java.util.List;

public class CourseTabContentFragmentPageAdapter extends
		TabContentFragmentPageAdapter {

	/**
	 * The one-argument constructor leaves this null, and getItem then returns null for every
	 * position.
	 */
	private List<CourseTabContentFragment> courseTabContentFragmentList;

	public CourseTabContentFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public CourseTabContentFragmentPageAdapter(FragmentManager fm,
			List<CourseTabContentFragment> courseTabContentFragmentList) {
		super(fm);
		this.courseTabContentFragmentList = courseTabContentFragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks for a fragment by index; position must be below the list size.
		return (courseTabContentFragmentList == null ? null
				: courseTabContentFragmentList.get(position));
	}

	@Override
	public int getCount() {
		return courseTabContentFragmentList.size();
	}

}
