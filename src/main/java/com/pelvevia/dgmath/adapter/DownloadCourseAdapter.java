/*
 * Shows downloaded courses, one row per entry, with an image, title, lesson download count, total
 * size and a status icon. getView reuses a recycled row through the ViewHolder in its tag, or
 * inflates a new one. onDataChange swaps in a new list and redraws the rows.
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
import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.FileUtils;

import java.util.List;

public class DownloadCourseAdapter extends BaseAdapter {

	/**
	 * getCount and getView index into this list directly, so it must be non-null.
	 */
	private List<DownloadCourseEntity> downloadCourseList;
	private LayoutInflater inflater = null;

	public DownloadCourseAdapter(Context context,
			List<DownloadCourseEntity> downloadCourseList) {
		this.inflater = LayoutInflater.from(context);
		this.downloadCourseList = downloadCourseList;
	}

	public void onDataChange(List<DownloadCourseEntity> downloadCourseList) {
		this.downloadCourseList = downloadCourseList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.downloadCourseList.size();
	}

	/**
	 * Returns the entity type rather than Object, so callers need no cast.
	 */
	@Override
	public DownloadCourseEntity getItem(int position) {
		return this.downloadCourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadCourseEntity downloadCourse = downloadCourseList.get(position);
		// Views are looked up only when a row is first inflated.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.download_course_item_layout, null);
			holder.courseImage = (ImageView) convertView
					.findViewById(R.id.download_course_item_image);
			holder.courseTitle = (TextView) convertView
					.findViewById(R.id.download_course_title);
			holder.downloadCount = (TextView) convertView
					.findViewById(R.id.download_course_amount_text);
			holder.downloadSize = (TextView) convertView
					.findViewById(R.id.download_course_size_text);
			holder.downloadStatusIv = (ImageView) convertView
					.findViewById(R.id.download_status_img);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The image is reset to the default before any load, so a recycled row does not keep
		// showing the previous course's picture while the new one loads or when the new course has
		// no image.
		holder.courseImage.setImageResource(R.drawable.course_default_bg);
		if (downloadCourse != null) {
			// 课程图片
			if (DGStringUtils.isNotBlank(downloadCourse.getImage())) {
				DGImageUtils.imageAsyncLoaderDisplay(holder.courseImage,
						downloadCourse.getImage(), false,
						true);
			}
			// 课程名称
			if (DGStringUtils.isNotBlank(downloadCourse.getCourseName())) {
				holder.courseTitle.setText(downloadCourse.getCourseName());
			}

			// 课时下载数（已下载数/课时总数）
			holder.downloadCount.setText("下载" + downloadCourse.getDownloadedQuantity()
					+ "/" + downloadCourse.getTotalDownloadQuantity());
			
			// 课程大小
			holder.downloadSize.setText(FileUtils.formatFileSize(
					downloadCourse.getSize(), false));

			// 显示下载状态图标
			holder.downloadStatusIv.setVisibility(View.VISIBLE);
			// Raises the status icon above the sibling views it overlaps in the row layout.
			holder.downloadStatusIv.bringToFront();

		}
		return convertView;
	}

	/**
	 * All fields except downloadStatusIv are package-private, so only downloadStatusIv is
	 * reachable from outside this package.
	 */
	public class ViewHolder {
		ImageView courseImage;
		TextView courseTitle;
		TextView downloadSize;
		TextView downloadCount;
		public ImageView downloadStatusIv;
	}
}
