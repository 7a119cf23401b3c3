/*
 * Shows a titled web page inside a fragment with a back button. The caller sets the title and url
 * before the view is created. onCreateView inflates the layout once. On every call, initViews sets
 * the title, configures JavaScript and caching and loads the url, and bindBackButton calls
 * FragmentUtils.popBackStack for the hosting activity.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

public class FaqWebFragment extends Fragment {
    private View rootView;
    private Resources resources = null;
    private TextView titleView;
    private WebView webView;
    private String title = "";
    private String url = "";
    /**
     * Appended to the activity's cache directory to form the WebView's database and app cache
     * location.
     */
    private final String cachePath = "/webcache";

    public FaqWebFragment()
    {

    }

    /**
     * Read when loadWebPage runs from initViews, so it must be set before the fragment's view is
     * created.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, but the setup below runs on every
        // call and loads the page again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
        }
        initViews();
        bindBackButton();
        setupViews();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(title);

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        loadWebPage();
    }

    public void bindBackButton() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popBackStack(getActivity());
            }
        });
    }

    public void setupViews() {
        onPostSetup();
    }

    private void onPostSetup() {
    }

    //--------------------------------------------------
    // 加载网页
    //---------------------------------------------------
    public void loadWebPage() {
        configureWebSettings();
        // Apart from shouldOverrideUrlLoading, each override here only calls the superclass, so
        // page loading otherwise keeps WebViewClient's default behaviour.
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView webview, String resConnectStr) {
                super.onLoadResource(webview, resConnectStr);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webview, String addrConnectStr, Bitmap favicon) {
                super.onPageStarted(webview, addrConnectStr, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String addrConnectStr) {
                super.onPageFinished(view, addrConnectStr);
            }

            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
            }
        };
        webView.setWebViewClient(webviewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once, before the default handling runs.
                result.confirm();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // Loading starts only after both clients are set, so the first navigation already goes
        // through them.
        webView.loadUrl(url);
    }

    /**
     * 缓存相关的设置
     */

    public void configureWebSettings() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // 支持缓存
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // apk中data到文件路径的缓存目录
        String path = getActivity().getCacheDir().getPath() + cachePath;
        ws.setDatabasePath(path);
        // 设置App缓存路径
        ws.setAppCachePath(path);
        //启用缓存对象
        ws.setAppCacheEnabled(true);
    }


}
