/*
 * Sends QiniuEventData records to a server as gzip-compressed JSON over a shared OkHttpClient and
 * keeps the local database in step with the outcome. A single event or a list is attached to the
 * request as its tag. When the asynchronous call ends, the callback reads that tag back and either
 * deletes the sent records or stores them for later. Lists go out as newline-separated JSON
 * objects, one per event.
 */
package com.jalsania.yunwei.netkite.http;

import android.content.Context;
import android.text.TextUtils;

import com.jalsania.yunwei.netkite.core.dao.QiniuEventDataDao;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.jalsania.yunwei.netkite.util.NetkiteLog;
import com.garvobex.onesdk.common.utils.OkHttpUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtilForNetKite {
    
    private static OkhttpUtilForNetKite mInstance;
    private OkHttpClient mOkHttpClient;
    private Context context;
    
    
    private OkhttpUtilForNetKite(Context context) {
        // The client comes from the shared OkHttpUtil, so its timeouts and interceptors apply here
        // too.
        this.mOkHttpClient = OkHttpUtil.getInstance(context).getOkHttpClient();
        this.context = context;
    }
    
    /**
     * Only the first caller's context is kept; later calls ignore their argument.
     */
    public static OkhttpUtilForNetKite getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OkhttpUtilForNetKite.class) {
                if (mInstance == null) {
                    mInstance = new OkhttpUtilForNetKite(context);
                }
            }
        }
        return mInstance;
    }
    
    
    public void submitData(String url, QiniuEventData data) {
        NetkiteLog.v("url:" + url);
        
        // Serialised with the shared Gson from OkHttpUtil, then compressed before posting.
        String json = OkHttpUtil.getInstance(context).getGson().toJson(data);
        byte[] gzipData = HttpDataUtil.getGzipData(json);
        submitDataToQiniuServer(url, data, gzipData);
    }
    
    /**
     * The tag must be a QiniuEventData or a List of them, because the callbacks save or delete
     * only those two kinds; any other tag is sent but never recorded.
     */
    private void submitDataToQiniuServer(String url, Object tag, byte[] gzipData) {
        //gzip压缩
        RequestBody requestBody = RequestBody.create(null, gzipData);
        
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Content-Encoding", "gzip")
                .header("Content-Type", "application/json")
                .header("User-Agent", "NetKite-Okhttp")
                .header("OsPlatform", "android")
                .tag(tag);
        
        Request request = requestBuilder.build();
        // enqueue returns at once; the callbacks, and the database writes they make, run on
        // OkHttp's dispatcher threads.
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        NetkiteLog.d("onFailure : IOException-" + e.getLocalizedMessage());
                        // A network error stores the records so they can be sent again later.
                        saveFailDataToDB(call);
                    }
                    
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resultString = HttpDataUtil.convertStreamToString(response.body().byteStream());
                        // The send counts as successful only when the status is 2xx and the body is
                        // empty or the literal text "null". Any other reply is treated as a failure
                        // and the data is stored for later.
                        if (response.isSuccessful() && (TextUtils.isEmpty(resultString) || "null".equals(resultString))) {
                            NetkiteLog.d("postData success ");
                            
                            deleteSuccessDataFromDB(call);
                            
                        } else {
                            NetkiteLog.d("resultString ： " + resultString);
                            
                            saveFailDataToDB(call);
                        }
                        
                    }
                });
        
    }
    
    private void deleteSuccessDataFromDB(Call call) {
        
        
        // The tag set in submitDataToQiniuServer is how the callback knows which records were
        // sent; a single event is deleted by its time id.
        if (call.request().tag() instanceof QiniuEventData) {
            QiniuEventData data = (QiniuEventData) call.request().tag();
            if (data != null) {
                QiniuEventDataDao.getInstance(context).delete(data);
            }
        } else if (call.request().tag() instanceof List) {
            // Lists reach this point only from submitDataList, so their elements are
            // QiniuEventData.
            List<QiniuEventData> datas = (List<QiniuEventData>) call.request().tag();
            QiniuEventDataDao.getInstance(context).deleteList(datas);
        }
    }
    
    private void saveFailDataToDB(Call call) {
        
        if (call.request().tag() instanceof QiniuEventData) {
            QiniuEventData data = (QiniuEventData) call.request().tag();
            if (data != null) {
                QiniuEventDataDao.getInstance(context).add(data);
            }
        } else if (call.request().tag() instanceof List) {
            List<QiniuEventData> datas = (List<QiniuEventData>) call.request().tag();
            QiniuEventDataDao.getInstance(context).addList(datas);
        }
    }
    
    /**
     * Two events become "{...}\n{...}\n", one JSON object per line, logged and then compressed as
     * one body. The whole list is the tag, so success or failure applies to all its events
     * together.
     */
    public void submitDataList(String url, List<QiniuEventData> data) {
        NetkiteLog.d("submitDataList ");
        StringBuilder sb = new StringBuilder();
        for (QiniuEventData datum : data) {
            sb.append(OkHttpUtil.getInstance(context).getGson().toJson(datum));
            sb.append("\n");
        }
        NetkiteLog.d(sb.toString());
        byte[] gzipData = HttpDataUtil.getGzipData(sb.toString());
        submitDataToQiniuServer(url, data, gzipData);
    }
}
