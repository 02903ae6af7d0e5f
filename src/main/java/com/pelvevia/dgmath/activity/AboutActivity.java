/*
 * Shows the about screen: sets the shared header title and fills the version label from the
 * installed app's version name.
 */
package com.pelvevia.dgmath.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.utils.AppVersionUtils;

public class AboutActivity extends BaseActivity {

	private TextView versionTv;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.about_layout);

		TextView headTitleTv = (TextView) findViewById(R.id.common_head_title);
		headTitleTv.setText(getResources().getString(R.string.about_title));
		
		versionTv = (TextView) findViewById(R.id.version);
		// The app_version string is a format pattern, and the version name from AppVersionUtils
		// fills its placeholder, so the label's wording depends on that resource.
		versionTv.setText(String.format(getString(R.string.app_version), AppVersionUtils.getVersionCurrentVersionName(mContext)));
		
	}

}
