package com.garvobex.onesdk.common.activity;

import android.app.Activity;

/**
 * Base of the SDK's own activities.
 */
public class BaseActivity extends Activity {
}
