/*
 * FragmentActivity base class offering the same doBack(View) handler, which forwards a view click
 * to onBackPressed.
 */
package com.pelvevia.dgmath.activity.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity基类
 * 
 */

public class FragmentBaseActivity extends FragmentActivity {
    public void doBack(View view) {
        onBackPressed();
    }

}
