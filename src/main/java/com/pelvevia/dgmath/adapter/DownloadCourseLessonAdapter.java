/*
 * Lists the lessons of a downloaded course with name, downloaded and total size, a status control
 * and a round progress bar. An edit flag switches the rows into selection mode: the status control
 * and progress bar are hidden and a check image shows each lesson's checked state. getView copies
 * the lesson's course id, file length, URL and finished bytes into the row's ViewHolder, and
 * getViewHolder lets callers read those values back from a row view. Progress is calculated only
 * for lessons whose status is downloading.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.ui.commonview.RoundProgressBar;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.FileUtils;

import java.util.List;

/**
 * 下载课程所有的课时Adapter
 */
public class DownloadCourseLessonAdapter extends BaseAdapter {

	private List<DownloadCourseLessonEntity> downloadCourseLessonList;
	private LayoutInflater inflater = null;
	/**
	 * Holds "Y" for edit mode and "N" otherwise; getView compares it with "Y" only, so any other
	 * value means normal mode.
	 */
	private String editFlag;

	public DownloadCourseLessonAdapter(Context context,
			List<DownloadCourseLessonEntity> downloadCourseLessonList) {
		this.inflater = LayoutInflater.from(context);
		this.downloadCourseLessonList = downloadCourseLessonList;
		this.editFlag = "N";
	}

	/**
	 * 当数据发生变化时，要及时更新数据
	 * 
	 * @param downloadCourseLessonList
	 */
	public void onDataChange(
			List<DownloadCourseLessonEntity> downloadCourseLessonList) {
		// The list is replaced, not copied, and all rows are redrawn.
		this.downloadCourseLessonList = downloadCourseLessonList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.downloadCourseLessonList.size();
	}

	@Override
	public DownloadCourseLessonEntity getItem(int i) {
		return this.downloadCourseLessonList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		DownloadCourseLessonEntity downloadCourseLesson = this.downloadCourseLessonList
				.get(i);
		// Only a new row inflates and looks up its views; a recycled row reuses the holder in its
		// tag.
		if (null == view) {
			ViewHolder holder = new ViewHolder();
			view = this.inflater.inflate(
					R.layout.download_course_lesson_list_item_layout, null);
			holder.fileName = (TextView) view
					.findViewById(R.id.course_lesson_name);
			holder.downloadSize = (TextView) view
					.findViewById(R.id.download_media_size);
			holder.downloadControllIv = (ImageView) view
					.findViewById(R.id.download_controll);
			holder.downloadCheckIv = (ImageView) view
					.findViewById(R.id.download_check);
			holder.downloadRoundProgressBar = (RoundProgressBar) view
					.findViewById(R.id.download_round_progress_bar);
			view.setTag(holder);
		}
		// The holder is the one stored in the row's tag, whether the row was just inflated or
		// recycled.
		final ViewHolder holder = (ViewHolder) view.getTag();
		if (downloadCourseLesson != null) {
			// 课程课时视频名称
			if (DGStringUtils.isNotBlank(downloadCourseLesson.getFileName())) {
				holder.fileName.setText(downloadCourseLesson.getFileName() + "");
			} else {
				// A blank name clears the text so a recycled row does not show the previous
				// lesson's name.
				holder.fileName.setText("");
			}

			// 下载状态
			holder.downloadControllIv.setImageLevel(downloadCourseLesson
					.getDownloadStatus());

			// 课程ID
			holder.downloadCourseId = downloadCourseLesson
					.getDownloadCourseId();
			// 课程文件大小
			holder.fileLength = downloadCourseLesson.getFileLength();
			// 课程文件地址
			holder.fileUrl = downloadCourseLesson.getFileUrl();
			// These copies of the lesson data let code holding only the row view, through
			// getViewHolder, read which file the row stands for and how much of it has downloaded.
			holder.finished = downloadCourseLesson.getFinished();

			// Both byte counts go through the same formatter, so the row shows finished and total
			// in the same units, separated by "/".
			String totalSize = FileUtils.formatFileSize(
					downloadCourseLesson.getFileLength(), false);
			String finishedSize = FileUtils.formatFileSize(
					downloadCourseLesson.getFinished(), false);

			holder.downloadSize.setText(finishedSize + "/" + totalSize);

			// Edit mode shows only the check image, at level 1 for checked and level 0 for
			// unchecked. Normal mode shows the control and progress bar, and the status checks
			// that follow may hide the bar again.
			if (DGStringUtils.equals(getEditFlag(), "Y")) {
				holder.downloadControllIv.setVisibility(View.GONE);
				holder.downloadCheckIv.setVisibility(View.VISIBLE);
				holder.downloadRoundProgressBar.setVisibility(View.GONE);
				if (downloadCourseLesson.isChecked()) {
					holder.downloadCheckIv.setImageLevel(1);
				} else {
					holder.downloadCheckIv.setImageLevel(0);
				}
			} else {
				holder.downloadControllIv.setVisibility(View.VISIBLE);
				holder.downloadCheckIv.setVisibility(View.GONE);
				holder.downloadRoundProgressBar.setVisibility(View.VISIBLE);
			}

			// A completed lesson hides the progress bar even outside edit mode. Status is compared
			// by enum ordinal, the same number used above as the control image level. Only a
			// downloading lesson shows progress; a recycled row starts again from 0.
			holder.downloadRoundProgressBar.setProgress(0);
			if (downloadCourseLesson.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.complete
					.ordinal()) {
				// 下载完成时隐藏圆形进度条
				holder.downloadRoundProgressBar.setVisibility(View.GONE);
			} else if (downloadCourseLesson.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.downloading
					.ordinal()) {
				// Widened to long so that 100 times the finished count cannot overflow an int on
				// large files.
				long finished = downloadCourseLesson.getFinished();
				long fileLength = downloadCourseLesson.getFileLength();
				// 文件大小未知时不计算进度
				if (fileLength > 0) {
					// 计算进度
					int progress = (int) ((100 * finished) / fileLength);
					// 设置圆形进度条
					holder.downloadRoundProgressBar.setProgress(progress);
				}
			}
		}
		return view;
	}

	/**
	 * Besides view references, the holder carries the lesson's course id, file length, URL and
	 * finished count as set by the last getView.
	 */
	public class ViewHolder {
		public TextView fileName;
		public int downloadCourseId; // 下载课程ID
		public int fileLength; // 课程文件大小
		public String fileUrl; // 资源文件的下载地址
		public int finished; // 已完成下载了多少
		public ImageView downloadControllIv;
		public ImageView downloadCheckIv;
		public TextView downloadSize;
		public RoundProgressBar downloadRoundProgressBar;
	}

	/**
	 * Returns the holder from a row's tag, or null when the view is null.
	 */
	public ViewHolder getViewHolder(View view) {
		if (view != null) {
			return (ViewHolder) view.getTag();
		} else {
			return null;
		}
	}

	public String getEditFlag() {
		return editFlag;
	}

	/**
	 * Changing the flag does not call notifyDataSetChanged, so visible rows switch mode only when
	 * getView next runs for them.
	 */
	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}
}
