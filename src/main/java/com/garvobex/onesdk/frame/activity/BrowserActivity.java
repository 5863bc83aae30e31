/*
 * Shows a web page inside the SDK, with back, forward, refresh, open-outside and close buttons.
 * onCreate sets up the WebView and hides it behind a loading dialog, then calls openWeb, which
 * builds the final URL from the intent's OPEN_URL and URL_DATA extras. The two nested clients
 * share isWebError, timerTask and currentUrl with the activity. onPageStarted schedules a
 * 60-second timeout, progress 100 cancels it and shows either the page or the error text, and an
 * error or timeout sets isWebError so later page starts are ignored until a navigation button
 * clears it. getUrlIntent and getUrlBundle build the launching intent.
 */
package com.garvobex.onesdk.frame.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvobex.onesdk.common.activity.BaseActivity;
import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.ui.SDKDialog;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ResourceUtil;
import com.garvobex.onesdk.common.utils.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BrowserActivity extends BaseActivity{

	protected WebView webView;
	protected String currentUrl;
	private ImageButton left_back;
	private ImageButton right_back;
	private ImageButton loading_btn;
	private ImageButton openoutside;
	private ImageButton close_btn;
	private SDKDialog sdkDialog;
    /**
     * Delay in milliseconds passed to Timer.schedule: 60 * 1000 = 60000.
     */
    private static final int WEB_TIME_OUT = 60 * 1000;  // 60s
    private static final int MSG_WEB_TIME_OUT = 1;      // 超时消息
	/**
	 * Non-null while a timeout is pending. onPageStarted schedules only when it is null, so the
	 * redirects within one load share a single timeout. It is set back to null at progress 100 or
	 * when the timeout fires.
	 */
	private TimerTask timerTask;	// 管理WebView超时
    /**
     * A single Timer thread serves every load and is cancelled in onDestroy, so it must be created
     * before the first page start.
     */
    private Timer mTimer;	// WebView超时
	private Handler mhandler;

    private TextView errorMsg;

    public static final String URL_DATA = "url_data";
	public static final String OPEN_URL = "web_url";
	/**
	 * Set by onReceivedError and by the timeout, and cleared by the back, forward and refresh
	 * buttons. While it is true, onPageFinished and onProgressChanged show the error text instead
	 * of the page.
	 */
	private boolean isWebError;
	private boolean isWebLoading;

	public String getJsobjectName()
	{
		return null;
	}

	public Object getJsBtobject()
	{
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matches the launcher's orientation, and calls setRequestedOrientation only when the
		// current value differs.
		int orientation = ScreenUtil.getInstance().getLauncherOrientation(this);
		if (orientation != getRequestedOrientation()) {
			setRequestedOrientation(orientation);
		}

		// 监听webview超时
		mhandler = new Handler(Looper.myLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the looper of onCreate. The timer thread only posts this message, so the
				// WebView is touched on this thread alone. Once isWebError is true, onPageStarted
				// returns early until the user goes back, forward or refreshes. Clearing timerTask
				// lets a later start schedule a new timeout.
				if (msg.what == MSG_WEB_TIME_OUT)
				{
					String timeoutUrl = (String)msg.obj;
					webView.stopLoading();
					Log.e("BtOneSDK", "timeoutUrl = " + timeoutUrl);
					showErrorPage();
					isWebError = true;
					timerTask = null;
				}
			}
		};

		setContentView(ResourceUtil.getLayoutId(this, "browser_webview_layout"));
		webView = findViewById(ResourceUtil.getId(this, "webview"));
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		webView.getSettings().setDomStorageEnabled(true);
		// App cache limit of 8 * 1024 * 1024 = 8388608 bytes, stored under the app's cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		// The database path is set only below API 17.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setDatabasePath(appCachePath);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源
		}

		// File access and file-URL cross access are turned off, while content-provider access
		// stays on above Honeycomb.
		webView.getSettings().setAllowFileAccess(false); // 不允许webview对文件的操作
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true); // 启用支持javascript
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS自动打开窗口
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webView.setWebChromeClient(new BtWebChromeClient());
		webView.setWebViewClient(new BtWebViewClient());
		webView.getSettings().setBlockNetworkImage(false); // 允许加载网络图片

		left_back = findViewById(ResourceUtil.getId(this, "left_back"));
		left_back.setOnClickListener(leftback);

		right_back = findViewById(ResourceUtil.getId(this, "forward"));
		right_back.setOnClickListener(rightback);

		loading_btn = findViewById(ResourceUtil.getId(this, "refresh"));
		loading_btn.setOnClickListener(loading);

		openoutside = findViewById(ResourceUtil.getId(this, "openout"));
		openoutside.setOnClickListener(openout);

		close_btn = findViewById(ResourceUtil.getId(this, "return_app"));
		close_btn.setOnClickListener(closeweb);

		errorMsg = findViewById(ResourceUtil.getId(this, "bterrormsg"));

		mTimer = new Timer();
		sdkDialog = new SDKDialog(this);
		// The dialog is shown and the WebView is GONE until onProgressChanged reaches 100, so the
		// user never sees a half-loaded page.
		sdkDialog.showDialog("");

		webView.setVisibility(View.GONE);
		Intent intent = getIntent();
		openWeb(intent);
	}

    /**
     * Posts through ThreadProxy to the main thread, so it can be called from any thread.
     */
    private void showWebPage()
	{
		ThreadProxy.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.VISIBLE);
				errorMsg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Both loading helpers check isShowing first, so repeated calls from several callbacks do not
	 * show or dismiss the dialog twice.
	 */
	public void dismissLoading(){
		if (sdkDialog.isShowing()){
			sdkDialog.dismiss();
		}
	}

    /**
     * Changes the views directly with no thread hop. Its callers here are the handler on the
     * onCreate looper and the WebView client callbacks.
     */
    protected void showErrorPage()
    {
        webView.setVisibility(View.GONE);
		errorMsg.setVisibility(View.VISIBLE);
    }

	@Override
	protected void onDestroy() {
		// Stops a pending timeout from firing on the closed page, and frees the WebView.
		mTimer.cancel();
		mhandler.removeMessages(MSG_WEB_TIME_OUT);
		webView.destroy();
		super.onDestroy();
	}

	public void showLoading(){
		if (!sdkDialog.isShowing()){
			sdkDialog.showDialog("");
		}
	}

	/**
	 * Acts only when history allows it. Clearing isWebError lets the new load's onPageStarted show
	 * loading and schedule a fresh timeout.
	 */
	View.OnClickListener leftback  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (webView.canGoBack()){
				isWebError = false;
				webView.goBack();
			}
		}
	};

	View.OnClickListener rightback  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (webView.canGoForward()){
				isWebError = false;
				webView.goForward();
			}
		}
	};

	/**
	 * Always clears the error state before reloading, even when the last load succeeded.
	 */
	View.OnClickListener loading  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isWebError = false;
			webView.reload();
		}
	};

	/**
	 * Opens currentUrl, the URL last reported to onPageStarted, in whatever app handles
	 * ACTION_VIEW for it.
	 */
	View.OnClickListener openout  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(currentUrl);
			intent.setData(content_url);
			startActivity(intent);
		}
	};

	View.OnClickListener closeweb  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	class BtWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			LogUtil.d("shouldOverrideUrlLoading url = " + url);
			String scheme = Uri.parse(url).getScheme();
			if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")){
				view.loadUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
			LogUtil.d("onPageStarted  url = " + url);
			// Recorded before the error check, so the open-outside button always uses the latest
			// URL, even while the error text is shown.
			currentUrl = url;
			if (isWebError){
				return;
			}
			showLoading();
			// Schedules a timeout only if none is pending. For example, if page A starts at 0 s
			// and redirects to B at 2 s, B finds timerTask set, so the timeout still fires at 60 s
			// and carries A's URL.
			if (timerTask == null) {
				isWebError = false;
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message timeOutMsg = mhandler.obtainMessage(MSG_WEB_TIME_OUT);
						timeOutMsg.obj = url;
						mhandler.sendMessage(timeOutMsg);
					}
				};
				mTimer.schedule(timerTask, WEB_TIME_OUT);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d("onPageFinished url = " + url);
			if(isWebError) {
				dismissLoading();
				showErrorPage();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("BtOneSDK", "onReceivedError failingUrl = " + failingUrl);
			Log.e("BtOneSDK", "onReceivedError errorCode = " + errorCode);
			dismissLoading();
			isWebError = true;
            showErrorPage();
		}

		@Override
		public void onLoadResource(WebView webView, String url){
			LogUtil.d("onLoadResource = " + webView.getProgress());
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend){
			resend.sendToTarget();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	class BtWebChromeClient extends WebChromeClient {
		// Load completed to dismissLoading
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			if(progress == 100) {
				dismissLoading();
                if (!isWebError)
                {
                    showWebPage();
                }
				else
				{
					showErrorPage();
				}
				if(timerTask != null){
					timerTask.cancel();
					timerTask = null;
				}
				LogUtil.d("isWebError = " + isWebError);
			}
			LogUtil.d("progress = " + progress);
		}
	}

	/**
	 * Returns the intent's URL_DATA bundle, first attaching a new empty one when none is present.
	 * Callers put query parameters into it for openWeb.
	 */
	public static Bundle getUrlBundle(Intent intent)
	{
		Bundle data =intent.getBundleExtra(BrowserActivity.URL_DATA);
		if (data == null)
		{
			data = new Bundle();
			intent.putExtra(BrowserActivity.URL_DATA, data);
		}
		return data;
	}

	/**
	 * Builds an explicit intent for this activity with the URL under OPEN_URL; the query
	 * parameters go through getUrlBundle.
	 */
	public static Intent getUrlIntent(Context context, String url)
	{
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(BrowserActivity.OPEN_URL, url);
		return intent;
	}

	/**
	 * Appends the URL_DATA entries to OPEN_URL as a query string and loads the result. Null values
	 * and values of other than simple types are skipped, values are URL-encoded, and key order
	 * follows the bundle's key set.
	 */
	public void openWeb(Intent intent)
	{
		Bundle params = intent.getBundleExtra(BrowserActivity.URL_DATA);
		String openUrl = intent.getStringExtra(BrowserActivity.OPEN_URL);

		StringBuilder postparam = new StringBuilder();
		if (params != null && params.size() > 0)
		{
			String separator = "";
			for (String key : params.keySet())
			{
				Object value = params.get(key);
				if (value == null)
				{
					continue;
				}
				if (value instanceof String || value instanceof Integer || value instanceof Boolean
						|| value instanceof Long || value instanceof Float || value instanceof Double
						|| value instanceof Short)
				{
					// "&" is added only before the second and later pairs, so the query never
					// starts with a separator.
					if (postparam.length() > 0)
					{
						separator = "&";
						postparam.append(separator);
					}
					postparam.append(key).append("=");
					postparam.append(Uri.encode("" + value));
				}
			}
		}

		if (postparam.length() > 0)
		{
			LogUtil.d("postdata = [" + postparam + "]");
			String postdata = postparam.toString();
			// A URL ending in "?" takes the parameters directly. Otherwise "&" is used if the URL
			// already has a "?", and "?" if it does not.
			if (!openUrl.endsWith("?"))
			{
				openUrl += openUrl.contains("?") ? "&" : "?";
			}
			openUrl += postdata;
		}
		webView.loadUrl(openUrl);
	}
}
