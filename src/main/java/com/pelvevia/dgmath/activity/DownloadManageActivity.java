/*
 * Lists the downloaded courses stored in the local database. The list is reloaded on every resume
 * and again when a lesson-list screen returns DOWNLOAD_MANAGE_REFRESH. Tapping a course opens that
 * course's lessons. When started with an "apkDownloadUrl" extra, it also downloads the update
 * package to external storage as dgmath.apk, shows the percentage in a progress bar, and hands the
 * file to the system installer.
 */
package com.pelvevia.dgmath.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.adapter.DownloadCourseAdapter;
import com.pelvevia.dgmath.db.dao.DownloadCourseDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.FileUtils;

import java.io.File;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 下载管理：已下载的课程列表，以及应用更新包的下载
 */
public class DownloadManageActivity extends BaseActivity {

	private DownloadCourseDAO downloadCourseDAO;
	private DownloadCourseAdapter downloadCourseAdapter;
	private List<DownloadCourseEntity> downloadCourseList;
	private ListView downloadCourseListView;
	private ScrollView noDataView;
	private LinearLayout apkDownloadLayout;
	private ProgressBar apkDownloadProgress;
	private TextView apkDownloadPercentTv;
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage_layout);
		// Course rows come only from this database access object.
		downloadCourseDAO = new DownloadCourseDAOImpl(this);

		noDataView = (ScrollView) findViewById(R.id.no_other_layout);
		((TextView) findViewById(R.id.no_other_text)).setText(getResources().getString(R.string.no_download_course));
		downloadCourseListView = (ListView) findViewById(R.id.download_course_list_view);
		downloadCourseListView.setDivider(null);
		downloadCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DownloadCourseEntity downloadCourse = downloadCourseAdapter.getItem(position);
				Intent intent = new Intent(DownloadManageActivity.this, DownloadCourseLessonListActivity.class);
				// The course id is sent as an int extra, along with the course name.
				intent.putExtra("downloadCourseId", (int) downloadCourse.getId());
				intent.putExtra("courseName", downloadCourse.getCourseName());
				// The request code equals the result code that onActivityResult watches for.
				startActivityForResult(intent, AppConstants.DOWNLOAD_MANAGE_REFRESH);
			}
		});

		apkDownloadLayout = (LinearLayout) findViewById(R.id.apk_download_layout);
		apkDownloadProgress = (ProgressBar) findViewById(R.id.apk_download_progress);
		apkDownloadPercentTv = (TextView) findViewById(R.id.apk_download_percent);
		// 从版本更新对话框进入时下载新版本
		String apkDownloadUrl = getIntent().getStringExtra("apkDownloadUrl");
		// With no extra nothing is downloaded; an empty or blank URL reaches downloadApk and is
		// refused there with a toast.
		if (apkDownloadUrl != null) {
			downloadApk(apkDownloadUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this is the first load too; returning from any screen
		// reloads the list.
		loadDownloadCourseList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 课程的课时全部删除后返回
		if (resultCode == AppConstants.DOWNLOAD_MANAGE_REFRESH) {
			loadDownloadCourseList();
		}
	}

	private void loadDownloadCourseList() {
		downloadCourseList = downloadCourseDAO.selectDownloadCourseList();
		// The adapter is built on the first load; later loads hand it the new list.
		if (downloadCourseAdapter == null) {
			downloadCourseAdapter = new DownloadCourseAdapter(this, downloadCourseList);
			downloadCourseListView.setAdapter(downloadCourseAdapter);
		} else {
			downloadCourseAdapter.onDataChange(downloadCourseList);
		}
		// An empty result hides the list behind the no-data view.
		noDataView.setVisibility(downloadCourseList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 下载更新包到外部存储，完成后交给系统安装
	 */
	private void downloadApk(String apkDownloadUrl) {
		if (DGStringUtils.isBlank(apkDownloadUrl)) {
			showToast("更新地址为空，无法下载");
			return;
		}
		apkDownloadLayout.setVisibility(View.VISIBLE);
		// The file name is fixed, so each download writes over the previous package.
		File apkFile = new File(FileUtils.getExternalStoragePath(), "dgmath.apk");
		try {
			new AsyncHttpClient().get(apkDownloadUrl, new FileAsyncHttpResponseHandler(apkFile) {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					// A total of 0 or less leaves the bar unchanged. The long product avoids int
					// overflow: 3,000,000 bytes of 12,000,000 gives 300,000,000 / 12,000,000 = 25.
					if (totalSize > 0) {
						int percent = (int) (bytesWritten * 100 / totalSize);
						apkDownloadProgress.setProgress(percent);
						apkDownloadPercentTv.setText(percent + "%");
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					apkDownloadProgress.setProgress(100);
					apkDownloadPercentTv.setText("100%");
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// This MIME type makes the system offer its package installer for the file.
					installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					// The progress area is hidden, and the HTTP status is shown in the toast.
					apkDownloadLayout.setVisibility(View.GONE);
					showToast("更新下载失败，错误代码为:" + statusCode);
				}
			});
		} catch (IllegalArgumentException e) {
			// 地址无法解析
			apkDownloadLayout.setVisibility(View.GONE);
			// Also hides the progress area, which was made visible before the request.
			showToast("更新地址有误，无法下载");
		}
	}

	/**
	 * Each call makes a new toast and only replaces the field.
	 */
	private void showToast(String text) {
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}
}
