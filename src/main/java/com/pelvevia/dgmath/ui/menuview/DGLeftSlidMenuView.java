/*
 * Builds the left sliding menu: a grid of four shortcut cells that each open a screen. Construct
 * with the host activity, then call initSlidingMenu once; it attaches the menu to the activity
 * window, fills the grid and returns the menu. Each cell takes its title from gridTitles and its
 * icon from gridIconSrcs at the same position. A tap on a position starts the matching activity
 * with a slide transition.
 */
package com.pelvevia.dgmath.ui.menuview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.ArticleListActivity;
import com.pelvevia.dgmath.activity.CourseListActivity;
import com.pelvevia.dgmath.activity.DownloadManageActivity;
import com.pelvevia.dgmath.activity.UserCenterActivity;
import com.pelvevia.dgmath.ui.commonview.DGGridLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 左滑 个人中心 工具 栏
 * 
 */
public class DGLeftSlidMenuView {
	/**
	 * 个人中心的左边滑出页面
	 */
	private SlidingMenu leftSlidingMenu;
	/**
	 * 弹出页面的网格布局
	 */
	private DGGridLayout leftGridLayout;
	/**
	 * 弹出页面的 Grid 标题
	 */
	private String[] gridTitles = { "阿明课程", "用户中心" ,"干货博文", "下载管理"  };
	/**
	 * 弹出页面的 Grid 图标资源路径
	 */
	private int[] gridIconSrcs = { R.drawable.ic_digg, R.drawable.ic_home , R.drawable.ic_doc, R.drawable.ic_download };
	/**
	 * Used to build the menu, inflate grid cells and start the target screens.
	 */
	private final Activity activity;

	public DGLeftSlidMenuView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Order matters: the menu layout must be set before findViewById, because the grid lives in
	 * left_grid_menu, not in the activity content.
	 */
	public SlidingMenu initSlidingMenu() {
		/**
		 * SlidingMenu 的使用
		 */
		leftSlidingMenu = new SlidingMenu(activity);
		leftSlidingMenu.setMode(SlidingMenu.LEFT);
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		/**
		 * 设置左侧滑动菜单阴影的宽度
		 */
		leftSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		/**
		 * 设置左侧滑动菜单阴影的图像资源
		 */
		leftSlidingMenu.setShadowDrawable(R.drawable.shadow);
		/**
		 * 设置 当slideMenu打开时悬浮在contentView两侧，其余contentView的大小，即只有在抽屉模式下有用。
		 */
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		/**
		 * 设置當SlideMenu打開和關閉的時候contentView fading 的程度，值为0.0f-1.0f，
		 * 为0时没有fading
		 */
		leftSlidingMenu.setFadeDegree(0.35f);
		// SLIDING_WINDOW slides the whole window rather than only the content area.
		leftSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		// 设置菜单布局
		leftSlidingMenu.setMenu(R.layout.left_grid_menu);

		/**
		 * 一般情况下保持默认即可
		 */
		leftSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			// 當SlideMenu打開的時候:
			@Override
			public void onOpened() {

			}
		});
		/**
		 * 一般情况下保持默认即可
		 */
		leftSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			// 當SlideMenu關閉的時候:
			@Override
			public void onClosed() {

			}
		});
		/**
		 * 滑动菜单的网格布局
		 */
		leftGridLayout = (DGGridLayout) leftSlidingMenu
				.findViewById(R.id.left_menu_list);

		// getCount comes from gridTitles, so gridIconSrcs needs at least as many entries; getView
		// indexes both arrays with the same position.
		leftGridLayout.setDGGridLayoutAdapter(new DGGridLayout.DGGridLayoutAdatper() {

			@SuppressLint("InflateParams")
			public View getView(int position) {
				// Inflated with a null parent, which the SuppressLint on this method silences.
				View view = activity.getLayoutInflater().inflate(
						R.layout.left_grid_menu_item, null);
				ImageView iv = (ImageView) view
						.findViewById(R.id.left_grid_image_view);
				TextView tv = (TextView) view
						.findViewById(R.id.left_grid_text_view);
				/**
				 * 根据 position 给对应的 View 设置不同的图标和标题
				 */
				iv.setImageResource(gridIconSrcs[position]);
				tv.setText(gridTitles[position]);
				return view;
			}

			public int getCount() {
				return gridTitles.length;
			}
		});

		/**
		 * 给 Grid 里面的每个 Item 添加点击事件
		 */
		leftGridLayout.setOnItemClickListener(new DGGridLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Positions follow gridTitles order: 0 course list, 1 user center, 2 article list,
				// 3 download manager. Reordering the titles needs the same change here and in
				// gridIconSrcs. Any other position does nothing.
				if (position == 0) {
					activity.startActivity(new Intent(activity,CourseListActivity.class));
					// Called right after startActivity so that launch uses the slide-in-from-right
					// animation.
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				if (position == 1) {
					activity.startActivity(new Intent(activity,UserCenterActivity.class));
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				if (position == 2) {
					activity.startActivity(new Intent(activity,ArticleListActivity.class));
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				// 下载管理
				if (position == 3) {
					Intent downloadIntent = new Intent(activity,
							DownloadManageActivity.class);
					activity.startActivity(downloadIntent);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});
		return leftSlidingMenu;
	}
}
