/*
 * Drives a course screen's review tab under Robolectric, using CourseTest.open and CourseTest.tab
 * to get the screen and the tab view. The first test writes six reviews on course 2 through
 * ApiCourseService and checks three things: paging from five rows to six and then the end footer,
 * a vote that counts once and turns the icon red, and how a reopened or recycled row shows that
 * vote. The second test checks that signed-out taps lead to LoginActivity and that
 * PublishCommentActivity refuses bad text. It also checks that a published review, or one written
 * meanwhile, shows at the top of the list. The private helpers read the loaded list, a laid-out
 * row and a TextView's text.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.PublishCommentActivity;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.CourseReviewEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A course's reviews, their votes, writing one. */
public class CourseReviewTest extends AppTest {

	/** The course screen's review tab, loaded. */
	private static PullToRefreshListView reviews(CourseActivity a) {
		View tab = CourseTest.tab(a, 2);
		// Rows are only read once the tab's loading view is gone; the idle after it lets queued
		// main-looper work lay them out before the list is returned.
		waitUntil(() -> tab.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		idle();
		return (PullToRefreshListView) tab.findViewById(R.id.course_comment_pull_to_refresh_list_view);
	}

	/**
	 * Reads a laid-out child of the inner ListView, so i counts visible views, not adapter
	 * positions; that is why the test scrolls to the top before reading row 0 for votes.
	 */
	private static View row(PullToRefreshListView list, int i) {
		return list.getRefreshableView().getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void reviewsPageAndAVoteCountsOnce() {
		signIn(MOBILE, PASSWORD);
		// Course 2 starts with no reviews, as the empty layout shows, so the six written below are
		// all the list will hold.
		View empty = CourseTest.tab(CourseTest.open(2), 2);
		waitUntil(() -> empty.findViewById(R.id.no_other_layout).getVisibility() == View.VISIBLE);

		// A bare Activity serves only as the context courseReviewPublish takes; the user id comes
		// from the preferences signIn filled, with 0 if none is stored.
		Activity any = Robolectric.buildActivity(Activity.class).get();
		String userId = String.valueOf(MyApplication.userSharedPreferences.getLong("userId", 0));
		// Each write waits until its result list gets its one entry, so the reviews are stored in
		// the order 1 to 6 and the newest, 点评6, lists first.
		for (int i = 1; i <= 6; i++) {
			List<CourseReviewEntity> one = new ArrayList<CourseReviewEntity>();
			ApiCourseService.courseReviewPublish(any, new Handler(), "2", userId, "点评" + i, one);
			waitUntil(() -> one.size() == 1);
		}

		CourseActivity a = CourseTest.open(2);
		PullToRefreshListView list = reviews(a);
		// The first load gives five rows; one pull-up brings the sixth, and a second pull-up finds
		// nothing more and changes the footer text.
		assertEquals(5, rows(list));
		assertEquals("点评6", text(row(list, 0), R.id.course_comment_content));
		pullUp(list);
		waitUntil(() -> rows(list) == 6);
		pullUp(list);
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.widget_pull_footer_text).equals("没有更多数据了"));

		list.getRefreshableView().setSelection(0);
		idle();
		View first = row(list, 0);
		assertEquals("0", text(first, R.id.course_comment_vote_count));
		// A first vote raises the count from 0 to 1 and colors the icon red_F01400; a second tap
		// only brings the already-voted toast and leaves the count at 1.
		tap(first.findViewById(R.id.course_comment_vote_layout));
		waitUntil(() -> text(first, R.id.course_comment_vote_count).equals("1"));
		int red = a.getResources().getColor(R.color.red_F01400);
		assertEquals(red, ((TextView) first.findViewById(R.id.course_comment_vote_icon)).getCurrentTextColor());
		tap(first.findViewById(R.id.course_comment_vote_layout));
		waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(first, R.id.course_comment_vote_count));

		// Opened again, the user's vote shows red from the start.
		PullToRefreshListView reopened = reviews(CourseTest.open(2));
		View again = row(reopened, 0);
		assertEquals("1", text(again, R.id.course_comment_vote_count));
		assertEquals(red, ((TextView) again.findViewById(R.id.course_comment_vote_icon)).getCurrentTextColor());
		// An unvoted review's row, recycled for the voted one, votes no more.
		View recycled = row(reopened, 1);
		((HeaderViewListAdapter) reopened.getRefreshableView().getAdapter()).getWrappedAdapter().getView(0, recycled, reopened);
		// Child 1, an unvoted review's row, is passed as convertView for position 0, the voted
		// review; performClick returns false because no click listener is left on the rebound vote
		// layout.
		assertFalse(recycled.findViewById(R.id.course_comment_vote_layout).performClick());
	}

	@Test
	public void writingAReviewWithTheWriteScreensChecks() {
		// Signed out, a vote and the write button open the login screen.
		CourseActivity out = CourseTest.open(1);
		PullToRefreshListView outList = reviews(out);
		// Course 1 comes with two reviews from the backend, which show before anyone signs in.
		assertEquals(2, rows(outList));
		tap(row(outList, 0).findViewById(R.id.course_comment_vote_layout));
		// getNextStartedActivity consumes the intent it returns, so the second check sees the
		// start that the write button made, not the vote's.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		tap(out.findViewById(R.id.publish_comment));
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		signIn(MOBILE, PASSWORD);
		CourseActivity a = CourseTest.open(1);
		PullToRefreshListView list = reviews(a);
		// The current top review is kept to check later that the new one lands above it.
		String top = text(row(list, 0), R.id.course_comment_content);
		tap(a.findViewById(R.id.publish_comment));
		PublishCommentActivity write = (PublishCommentActivity) follow(a);
		EditText content = (EditText) write.findViewById(R.id.comment_content);
		// Each pair is an input and the toast that a publish tap must show for it: whitespace
		// only, two characters, and text holding a surrogate pair, that is an emoji.
		String[][] refused = { { " ", "内容不能为空" }, { "好的", "内容至少3个字" }, { "好课程\uD83D\uDE00", "不能包含表情等特殊字符" } };
		for (String[] check : refused) {
			content.setText(check[0]);
			tap(write.findViewById(R.id.publish));
			assertEquals(check[1], ShadowToast.getTextOfLatestToast());
		}
		content.setText("例题讲得透彻");
		// The counter shows what is left: six characters typed leave 294, that is 300 minus the
		// length.
		assertEquals("294", ((TextView) write.findViewById(R.id.comment_num)).getText().toString());
		tap(write.findViewById(R.id.publish));
		// Once the write screen is finishing and the looper idles, the course screen's list
		// already holds the new review on top, under the signed-in user's name, with three rows in
		// all.
		waitUntil(write::isFinishing);
		idle();
		assertEquals(3, rows(list));
		assertEquals("例题讲得透彻", text(row(list, 0), R.id.course_comment_content));
		assertEquals("体验用户", text(row(list, 0), R.id.course_comment_user_name));
		assertEquals(top, text(row(list, 1), R.id.course_comment_content));

		// Shown again, the tab lists a review written meanwhile.
		List<CourseReviewEntity> one = new ArrayList<CourseReviewEntity>();
		// This review is written straight through the service, so the tab shows it only because
		// switching to tab 1 and back reloads the list.
		ApiCourseService.courseReviewPublish(Robolectric.buildActivity(Activity.class).get(), new Handler(), "1",
				String.valueOf(MyApplication.userSharedPreferences.getLong("userId", 0)), "讲解清楚明白", one);
		waitUntil(() -> one.size() == 1);
		CourseTest.tab(a, 1);
		CourseTest.tab(a, 2);
		waitUntil(() -> rows(list) == 4);
		// The screen opened signed out, its tab shown again, marks the vote of the user signed in since.
		tap(row(list, 0).findViewById(R.id.course_comment_vote_layout));
		// The vote is made on screen a; screen out, opened signed out, then has its tab switched
		// away and back, and must show the red icon on the same top review.
		waitUntil(() -> text(row(list, 0), R.id.course_comment_vote_count).equals("1"));
		CourseTest.tab(out, 1);
		CourseTest.tab(out, 2);
		int red = a.getResources().getColor(R.color.red_F01400);
		waitUntil(() -> ((TextView) row(outList, 0).findViewById(R.id.course_comment_vote_icon)).getCurrentTextColor() == red);
	}
}
