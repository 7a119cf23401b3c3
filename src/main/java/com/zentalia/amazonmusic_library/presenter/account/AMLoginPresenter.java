/*
 * Builds the authorization URL that the login WebView opens. It fills in the client id from
 * IAMLogin, asks for the amazon_music:access and profile scopes with response_type=code, and
 * appends the decoded redirect URL, so a successful sign-in redirects there with an authorization
 * code.
 */
package com.zentalia.amazonmusic_library.presenter.account;

import android.content.Context;

import com.zentalia.amazonmusic_library.view.account.iView.IAMLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AMLoginPresenter {

    private IAMLogin iamLogin;
    private Context context;

    public AMLoginPresenter(Context context, IAMLogin iamLogin) {
        this.context = context;
        this.iamLogin = iamLogin;
    }


    public String getLoadUrl() {

        String OAUTHURL = "https://www.amazon.com/ap/oa?client_id=%s";
        StringBuilder url = new StringBuilder(String.format(OAUTHURL, iamLogin.getClientId(), iamLogin.getClientSecret()));
        url.append("&scope=amazon_music:access profile");
        url.append("&response_type=code");
        url.append("&redirect_uri=");
        try {
            url.append(URLDecoder.decode(iamLogin.getRedirectUrl(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url.toString();
    }


}
