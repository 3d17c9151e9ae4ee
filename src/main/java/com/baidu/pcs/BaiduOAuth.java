/*
 * Runs an OAuth login in a full-screen dialog that holds a WebView, and reports the result to a
 * DialogListener. startDialogAuth clears session cookies, builds the authorize URL from the API
 * key and scopes, and shows the dialog. onCreate then builds the WebView and loads that URL.
 * OAuthWebViewClient watches each page: a denied redirect cancels the login. A page that finishes
 * on the login-success path has its URL parameters parsed, an absolute expiry and the BDUSS cookie
 * added, and is sent to onComplete. Every page start restarts a 90-second timer that stops loading
 * and reports "time out". The dialog and spinner live in statics shared by instance() callers
 * until removeInstance clears them.
 */
package com.baidu.pcs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ServerURL;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 使用方法：
 *   调用startDialogAuth发起登录（请用permissions参数申请相应权限），
 *   登录结果通过DialogListener的相应回调通知，按相应逻辑判断即可。
 */
class BaiduOAuth extends Dialog {

    /**
     * Shared dialog returned by instance(). After removeInstance nulls it, the next instance()
     * builds a new one, because the old one's timer has been cancelled for good.
     */
    private static BaiduOAuth  mInstance = null;

    /**
     * Only one spinner exists at a time. onCreate creates it with the dialog's context, and it is
     * reused until removeInstance nulls it.
     */
    private static ProgressDialog mSpinner = null;

    /**
     * Matched with contains anywhere in the URL, including query and fragment, so any redirect
     * carrying it counts as a refusal.
     */
    private final String Key_UserDenied = "error=access_denied";
    /**
     * Path marker of the redirect page whose URL carries the token. onPageFinished checks for it
     * only once the page has finished loading.
     */
    private final String Key_LoginSuccess = "/login_success";
    /**
     * Matches only the authorize request itself, so the spinner appears for that page and not for
     * later pages of the login flow.
     */
    private final String Key_StartLoading = "authorize?response_type=token";
    /**
     * getBduss reads cookies for this URL. It is the same server the login URL points at, so
     * cookies the login pages set there are found.
     */
    private final String CookieURL = ServerURL.getOAuthUrl();
    /**
     * Padding in pixels on each of the four sides of the WebView container.
     */
    private final int Value_Margin = 10;
    /**
     * 90,000 ms, counted from each page start until that page finishes or the next page starts.
     */
    private final int Timeout_Interval = 1000 * 90;
    /**
     * WebView progress runs from 0 to 100, so any lower value means the page was still loading
     * when the timeout fired.
     */
    private final int State_FinishLoading = 100;
    private final String Msg_Timeout = "time out";
    private static final String Txt_PleaseWait = "请等待....";

    /**
     * startDialogAuth appends the API key straight after client_id= and then an optional scope.
     * For example, key abc with scopes basic and netdisk gives ...client_id=abc&scope=basic
     * netdisk, joined by a space and not encoded here.
     */
    private final String Url_Login = ServerURL.getOAuthUrl() + "?"
        + "response_type=token&force_login=1&" + "redirect_uri=oob&display=mobile&client_id=";

    
    //超时事件
    private TimerTask   mTimeoutEvent     = new TimerTask() {
        // Built while the dialog is being constructed, so it posts to the looper of the thread
        // that constructs the dialog.
        private Handler mHandler = new Handler();
        
        // Runs on the Timer's background thread. Only the cancel happens here; all view work is
        // posted to the handler.
        public void run() {
            NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth mTimeoutEvent run");
            // startRunning passes 1 as the repeat period in milliseconds, so the task it schedules
            // cancels itself on its first run before calling this one.
            cancel();
            //一定要切换到主线程
            mHandler.post(
                    new Runnable() {
                        public void run() {
                            mTimeoutCount.stopRunning();
                            NetDiskLog.d("BDPCSSSOSDK",
                                         "BaiduOAuth mTimeoutEvent run 2 ");
                            // A page that has reached progress 100 is left alone, so a timeout
                            // that races with a finished page does nothing.
                            if (mWebView != null
                                && mWebView.getProgress() < State_FinishLoading) {
                            	NetDiskLog.d("BDPCSSSOSDK",
                                        "BaiduOAuth mTimeoutEvent run 2 3 ");
                                mWebView.stopLoading();
                                // The dialog is dismissed before the listener hears of the
                                // timeout, so the listener never sees a live dialog.
                                removeInstance();
                                if (null != mListener)
                                    mListener.onException(Msg_Timeout);
                            }
                        }
                    }
            );
        }
    };

    /**
     * 定时器， 检测登录是否超时
     */
    class TimeoutTimer extends Timer {
        /**
         * True from startRunning until stopRunning. onPageStarted reads it to stop the previous
         * countdown before starting a new one.
         */
        private boolean mIsRunning = false;

        /**
         * Wrapper task from the latest start, kept so that stopRunning can cancel it without
         * cancelling the Timer itself.
         */
        private TimerTask mTask = null;

        public boolean isRunning() {
            return mIsRunning;
        }
        /**
         * 停止超时器
         */
        public void stopRunning() {
            if (mTask != null)
                mTask.cancel();
            // Drops cancelled tasks from the queue. The Timer thread stays alive, so the same
            // timer can be started again for the next page.
            purge();
            mIsRunning = false;
        }

        /**
         * 开启超时器
         */
        public void startRunning(
                final TimerTask timeTask, int millisec, int counts) {
            try {
            	// If the timer is already running, nothing new is scheduled but the flag stays
            	// true, so callers stop it first to restart the countdown.
            	if (!mIsRunning) {
            		// A fresh wrapper each time, because a java.util.TimerTask that has been
            		// scheduled or cancelled cannot be scheduled again. The passed timeTask is
            		// never scheduled itself, only run, so mTimeoutEvent can be reused across
            		// pages.
            		mTask = new TimerTask() {
            			public void run() {
            				cancel();
            				timeTask.run();
            			}
            		};
            		schedule(mTask, millisec, counts);
            	}
            } catch (Exception e) {
                NetDiskLog.e("pcs", "is running -----------");
            }
            // Set even when schedule threw, so isRunning reports true without a pending task.
            mIsRunning = true;
        }
    }

    /**
     * 监听接口，反馈结果
     */
    public interface DialogListener {
        /**
         * 登录成功
         */
        public void onComplete(Bundle values);

        /**
         * 登录抛出异常
         * 
         * @param msg
         */
        public void onException(String msg);

        /**
         * 取消登录
         */
        public void onCancel();
    }

    /**
     * 获取该类实例
     * 
     * @param context
     *            上下文环境
     * @return 该类实例
     */
    public static BaiduOAuth instance(Context context) {
        // The context is used only on the first call; later calls return the existing dialog
        // whatever context they pass.
        if (null == mInstance)
            mInstance = new BaiduOAuth(context);
        return mInstance;
    }

    /**
     * 清除该类实例
     */
    public static void removeInstance() {
        // Dismisses the spinner, then ends the timeout timer and dismisses the dialog, and clears
        // both statics. Both references are null-checked, so a second call does nothing more.
        dismissSpinner();
        if (null != mInstance) {
            // Cancelling the Timer ends its thread permanently, which is why the instance
            // reference is dropped right after.
            mInstance.mTimeoutCount.cancel();
            mInstance.dismiss();
        }
        mSpinner = null;
        mInstance = null;
    }

    private static ProgressDialog createSpinner(Context context) {

        // Once created, the spinner is returned as is and the context argument is ignored.
        if (mSpinner == null) {

            mSpinner = new ProgressDialog(context);

            // Window features must be requested before the dialog is first shown.
            mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mSpinner.setCanceledOnTouchOutside(false);

            mSpinner.setMessage(Txt_PleaseWait);

        }
        return mSpinner;
    }

    private static void dismissSpinner() {
        if (mSpinner != null) {
            // The reference is kept, so onPageStarted can show the same spinner again after
            // dismissing it.
            mSpinner.dismiss();
        }

    }

    /**
     * Set by startDialogAuth. The denial, error, timeout and back-key paths check it for null
     * before calling it.
     */
    private DialogListener     mListener      = null;

    private WebView              mWebView      = null;

    private FrameLayout        mContent       = null;

    /**
     * startDialogAuth sets this before show(), and onCreate reads it, so it must be set before the
     * first show.
     */
    private String             mUrlToLoad      = null;

    /**
     * One timer per dialog. removeInstance cancels it together with the dialog.
     */
    private TimeoutTimer          mTimeoutCount      = new TimeoutTimer();

    /**
     * Private so that instance() is the only way to get a dialog; the theme makes it full screen
     * with no title.
     */
    private BaiduOAuth(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setUpWebView calls setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createSpinner(this.getContext());
        setUpWebView();
    }

    private void setUpWebView() {
        mContent  = new FrameLayout(this.getContext());
        LinearLayout webViewContainer = new LinearLayout(this.getContext());
        mWebView = new WebView(this.getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Sends every navigation and load event to OAuthWebViewClient, which holds all of the
        // login logic.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // 自适应屏幕
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Stops the WebView from storing form entries or passwords typed into the login page.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        webViewContainer.setPadding(
                Value_Margin, Value_Margin,
                Value_Margin, Value_Margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
        // Dialog.onCreate runs only on the first show of an instance, so the URL loads once. Later
        // show calls on the same instance do not reload it.
        mWebView.loadUrl(mUrlToLoad);
        NetDiskLog.d("BDPCSSSOSDK",
                    "BaiduOAuth mWebView.loadUrl(mUrlToLoad)");
        
        setContentView(mContent);
    }

    /**
     * Drives the login from WebView callbacks. It restarts the timeout and spinner at each page
     * start, stops them at each page finish, and ends the dialog on denial, load error, or a
     * finished success page.
     */
    public class OAuthWebViewClient extends WebViewClient {

        @Override
        /**
         * PCS登录加载每个URL都会回调此方法
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NetDiskLog.d("BDPCSSSOSDK",
                         "BaiduOAuth shouldOverrideUrlLoading +++");
            boolean ret = false;
            // The denial check comes before the scheme check, so a denial URL with any scheme is
            // caught here.
            if (view != null && url != null && url.contains(Key_UserDenied)) {

                NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth Key_UserDenied +++");
                if (mListener != null)
                    mListener.onCancel();
                
                dismissSpinner();
                if(mTimeoutCount != null)
                    mTimeoutCount.stopRunning();

                // shown表示窗口是否可见
                if (view.isShown()) {
                    // Removal happens only while the WebView is on screen; otherwise the dialog
                    // stays, with its timer already stopped.
                    removeInstance();
                }
                // Returning true keeps the WebView from loading the denial URL; false lets it load
                // http and https pages itself.
                ret = true;
                NetDiskLog
                             .d("BDPCSSSOSDK",
                                "BaiduOAuth shouldOverrideUrlLoading ---");
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // 非http(s)链接交由外部应用打开
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                // A URL with any other scheme, such as a market or tel link, goes to an outside
                // app, and a missing handler is ignored.
                startActivitySafely(BaiduOAuth.this.getContext(), intent);
                ret = true;
            }
            return ret;
        }

        /**
         * 加载失败，回调此方法
         * 
         * @param errorCode
         *            错误代码
         * @param description
         *            错误描述
         * @param failingUrl
         *            加载失败的URL
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth onReceivedError +++");
            // Errors that arrive while the WebView is hidden are logged but not reported.
            if (view != null && view.isShown()) {
                if (mListener != null)
                    mListener.onException(description);
                dismissSpinner();
                removeInstance();
            }
            NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth onReceivedError ---");
        }

        /**
         * 开始加载某个URL时调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	NetDiskLog.d("BDPCSSSOSDK",
                    "BaiduOAuth onPageStarted +++");
            if (view != null && view.isShown()) {
            	NetDiskLog.d("BDPCSSSOSDK",
                        "BaiduOAuth onPageStarted 2 +++ ");
                // 启动菊花
                if (url != null && url.contains(Key_StartLoading)) {
                    // dismiss then show on the same ProgressDialog brings it back to the front
                    // rather than stacking a second one.
                    dismissSpinner();
                    mSpinner.show();
                }
                // 启动超时定时器
                if (mTimeoutCount.isRunning()) {
                    mTimeoutCount.stopRunning();
                }
                mTimeoutCount.startRunning(
                        mTimeoutEvent, Timeout_Interval, 1);
        }
        	NetDiskLog.d("BDPCSSSOSDK",
                       "BaiduOAuth onPageStarted ---");
        }

        /**
         * 完成加载某个URL时调用
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stopped on every page finish, even while hidden, so a finished page cannot time out.
            if (mTimeoutCount != null)
                mTimeoutCount.stopRunning();
            if (view != null && view.isShown()) {
               dismissSpinner();
               if (url != null && url.contains(Key_LoginSuccess)) {
                   NetDiskLog.d("BDPCSSSOSDK",
                                "BaiduOAuth onPageFinished Key_LoginSuccess +++ ");
                   
                   // For example, .../login_success#expires_in=2592000&access_token=xyz gives
                   // expires_in "2592000" and access_token "xyz".
                   Bundle values = parseUrl(url);
                   String expires_in = values.getString("expires_in");
                   long expirseDate = 0;
                   // If expires_in is missing or not a number, parseLong throws and the expiry
                   // stays 0, stored as "0".
                   try {
                       // For expires_in 2592000, this is now + 2,592,000,000 ms minus 86,400.
                       expirseDate = System.currentTimeMillis()
                           + Long.parseLong(expires_in) * 1000 - 24 * 3600;
                   } catch (Exception e) {
                   }
                   // Replaces the relative seconds with an absolute epoch-millisecond value,
                   // stored as a string.
                   values.putString("expires_in", "" + expirseDate);
                   // Read after the login pages have set cookies for the OAuth server.
                   values.putString("BDUSS", getBduss());
                   mListener.onComplete(values);
                   // Called after onComplete, so the listener runs while the dialog is still
                   // showing.
                   removeInstance();
                   NetDiskLog
                                .d("BDPCSSSOSDK",
                                   "BaiduOAuth onPageFinished Key_LoginSuccess --- ");
               }
           }
           NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth onPageFinished ---");
        }
        
        /**
         * ssl证书鉴权
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth onReceivedError +++");
            // Covers every kind of SSL error. No prompt is shown, and the page over that
            // connection does not load.
            handler.cancel(); // 拒绝无效证书
        }
    }

    /**
     * 触发登录事件
     * 
     * @param activity  
     *            上下文启动环境
     * @param permissions 
     *            权限scope
     * @param apiKey 
     *            应用ID
     * @param listener
     *            监听器，反馈登录结果
     * @return 是否触发（listener为空时该值为false）
     */
    public boolean startDialogAuth(Context activity, String[] permissions,
            String apiKey, DialogListener listener) {

        NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth startDialogAuth +++");

        // Only a null listener makes this return false; any other case shows the dialog.
        boolean ret = true;
        if (listener == null) {
            ret = false;
        } else {
            // 删除cookie 来确保用户没有被之前的cookie记住
            CookieSyncManager.createInstance(activity);
            CookieManager cookieManager = CookieManager.getInstance();
            // Only session cookies are removed; persistent cookies stay. The sync then flushes the
            // change.
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();

            mListener = listener;
            // 如果没有联网权限，报错
            final int perm = activity.checkCallingOrSelfPermission("android.permission.INTERNET");
            // The dialog is still shown after this exception is reported.
            if (perm != PackageManager.PERMISSION_GRANTED) {
                mListener.onException("Application requires permission to access the Internet");
            }
            // 准备URL
            String scope = "";
            // permissions must be non-null. An empty array adds no scope parameter.
            if (permissions.length > 0) {
                scope = "&scope=" + TextUtils.join(" ", permissions);
            }
            String url0 = Url_Login + apiKey;
            if (scope.length() != 0)
                url0 += scope;
            mUrlToLoad = url0;

            // The first show triggers onCreate, which builds the WebView and loads mUrlToLoad.
            this.show();
            NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth startDialogAuth ---");
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	NetDiskLog.d("BDPCSSSOSDK",
                "dispatchKeyEvent");
        // 屏蔽长按菜单键
        if (event.getRepeatCount() > 0
            && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        	 NetDiskLog.i("BDPCSSSOSDK",
                     "dispatchKeyEvent return true");
           return true;        
        }else{
        	return super.dispatchKeyEvent(event);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NetDiskLog.d("BDPCSSSOSDK",
                     "BaiduOAuth onKeyDown +++");
        boolean ret = false;
        // Back is consumed and counts as a cancel. It stops loading, the timer and the dialog, and
        // tells the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            mWebView.stopLoading();
            if(mTimeoutCount != null)
                mTimeoutCount.stopRunning();
            if (mListener != null)
                mListener.onCancel();
            removeInstance();
        }
        NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth onKeyDown ---");
        return ret;
    }

    /**
     * 启动Activity，找不到或无权限启动时不抛出异常
     */
    public void startActivitySafely(Context context, Intent intent) {
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        } catch (SecurityException e) {
            NetDiskLog
                         .e("BDPCSSSOSDK",
                            "Launcher does not have the permission to launch "
                                + intent
                                + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity."
                                + e.toString());

        }
    }
    
    /**
     * 获取cookie中的BDUSS项
     * 
     * @return bduss
     */
    private String getBduss() {
      NetDiskLog.d("BDPCSSSOSDK", "BaiduOAuth getBduss ");
        // Stays null when no cookie part contains BDUSS.
        String ret = null;
        /**
         * 从cookie中获取BDUSS
         */
        CookieManager cookieManager = CookieManager.getInstance();
        // 访问过的URL
        String cookies = cookieManager.getCookie(CookieURL);
        // For example, "a=1; BDUSS=xyz; b=2" gives the part " BDUSS=xyz", whose value is "xyz".
        // The first part containing BDUSS anywhere wins, and a value holding '=' keeps only the
        // text before its next '='.
        String[] parts = cookies.split(";");
        for (String part : parts) {
            if (part.contains("BDUSS")) {
                String[] nameValue = part.split("=");
                if (nameValue.length > 1) {
                    ret = nameValue[1];
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Parse a URL query and fragment parameters into a map of name-value
     * parameters.
     * 
     * @param url the URL as a string.
     * @return Parameters
     */
    private Bundle parseUrl(String url) {
        try {
            URL u = new URL(url);
            // The query is parsed first and the fragment second, so a name found in both keeps the
            // fragment's value.
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            // An unparsable URL gives an empty Bundle, so expires_in becomes 0 and there is no
            // token.
            return new Bundle();
        }
    }

    /**
     * Parse a URL query and fragment parameters into a map of name-value parameters.
     * 
     * @param s the query and fragment parameters.
     * @return Parameters
     */
    private Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            // For example, "a=1&b=x%20y&c" gives a "1", b "x y" and c "". A value holding '='
            // keeps only the text before that '='.
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                params.putString(URLDecoder.decode(v[0]),
                        v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return params;
    }
    
}
