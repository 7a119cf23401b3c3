/*
 * Runs the TuneIn sign-in inside a WebView and turns the authorization redirect into a token
 * request. The host sets the serial, the need-login flag, the slot id and a login listener.
 * initValues builds the WebView and its popup handling, and initData then either swaps straight to
 * the index page or loads the sign-in URL. A URL client watches each navigation: a code query
 * parameter goes through setCode to TuneInLoginPresenter, whose result comes back through
 * onLoginSuccess or onLoginError, while an access-denied error pops this fragment. Windows opened
 * by the page get a second WebView stacked over the first.
 */
package com.zentalia.tuneIn.view.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.presenter.TuneInLoginPresenter;
import com.zentalia.tuneIn.utils.LocationUtils;
import com.galsaza.utils.StringUtils2;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.view.account.iview.TuneinLoginView;
import com.zentalia.tuneIn.view.callBack.OnLoginListener;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;

import java.util.Set;

public class FragmentTuneInLogin extends BaseFragment implements TuneinLoginView {

    /**
     * Log tag shared by this fragment and both inner URL clients.
     */
    private static String TAG = "FragmentTuneInLogin";
    /**
     * Main sign-in WebView. It is built in code in initValues rather than taken from the layout,
     * and it is what initData loads the sign-in URL into.
     */
    private WebView tunein_login_wv;
    /**
     * fragTab 新加一个 Fragment
     */
    private int fragId;
    /**
     * 登录监听接口
     */
    private OnLoginListener onLoginListener;
    /**
     * cookie 管理
     */
    private CookieManager cookieManager;
    /**
     * 序列号
     */
    private String serial = "";
    /**
     * 是否需要重新登录
     */
    private boolean isneedlogin;
    /**
     * 布局view
     */
    private RelativeLayout tunein_login_rl;
    /**
     * 登录出现新网页
     */
    private WebView web2;
    /**
     * Presenter
     */
    private TuneInLoginPresenter tuneInLoginPresenter;


    /**
     * 登录成功监听接口
     *
     * @param onLoginListener 登录成功的监听
     */
    public void setOnLoginListener(OnLoginListener onLoginListener) {
        // Must be set before a login result arrives, because onLoginSuccess and onLoginError call
        // this listener without a null check.
        this.onLoginListener = onLoginListener;
    }

    /**
     * @param isneedlogin 是否需要重新登录 T:需要
     */
    public void setIsNeedLogin(boolean isneedlogin) {
        // Read in initData: false skips the WebView and replaces this fragment with the index
        // page.
        this.isneedlogin = isneedlogin;
    }

    /**
     * @param serial 序列号
     */
    public void setSerial(String serial) {
        // Passed with the stored state to UrlUtils.getLoadUrl to build the sign-in URL; stays an
        // empty string if never set.
        this.serial = serial;
    }

    @Override
    public BaseFragment setFragId(int fragId) {
        // Also handed to FragTuneInIndex and used as the container id for
        // TuneInFragTabUtils.replaceFrag when no login is needed.
        this.fragId = fragId;
        // Returns this so the call can be chained after construction.
        return this;
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain tunein_login_rl, which initValues looks up and fills with the
        // WebView.
        return Res2.LayoutRes.frag_tunein_login;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initValues() {
        // The shared cookie store is enabled before any page loads, so the sign-in session cookies
        // are kept across redirects.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The last known location is stored through TuneInToolUtils before the sign-in page is
        // loaded.
        LocationUtils utils = LocationUtils.getInstance(getActivity());
        Location lastKnownLocation = utils.showLocation();
        TuneInToolUtils.saveLoaction(getActivity(), lastKnownLocation);
        // The presenter reports back through this fragment's TuneinLoginView methods.
        tuneInLoginPresenter = new TuneInLoginPresenter(getActivity(), this);
        tunein_login_rl = rootView.findViewById(Res2.IdRes.tunein_login_rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView fills tunein_login_rl, so a popup WebView added later to the same
        // RelativeLayout lies on top of it.
        tunein_login_wv = new WebView(getActivity());
        tunein_login_wv.setLayoutParams(layoutParams);
        tunein_login_rl.addView(tunein_login_wv);
        WebSettings settings = tunein_login_wv.getSettings();

        // Allowing scripts to open windows and enabling multiple-window support is what sends the
        // page's new-window requests to onCreateWindow below instead of loading them in place.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许本地读取
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);

        //模拟我程序是浏览器
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 9;en-us) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.1 Mobile Safari/537.36");

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(tunein_login_wv, true);
        }
        // Each new window from the page becomes web2, and closing a window removes web2 from the
        // layout.
        tunein_login_wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.i(TAG, "onCreateWindow");
                // Each popup overwrites the web2 reference, so only the newest popup can later be
                // removed.
                web2 = new WebView(getActivity());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                web2.setLayoutParams(layoutParams);
                WebSettings settings = web2.getSettings();
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                //允许本地读取
                settings.setAllowFileAccess(true);
                settings.setSupportMultipleWindows(true);
                //模拟我程序是浏览器
                settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 9;en-us) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.1 Mobile Safari/537.36");
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(web2, true);
                    // Mixed-content blocking is applied to the popup only, not to the main
                    // WebView.
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                // Added after the main WebView, so it covers it completely while open.
                tunein_login_rl.addView(web2);


                // Above API 24 the popup uses the main view's client, which leaves unmatched URLs
                // to default handling; at 24 and below WebView2Client loads them into web2 itself.
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion > 24) {
                    web2.setWebViewClient(new WebViewCClient());
                } else {
                    web2.setWebViewClient(new WebView2Client());
                }
                // Closing from inside the popup removes it, leaving the main sign-in page visible
                // again.
                web2.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        Log.i(TAG, "onCloseWindow1");
                        tunein_login_rl.removeView(web2);
                    }
                });
                // The new WebView has to go back through the transport, the message has to be sent
                // and true returned for the page to receive its window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(web2);
                resultMsg.sendToTarget();
                return true;
            }


            @Override
            public void onCloseWindow(WebView window) {
                Log.i(TAG, "onCloseWindow");
                // Removes whatever web2 currently points to, whatever the window argument is.
                tunein_login_rl.removeView(web2);
            }
        });

        // The main view uses WebViewCClient on every API level.
        tunein_login_wv.setWebViewClient(new WebViewCClient());
    }

    @Override
    protected void initData() {
        // The flag, fragId and serial are read here, so their setters must have run before
        // initData.
        if (!isneedlogin) {
            FragTuneInIndex fragTuneInIndex = new FragTuneInIndex();
            fragTuneInIndex.setFragId(fragId);
            // Replaces this fragment with the index page in the fragId slot.
            TuneInFragTabUtils.replaceFrag(getActivity(), fragId,
                    fragTuneInIndex, false);
        } else {
            Log.i(TAG, "initData url=" + UrlUtils.getLoadUrl(serial, TuneInToolUtils.getState(getActivity())));
            // The URL is built twice from the same serial and stored state, once for the log and
            // once to load.
            tunein_login_wv.loadUrl(UrlUtils.getLoadUrl(serial, TuneInToolUtils.getState(getActivity())));
        }
    }

    @Override
    public void onLoginSuccess(RefreshTokenCallBack result) {
        // The listener runs before the token is saved, so anything loginSuccess reads
        // synchronously from that store still holds the previous value.
        onLoginListener.loginSuccess(result);
        TuneInToolUtils.saveTokenInfo(getActivity(), result);
    }

    @Override
    public void onLoginError() {
        // The WebView cache is cleared before the listener is told of the failure.
        TuneInToolUtils.clearWebViewCache(getActivity());
        onLoginListener.loginFail();

    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }


    /**
     * 用获取到的 code 刷新 token
     *
     * @param code 授权 code
     */
    private void setCode(String code) {
        // Only a non-empty code reaches the presenter. An empty or null code shows a toast and
        // leaves the WebView where it is.
        if (!StringUtils2.isEmpty(code)) {
            tuneInLoginPresenter.refreshToken(code);
        } else {
            toastMsg("登录出现异常");
        }
    }

    /**
     * 用户取消
     */
    private void userCancel() {
        // Pops this fragment off the stack; no listener callback is made on cancel.
        TuneInFragTabUtils.popBack(getActivity());
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged.
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + "  data=" + data);

    }

    final class WebViewCClient extends WebViewClient {

        /**
         * Both markers are matched with contains anywhere in the URL, not only in the query.
         */
        String strError = "error=access_denied";
        String strCode = "code";

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading");

            // Branches are tested in this order, so a URL containing code= never reaches the
            // cancel branch. For example ?error=access_denied&error_code=1 matches code= through
            // error_code, has no parameter named code, and falls through to super without
            // userCancel.
            if (url.contains("tunein://")) {
                return true;
            } else if (url.contains(strCode + "=")) {
                // contains is only a filter and the parameter name must match exactly, so
                // ?postcode=1 passes the filter but finds no match and falls through.
                Uri uri = Uri.parse(url);
                Set<String> params = uri.getQueryParameterNames();
                for (String param : params) {
                    if (param.equals(strCode)) {
                        String code = uri.getQueryParameter(strCode);
                        // Returning true stops the WebView from loading the redirect target once
                        // the code is taken.
                        setCode(code);
                        return true;
                    }
                }
            } else if (url.contains(strError)) {
                Log.i(TAG, "用户取消");
                userCancel();
                return true;
            }
            // Returns the default decision, which lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * Popup client used up to API 24. It matches URLs like WebViewCClient, but it loads any URL it
     * does not match into web2 by hand.
     */
    final class WebView2Client extends WebViewClient {

        String strError = "error=access_denied";
        String strCode = "code";

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // As in WebViewCClient, a certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading");

            // Same branch order and matching rules as WebViewCClient.shouldOverrideUrlLoading.
            if (url.contains("tunein://")) {
                return true;
            } else if (url.contains(strCode + "=")) {
                Uri uri = Uri.parse(url);
                Set<String> params = uri.getQueryParameterNames();
                for (String param : params) {
                    if (param.equals(strCode)) {
                        String code = uri.getQueryParameter(strCode);
                        setCode(code);

                        return true;
                    }
                }
            } else if (url.contains(strError)) {
                Log.i(TAG, "用户取消");
                userCancel();
                return true;
            }

            // Unmatched URLs, including code= URLs without a code parameter, are loaded into web2
            // and the default load is stopped by returning true. The view argument is ignored, so
            // the load goes to the current popup.
            web2.loadUrl(url);
            return true;
        }
    }

}
