package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.AlexaCommands;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.DuerosAccount;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * DuerOS sign-in: Baidu's authorization page in a WebView; the code it returns is traded for
 * tokens, which go to the device, and the tips page of the device's listening mode follows.
 */
public class DuerosLoginFragment extends DuerosBaseFragment {
    private static final String AUTHORIZE_URL = "https://openapi.baidu.com/oauth/2.0/authorize";

    private WebView webView;
    private View loadingLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setLoginResult(DuerosLoginResult result) {
        setProfile(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_skills, container, false);
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = rootView.findViewById(R.id.vlayout);
        ((TextView) rootView.findViewById(R.id.txt_loading)).setText(SkinStrings.getString("adddevice_Please_wait"));
        TextView title = (TextView) rootView.findViewById(R.id.vtitle);
        if (title != null) {
            title.setText(SkinStrings.getString("dueros_login"));
        }
        Button close = (Button) rootView.findViewById(R.id.vclose);
        close.setOnClickListener(v -> FragmentNavigator.popBackStack(getActivity()));
        initPageView(rootView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LoginWebClient());
        if (profile != null) {
            webView.loadUrl(authorizeUrl(profile));
        }
        return rootView;
    }

    static String authorizeUrl(DuerosLoginResult result) {
        return AUTHORIZE_URL + "?response_type=code&client_id=" + result.clientId
                + "&redirect_uri=" + encode(decode(result.redirectUri)) + "&scope=basic&display=mobile";
    }

    final class LoginWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String redirect = decode(profile.redirectUri);
            if (redirect != null && url.startsWith(redirect)) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    fetchTokens(code);
                } else {
                    FragmentNavigator.popBackStack(getActivity());
                }
                return true;
            }
            return false;
        }
    }

    private void fetchTokens(String code) {
        DuerosAccount.fetchAccessToken(profile, code, new DuerosAccount.LoginCallback() {
            @Override
            public void onSuccess(DuerosLoginInfo info) {
                loginInfo = info;
                DuerosAccount.saveAccessToken(dataInfo.deviceItem, info.access_token, info.refresh_token,
                        new EmptyResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handler.post(() -> showTips());
                            }

                            @Override
                            public void onFailure(Exception error) {
                                handler.post(() -> fail(error));
                            }
                        });
            }

            @Override
            public void onError(int statusCode, Exception error) {
                handler.post(() -> fail(error));
            }
        });
    }

    private void fail(Exception error) {
        AppLogger.log("DUEROS_TAG", "Dueros login failed: " + error);
        if (getActivity() == null) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("time_out_please_retry"));
        FragmentNavigator.popBackStack(getActivity());
    }

    /** The tips of the device's listening mode: far-field (4) or near. */
    private void showTips() {
        if (getActivity() == null) {
            return;
        }
        DuerosBaseFragment fragment = AlexaCommands.getSpeechMode(dataInfo.deviceItem) == 4
                ? new DuerosLoginTipsFragment() : new DuerosLoginSuccessNearFragment();
        fragment.setDataInfo(dataInfo);
        fragment.setLoginInfo(loginInfo);
        fragment.setProfile(profile);
        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragment, false);
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
