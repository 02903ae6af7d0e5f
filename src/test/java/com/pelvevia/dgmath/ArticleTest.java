/*
 * Exercises the article screens against the backend's seeded articles: the paged list, an
 * article's body, vote, favourite and share popup, and its comment list with voting and writing.
 * Helpers open an article by id and wait for its loading view to go, reach the comment list
 * through the article's bottom bar, and write a comment through the write screen. Sign-in state
 * carries over within a test through userSharedPreferences, so the order matters:
 * voteFavouriteAndShare makes its signed-out checks before it calls signIn.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.ArticleActivity;
import com.pelvevia.dgmath.activity.ArticleListActivity;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.PublishCommentActivity;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.utils.BaseUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Articles: the paged list, an article (body, vote, favourite, share), its comments. */
public class ArticleTest extends AppTest {

	/**
	 * The article id travels as a string extra, and the screen counts as ready once its loading
	 * layout is GONE.
	 */
	private static ArticleActivity article(String id) {
		ArticleActivity a = start(ArticleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("articleId", id));
		waitUntil(() -> a.findViewById(R.id.loading_view_layout).getVisibility() == View.GONE);
		return a;
	}

	private static Activity comments(String articleId) {
		ArticleActivity a = article(articleId);
		// The bottom chat bar opens the comment list, which is built with follow and ready once
		// its own loading view is gone.
		tap(a.findViewById(R.id.bottom_chat_layout));
		Activity list = follow(a);
		waitUntil(() -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return list;
	}

	/** Writes a comment from the comment list's screen; gives the write screen. */
	private static Activity publish(Activity list, String text) {
		tap(list.findViewById(R.id.publish_comment));
		Activity write = follow(list);
		((EditText) write.findViewById(R.id.comment_content)).setText(text);
		// The write screen is returned so that callers can wait for it to finish or check which
		// screen it started.
		tap(write.findViewById(R.id.publish));
		return write;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Resolves a colour resource to the int that getCurrentTextColor reports, so the two can be
	 * compared.
	 */
	private static int res(int colorId) {
		return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
	}

	@Test
	public void listPagesAndOpensArticle() {
		ArticleListActivity list = start(ArticleListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.article_list_view);
		// The seeded list gives a page of five rows, then two more, and a third pull only changes
		// the footer to its no-more-data text.
		waitUntil(() -> rows(ptr) == 5);
		pullUp(ptr);
		waitUntil(() -> rows(ptr) == 7);
		pullUp(ptr);
		waitUntil(() -> text(list.getWindow().getDecorView(), R.id.widget_pull_footer_text).equals("没有更多数据了"));
		assertEquals(7, rows(ptr));

		ListView listView = ptr.getRefreshableView();
		listView.setSelection(0);
		idleFor(100);
		ReflectionHelpers.setStaticField(BaseUtils.class, "lastClickTime", 0L);
		// The click guard is cleared by hand because this tap bypasses tap(), and position 1 is
		// the second row, which must open article "2".
		listView.performItemClick(null, 1, 1);
		ArticleActivity article = (ArticleActivity) follow(list);
		assertEquals("2", article.getIntent().getStringExtra("articleId"));
		waitUntil(() -> article.findViewById(R.id.loading_view_layout).getVisibility() == View.GONE);
		ShadowWebView web = shadowOf((android.webkit.WebView) article.findViewById(R.id.article_webview));
		// The body reaches the WebView through loadDataWithBaseURL, so its data holds the article
		// text.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("错题要写清错因"));
		assertEquals("5", text(article.getWindow().getDecorView(), R.id.head_vote_count));

		// A refresh of page one that comes back empty (a category without articles) empties the list.
		ReflectionHelpers.setField(list, "pageNumber", 1);
		// The screen's own handler and list are passed in by reflection, so the reply lands in the
		// adapter that is shown.
		ApiArticleService.getArticleList(list, ReflectionHelpers.getField(list, "handler"), "3", "1",
				ReflectionHelpers.getField(list, "articleList"));
		waitUntil(() -> rows(ptr) == 0);
		// An empty result also reveals the no-content layout.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_other_layout).getVisibility());
	}

	@Test
	public void voteFavouriteAndShare() {
		// Signed out, the favourite opens the login screen.
		ArticleActivity a = article("3");
		tap(a.findViewById(R.id.bottom_favorite_layout));
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Signed out, the favourite is not sent to the backend; the login screen is started
		// instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The share items: the QQ ones and email hand the text and link to ACTION_SEND, the others are pending.
		int[] items = { R.id.share_qq_layout, R.id.share_qqzone_layout, R.id.share_email_layout, R.id.share_weibo_layout };
		for (int item : items) {
			// The popup is opened again for each item, and the latest popup window is the one
			// whose item is tapped.
			tap(a.findViewById(R.id.head_share_layout));
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			tap(popup.findViewById(item));
			if (item == R.id.share_weibo_layout) {
				assertEquals("接口审核中...", ShadowToast.getTextOfLatestToast());
				// The pending item shows a toast and starts nothing.
				assertNull(shadowOf(a).getNextStartedActivity());
			} else {
				Intent send = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_SEND, send.getAction());
				// All three sending items give the same text with the link on its own line.
				assertEquals("示例数学 - 激发你无限的创造力\nhttp://www.mathapp.example", send.getStringExtra(Intent.EXTRA_TEXT));
			}
		}

		// Signed out, writing a comment opens the login screen; once signed in there, the write screen.
		Activity list = comments("3");
		tap(list.findViewById(R.id.publish_comment));
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		signIn(MOBILE, PASSWORD);
		// After signIn, the same button now starts the write screen.
		tap(list.findViewById(R.id.publish_comment));
		assertEquals(PublishCommentActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Signed in: a vote counts once and turns red; the favourite toggles (success, then warn).
		ArticleActivity b = article("3");
		View root = b.getWindow().getDecorView();
		tap(b.findViewById(R.id.head_vote_layout));
		// The tap is repeated in the next step to show that a second vote is refused with a toast
		// and leaves the count unchanged.
		waitUntil(() -> text(root, R.id.head_vote_count).equals("5"));
		assertEquals(res(R.color.red_main), color(root, R.id.head_vote_icon));
		tap(b.findViewById(R.id.head_vote_layout));
		waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", text(root, R.id.head_vote_count));

		tap(b.findViewById(R.id.bottom_favorite_layout));
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The filled star in red marks a favourite, and the hollow star in gray marks its removal.
		assertEquals("★", text(root, R.id.bottom_star_icon));
		assertEquals(res(R.color.red_main), color(root, R.id.bottom_star_icon));
		tap(b.findViewById(R.id.bottom_favorite_layout));
		waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("☆", text(root, R.id.bottom_star_icon));
		assertEquals(res(R.color.gray), color(root, R.id.bottom_star_icon));

		// Opened again, the vote shows red from the start.
		ArticleActivity c = article("3");
		// Only a fresh screen can show that the voted state comes from the backend, so this checks
		// the count's colour straight after loading.
		assertEquals(res(R.color.red_main), color(c.getWindow().getDecorView(), R.id.head_vote_count));
	}

	@Test
	public void commentsVoteAndWrite() {
		signIn(MOBILE, PASSWORD);
		Activity list = comments("1");
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.article_comment_pull_to_refresh_list_view);
		// Article 1 is seeded with one comment, shown in the header count and as a single row.
		assertEquals("评论（1）", text(list.getWindow().getDecorView(), R.id.article_comment_quantity));
		assertEquals(1, rows(ptr));

		View row = ptr.getRefreshableView().getChildAt(0);
		assertEquals("说得对", text(row, R.id.article_comment_content));
		tap(row.findViewById(R.id.article_comment_vote_layout));
		// Voting on a comment raises its count to 3 and turns its icon to the comment list's red.
		waitUntil(() -> text(row, R.id.article_comment_vote_count).equals("3"));
		assertEquals(res(R.color.red_F01400), color(row, R.id.article_comment_vote_icon));

		// A new comment shows at the top once the write screen closes.
		Activity write = publish(list, "讲得很清楚");
		waitUntil(() -> write.isFinishing());
		// Once the write screen finishes, one idle lets the list take the new comment, which
		// appears at the top.
		idle();
		assertEquals(2, rows(ptr));
		assertEquals("讲得很清楚", text(ptr.getRefreshableView().getChildAt(0), R.id.article_comment_content));
		// The new comment's row, recycled for the voted one, no longer votes for the new comment.
		ListAdapter adapter = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		// getView(0) makes a fresh row, and passing it as the convertView for position 1 imitates
		// recycling; performClick returns false when no click listener is set.
		View recycled = adapter.getView(1, adapter.getView(0, null, ptr), ptr);
		assertFalse(recycled.findViewById(R.id.article_comment_vote_layout).performClick());

		// A stored pair that the backend refuses (accessDenied) opens the login screen.
		MyApplication.userSharedPreferences.edit().putString("X-Authorization-Key", "made-up").commit();
		Activity refused = publish(list, "再写一条");
		waitUntil(() -> shadowOf(refused).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		assertFalse(refused.isFinishing());
	}

	/** Comments page by ApiArticleService's flag, whatever the courses' flag says. */
	@Test
	public void commentsPageByTheirOwnFlag() {
		signIn(MOBILE, PASSWORD);
		Activity empty = comments("4");
		// Article 4 starts with no comments, so the empty layout and its prompt show.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_other_layout).getVisibility());
		assertEquals("暂无评论，快来抢沙发吧", text(empty.getWindow().getDecorView(), R.id.no_other_text));
		for (int i = 1; i <= 6; i++) {
			Activity write = publish(empty, "第" + i + "条评论");
			waitUntil(() -> write.isFinishing());
		}

		// The course service's static flag is set before the list opens and flipped between pulls,
		// yet the comment list still pages five, then one, then reports no more data.
		ApiCourseService.setHasMoreData(false);
		Activity list = comments("4");
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.article_comment_pull_to_refresh_list_view);
		assertEquals(5, rows(ptr));
		assertEquals("上拉加载更多", text(list.getWindow().getDecorView(), R.id.widget_pull_footer_text));
		pullUp(ptr);
		waitUntil(() -> rows(ptr) == 6);
		ApiCourseService.setHasMoreData(true);
		pullUp(ptr);
		waitUntil(() -> text(list.getWindow().getDecorView(), R.id.widget_pull_footer_text).equals("没有更多数据了"));
		assertEquals(6, rows(ptr));
	}
}
