/*
 * Forces the Unity view's layout params to a landscape size and asks for a relayout, keeping a
 * record of each refresh that gets past the start-up gate. Both public refresh entry points call
 * RefreshLayoutParams twice: once right away and once 500 ms later. All state is static, so every
 * caller shares one counter, one toggle and one record list. SetIsStartUpFinishInitedTrue opens
 * the gate, and setUnityPlayer must have run before any refresh that passes it.
 * GetLayoutInfosJsonString reads the records and ClearLayoutInfos empties them.
 */
package com.jalsania.unity;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutParamsRefreshUtil {


    /**
     * Sequence number stamped on each record; it is incremented before use, so the first recorded
     * refresh gets 1.
     */
    private static int index;
    private static ArrayList<LayoutInfo> layoutInfos = new ArrayList<LayoutInfo>();

    private static UnityPlayer unityPlayer;

    private static Activity mainActivity;

    public static void setUnityPlayer(UnityPlayer player) {
        unityPlayer = player;
    }

    public static void setMainActivity(Activity activity){
        mainActivity = activity;
    }

    /**
     * Flips between 0 and 1 on each refresh that reaches the size step. Starting from 0, the
     * immediate call adds 1 pixel and the delayed call adds 0, so a pair of calls ends on the
     * exact computed size.
     */
    private static int delta = 0;

    /**
     * 被Lua调用的方法
     *
     * @param in unused,仅为兼容传递参数机制
     */
    public static void RefreshLayoutParamsLua(String in) {
        RefreshLayoutParams("Lua 1");
        // new Handler() binds to the calling thread's Looper, so the second refresh runs on that
        // same thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshLayoutParams("Lua 0");
            }
        }, 500);
    }

    public static void RefreshLayoutParamsNative() {
        RefreshLayoutParams("Native 1");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshLayoutParams("Native 0");
            }
        }, 500);
    }

    /**
     * Stays false until SetIsStartUpFinishInitedTrue is called; until then every refresh returns
     * before recording anything.
     */
    private static boolean isStartUpFinishInited = false;

    private static void RefreshLayoutParams(String source) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !isStartUpFinishInited) {
            return;
        }
        index++;

        LayoutInfo layoutInfo = new LayoutInfo();
        // The record is appended before the size checks, so a refresh that stops on a zero-sized
        // view still leaves an entry whose parent, fixed and deltaed fields stay -1.
        layoutInfos.add(layoutInfo);

        layoutInfo.index = index;
        layoutInfo.source = source;

        final int vWidth = unityPlayer.getView().getWidth();
        final int vHeight = unityPlayer.getView().getHeight();
        layoutInfo.viewWidth = vWidth;
        layoutInfo.viewHeight = vHeight;
        if (vWidth <= 0 || vHeight <= 0) {
            return;
        }
        int pWidth = 0;
        int pHeight = 0;
        final ViewGroup rootLayout = (ViewGroup) unityPlayer.getView().getParent();
        if (rootLayout != null) {
            pWidth = rootLayout.getWidth();
            pHeight = rootLayout.getHeight();
            layoutInfo.parentWidth = pWidth;
            layoutInfo.parentHeight = pHeight;
        }
        //横屏尺寸:长边为宽,短边为高,优先使用父布局尺寸
        int cWidth = Math.max(vWidth, vHeight);
        int cHeight = Math.min(vWidth, vHeight);
        // The parent size wins when either of its sides is positive; e.g. view 1080x2200 in a
        // 1080x2340 parent gives cWidth 2340 and cHeight 1080.
        if (pWidth > 0 || pHeight > 0) {
            cWidth = Math.max(pWidth, pHeight);
            cHeight = Math.min(pWidth, pHeight);
        }
        layoutInfo.fixedWidth = cWidth;
        layoutInfo.fixedHeight = cHeight;
        delta = (delta == 0 ? 1 : 0);//避免过度不变
        cWidth += delta;
        cHeight += delta;
        layoutInfo.deltaedWidth = cWidth;
        layoutInfo.deltaedHeight = cHeight;
        // The existing params object is changed in place; the new size takes effect only through
        // the requestLayout below.
        unityPlayer.getView().getLayoutParams().width = cWidth;
        unityPlayer.getView().getLayoutParams().height = cHeight;
        //触发重新布局
        if(mainActivity !=null){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityPlayer.getView().requestLayout();
                }
            });
        }
    }

    public static void SetIsStartUpFinishInitedTrue(String in) {
        isStartUpFinishInited = true;
    }

    /**
     * Snapshot of one refresh; -1 marks a value the refresh never reached.
     */
    private static class LayoutInfo {
        public int index = -1;
        public String source = "";
        public int viewWidth = -1;
        public int viewHeight = -1;
        public int parentWidth = -1;
        public int parentHeight = -1;
        public int fixedWidth = -1;
        public int fixedHeight = -1;
        public int deltaedWidth = -1;
        public int deltaedHeight = -1;
    }

    public static String GetLayoutInfosJsonString(String in) {
        JSONArray jsonArray = new JSONArray();
        for (LayoutInfo layoutInfo : layoutInfos) {

            JSONObject jsonObject = new JSONObject();
            try {


                jsonObject.put("index",layoutInfo.index);
                jsonObject.put("source",layoutInfo.source);
                jsonObject.put("viewWidth",layoutInfo.viewWidth);
                jsonObject.put("viewHeight",layoutInfo.viewHeight);
                jsonObject.put("parentWidth",layoutInfo.parentWidth);
                jsonObject.put("parentHeight",layoutInfo.parentHeight);
                jsonObject.put("fixedWidth",layoutInfo.fixedWidth);
                jsonObject.put("fixedHeight",layoutInfo.fixedHeight);
                jsonObject.put("deltaedWidth",layoutInfo.deltaedWidth);
                jsonObject.put("deltaedHeight",layoutInfo.deltaedHeight);
                // normal is true only when the view already matched its parent exactly with
                // positive sizes; a record without a parent keeps -1 there and is never normal.
                jsonObject.put("normal",layoutInfo.viewWidth == layoutInfo.parentWidth && layoutInfo.viewHeight == layoutInfo.parentHeight && layoutInfo.viewWidth > 0 && layoutInfo.viewHeight>0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
        }
        String jsonString = jsonArray.toString();
        return jsonString;
    }

    public static void ClearLayoutInfos(String in) {
        layoutInfos.clear();
    }
}
