/*
 * Activity base class whose public doBack(View) routes any view's click to the normal back action.
 */
package com.pelvevia.dgmath.activity.base;

import android.app.Activity;
import android.view.View;

/**
 * Activity基类
 * 
 */

public class BaseActivity extends Activity {
    public void doBack(View view) {
        onBackPressed();
    }

}
