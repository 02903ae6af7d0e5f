package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.activity.CourseListActivity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Courses by category. */
public class CourseListTest extends AppTest {

	private static PullToRefreshListView page(CourseListActivity screen, int i) {
		// Each page's fragment is found by the pager's android:switcher:<pager id>:<position> tag.
		return (PullToRefreshListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.course_list_view_pager + ":" + i).getView()
				.findViewById(R.id.course_pull_to_refresh_list_view);
	}

	private static String title(PullToRefreshListView list, int row) {
		return ((CourseEntity) list.getRefreshableView().getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void tabsPerCategoryEachListingAndPagingItsCourses() throws Exception {
		// The tabs are built from the stored categories, so all three must be stored first.
		waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("dgmath_course_category",
				Context.MODE_PRIVATE).getInt("course_category_size", 0) == 3);
		CourseListActivity screen = start(CourseListActivity.class);
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.course_category_tab_layout);
		assertEquals(3, tabs.getChildCount());
		assertEquals("小学数学", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("高中数学", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		// Category 1 holds courses 1-7: a page of five, then the last two on reaching the end.
		PullToRefreshListView first = page(screen, 0);
		waitUntil(() -> rows(first) == 5);
		assertEquals("趣味口算", title(first, 0));
		pullUp(first);
		waitUntil(() -> rows(first) == 7);
		assertEquals("行程问题", title(first, 6));

		// A tap opens the course screen with that course.
		ListView listView = first.getRefreshableView();
		listView.setSelection(0);
		idleFor(2100);
		// Position 2 opens course 3, and the course entity travels in the intent.
		listView.performItemClick(null, 2, 2);
		CourseActivity course = (CourseActivity) follow(screen);
		assertEquals("3", course.getIntent().getStringExtra("courseId"));
		assertEquals("分数入门", ((CourseEntity) course.getIntent().getSerializableExtra("course")).getTitle());

		// Another tab is marked and lists its own category.
		tap(tabs.getChildAt(1));
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		PullToRefreshListView second = page(screen, 1);
		waitUntil(() -> rows(second) == 2);
		assertEquals("一元一次方程", title(second, 0));
		assertEquals("全等三角形", title(second, 1));

		// The third category's one course leaves it for a while (the backend's data, changed in place).
		JSONObject course10 = ((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONArray("courses").getJSONObject(9);
		// Moved to a category with no tab, the course leaves the third category's list.
		course10.put("categoryId", 9);
		// Back on the first tab, its list is reloaded; a pull-down still loading when the tab's view
		// goes makes no crash.
		tap(tabs.getChildAt(0));
		waitUntil(() -> rows(first) == 5);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 110 and 610, far enough for a pull-down refresh; up at 610.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 110 },
				{ MotionEvent.ACTION_MOVE, 610 }, { MotionEvent.ACTION_UP, 610 } };
		for (int[] e : pull)
			first.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		((ViewPager) screen.findViewById(R.id.course_list_view_pager)).setCurrentItem(2, false);
		// The third category, empty at first, lists its course once it has it again.
		View third = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.course_list_view_pager + ":2").getView();
		// Both must hold: the pull-down has ended and the third page shows its empty layout.
		waitUntil(() -> !first.isPullRefreshing() && third.findViewById(R.id.no_other_layout).getVisibility() == View.VISIBLE);
		course10.put("categoryId", 3);
		// Leaving the third tab and coming back reloads it, now with the course returned to
		// category 3.
		tap(tabs.getChildAt(1));
		tap(tabs.getChildAt(2));
		// The adapter is set only once the list has loaded.
		waitUntil(() -> page(screen, 2).getRefreshableView().getAdapter() != null);
		assertEquals(View.GONE, third.findViewById(R.id.no_other_layout).getVisibility());
	}
}
