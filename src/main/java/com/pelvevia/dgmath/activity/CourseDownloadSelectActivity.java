/*
 * Lets the user tick lessons of one course and queue them for download. onCreate reads the lesson
 * list and course from the intent, marks lessons that already have a stored download row as
 * complete, and wires up the list, the select-all button and the download button. All three work
 * on the check status held in each CourseLessonEntity. The download button checks free space,
 * selection and network type before opening downloadConfirmDialog, whose confirm button writes the
 * lesson and course rows and then starts DownloadService. A broadcast with action
 * SUCCESS_ADD_DOWNLOAD_TASK then ends the wait and closes the screen.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.adapter.CourseDownloadSelectAdapter;
import com.pelvevia.dgmath.db.dao.DownloadCourseDAO;
import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseDAOImpl;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseLessonDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.service.DownloadService;
import com.pelvevia.dgmath.ui.dialog.Effectstype;
import com.pelvevia.dgmath.ui.dialog.NiftyDialogBuilder;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.BaseUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 课程下载选择页
 */
@SuppressLint("DefaultLocale")
public class CourseDownloadSelectActivity extends BaseActivity {

	private List<CourseLessonEntity> courseLessonList; // 下载课程节列表
	private CourseEntity course;
	private CourseDownloadSelectAdapter courseDownloadSelectAdapter;
	private Context mContext;
	private ListView mListView;
	private DownloadCourseDAO downloadCourseDAO;
	private DownloadCourseLessonDAO downloadCourseLessonDAO;
	private TextView bottomDownloadTv;
	private TextView bottomCheckedAllTv;
	/**
	 * Select-all toggle state, "Y" or "N", flipped by the select-all button, whose label and
	 * action depend on it. Row clicks do not update it.
	 */
	private String allChecked = "N";
	private TextView headBackIcon;
	private Toast toast = null;
	/**
	 * Held by this screen alone, so the dialog goes with it when it is destroyed.
	 */
	private NiftyDialogBuilder dialogBuilder;
	private Effectstype effect;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		courseLessonList = (List<CourseLessonEntity>) intent.getSerializableExtra("courseLessonList");
		course = (CourseEntity) intent.getSerializableExtra("course");
		mContext = this;
		setContentView(R.layout.course_download_select_layout);
		// With no lessons, the whole setup is skipped, including the receiver registration, and
		// the screen stays empty.
		if (courseLessonList != null && courseLessonList.size() > 0) {
			downloadCourseDAO = new DownloadCourseDAOImpl(this);
			downloadCourseLessonDAO = new DownloadCourseLessonDAOImpl(this);
			List<DownloadCourseLessonEntity> areadyDownloadList = downloadCourseLessonDAO
					.selectDownloadCourseLessonList(course.getId());
			// Stored lesson rows for this course, matched to the incoming lessons by lesson id.
			if (areadyDownloadList != null && areadyDownloadList.size() > 0) { // 已下载或正在下载
				List<Integer> areadyIds = new ArrayList<Integer>();
				for (DownloadCourseLessonEntity downloadCourseLessonEntity : areadyDownloadList) {
					areadyIds.add(downloadCourseLessonEntity.getId());
				}
				// 对已下载的课时进行标识,ID相同就是已下载的
				for (CourseLessonEntity courseLessonEntity : courseLessonList) {
					// Every lesson is reset to noChecked first only when some stored rows exist;
					// otherwise the incoming check statuses are kept. For example, stored ids 3
					// and 5 with lessons 3, 4 and 5 give complete, noChecked, complete.
					courseLessonEntity.setChecked(CourseLessonEntity.CheckStatus.noChecked.ordinal());
					if (areadyIds.contains(courseLessonEntity.getId())) {
						courseLessonEntity.setChecked(CourseLessonEntity.CheckStatus.complete.ordinal());
					}
				}
			}

			// 设置iconfont
			headBackIcon = (TextView) findViewById(R.id.head_back_icon);
			Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
			headBackIcon.setTypeface(iconFont);

			mListView = (ListView) findViewById(R.id.download_course_lesson_list_view);
			// 去除listview自带的分割线
			mListView.setDivider(null);

			courseDownloadSelectAdapter = new CourseDownloadSelectAdapter(mContext, courseLessonList);
			mListView.setAdapter(courseDownloadSelectAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					CourseDownloadSelectAdapter.ViewHolder holder = courseDownloadSelectAdapter.getViewHolder(view);
					// Rows whose check icon is hidden ignore clicks. Only checked and noChecked
					// toggle into each other, so a complete lesson never changes here.
					if (holder.downloadCheckIv.getVisibility() == View.VISIBLE) {
						if (courseDownloadSelectAdapter.getItem(position).getChecked() == CourseLessonEntity.CheckStatus.checked.ordinal()) {
							courseDownloadSelectAdapter.getItem(position).setChecked(CourseLessonEntity.CheckStatus.noChecked.ordinal());
						} else if (courseDownloadSelectAdapter.getItem(position).getChecked() == CourseLessonEntity.CheckStatus.noChecked
								.ordinal()) {
							courseDownloadSelectAdapter.getItem(position).setChecked(CourseLessonEntity.CheckStatus.checked.ordinal());
						}
						courseDownloadSelectAdapter.notifyDataSetChanged();
						// 点击checkbox后对下载按钮的文案进行修改
						boolean hasChecked = false;
						for (CourseLessonEntity courseLesson : courseLessonList) {
							if (courseLesson.getChecked() == CourseLessonEntity.CheckStatus.checked.ordinal()) {
								hasChecked = true;
								break;
							}
						}
						if (hasChecked) { // 存在已选视频
							bottomDownloadTv.setText(getResources().getString(R.string.chapter_download_confirm));
						} else {
							bottomDownloadTv.setText(getResources().getString(R.string.chapter_download_label));
						}

					}
				}
			});

			// 下载与全选按钮
			bottomDownloadTv = (TextView) findViewById(R.id.bottom_download_tv);
			bottomCheckedAllTv = (TextView) findViewById(R.id.bottom_checked_all_tv);

			bottomDownloadTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					/**
					 * 1.检测存储空间 2.提示未选择课时 3.检测网络连接 4.判断是否wifi，非wifi提示 5.开启下载服务
					 */
					boolean hasChecked = false;
					// Total in KB. For example, "12.5MB" adds 12.5 * 1024 = 12800, and "1.2G" or
					// "1.2GB" adds 1.2 * 1024 * 1024, truncated to 1258291. Sizes in any other
					// unit add nothing.
					long totalDownloadSize = 0;
					for (CourseLessonEntity courseLesson : courseLessonList) {
						if (courseLesson.getChecked() != CourseLessonEntity.CheckStatus.checked.ordinal()) {
							continue;
						}
						hasChecked = true;
						// The "mb" test comes first, so "12.5MB" takes this branch. If the text
						// left after removing the unit is not a number, Double.valueOf throws
						// NumberFormatException.
						if (courseLesson.getVideoSize().toLowerCase().indexOf("mb") > -1) {
							double videoSize = Double.valueOf(courseLesson.getVideoSize().toLowerCase()
									.replaceAll("mb", ""));
							totalDownloadSize += (long) (videoSize * 1024); // 单位：KB
						} else if (courseLesson.getVideoSize().toLowerCase().indexOf("g") > -1) {
							double videoSize = Double.valueOf(courseLesson.getVideoSize().toLowerCase()
									.replaceAll("gb?", ""));
							totalDownloadSize += (long) (videoSize * 1024 * 1024); // 单位：KB
						}
					}
					long sdSize = FileUtils.getAvailableExternalMemorySize();
					// Space is checked before the selection. With nothing ticked the total is 0,
					// so the not-checked toast follows unless the reported free space is 0 or
					// less, in which case the storage message shows instead.
					if (totalDownloadSize >= sdSize) {
						SimpleHUD.showErrorMessage(mContext, "存储空间不足");
					} else {
						if (!hasChecked) {
							toast = Toast.makeText(getApplicationContext(), R.string.download_course_not_checked,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM, 0, 100);
							toast.show();
						} else {
							int netType = BaseUtils.checkNetworkAvailable(mContext);
							// 0 shows a toast, 1 opens the dialog with a non-wifi warning, and 2
							// opens the plain confirmation; any other value does nothing.
							switch (netType) {
							case 0:
								toast = Toast.makeText(getApplicationContext(), "请检车网络连接", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 100);
								toast.show();
								break;
							case 1:
								downloadConfirmDialog("你当前的网络非wifi，你确认下载所选项么？");
								break;
							case 2:
								downloadConfirmDialog("你确认下载所选项么？");
								break;
							}
						}
					}

				}
			});

			// 全选按钮
			bottomCheckedAllTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Complete lessons keep their status in both branches, so select-all only ever
					// ticks or clears lessons not yet downloaded.
					if (DGStringUtils.endsWith(allChecked, "Y")) {
						allChecked = "N";
						bottomCheckedAllTv.setText(getResources().getString(R.string.chapter_download_checkedall));
						for (CourseLessonEntity courseLesson : courseLessonList) {
							// 状态为已下载的不能修改状态
							if (courseLesson.getChecked() != CourseLessonEntity.CheckStatus.complete.ordinal()) {
								courseLesson.setChecked(CourseLessonEntity.CheckStatus.noChecked.ordinal());
							}
						}
						bottomDownloadTv.setText(getResources().getString(R.string.chapter_download_label));
					} else {
						allChecked = "Y";
						bottomCheckedAllTv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
						for (CourseLessonEntity courseLesson : courseLessonList) {
							// 状态为已下载的不能修改状态
							if (courseLesson.getChecked() != CourseLessonEntity.CheckStatus.complete.ordinal()) {
								courseLesson.setChecked(CourseLessonEntity.CheckStatus.checked.ordinal());
							}
						}
						bottomDownloadTv.setText(getResources().getString(R.string.chapter_download_confirm));
					}
					courseDownloadSelectAdapter.notifyDataSetChanged();
				}
			});

			// 注册广播
			IntentFilter filter = new IntentFilter();
			filter.addAction("SUCCESS_ADD_DOWNLOAD_TASK");
			// Registration happens only inside this non-empty branch, and the receiver is what
			// ends the loading HUD shown after confirming.
			registerReceiver(mReceiver, filter);

		}
	}

	/**
	 * Builds and shows a two-button dialog with the given message: cancel only dismisses, while
	 * confirm queues every checked lesson. Each call replaces dialogBuilder, which both button
	 * listeners read in order to dismiss.
	 */
	public void downloadConfirmDialog(String content) {
		effect = Effectstype.Fall;
		dialogBuilder = new NiftyDialogBuilder(mContext, R.style.dialog_tran);
		dialogBuilder.withTitle("小明下载提示").withTitleColor("#FFFFFF").withTitleSize(15f).withDividerColor("#11000000")
				.withMessage(content).withMessageColor("#FFFFFF").withMessageSize(11f)
				.withIcon(mContext.getResources().getDrawable(R.drawable.dialog_icon)).isCancelableOnTouchOutside(true)
				.withDuration(500).withEffect(effect).withButton1Text("取消").withButton2Text("确认下载")
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						// This loading HUD stays up until the receiver dismisses it on success.
						SimpleHUD.showLoadingMessage(mContext, getResources().getString(R.string.waiting), false);
						int countLesson = 0;
						List<DownloadCourseLessonEntity> downloadCourseLessonList = new ArrayList<DownloadCourseLessonEntity>();
						for (CourseLessonEntity lesson : courseLessonList) {
							if (lesson.getChecked() == CourseLessonEntity.CheckStatus.checked.ordinal()) {
								countLesson += 1;
								// Each checked lesson gets a row keyed by the lesson id, in
								// waiting status with nothing finished. Its storage name is a
								// random UUID plus the URL suffix, and its local path is
								// DownloadService.FILE_STORAGE_PATH followed by that name.
								DownloadCourseLessonEntity downloadCourseLessonEntity = new DownloadCourseLessonEntity();
								downloadCourseLessonEntity.setDownloadCourseId(course.getId());
								downloadCourseLessonEntity.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.waiting.ordinal());
								downloadCourseLessonEntity.setFileLength(0);
								downloadCourseLessonEntity.setFileName(lesson.getName());
								// 随机文件名称
								downloadCourseLessonEntity.setFileStorageName(UUID.randomUUID().toString() + "."
										+ BaseUtils.getUrlSuffix(lesson.getFilePath()));
								downloadCourseLessonEntity.setFileUrl(lesson.getFilePath());
								downloadCourseLessonEntity.setFinished(0);
								downloadCourseLessonEntity.setId(lesson.getId());
								downloadCourseLessonEntity.setLocalStoragePath(DownloadService.FILE_STORAGE_PATH
										+ downloadCourseLessonEntity.getFileStorageName());
								downloadCourseLessonDAO.insertDownloadCourseLesson(downloadCourseLessonEntity);
								downloadCourseLessonList.add(downloadCourseLessonEntity);
							}
						}
						// The course row counts every lesson ever queued: a new row starts at
						// countLesson, and an existing one adds it. For example, 4 already queued
						// plus 3 now gives 7.
						DownloadCourseEntity downloadCourseEntity = downloadCourseDAO.selectDownloadCourseById(course
								.getId());
						if (downloadCourseEntity == null) {
							DownloadCourseEntity newDownloadCourseEntity = new DownloadCourseEntity();
							newDownloadCourseEntity.setCourseName(course.getTitle());
							newDownloadCourseEntity.setId(course.getId());
							newDownloadCourseEntity.setImage(course.getImage());
							newDownloadCourseEntity.setSize(0);
							newDownloadCourseEntity.setTotalDownloadQuantity(countLesson);
							downloadCourseDAO.insertDownloadCourse(newDownloadCourseEntity);
						} else {
							downloadCourseEntity.setTotalDownloadQuantity(downloadCourseEntity
									.getTotalDownloadQuantity() + countLesson);
							downloadCourseDAO.updateDownloadCourse(downloadCourseEntity);
						}
						// The service receives the same row objects that were just inserted, under
						// action ACTION_START.
						Intent intent = new Intent(mContext, DownloadService.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("downloadCourseLessonList",
								(Serializable) downloadCourseLessonList);
						intent.setAction("ACTION_START");
						intent.putExtras(bundle);
						mContext.startService(intent);
					}
				}).show();

	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Success dismisses the HUD from the confirm button, shows a toast and closes this
			// screen. The filter registers only this action.
			if ("SUCCESS_ADD_DOWNLOAD_TASK".equals(intent.getAction())) {
				SimpleHUD.dismiss();
				toast = Toast.makeText(getApplicationContext(), R.string.add_to_download_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 100);
				toast.show();
				CourseDownloadSelectActivity.this.finish();
			} else {
				toast = Toast.makeText(getApplicationContext(), "下载服务失败！请稍后再尝试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 100);
				toast.show();
			}
		}

	};

	@Override
	protected void onDestroy() {
		// 广播只在课时列表非空时注册
		if (courseLessonList != null && courseLessonList.size() > 0) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, so this test must stay identical to the one in onCreate.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
