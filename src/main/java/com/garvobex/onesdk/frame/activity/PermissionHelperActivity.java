/*
 * Picks a permission-request mode, then hands off to the game's main activity. onCreate reads that
 * activity's class name from the "gameMainActivity" meta-data and the mode number from
 * getPermissionMode. On API 23 and above it builds one of four PermissionMode objects and starts
 * it; below 23 it launches the game straight away. Permission and activity results are forwarded
 * to the chosen mode, which received this activity and the class name when it was built.
 */
package com.garvobex.onesdk.frame.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garvobex.onesdk.common.activity.BaseActivity;
import com.garvobex.onesdk.common.ui.BtAlertDialog;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.ScreenUtil;
import com.garvobex.onesdk.frame.activity.permissionmode.PermissionMode;
import com.garvobex.onesdk.frame.activity.permissionmode.PermissionMode1None;
import com.garvobex.onesdk.frame.activity.permissionmode.PermissionMode2ReadPhoneState;
import com.garvobex.onesdk.frame.activity.permissionmode.PermissionMode3WriteExternalStorage;
import com.garvobex.onesdk.frame.activity.permissionmode.PermissionMode4Both;

public class PermissionHelperActivity extends BaseActivity {
    /**
     * Set only on API 23 and above; the result callbacks forward to it.
     */
    private PermissionMode permissionMode = null;
    private String mainGameActivityName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BtOneSDK", "PermissionHelperActivity create");
        int orientation = ScreenUtil.getInstance().getLauncherOrientation(this);
        if (orientation != getRequestedOrientation()) {
            setRequestedOrientation(orientation);
        }

        mainGameActivityName = ManifestUtil.getMetaData(this, "gameMainActivity");
        // 获取权限模式
        int btPermissionMode = getPermissionMode();
        // 新版本动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1 asks for nothing, 2 for phone state only and 3 for storage only. Case 4, 0 and any
            // other value ask for both, so an unconfigured app (mode 0) asks for both.
            switch (btPermissionMode) {
                case 1:
                    // 不动态申请权限
                    permissionMode = new PermissionMode1None(this, mainGameActivityName);
                    Log.d("BtOneSDK", "permissionMode: 不动态申请权限");
                    break;
                case 2:
                    // 只动态申请读取手机设备码权限
                    permissionMode = new PermissionMode2ReadPhoneState(this, mainGameActivityName);
                    Log.d("BtOneSDK", "permissionMode: 只动态申请读取手机设备码权限");
                    break;
                case 3:
                    // 只动态申请存储的权限
                    permissionMode = new PermissionMode3WriteExternalStorage(this, mainGameActivityName);
                    Log.d("BtOneSDK", "permissionMode: 只动态申请存储权限");
                    break;
                case 4:
                default:
                    // 动态申请读取手机设备码和存储的权限
                    permissionMode = new PermissionMode4Both(this, mainGameActivityName);
                    Log.d("BtOneSDK", "permissionMode: 动态申请请读取手机设备码和存储的权限");
                    break;
            }
            permissionMode.startToApplyPermission();
        } else {
            // 老版本直接启动游戏，不需要申请
            startGame();
        }
    }

    /**
     * If the class name does not resolve, it logs and returns without finishing, so this activity
     * stays open. On success it starts the game inside this package and finishes.
     */
    private void startGame() {
        // 开始游戏
        Class<?> activityClass;
        try {
            activityClass = Class.forName(mainGameActivityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("BtOneSDK", "manifest 中的gameActivity setting wrong");
            return;
        }
        Intent intent = new Intent(this, activityClass);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * A V2-signer value other than -1 or 0 wins. Otherwise the manifest meta-data is read with a
     * default of 0. For example, signer 3 gives 3, while signer -1 with manifest 2 gives 2.
     */
    private int getPermissionMode(){
        int permissionRequestMode = 0;
        // 1、先从V2Signer中读配置
        int v2SignerRequestMode = ManifestUtil.getSupportIntFlagInV2Signer(this, "btPermissionMode");
        if(v2SignerRequestMode != -1 && v2SignerRequestMode != 0) {
            permissionRequestMode = v2SignerRequestMode;
        }
        // 2、未配置，使用manifest中的配置
        if(permissionRequestMode == -1 || permissionRequestMode == 0) {
            permissionRequestMode = ManifestUtil.getIntMetaData(this, "btPermissionMode", 0);
        }
        return permissionRequestMode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionMode.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionMode.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.d("BtOneSDK", "PermissionHelperActivity onDestroy");
        // Hides any BtAlertDialog through its static hideDialog before the activity is destroyed.
        BtAlertDialog.hideDialog();
        super.onDestroy();
    }
}
