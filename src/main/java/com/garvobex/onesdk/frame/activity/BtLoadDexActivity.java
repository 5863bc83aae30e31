/*
 * Shows a full-screen loading dialog, installs MultiDex on older devices, then ends its own
 * process. Above Lollipop it skips the install; otherwise a background thread calls
 * MultiDex.install. Either way, finishActivity writes FLAG_LOAD_FINISH as true through FileUtil
 * and finishes 500 ms later on the main thread. onDestroy then starts the app's launch activity if
 * no process named after the package is running, and calls System.exit(0).
 */
package com.garvobex.onesdk.frame.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.garvobex.onesdk.common.activity.BaseActivity;
import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.ui.SDKDialog;
import com.garvobex.onesdk.common.utils.FileUtil;
import com.garvobex.onesdk.common.utils.ScreenUtil;

import java.util.List;

public class BtLoadDexActivity extends BaseActivity{
	private SDKDialog loadingView;
	/**
	 * Config key that finishActivity writes as true once loading is done.
	 */
	public final static String FLAG_LOAD_FINISH = "FLAG_LOAD_FINISH";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BtOneSDK", "BtLoadDexActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Feature_no_title
		// 全屏，隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			int orientation = ScreenUtil.getInstance().getLauncherOrientation(this);
			if (getRequestedOrientation() != orientation) {
				setRequestedOrientation(orientation);
			}
		}
		catch (Exception e) {
			Log.e("BtOneSDK", "BtLoadDexActivity 设置屏幕方向失败：" + e.getMessage());
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 显示加载中
		showLoading();
		// Covers API 22 and above (LOLLIPOP is 21), where it finishes without calling
		// MultiDex.install.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
			finishActivity();
		}else{
			// MultiDex.install runs off the main thread so that thread is not blocked while the
			// loading dialog shows.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("BtOneSDK", "BtLoadDexActivity 加载MultiDex完成");
					MultiDex.install(BtLoadDexActivity.this);
					finishActivity();
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void showLoading(){
		loadingView = new SDKDialog(this);
		loadingView.showDialog("加载中...");
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ScreenUtil.getInstance().hideNavigationBar(getWindow());
		}
	}

	private void finishActivity(){
		// The flag is written on the calling thread before the finish is scheduled, so it is saved
		// even if the delayed finish never runs.
		FileUtil.writeBooleanConfigToFile(this, FLAG_LOAD_FINISH, true);
		ThreadProxy.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// This Handler is created inside the main-thread runnable, so it posts finish() to
				// the main looper after 500 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingView != null){
			loadingView.dismiss();
			loadingView = null;
		}
		restartMainProcessIfNeed();
		// Runs after restartMainProcessIfNeed has already started the launch activity, and
		// terminates this process.
		System.exit(0);
	}

	/**
	 * Scans the running processes for one whose name equals the package name. If there is none, it
	 * starts the package's launch intent.
	 */
	private void restartMainProcessIfNeed() {
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		boolean isRunning = false;
		for(ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if(processInfo.processName.equals(getPackageName())) {
				Log.d("BtOneSDK", "BtLoadDexActivity restartMainProcessIfNeed: "+processInfo.processName);
				isRunning = true;
			}
		}
		if (!isRunning) {
			Intent startupIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(startupIntent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen instead of finishing, so back cannot close the
		// activity while loading.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
}
