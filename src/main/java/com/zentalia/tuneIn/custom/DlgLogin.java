/*
 * Shows a login web page in a borderless, centered dialog and hands back a code found in a
 * redirect URL. The constructor stores the URL, and init configures the WebView, installs the
 * navigation-watching client, loads the page and wires the close button. The inner client inspects
 * each navigation: custom-scheme links are swallowed, a query parameter named "as" is passed to
 * the OnLoginListener through getAS, and a denied-access redirect is swallowed. The close button
 * dismisses the dialog and calls onClose. The listener is read only when those events happen, so
 * it may be set after construction.
 */
package com.zentalia.tuneIn.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zentalia.res.Res2;

public class DlgLogin extends Dialog {
    ImageView btn_close;
    private DlgLogin.OnLoginListener onLoginListener;
    WebView wv_login;
    private Context mContext;
    private String loginUrl = "";

    private static final String TAG = "DLGLOGIN";

    public DlgLogin(Context context, String loginUrl){
        super(context);
        mContext = context;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // requestFeature has to precede the setContentView call made in init.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.loginUrl = loginUrl;
        init(context);
    }

    private void init(Context context){
        setContentView(LayoutInflater.from(context).inflate(Res2.LayoutRes.dlg_login, null));
        wv_login = (WebView)findViewById(Res2.IdRes.dlg_login_wv);
        WebSettings webSettings = wv_login.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 9;en-us; RVL-AL09 Build/HUAWEIRVL-AL09) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.1 Mobile Safari/537.36");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets the page store cookies from domains other than its own during the login flow.
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv_login,true);
        wv_login.setWebViewClient(new WebViewChromeClient());
        btn_close = (ImageView)findViewById(Res2.IdRes.dlg_close_btn);
        // Loading starts inside the constructor, before the close button is wired. The WebView
        // loads asynchronously, so the client callbacks below run later.
        wv_login.loadUrl(loginUrl);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgLogin.this.dismiss();
                if(onLoginListener != null)
                    onLoginListener.onClose();
            }
        });
    }

    public void setOnLoginListener(DlgLogin.OnLoginListener listener){
        onLoginListener = listener;
    }

    // 调用者需要实现该回调
    public interface OnLoginListener {
        void getAS(String code);

        void onClose();
    }

    class WebViewChromeClient extends WebViewClient {

        String strError = "error=access_denied";
        String strCode = "as";
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.i(TAG, "onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.i(TAG, "onReceivedError：" + errorCode + ", description: " + description+", failingUrl : "+failingUrl);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the redirect URL carries the login code, so it is not logged
            Log.i(TAG, "shouldOverrideUrlLoading");
            // Navigations containing the custom scheme are cancelled by returning true, so the
            // WebView never tries to open them.
            if (url.contains("tunein://"))
            {
                return true;
            }
            else
            if (url.contains(strCode+"="))
            {
                // The substring test on "as=" also matches names such as "alias=", so the query is
                // parsed and only a parameter named exactly "as" is accepted; a query of as=abc
                // yields the code abc. If no such name exists, control falls through to the
                // default handling at the end.
                Uri uri = Uri.parse(url);
                for (String paramName : uri.getQueryParameterNames()) {
                    if (paramName .equals(strCode)){
                        String code = uri.getQueryParameter(strCode);
                        Log.i(TAG, "code received");
                        if(onLoginListener != null)
                            onLoginListener.getAS(code);
                        return true;
                    }
                }
            }
            else
            if (url.contains(strError))
            {
                // Reached only when the URL has no "as=" substring. The navigation is cancelled
                // and the listener is not called.
                Log.i(TAG, "用户取消");
                return true;
            }

            // Any other URL keeps the WebView's default handling and loads normally.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
