/*
 * Drives the favourite-course and favourite-article screens through a signed-in account. Each of
 * the first two tests checks the empty state first. It then adds favourites from the course or
 * article screens and reopens the favourites screen to check the rows, their order and the paging
 * footer. The helper open waits until loading_view is GONE before it returns the list, so later
 * assertions see a loaded page. The tests change shared static state: BaseUtils.lastClickTime,
 * ApiArticleService's more-data flag and the dgmath.server property. Every test that changes the
 * flag or the property sets it back before it ends.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.ArticleActivity;
import com.pelvevia.dgmath.activity.CourseListActivity;
import com.pelvevia.dgmath.activity.FavoriteArticleActivity;
import com.pelvevia.dgmath.activity.FavoriteCourseActivity;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.utils.BaseUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Favourite courses and articles, their lists and empty states. */
public class FavoriteTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the list screen and waits for its first page; gives its list. */
	private static PullToRefreshListView open(Activity screen, int listId) {
		// The wait ends only when loading_view is GONE. Without it, no_other_layout and the row
		// count would be read while the first request is still pending.
		waitUntil(() -> screen.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return (PullToRefreshListView) screen.findViewById(listId);
	}

	@Test
	public void favouriteCoursesAndEmptyState() {
		signIn(MOBILE, PASSWORD);
		FavoriteCourseActivity empty = start(FavoriteCourseActivity.class);
		open(empty, R.id.user_favorite_course_list_view);
		// With no favourites, no_other_layout shows, and its text names courses. The article test
		// expects the article wording instead.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_other_layout).getVisibility());
		assertEquals("还没有收藏的课程", text(empty, R.id.no_other_text));

		// Courses 1 and 2 favoured from their screens, opened from the category list.
		waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("dgmath_course_category",
				Context.MODE_PRIVATE).getInt("course_category_size", 0) > 0);
		// The wait above ends once the stored course_category_size is above 0. The pager's first
		// page is then found by the tag that FragmentPagerAdapter gives it,
		// "android:switcher:<pager id>:0".
		CourseListActivity courses = start(CourseListActivity.class);
		ListView listView = ((PullToRefreshListView) courses.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.course_list_view_pager + ":0").getView()
				.findViewById(R.id.course_pull_to_refresh_list_view)).getRefreshableView();
		// More than two rows must load before rows 0 and 1 can be clicked.
		waitUntil(() -> listView.getCount() > 2);
		for (int row = 0; row < 2; row++) {
			// lastClickTime is zeroed before each click, so both clicks start from the same stored
			// time, whatever the previous click left there.
			ReflectionHelpers.setStaticField(BaseUtils.class, "lastClickTime", 0L);
			// The click has no row view; the position and id are both the row index.
			listView.performItemClick(null, row, row);
			Activity course = follow(courses);
			tap(course.findViewById(R.id.head_favorite_layout));
			// The head icon turning to ♥ is taken as the sign that the course was saved as a
			// favourite.
			waitUntil(() -> text(course, R.id.head_favorite_icon).equals("♥"));
		}

		FavoriteCourseActivity favourites = start(FavoriteCourseActivity.class);
		PullToRefreshListView list = open(favourites, R.id.user_favorite_course_list_view);
		assertEquals(View.GONE, favourites.findViewById(R.id.no_other_layout).getVisibility());
		// Two courses were favoured, and the list holds them in the order the assertions give by
		// title.
		assertEquals(2, rows(list));
		assertEquals("乘法口诀", ((CourseEntity) list.getRefreshableView().getAdapter().getItem(0)).getTitle());
		assertEquals("趣味口算", ((CourseEntity) list.getRefreshableView().getAdapter().getItem(1)).getTitle());
	}

	/** Favourite articles page by ApiUserService's flag, whatever the articles' flag says. */
	@Test
	public void favouriteArticlesPageByTheirOwnFlag() {
		signIn(MOBILE, PASSWORD);
		FavoriteArticleActivity empty = start(FavoriteArticleActivity.class);
		open(empty, R.id.article_list_view);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_other_layout).getVisibility());
		assertEquals("还没有收藏的文章", text(empty, R.id.no_other_text));

		// Articles 1 to 6 are favoured in turn; the id goes in as the string extra "articleId".
		for (int id = 1; id <= 6; id++) {
			ArticleActivity article = start(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					ArticleActivity.class).putExtra("articleId", "" + id));
			waitUntil(() -> article.findViewById(R.id.loading_view_layout).getVisibility() == View.GONE);
			tap(article.findViewById(R.id.bottom_favorite_layout));
			waitUntil(() -> text(article, R.id.bottom_star_icon).equals("★"));
		}

		// The article service's flag is set to false here, yet the first page below still offers
		// more. Paging follows the user service's flag, as the test name says.
		ApiArticleService.setHasMoreData(false);
		FavoriteArticleActivity favourites = start(FavoriteArticleActivity.class);
		PullToRefreshListView list = open(favourites, R.id.article_list_view);
		// Six favourites arrive as five rows, and the footer offers more. One pull adds the sixth
		// row, which is article 1, so article 1 is listed last.
		assertEquals(5, rows(list));
		assertEquals("上拉加载更多", text(favourites, R.id.widget_pull_footer_text));
		pullUp(list);
		waitUntil(() -> rows(list) == 6);
		assertEquals(Long.valueOf(1), ((ArticleEntity) list.getRefreshableView().getAdapter().getItem(5)).getId());
		// With the flag set back to true, one more pull ends in the no-more footer and the list
		// still has 6 rows. Setting the flag back also leaves it as it was for later tests.
		ApiArticleService.setHasMoreData(true);
		pullUp(list);
		waitUntil(() -> text(favourites, R.id.widget_pull_footer_text).equals("没有更多数据了"));
		assertEquals(6, rows(list));
	}

	@Test
	public void favouritesWithoutNetworkSayTheRequestFailed() {
		// Port 1 on loopback refuses connections, so each screen's first request fails. Each
		// failure adds one toast, and the last toast reports error code 0.
		System.setProperty("dgmath.server", "http://127.0.0.1:1");
		try {
			start(FavoriteCourseActivity.class);
			waitUntil(() -> ShadowToast.shownToastCount() == 1);
			start(FavoriteArticleActivity.class);
			waitUntil(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("请求有误-错误代码为:0", ShadowToast.getTextOfLatestToast());
		} finally {
			// The property is restored in finally, so later tests reach server even if an
			// assertion above fails.
			System.setProperty("dgmath.server", server.url());
		}
	}
}
