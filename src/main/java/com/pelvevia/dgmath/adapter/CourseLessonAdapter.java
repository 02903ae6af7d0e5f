/*
 * Shows a course's lessons as numbered rows and highlights one lesson in red. The adapter keeps a
 * list that onDataChange replaces, and getView fills a recycled or newly inflated row from the
 * entry at the same index. Each row's views are cached in a ViewHolder stored as the row's tag.
 * The highlighted index is not held by the adapter: getView reads it from the shared user
 * preferences every time it runs, so a stored change appears on the next redraw.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

/**
 * 课程课时适配器
 */
public class CourseLessonAdapter extends BaseAdapter {

	/**
	 * getCount reads this list's size directly, so it must be non-null whenever the list view asks
	 * for rows.
	 */
	private List<CourseLessonEntity> courseLessonList;
	private LayoutInflater inflater = null;
	private Context mContext;

	public CourseLessonAdapter(Context context,
			List<CourseLessonEntity> courseLessonEntities) {
		this.courseLessonList = courseLessonEntities;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * 当数据发生变化时，要及时更新数据
	 * 
	 * @param courseLessonList
	 */
	public void onDataChange(List<CourseLessonEntity> courseLessonList) {
		// The caller's list itself becomes the data source. notifyDataSetChanged makes the list
		// view call getCount and getView again for the new rows.
		this.courseLessonList = courseLessonList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseLessonList.size();
	}

	@Override
	public Object getItem(int i) {
		return this.courseLessonList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so ids are not stable when the list is replaced.
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CourseLessonEntity courseLessonEntity = this.courseLessonList.get(i);
		// Index of the lesson to highlight. The default 0 highlights the first row when nothing
		// has been stored.
		int currentPosition = MyApplication.userSharedPreferences
				.getInt("userPlayVideoPosition", 0);
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag.
		if (null == view) {
			ViewHolder holder = new ViewHolder();
			view = this.inflater
					.inflate(R.layout.course_lesson_list_item_layout, null);
			holder.courseLessonCountTv = (TextView) view
					.findViewById(R.id.lesson_count_tv);
			holder.courseLessonTitleTv = (TextView) view
					.findViewById(R.id.lesson_title_tv);
			holder.courseLessonTimeLength = (TextView) view
					.findViewById(R.id.lesson_time_length);
			holder.courseLessonVideoPath = (TextView) view
					.findViewById(R.id.lesson_video_path);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (courseLessonEntity != null) {
			// 课时顺序
			holder.courseLessonCountTv.setText("课时 " + (i + 1) + "：");

			// 课程视频URL
			if (DGStringUtils.isNotBlank(courseLessonEntity.getFilePath())) {
				holder.courseLessonVideoPath.setText(courseLessonEntity
						.getFilePath());
			}
			// 课程视频名
			if (DGStringUtils.isNotBlank(courseLessonEntity.getName())) {
				holder.courseLessonTitleTv.setText(courseLessonEntity.getName());
			}
			// 课程视频总时长
			if (DGStringUtils.isNotBlank(courseLessonEntity.getFileLength())) {
				holder.courseLessonTimeLength.setText(courseLessonEntity
						.getFileLength());
			}
		}
		// Rows are matched by zero-based index: a stored value of 2 highlights the row labelled
		// "课时 3". Both branches set all three colours, so a recycled row never keeps an old
		// highlight.
		if (i == currentPosition) {
			holder.courseLessonCountTv.setTextColor(mContext.getResources()
					.getColor(R.color.red_D51716));
			holder.courseLessonTimeLength.setTextColor(mContext.getResources()
					.getColor(R.color.red_D51716));
			holder.courseLessonTitleTv.setTextColor(mContext.getResources()
					.getColor(R.color.red_D51716));
		} else {
			holder.courseLessonCountTv.setTextColor(mContext.getResources()
					.getColor(R.color.gray));
			holder.courseLessonTimeLength.setTextColor(mContext.getResources()
					.getColor(R.color.gray));
			holder.courseLessonTitleTv.setTextColor(mContext.getResources()
					.getColor(R.color.gray));
		}
		return view;
	}

	public class ViewHolder {
		public TextView courseLessonCountTv;
		public TextView courseLessonVideoPath;
		public TextView courseLessonTitleTv;
		public TextView courseLessonTimeLength;
	}

	/**
	 * Gives callers the cached views of a row view, or null when there is no view.
	 */
	public ViewHolder getViewHolder(View view) {
		if (view != null) {
			return (ViewHolder) view.getTag();
		} else {
			return null;
		}
	}
}
