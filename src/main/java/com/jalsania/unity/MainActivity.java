/*
 * Hosts the Unity player and forwards Activity lifecycle, result, permission and intent callbacks
 * to the BtOneSDKManager singleton and the wrap helpers. onCreate sets up full-screen mode,
 * screen-on, local notifications, crash reporting, and the volume and keyboard listeners, and
 * hands the activity to LayoutParamsRefreshUtil. Each gain of window focus then hands over
 * mUnityPlayer and triggers a native layout refresh. Back presses go to the SDK exit flow instead
 * of finishing the activity, and onDestroy kills the process when the activity is finishing.
 */
package com.jalsania.unity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalsania.notice.NoticeBoardWrap;
import com.jalsania.wrap.KeyboardUtilWrap;
import com.jalsania.wrap.NotificationLocalWrap;
import com.jalsania.wrap.OneSDKWrap;
import com.jalsania.wrap.PermissionUtilWrap;
import com.jalsania.wrap.VolumeUtilWrap;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.manager.BtOneSDKManager;
import com.garvobex.seasdk.btcore.common.util.BTScreenUtil;
import com.garvobex.seasdk.btcore.widget.SplashView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends UnityPlayerActivity  implements EasyPermissions.PermissionCallbacks {

    /**
     * 添加Activity的生命周期.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全面屏适配
        BTScreenUtil.getInstance(this).requestFullScreen(this);
        super.onCreate(savedInstanceState);
        keepScreenOn();
        OneSDKWrap.init(this);
        KeyboardUtilWrap.registerKeyboardVivibility(this);
        NoticeBoardWrap.initNoticeBoard();
        // Notifications start with foreground interception on and the default check interval; see
        // initLocalNotification.
        initLocalNotification();
        // 初始化SDK
        CrashReport.initCrashReport(getApplicationContext());
        VolumeUtilWrap.registerVolumeChangeReceiver(getApplicationContext());
        SplashView.showSplashView(this, new SplashView.SplashFinishListener() {
            @Override
            public void onFinish() {

            }
        });
        // Only the activity is stored here; the player is handed over on focus gain, and refreshes
        // do nothing until the start-up flag is set elsewhere.
        LayoutParamsRefreshUtil.setMainActivity(this);
    }

    /**
     * 初始化本地通知并开始调度
     */
    private void initLocalNotification() {
        NotificationLocalWrap.init(true);
        // null selects NotificationLocalWrap's default interval of 10 * 1000.
        NotificationLocalWrap.startSchedule(null);
    }

    /**
     * 保持常亮屏幕
     */
    private void keepScreenOn() {
        // Passing the same flag as the mask sets FLAG_KEEP_SCREEN_ON without clearing any other
        // window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BtOneSDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BtOneSDKManager.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.p("fuck onStop");
        BtOneSDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BtOneSDKManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        LogUtil.p("onDestroy :");
        // The player is quit before the SDK's destroy callback and before super.onDestroy.
        mUnityPlayer.quit();
        LogUtil.p("after mUnityPlayer.quit:");
        BtOneSDKManager.getInstance().onDestroy(this);

        super.onDestroy();
        // When finishing, the process is killed here. So destroyNoticeView below runs only when
        // the activity is destroyed without finishing, for example when it is recreated.
        if (isFinishing()) {
            LogUtil.p("killProcess");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        NoticeBoardWrap.destroyNoticeView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The player is paused after super.onPause, mirroring onResume, where it is resumed after
        // super.onResume.
        mUnityPlayer.pause();
        BtOneSDKManager.getInstance().onPause(this);

        //停留界面时，隐藏公告图标
        NoticeBoardWrap.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mUnityPlayer.resume();
        BtOneSDKManager.getInstance().onResume(this);
        //重新展示公告图标
        NoticeBoardWrap.onActivityResume();

        //清除通知栏内容
        NotificationLocalWrap.clearNotificationBar("");

    }

    /*
     * 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BtOneSDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

        // Every result, whatever its request code, is also passed to ImagePickerWrap.
        ImagePickerWrap.handlePickerResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Whatever context the SDK returns for newBase becomes this activity's base context.
        super.attachBaseContext(BtOneSDKManager.getInstance().attachBaseContext(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BtOneSDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // This activity is passed as the receiver, so EasyPermissions reports back through
        // onPermissionsGranted and onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 此处为请求动态权限回调接口
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The granted list is forwarded unchanged with its request code, as is the denied list
        // below.
        PermissionUtilWrap.onPermissionsUtilWrapGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionUtilWrap.onPermissionsUtilWrapDenied(requestCode, perms);
    }

    @Override
    public void onBackPressed() {
        // No default back handling: it would finish the game before the SDK's exit flow can ask.
        //返回时调用SDK退出
        BtOneSDKManager.getInstance().sdkExit();
    }

    /**
     * 全面屏兼容
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BtOneSDKManager.getInstance().onWindowFocusChanged(this, hasFocus);
        // Runs on every focus gain, so the player reference is set again and a new native refresh
        // pair is scheduled each time the window regains focus.
        if (hasFocus) {
            LayoutParamsRefreshUtil.setUnityPlayer(mUnityPlayer);
            LayoutParamsRefreshUtil.RefreshLayoutParamsNative();
        }

    }

    /**
     * 刘海屏全屏显示FLAG 配置刘海屏异形区显示模式为：允许全屏模式显示到刘海屏异形区域
     */
    private void setDisplayCutoutMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices get only the
        // full-screen visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 短边模式，允许显示到刘海屏区域.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // No extra handling; configuration changes reach only the superclass.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Releasing the back key triggers interceptExit; the default key handling still
                // runs afterwards and its result is returned.
                OneSDKWrap.interceptExit();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
