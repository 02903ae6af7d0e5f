/*
 * Shows the lessons of one downloaded course, read from the database by course id, and lets the
 * user start, pause, play or delete them. Each tap builds a list of lesson entities and sends it
 * to DownloadService as an ACTION_START or ACTION_STOP request, reusing one intent and one bundle.
 * The service's ACTION_UPDATE, ACTION_STOP and ACTION_FINISHED broadcasts make the screen reload
 * the list from the database. An edit mode, held in the adapter's Y/N edit flag, swaps the
 * start/pause button for a delete and select-all menu. The start/pause button's state lives in a
 * string flag recomputed from the count of lessons whose status is downloading, and single starts
 * are refused once three are downloading.
 */
package com.pelvevia.dgmath.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.adapter.DownloadCourseLessonAdapter;
import com.pelvevia.dgmath.db.dao.DownloadCourseDAO;
import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.dao.DownloadThreadDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseDAOImpl;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseLessonDAOImpl;
import com.pelvevia.dgmath.db.dao.impl.DownloadThreadDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.service.DownloadService;
import com.pelvevia.dgmath.ui.commonview.DGLoadingView;
import com.pelvevia.dgmath.ui.dialog.Effectstype;
import com.pelvevia.dgmath.ui.dialog.NiftyDialogBuilder;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示当前课程的下载章节列表，用户可以控制每个章节的下载
 */
public class DownloadCourseLessonListActivity extends BaseActivity {
	private TextView headTitleTv; // 顶部标题
	private FrameLayout headEditLayout; // 顶部右边编辑按钮层
	private TextView headEditTv; // 顶部右边编辑按钮
	private TextView bottomDeleteTv; // 底部菜单区域的删除按钮
	private TextView bottomCheckedAllTv; // 底部菜单区域的全选按钮
	private LinearLayout bottomEditLayout; // 底部编辑菜单布局
	private TextView allStartDownloadTv; // 全部开始/暂停下载按钮
	
	/**
	 * Built in onCreate before any handler can run. They cover the course record, the per-lesson
	 * download thread records and the lesson rows.
	 */
	private DownloadCourseDAO downloadCourseDAO;
	private DownloadThreadDAO downloadThreadDAO;
	private DownloadCourseLessonDAO downloadCourseLessonDAO;
	
	private DownloadCourseLessonAdapter downloadCourseLessonAdapter;
	/**
	 * Replaced wholesale by each database reload: edit toggle, broadcasts, delete and
	 * checkCurrentDownloadingItem. Handlers that walk it see whichever query ran last.
	 */
	private List<DownloadCourseLessonEntity> downloadCourseLessonList;
	/**
	 * Shared by every request to the service. putSerializable overwrites the same key each time,
	 * and putExtras copies it into the reused intent.
	 */
	private Bundle downloadServiceBundle;
	
	/**
	 * Read from the launching intent and 0 when the extra is absent. It is the key of every lesson
	 * query and of the course delete.
	 */
	private int downloadCourseId; // 下载课程ID
	private String courseName; // 课程名称
	private ListView downloadCourseLessonListView; // 下载课程列表
	private Context mContext;
	/**
	 * One intent serves both start and stop requests; only its action and extras change between
	 * them.
	 */
	private Intent downloadServiceIntent;
	private DGLoadingView loadingView;
	private ScrollView noDataView;
	private TextView noDataTv; // 没有可显示的数据
	/**
	 * Scratch list for every handler. It is cleared, then filled with the lessons for the next
	 * service request or for the delete dialog.
	 */
	private List<DownloadCourseLessonEntity> selectedLessonList = new ArrayList<DownloadCourseLessonEntity>(); // 选中的章节列表
	/**
	 * Refilled from the database by checkCurrentDownloadingItem; handlers compare its size with
	 * the cap of three.
	 */
	private List<DownloadCourseLessonEntity> currentDownloadingItemList = new ArrayList<DownloadCourseLessonEntity>(); // 用于统计当前有多少个下载任务正在进行
	/**
	 * After onCreate it holds all_start or all_pause, naming what the next tap on the button does,
	 * and the button text is kept in step with it.
	 */
	private String allStartPauseDownloadFlag = "start"; // 用于标记全部开始和暂停的操作的标识
	/**
	 * Y means the next tap on the select-all button checks every lesson; N means it unchecks them
	 * all.
	 */
	private String allChecked = "Y";
	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		downloadCourseLessonDAO = new DownloadCourseLessonDAOImpl(this);
		downloadCourseDAO = new DownloadCourseDAOImpl(mContext);
		downloadThreadDAO = new DownloadThreadDAOImpl(mContext);
		Intent intent = getIntent();
		downloadServiceIntent = new Intent(DownloadCourseLessonListActivity.this,DownloadService.class);
		downloadServiceBundle = new Bundle();
		courseName = intent.getStringExtra("courseName"); // 获取当前课程的名称
		downloadCourseId = intent.getIntExtra("downloadCourseId",0); // 获取当前课程ID
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.download_course_lesson_list_layout);
		
		headTitleTv = (TextView)findViewById(R.id.head_title_tv);
		// A blank or missing name leaves the title the layout already shows.
		if(DGStringUtils.isNotBlank(courseName)){
			headTitleTv.setText(courseName + "");
		}
		headEditLayout = (FrameLayout)findViewById(R.id.head_edit_layout);
		headEditTv = (TextView)findViewById(R.id.head_edit_tv);
		headEditTv.setText("编辑");
		bottomEditLayout = (LinearLayout)findViewById(R.id.bottom_edit_layout);
		bottomDeleteTv = (TextView)findViewById(R.id.bottom_delete_tv);
		bottomCheckedAllTv = (TextView)findViewById(R.id.bottom_checked_all_tv);
		allStartDownloadTv = (TextView)findViewById(R.id.download_all_start);
		
		// 全部开始下载
		allStartDownloadTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// all_start: every paused or waiting lesson is marked downloading, in memory only,
				// and the whole set goes to the service in one start request. The button then
				// offers pause.
				if(DGStringUtils.equals(allStartPauseDownloadFlag, "all_start")){
					allStartPauseDownloadFlag = "all_pause";
					allStartDownloadTv.setText(getResources().getString(R.string.download_all_pause));
					selectedLessonList.clear();
					for(DownloadCourseLessonEntity entity : downloadCourseLessonList){
						if(entity.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.pause.ordinal() || entity.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.waiting.ordinal()){
							entity.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal());
							selectedLessonList.add(entity);
						}
					}
					// The request is sent whatever the number of lessons gathered.
					downloadServiceIntent.setAction("ACTION_START");
					downloadServiceBundle.putSerializable("downloadCourseLessonList", (Serializable)selectedLessonList);
					downloadServiceIntent.putExtras(downloadServiceBundle);
					mContext.startService(downloadServiceIntent);
					SimpleHUD.showSuccessMessage(mContext, "成功启动三个任务");
				}else{
					// all_pause: lessons now downloading are set back to waiting in memory and
					// sent as one stop request. The service is only called when at least one
					// matched, but the message shows either way.
					allStartPauseDownloadFlag = "all_start";
					allStartDownloadTv.setText(getResources().getString(R.string.download_all_start));
					selectedLessonList.clear();
					for(DownloadCourseLessonEntity entity : downloadCourseLessonList){
						if(entity.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal()){
							entity.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.waiting.ordinal());
							selectedLessonList.add(entity);
						}
					}
					if(selectedLessonList.size() > 0){
						downloadServiceIntent.setAction("ACTION_STOP");
						downloadServiceBundle.putSerializable("downloadCourseLessonList", (Serializable)selectedLessonList);
						downloadServiceIntent.putExtras(downloadServiceBundle);
						mContext.startService(downloadServiceIntent);
					}
					SimpleHUD.showSuccessMessage(mContext, "已停止所有下载");
				}
			}
		});
		
		// 初始化数据的布局信息
		loadingView = (DGLoadingView)findViewById(R.id.loading_view);
		noDataView = (ScrollView)findViewById(R.id.no_other_layout);
		noDataTv = (TextView)findViewById(R.id.no_other_text);
		noDataTv.setText(getResources().getString(R.string.no_download_course));
		downloadCourseLessonListView = (ListView)findViewById(R.id.download_course_lesson_list_view);
		// 去除listview默认绘制的分割线
		downloadCourseLessonListView.setDivider(null);
		// The loading view is shown first and hidden only when the query below returns at least
		// one row.
		loadingView.startAnimator();
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
		downloadCourseLessonList = downloadCourseLessonDAO.selectDownloadCourseLessonList(downloadCourseId);
		// The adapter is always created, for the edit button and the service's broadcasts; if the
		// query returns null or an empty list, it is not shown and the loading view stays visible.
		if(downloadCourseLessonAdapter == null){
			downloadCourseLessonAdapter = new DownloadCourseLessonAdapter(this,downloadCourseLessonList);
		}
		if(downloadCourseLessonList != null && downloadCourseLessonList.size() > 0){
			downloadCourseLessonListView.setAdapter(downloadCourseLessonAdapter);
			loadingView.stopAnimator();
			loadingView.setVisibility(View.GONE);
		}
		
		// 统计目前有没有下载中的下载任务，如果有，就更改右上角的全部开始按钮为全部暂停按钮
		checkCurrentDownloadingItem();
		// Example: two lessons have status downloading, the size is 2, and the button starts as
		// pause all.
		if(currentDownloadingItemList.size() > 0){
			allStartPauseDownloadFlag = "all_pause";
			allStartDownloadTv.setText(getResources().getString(R.string.download_all_pause));
		}else{
			allStartPauseDownloadFlag = "all_start";
			allStartDownloadTv.setText(getResources().getString(R.string.download_all_start));
		}
		
		
		// 绑定右上角的编辑按钮的点击事件(用来对当前数据进行编辑，例如，删除数据等操作)
		headEditLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggling the mode also swaps the bottom menu and the start/pause button. The
				// list is then reloaded so each row redraws in the new mode.
				if(DGStringUtils.equals(downloadCourseLessonAdapter.getEditFlag(),"N")){ // 设置为编辑模式
					downloadCourseLessonAdapter.setEditFlag("Y");
					bottomEditLayout.setVisibility(View.VISIBLE); // 显示编辑模式的底部菜单
					allStartDownloadTv.setVisibility(View.GONE); // 隐藏开始下载按钮
				}else{
					downloadCourseLessonAdapter.setEditFlag("N");
					bottomEditLayout.setVisibility(View.GONE); // 隐藏编辑模式的底部菜单
					allStartDownloadTv.setVisibility(View.VISIBLE); // 显示开始下载按钮
				}
				downloadCourseLessonList = downloadCourseLessonDAO.selectDownloadCourseLessonList(downloadCourseId); // 重新获取列表数据
				downloadCourseLessonAdapter.onDataChange(downloadCourseLessonList); // 刷新适配器
			}
		});
		
		// 绑定底部编辑区域的删除按钮点击事件(用来删除当前已经选中的item)
		bottomDeleteTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checked flags are set on the entities of the current list by row taps and
				// the select-all button; only those rows are gathered.
				selectedLessonList.clear();
				for (DownloadCourseLessonEntity entity: downloadCourseLessonList) {
					if(entity.isChecked()){
						selectedLessonList.add(entity);
					}
				}
				
				// 判断当前是否有删除的项目
				if(selectedLessonList.size() == 0){
					toast = Toast.makeText(getApplicationContext(), R.string.download_course_not_checked, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 100);
					toast.show();
				}else{
					// 删除的同时停止本地的LessonVideo下载
					deleteConfirmDialog("确定删除下载任务？[本地下载的文件的同时会删除]");
				}
			}
		});
		
		// 绑定底部编辑区域的全选按钮点击事件(用来选中或取消选中所有item)
		bottomCheckedAllTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断当前已经选择的是Y还是N
				if(DGStringUtils.endsWith(allChecked, "Y")){
					// 将全选标识改为N，并选中当前界面上所有的章节
					allChecked = "N";
					// 更改底部全选的文本信息
					bottomCheckedAllTv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
					Iterator<DownloadCourseLessonEntity> iterator = downloadCourseLessonList.iterator();
					while (iterator.hasNext()) {
						DownloadCourseLessonEntity entity = iterator.next();
						entity.setChecked(true);
					}
				}else{
					allChecked = "Y";
					// 更改底部全选的文本信息
					bottomCheckedAllTv.setText(getResources().getString(R.string.chapter_download_checkedall));
					Iterator<DownloadCourseLessonEntity> iterator = downloadCourseLessonList.iterator();
					while (iterator.hasNext()) {
						DownloadCourseLessonEntity entity = iterator.next();
						entity.setChecked(false);
					}
				}
				// Redraws the rows from the adapter's data so the checkboxes follow the new flags.
				downloadCourseLessonAdapter.notifyDataSetChanged();
			}
		});
		
		// listview点击事件
		downloadCourseLessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null holder is ignored, so a tap on a row without one does nothing.
				DownloadCourseLessonAdapter.ViewHolder downloadCourseLessonHolder = downloadCourseLessonAdapter.getViewHolder(view); // 获取当前ListView的ViewHolder
				if(DGStringUtils.equals(downloadCourseLessonAdapter.getEditFlag(),"N")){ // 判断当前ListView的编辑标记位是不是为正常模式
					if(downloadCourseLessonHolder != null){
						// 根据下载控制图标的level决定开始、暂停或播放
						switch (downloadCourseLessonHolder.downloadControllIv.getDrawable().getLevel()) {
						case 0:
							// Recounts from the database before starting. Example: three
							// downloading, so the toast shows and nothing starts; with two, this
							// lesson makes three and the button shows pause.
							checkCurrentDownloadingItem();
							if(currentDownloadingItemList.size() >= 3){
								toast = Toast.makeText(getApplicationContext(), "最多只能同时下载三个任务", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 100);
								toast.show();
								return;
							}
							// The start/pause button counts this lesson too, as it starts now.
							currentDownloadingItemList.add(downloadCourseLessonAdapter.getItem(position));
							// After the add the size is at least 1, so this branch sets the pause
							// label.
							if(currentDownloadingItemList.size() > 0){
								allStartPauseDownloadFlag = "all_pause";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_pause));
							}else{
								allStartPauseDownloadFlag = "all_start";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_start));
							}
							// The icon changes at once, before any broadcast from the service
							// arrives.
							downloadCourseLessonHolder.downloadControllIv.setImageLevel(DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal());
							selectedLessonList.clear();
							selectedLessonList.add(downloadCourseLessonAdapter.getItem(position));
							// Only the tapped lesson is sent, since the scratch list was just
							// cleared.
							downloadServiceIntent.setAction("ACTION_START");
							downloadServiceBundle.putSerializable("downloadCourseLessonList",(Serializable) selectedLessonList);
							downloadServiceIntent.putExtras(downloadServiceBundle);
							startService(downloadServiceIntent);
							SimpleHUD.showSuccessMessage(mContext, "开始下载");
							break;
						case 1:
							// Same start path as level 0, with the same cap of three.
							checkCurrentDownloadingItem();
							if(currentDownloadingItemList.size() >= 3){
								toast = Toast.makeText(getApplicationContext(), "最多只能同时下载三个任务", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 100);
								toast.show();
								return;
							}
							currentDownloadingItemList.add(downloadCourseLessonAdapter.getItem(position));
							if(currentDownloadingItemList.size() > 0){
								allStartPauseDownloadFlag = "all_pause";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_pause));
							}else{
								allStartPauseDownloadFlag = "all_start";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_start));
							}
							downloadCourseLessonHolder.downloadControllIv.setImageLevel(DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal());
							selectedLessonList.clear();
							selectedLessonList.add(downloadCourseLessonAdapter.getItem(position));
							downloadServiceIntent.setAction("ACTION_START");
							downloadServiceBundle.putSerializable("downloadCourseLessonList",(Serializable) selectedLessonList);
							downloadServiceIntent.putExtras(downloadServiceBundle);
							startService(downloadServiceIntent);
							SimpleHUD.showSuccessMessage(mContext, "开始下载");
							break;
						case 2:
							// The icon moves to the pause level and only this lesson is sent in a
							// stop request.
							downloadCourseLessonHolder.downloadControllIv.setImageLevel(DownloadCourseLessonEntity.DownloadStatus.pause.ordinal());
							selectedLessonList.clear();
							selectedLessonList.add(downloadCourseLessonAdapter.getItem(position));
							downloadServiceIntent.setAction("ACTION_STOP");
							downloadServiceBundle.putSerializable("downloadCourseLessonList", (Serializable)selectedLessonList);
							downloadServiceIntent.putExtras(downloadServiceBundle);
							startService(downloadServiceIntent);
							// The recount reads the database after the stop request has been sent,
							// and its result picks the start/pause label.
							checkCurrentDownloadingItem();
							if(currentDownloadingItemList.size() > 0){
								allStartPauseDownloadFlag = "all_pause";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_pause));
							}else{
								allStartPauseDownloadFlag = "all_start";
								allStartDownloadTv.setText(getResources().getString(R.string.download_all_start));
							}
							SimpleHUD.showSuccessMessage(mContext, "已停止下载");
							break;
						case 3:
							// Playing needs only the lesson id, passed as an extra to
							// VideoPlayerActivity.
							Intent intent = new Intent(DownloadCourseLessonListActivity.this, VideoPlayerActivity.class);
							intent.putExtra("downloadCourseLessonId", downloadCourseLessonAdapter.getItem(position).getId());
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				}else{ // 编辑模式
					// In edit mode a tap only flips the row's checked flag and redraws; the
					// control icon level plays no part.
					if(downloadCourseLessonAdapter.getItem(position).isChecked()){
						downloadCourseLessonAdapter.getItem(position).setChecked(false);
					}else{
						downloadCourseLessonAdapter.getItem(position).setChecked(true);
					}
					downloadCourseLessonAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// These are the actions the service broadcasts. The registration is paired with the
		// unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_STOP");
		filter.addAction("ACTION_FINISHED");
		registerReceiver(mReceiver, filter);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Each broadcast reloads the whole course list from the database rather than patching
			// a single row; rows checked in edit mode stay checked.
			List<DownloadCourseLessonEntity> checkedList = downloadCourseLessonList;
			downloadCourseLessonList = downloadCourseLessonDAO.selectDownloadCourseLessonList(downloadCourseId);
			// Each fresh row is compared with every old row, and a checked old row marks the fresh
			// row with an equal id. Example: old row 7 checked, so fresh row 7 is checked.
			for (DownloadCourseLessonEntity entity: downloadCourseLessonList) {
				for (DownloadCourseLessonEntity checked: checkedList) {
					if(checked.isChecked() && checked.getId().equals(entity.getId())){
						entity.setChecked(true);
					}
				}
			}
			downloadCourseLessonAdapter.onDataChange(downloadCourseLessonList);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the receiver outliving the screen, which
		// Android would report as a leaked receiver.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Held by this screen alone, so the dialog goes with it when it is destroyed; the button
	 * handlers dismiss whichever one was built last.
	 */
	private Effectstype effect;
	/**
	 * The builder of the most recently opened confirm dialog; both button handlers read it.
	 */
	private NiftyDialogBuilder dialogBuilder;
	/**
	 * 删除前的确认窗
	 * @param content 显示的内容信息
	 */
	public void deleteConfirmDialog(String content) {
		effect = Effectstype.Fall;
		dialogBuilder = new NiftyDialogBuilder(mContext,R.style.dialog_tran);
		dialogBuilder.withTitle("老王删除提示").withTitleColor("#FFFFFF") // dialog中title的颜色
		.withTitleSize(15f) //dialog中大的标题 size
		.withDividerColor("#11000000") // dialog中的分隔线颜色
		.withMessage(content) // dialog中的内容信息
		.withMessageColor("#FFFFFF") // dialog中内容信息的颜色
		.withMessageSize(11f) // dialog中内容的size
		.withIcon(mContext.getResources().getDrawable(R.drawable.dialog_icon)) // dialog中的titile上的ICON
		.isCancelableOnTouchOutside(true) // dialog点击外部区域自动隐藏
		.withDuration(500) // dialog动画执行耗时
		.withEffect(effect) // dilalog动画类型
		.withButton1Text("取消") // 左边按钮文本
		.withButton2Text("确认删除") // 右边按钮文本
		.setButton1Click(new View.OnClickListener() { // 左边按钮的点击事件
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).setButton2Click(new View.OnClickListener() { // 点击右边按钮的所做出的反应
			public void onClick(View v) {
				// The stop request is sent first, so the service is asked to stop these lessons
				// before their records and files are removed.
				dialogBuilder.dismiss();
				SimpleHUD.showLoadingMessage(mContext, "正在删除...", false); // 弹出删除中的动画
				
				downloadServiceIntent.setAction("ACTION_STOP");
				downloadServiceBundle.putSerializable("downloadCourseLessonList", (Serializable)selectedLessonList);
				downloadServiceIntent.putExtras(downloadServiceBundle);
				
				mContext.startService(downloadServiceIntent);
				for (DownloadCourseLessonEntity entity: selectedLessonList) {
					// For each selected lesson: its thread records, its lesson row, then its file
					// under DownloadService.FILE_STORAGE_PATH named by getFileStorageName.
					downloadThreadDAO.deleteDownloadThread(entity.getId()); // 删除下载多线程下载信息
					downloadCourseLessonDAO.deleteDownloadCourseLesson(entity.getId()); // 数据库中将当前的选中的课程章节列表删除
					
					// 删除本地下载的文件
					File file = new File(DownloadService.FILE_STORAGE_PATH, entity.getFileStorageName());
					FileUtils.deleteFileOrDirectory(file);
				}
				
				// 如果全部删除，那么就将这个课程删除掉，并结束当前的Activity
				if(selectedLessonList.size() == downloadCourseLessonList.size()){
					downloadCourseDAO.deleteDownloadCourse(downloadCourseId);
					SimpleHUD.showSuccessMessage(mContext, "成功删除");
					// Waits 2000 ms so the success message is seen, then closes the HUD, returns
					// DOWNLOAD_MANAGE_REFRESH to the caller and finishes.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							setResult(AppConstants.DOWNLOAD_MANAGE_REFRESH);
							finish();
						}
					}, 2000);
				}else{  // 否则更新当前视图
					SimpleHUD.showSuccessMessage(mContext, "成功删除");
					// The reloaded rows no longer include the deleted lessons, and the adapter
					// redraws from them.
					downloadCourseLessonList = downloadCourseLessonDAO.selectDownloadCourseLessonList(downloadCourseId);
					downloadCourseLessonAdapter.onDataChange(downloadCourseLessonList);
				}
			}
		}).show();
	}
	
	/**
	 * 计算当前有多少个下载任务正在下载
	 */
	private void checkCurrentDownloadingItem() {
		// Cleared first so each call counts afresh. The list field is also replaced by the new
		// query without being handed to the adapter; example: rows with statuses downloading,
		// pause, downloading give a count of 2.
		currentDownloadingItemList.clear();
		downloadCourseLessonList = downloadCourseLessonDAO.selectDownloadCourseLessonList(downloadCourseId);
		for (DownloadCourseLessonEntity entity: downloadCourseLessonList) {
			if(entity.getDownloadStatus() == DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal()){
				currentDownloadingItemList.add(entity);
			}
		}
	}
}
