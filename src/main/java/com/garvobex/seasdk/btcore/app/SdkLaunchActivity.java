/*
 * Runs the app's first screen, which makes sure the expansion (OBB) file is present and valid
 * before the game starts. It binds the loading views and then gives mObbListener to ObbManager,
 * which calls it back through the download, validation and completion steps. Each step updates the
 * tip text and sends a SaTrackManager event. A valid OBB is unzipped through ZipUtil with
 * mUnzipListener when ObbMetaData asks for it. Both paths end in finishLoad, which after a delay
 * either opens the game's main activity or exits the game.
 */
package com.garvobex.seasdk.btcore.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvobex.obb.ObbMetaData;
import com.garvobex.obb.R;
import com.garvobex.onesdk.track.SaTrackManager;
import com.garvobex.sdk.obb.ObbConfig;
import com.garvobex.sdk.obb.ObbManager;
import com.garvobex.sdk.obb.listener.ObbListener;
import com.garvobex.sdk.obb.listener.UnzipListener;
import com.garvobex.sdk.obb.util.ZipUtil;
import com.garvobex.seasdk.btcore.common.constant.CommonConfig;
import com.garvobex.seasdk.btcore.common.constant.TrackEventType;
import com.garvobex.seasdk.btcore.common.util.AssetsUtil;
import com.garvobex.seasdk.btcore.common.util.BTScreenUtil;
import com.garvobex.seasdk.btcore.common.util.ContextUtil;
import com.garvobex.seasdk.btcore.common.util.RunnableHandler;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App中第一个展示的Activity，负责检查、下载、校验和解压OBB
 *
 */
public class SdkLaunchActivity extends Activity {

	private View mLoadingView;
	private TextView mTipsTv;
	private ImageView mBgIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before initView sets the content view, so the full-screen request is made before
		// any layout is inflated.
		BTScreenUtil.getInstance(this).requestFullScreen(this);
		super.onCreate(savedInstanceState);

		initView();
		// Must come after initView, because the listener callbacks write to mLoadingView and
		// mTipsTv.
		checkObb();
	}

	private void initView() {
		setContentView(R.layout.activity_sdk_launch);
		mLoadingView = findViewById(R.id.ll_loading);
		mTipsTv = findViewById(R.id.tv_tips);
		mBgIv = findViewById(R.id.iv_bg);

		// Only the first splash file is used, read from under "garvobex/". A null or empty list
		// leaves the layout's own background.
		List<String> assetFile = AssetsUtil.getInstance().getSplashFile(this);
		if (assetFile != null && !assetFile.isEmpty()) {
			Bitmap bitmap = AssetsUtil.getInstance().getBitmapByName(this.getApplicationContext(), "garvobex/" + assetFile.get(0));
			mBgIv.setImageBitmap(bitmap);
		}
	}

	private void checkObb() {
		// The expected size and version have to be in ObbConfig before checkObb, and
		// onValidateCompleted later reads the version back to build the file name.
		ObbConfig.setMainSize(ObbMetaData.getSize());
		ObbConfig.setMainVersion(ObbMetaData.getVersion());

		ObbManager.getInstance().checkObb(this, mObbListener);
	}

	ObbListener mObbListener = new ObbListener() {

		// Last whole download percentage, sent with the pause, retry and fail events. It stays 0
		// if no progress was ever reported.
		private int curProgress;

		@Override
		public void onDownloadStart() {
			// 开始下载OBB
			log("onDownloadStart");
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_DOWNLOAD_START.eventId, true);
			mLoadingView.setVisibility(View.VISIBLE);
			mTipsTv.setText(R.string.state_idle);
		}

		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			if (mLoadingView.getVisibility() != View.VISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			String text = "Downloading " + getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed))
					+ "\n" + Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);
			mTipsTv.setText(text);

			// Multiplying by 100L before dividing keeps the result from truncating to 0. For
			// example, 50 of 200 bytes gives 5000 / 200 = 25.
			curProgress = (int) (progress.mOverallProgress * 100L / progress.mOverallTotal);
		}

		@Override
		public void onDownloadCompleted() {
			// OBB下载完成
			log("onDownloadCompleted");
			mTipsTv.setText(R.string.state_completed);
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_DOWNLOAD_FINISH.eventId, true);
		}

		@Override
		public void onDownloadPaused(final int code) {
			// 下载暂停，自动弹出dialog，询问用户操作
			log("onDownloadPaused");
			Map<String, String> params = new HashMap<>(2);
			params.put("state", code + "");
			params.put("progress", curProgress + "");
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_DOWNLOAD_FAIL.eventId, params, true);

			AlertDialog.Builder builder = new AlertDialog.Builder(SdkLaunchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// The dialog can't be dismissed, so the user has to pick retry or Wi-Fi settings.
			builder.setCancelable(false);
			builder.setMessage(R.string.tips_download_paused);
			builder.setPositiveButton(R.string.tips_download_try, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> params = new HashMap<>(2);
					params.put("state", code + "");
					params.put("progress", curProgress + "");
					SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_DOWNLOAD_CONTINUE.eventId, params, true);
					// Cellular is enabled before the continue request, so retrying can resume the
					// download without Wi-Fi.
					ObbManager.getInstance().enableCellular();
					ObbManager.getInstance().requestContinueDownload();
				}
			});
			builder.setNegativeButton(R.string.tips_download_towifi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // intent to wifi settings
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					// This button only opens the system Wi-Fi screen and never calls
					// requestContinueDownload.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			});
			builder.show();
		}

		@Override
		public void onDownloadFail(int code) {
			// OBB下载失败
			log("onDownloadFail");
			Map<String, String> params = new HashMap<>(2);
			params.put("state", code + "");
			params.put("progress", curProgress + "");
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_DOWNLOAD_FAIL.eventId, params, true);

			// The failed text stays on screen during finishLoad's 3000 ms delay before the game
			// exits.
			mLoadingView.setVisibility(View.VISIBLE);
			mTipsTv.setText(R.string.state_failed);
			finishLoad(false);
		}

		@Override
		public void onValidateStart() {
			// 开始校验OBB是否有效
			log("onValidateStart");
		}

		@Override
		public void onValidateProgress(DownloadProgressInfo progress) {
			// 验证OBB完整性
			log("onValidateProgress");
			// Same percentage formula as download progress, with "%" added before formatting. For
			// example, 30 of 120 gives "25%".
			String tips = getString(R.string.tips_obb_validate, progress.mOverallProgress * 100L / progress.mOverallTotal + "%");
			mTipsTv.setText(tips);
		}

		@Override
		public void onValidateCompleted(boolean okToUse) {
			// 验证OBB完整性完成
			log("onValidateCompleted ： " + okToUse);

			mLoadingView.setVisibility(View.GONE);

			// The name comes from the main version set in checkObb, and generateSaveFileName turns
			// it into the full path that unZip reads.
			String expansionAPKFileName = Helpers.getExpansionAPKFileName(SdkLaunchActivity.this, true, ObbConfig.getMainVersion(SdkLaunchActivity.this));
			if (okToUse) {
				// obb文件完整，需要时解压
				SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_VALIDATE_SUCCESS.eventId, true);
				if (ObbMetaData.isUnzip()) {
					// The target folder sits under the app's internal files directory, and
					// ObbMetaData.getUnzipPart chooses what gets extracted.
					String unzipPath = getFilesDir().getAbsolutePath() + "/" + ObbMetaData.getUnzipPath();
					ZipUtil.unZip(Helpers.generateSaveFileName(SdkLaunchActivity.this, expansionAPKFileName), unzipPath, ObbMetaData.getUnzipPart(), mUnzipListener);
				} else {
					// With no unzip step, the listener's own onCompleted is called directly. This
					// is the same exit the unzip path takes.
					mObbListener.onCompleted();
				}
			} else {
				// obb文件不完整
				SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_VALIDATE_FAIL.eventId, true);
			}
		}

		@Override
		public void onCompleted() {
			// obb处理完成，跳转
			log("onCompleted");
			finishLoad(true);
		}
	};

	UnzipListener mUnzipListener = new UnzipListener() {
		// Kept apart from mObbListener's curProgress and used only to filter unzip progress.
		private int curProgress = 0;

		@Override
		public void onStart() {
			log("unZip onStart");
			if (mLoadingView.getVisibility() != View.VISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			String tips = getString(R.string.tips_obb_unzip, "...");
			mTipsTv.setText(tips);
		}

		@Override
		public void onProgress(int progress) {
			log("unZip onProgress = " + progress);
			// Only a rising value updates the text. A report of 40 after 42 leaves "42%" showing.
			if (progress > curProgress) {
				String tips = getString(R.string.tips_obb_unzip, progress + "%");
				mTipsTv.setText(tips);
				curProgress = progress;
			}
		}

		@Override
		public void onCompleted() {
			log("unZip onCompleted");
			mLoadingView.setVisibility(View.GONE);
			// Leads to finishLoad(true), so the unzip success event is tracked just after the
			// delayed launch is posted.
			mObbListener.onCompleted();
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_UNZIP_SUCCESS.eventId, true);
		}

		@Override
		public void onFail(int errorCode, String errorMsg) {
			log("unZip onFail");
			mTipsTv.setText(R.string.tips_obb_unzipfailed);
			finishLoad(false);
			SaTrackManager.getInstance().saTrackEvent(TrackEventType.OBB_UNZIP_FAIL.eventId, true);
		}
	};

	/**
	 * 加载结束：成功则跳转到游戏主Activity，失败则退出游戏
	 */
	public void finishLoad(boolean success) {
		if (success) {
			// Success waits 360 ms, and failure waits 3000 ms so the failure text can be read
			// before exiting.
			RunnableHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					// The package and ACTION_GAME_MAIN together make this intent resolve only to
					// the game activity inside this app.
					intent.setPackage(getPackageName());
					intent.setAction(CommonConfig.ACTION_GAME_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Extras from the intent that launched this activity are passed on to the game
					// activity.
					intent.putExtras(getIntent());
					startActivity(intent);
					// Turns off the transition animation, and finish takes this screen off the
					// back stack.
					overridePendingTransition(0, 0);
					finish();
				}
			}, 360);
		} else {
			// 退出
			RunnableHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ContextUtil.exitGame();
				}
			}, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		// The splash bitmap is released before the view reference is dropped.
		AssetsUtil.getInstance().recycleBitmap(mBgIv);
		mBgIv = null;
        super.onDestroy();
	}

	/**
	 * 返回键直接回到桌面
	 */
	@Override
	public void onBackPressed() {
		// Sends the user to the home screen instead of finishing this activity.
		final Intent gameSelectionIntent = new Intent(Intent.ACTION_MAIN);
		gameSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gameSelectionIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(gameSelectionIntent);
	}

	private void log(String message) {
		// Every message from this screen shares the "BtsdkLog_obb" tag.
		Log.d("BtsdkLog_obb", message);
	}
}
