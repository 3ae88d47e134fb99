/*
 * Empty activity that takes all its behavior from BaseActivity.
 */
package com.dralavik.drd.ui.alarms;

import com.dralavik.drd.ui.helper.BaseActivity;

public class AlarmActivity extends BaseActivity {
}
