/*
 * Shows one tab of a course screen: a styled block of course details, a lesson list, or a
 * pull-to-refresh list of reviews with a publish button, chosen by the courseTabFlag argument.
 * When the tab becomes visible, lesson and review data are requested through ApiCourseService,
 * which is passed the shared handler and the list to fill. The handler then binds adapters by
 * message code 20, 21 or 22 and hides the loading view. The host activity must implement
 * ICourseLessonService, which receives the loaded lessons and lesson clicks. pageNumber and
 * courseCommentList are shared by the first review load, pull refreshes and the publish screen.
 */
package com.pelvevia.dgmath.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.PublishCommentActivity;
import com.pelvevia.dgmath.adapter.CourseLessonAdapter;
import com.pelvevia.dgmath.adapter.CourseReviewAdapter;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.entity.CourseReviewEntity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshBase;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.ui.commonview.BabushkaTextView;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.utils.BaseUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.widget.entity.TabConstants;
import com.pelvevia.dgmath.widget.fragment.TabContentFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseTabContentFragment extends TabContentFragment implements
		CourseActivity.ICourseLessonListen {

	/**
	 * onCreateView matches this against the literal strings courseDetails, courseLesson and
	 * courseReview; any other value inflates nothing and returns a null view.
	 */
	private String courseTabFlag = TabConstants.TabContentFlagEnum.courseLesson.name(),
			courseId;
	private CourseEntity courseDetails;
	private DGLoadingView dgLoadingView;
	private List<CourseLessonEntity> courseLessonList;
	private List<CourseReviewEntity> courseCommentList;
	private ListView courseLessonListView, courseCommentListView;
	private ScrollView noCourseCommentDataView;
	private CourseLessonAdapter courseLessonAdapter;
	private CourseReviewAdapter courseCommentAdapter;
	private CourseLessonAdapter.ViewHolder selectedCourseLessonViewHolder;
	private PullToRefreshListView courseCommentPullToRefreshListView;
	/**
	 * Reset to 1 before the first load and on pull-down, and incremented after every 21 or 22
	 * message, so a pull-up asks for the next page: the first load sends "1", the handler sets 2,
	 * and the next pull-up sends "2".
	 */
	private Integer pageNumber = 1;
	private ICourseLessonService courseLessonService;
	/**
	 * 0 when no id is stored; the publish click treats 0 as not logged in and opens the login
	 * screen instead.
	 */
	private Long userId = MyApplication.userSharedPreferences.getLong("userId",
			0l);
	private TextView noCourseCommentTv;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		courseId = activity.getIntent().getStringExtra("courseId");

		// Any failure of the cast is rethrown as ClassCastException, so attaching to an activity
		// that lacks the interface fails at once instead of at the first lesson callback.
		try {
			courseLessonService = (ICourseLessonService) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "ERROR: "
					+ " must implement courseLessonService");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if (DGStringUtils.equals(courseTabFlag,
					TabConstants.TabContentFlagEnum.courseLesson.name())) {
				// Lessons are fetched only while the list is null or empty, so coming back to the
				// tab after a successful load does not fetch them again.
				if (courseLessonList == null || courseLessonList.size() <= 0) {
					courseLessonList = new ArrayList<>();
					ApiCourseService.getCourseLessonList(activity, handler,
							courseId, courseLessonList);
				}
			}

			if (DGStringUtils.equals(courseTabFlag,
					TabConstants.TabContentFlagEnum.courseReview.name())) {
				// Reviews are always refetched from page 1 into a new list with code 21 each time
				// the tab becomes visible, and the user id is read again in case the login
				// changed.
				courseCommentList = new ArrayList<>();
				pageNumber = 1;
				userId = MyApplication.userSharedPreferences.getLong("userId", 0l);
				ApiCourseService.getCourseReviewList(activity, handler, 21,
						courseId, pageNumber.toString(), userId.toString(),
						courseCommentList);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle dataParam = getArguments();

		// Without arguments the tab defaults to lessons, and the detail fields become empty
		// strings and false.
		courseTabFlag = dataParam != null ? dataParam
				.getString("courseTabFlag")
				: TabConstants.TabContentFlagEnum.courseLesson.name();

		// Built only from the arguments; only the details tab reads it.
		courseDetails = new CourseEntity();
		courseDetails.setGrade(dataParam != null ? dataParam
				.getString("courseGrade") : "");
		courseDetails
				.setIsProvideMaterial(dataParam != null ? dataParam
						.getBoolean("courseIsProvideMaterial")
						: false);
		courseDetails.setForTheCrowd(dataParam != null ? dataParam
				.getString("courseForTheCrowd") : "");
		courseDetails.setDescription(dataParam != null ? dataParam
				.getString("courseDescription") : "");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "InflateParams", "HandlerLeak" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View tabContentView = null;

		switch (courseTabFlag) {
		case "courseDetails":
			tabContentView = LayoutInflater.from(activity).inflate(
					R.layout.course_details_layout, null);
			BabushkaTextView babushkaCourseDetailsTextView = (BabushkaTextView) tabContentView
					.findViewById(R.id.course_details_text_view);
			// Each field is added as a bold dark label piece followed by a lighter value piece at
			// 0.9 relative size and a blank line; display() below renders all the added pieces in
			// order.
			babushkaCourseDetailsTextView
					.addPiece(new BabushkaTextView.Piece.Builder("课程介绍：\n")
							.textColor(Color.parseColor("#414141"))
							.style(Typeface.BOLD).build());
			babushkaCourseDetailsTextView.addPiece(new BabushkaTextView.Piece.Builder(courseDetails
					.getDescription() + "\n\n").textColor(Color.parseColor("#969696")).textSizeRelative(0.9f)
					.style(Typeface.NORMAL).build());
			babushkaCourseDetailsTextView
					.addPiece(new BabushkaTextView.Piece.Builder("课程等级：")
							.textColor(Color.parseColor("#414141"))
							.style(Typeface.BOLD).build());
			babushkaCourseDetailsTextView.addPiece(new BabushkaTextView.Piece.Builder(courseDetails
					.getGrade() + "\n\n").textColor(Color.parseColor("#969696")).textSizeRelative(0.9f)
					.style(Typeface.NORMAL).build());
			babushkaCourseDetailsTextView
					.addPiece(new BabushkaTextView.Piece.Builder("是否提供资料：")
							.textColor(Color.parseColor("#414141"))
							.style(Typeface.BOLD).build());
			// The boolean is shown as one of two one-character answers.
			babushkaCourseDetailsTextView.addPiece(new BabushkaTextView.Piece.Builder((courseDetails
					.getIsProvideMaterial() ? "是" : "否") + "\n\n").textColor(Color.parseColor("#969696")).textSizeRelative(0.9f)
					.style(Typeface.NORMAL).build());
			babushkaCourseDetailsTextView
					.addPiece(new BabushkaTextView.Piece.Builder("适合人群：\n")
							.textColor(Color.parseColor("#414141"))
							.style(Typeface.BOLD).build());
			babushkaCourseDetailsTextView.addPiece(new BabushkaTextView.Piece.Builder(courseDetails
					.getForTheCrowd() + "\n").textColor(Color.parseColor("#969696")).textSizeRelative(0.9f)
					.style(Typeface.NORMAL).build());
			babushkaCourseDetailsTextView.display();
			break;
		case "courseLesson":
			tabContentView = LayoutInflater.from(activity).inflate(
					R.layout.course_lesson_list_layout, null);

			courseLessonListView = (ListView) tabContentView
					.findViewById(R.id.course_lesson_list_view);
			courseLessonListView.setDivider(null);

			dgLoadingView = (DGLoadingView) tabContentView
					.findViewById(R.id.loading_view);
			// Stays animated and on top until handler case 20 stops it and hides it.
			dgLoadingView.startAnimator();
			dgLoadingView.setVisibility(View.VISIBLE);
			dgLoadingView.bringToFront();
			break;
		case "courseReview":
			tabContentView = LayoutInflater.from(activity).inflate(
					R.layout.course_comment_layout, null);

			courseCommentPullToRefreshListView = (PullToRefreshListView) tabContentView
					.findViewById(R.id.course_comment_pull_to_refresh_list_view);
			courseCommentPullToRefreshListView.setScrollLoadEnabled(true);
			courseCommentListView = courseCommentPullToRefreshListView
					.getRefreshableView();
			courseCommentListView.setDivider(null);
			// An empty BitmapDrawable as the selector hides the row press highlight.
			courseCommentListView.setSelector(new BitmapDrawable());
			courseCommentPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down starts again at page 1 and uses code 22, so the handler
							// replaces the list with what comes back.
							pageNumber = 1;
							userId = MyApplication.userSharedPreferences.getLong("userId", 0l);
							ApiCourseService.getCourseReviewList(activity,
									handler, 22, courseId,
									pageNumber.toString(), userId.toString(),
									courseCommentList);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-up reuses pageNumber, which already points past the last page
							// loaded.
							ApiCourseService.getCourseReviewList(activity,
									handler, 22, courseId,
									pageNumber.toString(), userId.toString(),
									courseCommentList);
						}
					});

			ImageView publistCommentView = (ImageView) tabContentView
					.findViewById(R.id.publish_comment);
			publistCommentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!BaseUtils.isFastDoubleClick()) {
						Long userId = MyApplication.userSharedPreferences
								.getLong("userId", 0l);
						final MyApplication myApplication = (MyApplication) activity
								.getApplication();
						// The review handler is registered on the application before either branch
						// runs, so it is set even when the login screen opens.
						myApplication.setCourseReviewHandler(handler);
						if (userId != 0l) {
							Intent intent = new Intent(activity,
									PublishCommentActivity.class);
							intent.putExtra("commentType",
									PublishCommentActivity.CommentType.course
											.name());
							intent.putExtra("courseId",
									courseId);
							Bundle bundle = new Bundle();
							// The current review list is passed to the publish screen along with
							// the course id and comment type.
							bundle.putSerializable("courseCommentList",
									(Serializable) courseCommentList);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.push_bottom_in, R.anim.push_bottom_out);		
						} else {
							activity.startActivity(new Intent(activity,
									LoginActivity.class));
							activity.overridePendingTransition(
									R.anim.push_bottom_in, R.anim.push_bottom_out);		
						}
					}
				}
			});

			dgLoadingView = (DGLoadingView) tabContentView
					.findViewById(R.id.loading_view);
			dgLoadingView.startAnimator();
			dgLoadingView.setVisibility(View.VISIBLE);
			dgLoadingView.bringToFront();

			// Hidden by default; case 21 reveals it when the first page is empty, and case 22
			// hides it again when it first binds an adapter.
			noCourseCommentDataView = (ScrollView) tabContentView
					.findViewById(R.id.no_other_layout);

			noCourseCommentTv = (TextView) tabContentView
					.findViewById(R.id.no_other_text);
			noCourseCommentTv.setText(getResources().getString(
					R.string.no_course_comment));
			break;
		default:
			break;
		}
		return tabContentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Each list is cleared only when it exists and has items; a tab that never loaded a list
		// leaves that list null.
		if (courseCommentList != null && courseCommentList.size() > 0) {
			courseCommentList.clear();
		}
		if (courseLessonList != null && courseLessonList.size() > 0) {
			courseLessonList.clear();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// lesson list loaded
			case 20:
				// With an empty lesson list no adapter is set, but the loading view is still
				// hidden below.
				if (courseLessonList != null && courseLessonList.size() > 0) {
					// The adapter is created only once; later code 20 messages reuse it over the
					// same list.
					if (courseLessonAdapter == null) {
						courseLessonAdapter = new CourseLessonAdapter(activity,
								courseLessonList);
					}
					// The host activity receives the lessons before the list is bound, so its
					// lesson callbacks can use them.
					courseLessonService.setCourseLessonList(courseLessonList);
					courseLessonListView.setAdapter(courseLessonAdapter);
					courseLessonListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									if (!BaseUtils.isFastDoubleClick()) {
										// The video path is read from the clicked row's holder
										// text; a blank path ignores the click, otherwise the
										// parsed Uri and the row position go to the host.
										selectedCourseLessonViewHolder = courseLessonAdapter
												.getViewHolder(view);
										if (DGStringUtils
												.isNotBlank(selectedCourseLessonViewHolder.courseLessonVideoPath
														.getText().toString())) {
											Uri lessonUri = Uri
													.parse(selectedCourseLessonViewHolder.courseLessonVideoPath
															.getText()
															.toString());
											courseLessonService
													.onCourseLessonClick(
															lessonUri, position);
										}
									}
								}
							});
				}
				dgLoadingView.stopAnimator();
				dgLoadingView.setVisibility(View.GONE);
				break;
			// first page of reviews loaded
			case 21:
				// On repeat visits the existing adapter is given the new list through onDataChange
				// instead of being rebuilt.
				if (courseCommentList != null && courseCommentList.size() > 0) {
					if (courseCommentAdapter == null) {
						courseCommentAdapter = new CourseReviewAdapter(activity,
								courseCommentList);
					} else {
						courseCommentAdapter.onDataChange(courseCommentList);
					}
					courseCommentListView.setAdapter(courseCommentAdapter);
					dgLoadingView.stopAnimator();
					dgLoadingView.setVisibility(View.GONE);
				} else {
					dgLoadingView.stopAnimator();
					dgLoadingView.setVisibility(View.GONE);
					noCourseCommentDataView.setVisibility(View.VISIBLE);
				}
				// The page advances even when the first page is empty, so a later pull-up asks for
				// page 2.
				pageNumber++;
				break;
			// reviews refreshed or next page loaded
			case 22:
				List<CourseReviewEntity> newCourseReviewList = (List<CourseReviewEntity>) msg
						.getData().getSerializable("newCourseReviewList");
				// A null or empty result keeps the previous list, so a pull-up that returns
				// nothing leaves the rows as they were.
				if (newCourseReviewList != null
						&& newCourseReviewList.size() > 0) {
					courseCommentList = newCourseReviewList;
				}
				// Both completion calls run whichever direction started the refresh, so the header
				// and the footer both reset.
				courseCommentPullToRefreshListView.onPullDownRefreshComplete();
				courseCommentPullToRefreshListView.onPullUpRefreshComplete();
				// Whether more pages exist is read from ApiCourseService after the request, which
				// enables or disables further pull-up loading.
				courseCommentPullToRefreshListView
						.setHasMoreData(ApiCourseService.isHasMoreData());
				// When the first page was empty no adapter exists yet, so the empty-state view is
				// hidden and a new adapter is bound before the data change below.
				if (courseCommentAdapter == null) {
					noCourseCommentDataView.setVisibility(View.GONE);
					courseCommentAdapter = new CourseReviewAdapter(activity,
							courseCommentList);
					courseCommentListView.setAdapter(courseCommentAdapter);
				}
				courseCommentAdapter.onDataChange(courseCommentList);
				pageNumber++;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(int currentPlayPosition, int wiilPlayPosition) {
		// Recolours the text views of the row saved by the last lesson item click, then notifies
		// the adapter so the list redraws.
		selectedCourseLessonViewHolder.courseLessonCountTv
				.setTextColor(getResources().getColor(R.color.red_D51716));
		selectedCourseLessonViewHolder.courseLessonTimeLength
				.setTextColor(getResources().getColor(R.color.red_D51716));
		selectedCourseLessonViewHolder.courseLessonTitleTv
				.setTextColor(getResources().getColor(R.color.red_D51716));
		courseLessonAdapter.notifyDataSetChanged();
	}

}
