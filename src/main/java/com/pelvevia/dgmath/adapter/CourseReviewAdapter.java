/*
 * Shows course reviews with the reviewer's avatar, name, date, text and vote count, and a vote
 * button for each row. getView fills a recycled or new row from the entry at that index. A review
 * the user has already voted on gets a red icon and no click handler. Any other review gets a gray
 * icon and a handler. The handler opens the login screen when no user id is stored; otherwise it
 * sends the vote through ApiCourseService, passing the row's holder and this adapter's list.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.entity.CourseReviewEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

public class CourseReviewAdapter extends BaseAdapter {

	/**
	 * Replaced by onDataChange; getCount calls size on it directly.
	 */
	private List<CourseReviewEntity> courseReviewList;
	private LayoutInflater inflater = null;
	private Context context;

	public CourseReviewAdapter(Context context,
			List<CourseReviewEntity> courseReviewEntities) {
		this.courseReviewList = courseReviewEntities;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * 当数据发生变化时，要及时更新数据
	 * 
	 * @param courseReviewList
	 */
	public void onDataChange(List<CourseReviewEntity> courseReviewList) {
		this.courseReviewList = courseReviewList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseReviewList.size();
	}

	@Override
	public Object getItem(int i) {
		return courseReviewList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Declared final because the click listener created below captures it to send this
		// review's id.
		final CourseReviewEntity courseReviewEntity = this.courseReviewList
				.get(i);
		// Only a new row inflates its views and loads the icon font; recycled rows reuse the
		// holder in their tag.
		if (null == view) {
			final ViewHolder holder = new ViewHolder();
			view = inflater.inflate(R.layout.course_comment_item_layout, null);

			holder.courseReviewUserAvatar = (ImageView) view
					.findViewById(R.id.course_comment_user_avatar);
			holder.courseReviewUserName = (TextView) view
					.findViewById(R.id.course_comment_user_name);
			holder.courseReviewTime = (TextView) view
					.findViewById(R.id.course_comment_time);
			holder.courseReviewContent = (TextView) view
					.findViewById(R.id.course_comment_content);
			holder.courseReviewVoteCount = (TextView) view
					.findViewById(R.id.course_comment_vote_count);
			holder.courseCommentVoteLayout = (LinearLayout) view
					.findViewById(R.id.course_comment_vote_layout);
			holder.courseCommentVoteIcon = (TextView) view
					.findViewById(R.id.course_comment_vote_icon);
			// The vote icon is a glyph from a font in the app assets, so the TextView needs this
			// typeface to draw it.
			Typeface iconFont = Typeface.createFromAsset(context.getAssets(),
					"iconfont/jollyicons.ttf");
			holder.courseCommentVoteIcon.setTypeface(iconFont);
			view.setTag(holder);
		}
		// Final so the anonymous listener can pass this row's holder to the vote service.
		final ViewHolder holder = (ViewHolder) view.getTag();
		if (courseReviewEntity != null) {
			// 评论人头像
			if (DGStringUtils.isNotBlank(courseReviewEntity.getUserAvatar())) {
				// The avatar loads asynchronously, drawn with a corner radius of 100.
				DGImageUtils.asyncLoaderDisplayWithRoundedCorner(
						holder.courseReviewUserAvatar,
						courseReviewEntity.getUserAvatar(), true, false, 100.0F);
			}
			// 评论人姓名
			if (DGStringUtils.isNotBlank(courseReviewEntity.getUserName())) {
				holder.courseReviewUserName.setText(courseReviewEntity
						.getUserName());
			}
			// 评论日期
			if (DGStringUtils.isNotBlank(courseReviewEntity.getCreateDate())) {
				holder.courseReviewTime.setText(courseReviewEntity
						.getCreateDate());
			}
			// 评论内容
			if (DGStringUtils.isNotBlank(courseReviewEntity.getContent())) {
				holder.courseReviewContent.setText(courseReviewEntity
						.getContent());
			}
			// 被点赞次数
			if (DGStringUtils.isNotBlank(courseReviewEntity.getVoteCount()
					.toString())) {
				// getVoteCount is converted with toString, so each review must carry a non-null
				// vote count.
				holder.courseReviewVoteCount.setText(courseReviewEntity
						.getVoteCount().toString());
			}
			// 点赞功能
			if (courseReviewEntity.getUserVoteCount() != null
					&& courseReviewEntity.getUserVoteCount() > 0) {
				// A positive user vote count marks the review as already voted. The icon turns red
				// and the click listener a recycled row may hold from an unvoted review is removed.
				holder.courseCommentVoteIcon.setTextColor(context
						.getResources().getColor(R.color.red_F01400));
				holder.courseCommentVoteLayout.setOnClickListener(null);
			} else {
				holder.courseCommentVoteIcon.setTextColor(context
						.getResources().getColor(R.color.gray));
				// A new listener is set on each bind, so it always refers to the review now shown
				// in this recycled row.
				holder.courseCommentVoteLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A stored id of 0, the default when none is saved, is treated as
								// not logged in.
								Long userId = context
										.getSharedPreferences("dgmath_user", Context.MODE_PRIVATE)
										.getLong("userId", 0L);
								// 未登录时跳转到登录页
								if (userId == null || userId == 0L) {
									// The cast to Activity requires the adapter to be created with
									// an Activity context; the slide animations play as the login
									// screen opens.
									context.startActivity(new Intent(context,
											LoginActivity.class));
									((Activity) context).overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								} else {
									// The vote request gets the row holder and the whole review
									// list along with the review and user ids as strings.
									ApiCourseService.courseReviewVote(context,
											holder, courseReviewList,
											courseReviewEntity.getId()
													.toString(),
											userId.toString());
								}
							}
						});
			}
		}
		return view;
	}

	/**
	 * Views cached for one review row; the vote layout is the clickable area and the icon is
	 * coloured to show the vote state.
	 */
	public class ViewHolder {
		public ImageView courseReviewUserAvatar;
		public TextView courseReviewUserName;
		public TextView courseReviewTime;
		public TextView courseReviewContent;
		public TextView courseReviewVoteCount;
		public LinearLayout courseCommentVoteLayout;
		public TextView courseCommentVoteIcon;
	}
}
