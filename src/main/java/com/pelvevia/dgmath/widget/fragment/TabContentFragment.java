package com.pelvevia.dgmath.widget.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 选项卡内容 Fragment 的基类，持有宿主 Activity（子类在 onAttach 中设置）
 */
public class TabContentFragment extends Fragment {
	/**
	 * Null until a subclass assigns it; this class never clears it.
	 */
	protected Activity activity;
}
