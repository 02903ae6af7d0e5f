/*
 * Builds one tab and one CourseListFragment per course category stored in the
 * "dgmath_course_category" preferences: a count, then a name and an id for each index. The tabs
 * sit in a horizontal scroll strip. A tab tap moves the pager, and each page change recolours the
 * tabs and scrolls the selected one to the centre of the screen. The nested adapter holds back
 * making a page visible until finishUpdate has attached its fragment.
 */
package com.pelvevia.dgmath.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.FragmentBaseActivity;
import com.pelvevia.dgmath.fragment.CourseListFragment;
import com.pelvevia.dgmath.ui.menuview.DGHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按课程分类显示课程列表，每个分类一个标签页
 */
public class CourseListActivity extends FragmentBaseActivity {

	/**
	 * Pixel width of the display, used to centre the selected tab in the strip.
	 */
	private int screenWidth;
	private LinearLayout tabLayout;
	private DGHorizontalScrollView tabScrollView;
	private ViewPager viewPager;
	private List<TextView> tabViews = new ArrayList<TextView>();
	private List<CourseListFragment> courseListFragmentList = new ArrayList<CourseListFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list_layout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		tabLayout = (LinearLayout) findViewById(R.id.course_category_tab_layout);
		tabScrollView = (DGHorizontalScrollView) findViewById(R.id.course_category_scroll_view);
		tabScrollView.setParam(this, screenWidth, tabLayout,
				(ImageView) findViewById(R.id.course_category_shade_left),
				(ImageView) findViewById(R.id.course_category_shade_right),
				(ViewGroup) findViewById(R.id.course_category_more_layout),
				(ViewGroup) findViewById(R.id.course_category_column_layout));
		viewPager = (ViewPager) findViewById(R.id.course_list_view_pager);

		// 课程分类由应用启动时存入
		SharedPreferences dgSharedPreferences = getSharedPreferences("dgmath_course_category", Context.MODE_PRIVATE);
		// A count of 0 gives no tabs and no pages; selectTab(0) then loops over nothing.
		int courseCategorySize = dgSharedPreferences.getInt("course_category_size", 0);
		for (int i = 0; i < courseCategorySize; i++) {
			final int position = i;
			// A missing name shows as an empty tab, and a missing id is passed as 0.
			String courseCategoryName = dgSharedPreferences.getString("course_category_name_" + i, "");
			Bundle dataParam = new Bundle();
			dataParam.putString("courseCategoryName", courseCategoryName);
			dataParam.putLong("courseCategoryId", dgSharedPreferences.getLong("course_category_id_" + i, 0L));
			CourseListFragment fragment = new CourseListFragment();
			fragment.setArguments(dataParam);
			courseListFragmentList.add(fragment);

			TextView tabView = new TextView(this);
			tabView.setText(courseCategoryName);
			tabView.setTextSize(15);
			tabView.setGravity(Gravity.CENTER);
			// Padding is in raw pixels, so tabs are narrower on denser screens.
			tabView.setPadding(30, 0, 30, 0);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabLayout.addView(tabView);
			tabViews.add(tabView);
		}

		viewPager.setAdapter(new CourseListPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	/**
	 * The selected tab turns red and the rest dark grey, and only the selected tab drives the
	 * scroll.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tabView = tabViews.get(i);
			tabView.setSelected(i == position);
			// Offset = tab left + half its width − half the screen. For example, left 600, width
			// 200 and screen 1080 give 600 + 100 − 540 = 160. Before layout, left and width are
			// still 0, so the call from onCreate asks for −540.
			tabView.setTextColor(getResources().getColor(i == position ? R.color.red_D51716 : R.color.black_333333));
			if (i == position) {
				// 选中的标签滚到屏幕中间
				tabScrollView.smoothScrollTo(tabView.getLeft() + tabView.getWidth() / 2 - screenWidth / 2, 0);
			}
		}
	}

	/**
	 * getItem returns the fragments built in onCreate rather than new ones, so each page keeps the
	 * arguments set there.
	 */
	private class CourseListPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds a page made visible before it was attached, with its position, until finishUpdate.
		 */
		private Object pendingPrimaryItem;
		private int pendingPosition;

		public CourseListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return courseListFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return courseListFragmentList.size();
		}

		/**
		 * A page made visible before its fragment is attached would load before reading its
		 * category: it is made visible once finishUpdate has attached it.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// A fragment with no activity is not attached yet.
			if (((Fragment) object).getActivity() == null) {
				pendingPrimaryItem = object;
				pendingPosition = position;
			} else {
				super.setPrimaryItem(container, position, object);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// super.finishUpdate runs the pending fragment transaction first, so the held page is
			// attached before it is made visible. The field is cleared first so each held page is
			// applied once.
			super.finishUpdate(container);
			if (pendingPrimaryItem != null) {
				Object object = pendingPrimaryItem;
				pendingPrimaryItem = null;
				super.setPrimaryItem(container, pendingPosition, object);
			}
		}
	}
}
