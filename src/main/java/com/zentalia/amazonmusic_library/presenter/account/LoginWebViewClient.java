/*
 * Watches the login WebView's navigations for the OAuth redirect. When a URL carries both the code
 * parameter and a scope parameter, it shows the loading view, exchanges the code through
 * AMAccessTokenPresenter, and reports the token bean or the failure to IAMLogin. A URL containing
 * the error marker reports failure at once. Returning true in both cases keeps the WebView from
 * loading the redirect target itself, while any other URL loads normally.
 */
package com.zentalia.amazonmusic_library.presenter.account;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.view.account.iView.IAMLogin;

public class LoginWebViewClient extends WebViewClient {

    private static String TAG = "LoginWebViewClient";
    private String client_id;
    private String client_secret;
    private String redirect_url;
    private IAMLogin iamLogin;
    private AMAccessTokenPresenter amAccessTokenPresenter = new AMAccessTokenPresenter();
    private FragmentActivity fragmentActivity;

    public LoginWebViewClient(FragmentActivity fragmentActivity,String client_id, String client_secret, String redirect_url, IAMLogin iamLogin) {
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.redirect_url = redirect_url;
        this.iamLogin = iamLogin;
        this.fragmentActivity = fragmentActivity;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "url=" + url);
        Uri.parse(url).getQueryParameterNames().iterator();
        // Writing the scope check as "&" plus the name means the scope parameter must not be the
        // first one in the query. A URL with only a code parameter falls through to normal
        // loading.
        if (url.contains(Constants.STRCODE + "=") && url.contains("&" + Constants.STRSCOPE + "=")) {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {

                if (key.equals(Constants.STRCODE)) {
                    if (AMConfig.mOnPrimeMusicListener!=null){
                        AMConfig.mOnPrimeMusicListener.showLoading(fragmentActivity);
                    }
                    String data = uri.getQueryParameter(Constants.STRCODE);
                    // On success the loading view is not hidden here; only the failure path below
                    // hides it.
                    amAccessTokenPresenter.getAccessToken(data, client_id, client_secret, redirect_url, new OnGetDataListener() {
                        @Override
                        public void onSuccess(Object o) {
                            AMTokenBean amTokenBean = (AMTokenBean) o;

                            iamLogin.loginAndGetTokenSuccess(amTokenBean);

                        }

                        @Override
                        public void onError(Exception e) {

                            Log.d(TAG, e.getMessage());
                            iamLogin.loginOrGetTokenFail();
                            if (AMConfig.mOnPrimeMusicListener!=null){
                                AMConfig.mOnPrimeMusicListener.hideLoading(fragmentActivity);
                            }
                        }
                    });

                    // Returns on the first matching key, so at most one token request starts per
                    // redirect URL. If the parsed query has no such key, the loop ends and the URL
                    // gets the default handling.
                    return true;
                }
            }
        } else if (url.contains(Constants.STRERROR)) {
            Log.d(TAG, "URL_ERROR");

            iamLogin.loginOrGetTokenFail();
            if (AMConfig.mOnPrimeMusicListener!=null){
                AMConfig.mOnPrimeMusicListener.hideLoading(fragmentActivity);
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);


    }

}
