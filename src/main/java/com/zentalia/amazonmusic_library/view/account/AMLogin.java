/*
 * Fragment that runs a web sign-in in an embedded WebView and, once a token arrives, stores it and
 * swaps in the index screen. initValues builds the presenters, configures the WebView and attaches
 * a LoginWebViewClient that reports back through the IAMLogin callbacks. initData then loads the
 * sign-in URL. On success the token is saved locally, an index fragment replaces this one in the
 * container held by Constants.framid, and the token goes to the access-token presenter. On failure
 * cookies are cleared and the sign-in page reloads. The setters fill shared Constants values that
 * are read later, so they should run before the fragment is shown.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.presenter.account.AMLoginPresenter;
import com.zentalia.amazonmusic_library.presenter.account.LoginWebViewClient;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.iView.IAMLogin;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;

/**
 * 亚马逊登陆页面
 * */
public class AMLogin  extends BaseFragment implements IAMLogin{
    /**
     * Starts empty, so setAccessToken receives an empty string rather than null when
     * setDevice_uuid was never called.
     */
    private String device_uuid="";
    private String client_id,client_secret;
    private WebView amazon_music_login_wv;
    private AMLoginPresenter amLoginPresenter;
    private ImageView back_btn;
    private TextView view_head;
    private AMAccessTokenPresenter amAccessTokenPresenter;

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
        // Also written to the shared Constants, so code outside this fragment reads the same id.
        Constants.DEVICEUUID=device_uuid;
    }
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setFramid(int framid) {
        // Kept only in Constants; loginAndGetTokenSuccess reads it to choose the container where
        // the index fragment replaces this one.
        Constants.framid=framid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_amazon_music_login;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initValues() {
        amLoginPresenter=new AMLoginPresenter(getActivity(),this);
        amAccessTokenPresenter=new AMAccessTokenPresenter();
        // rootView must already be inflated from getLayoutId's layout, because every lookup below
        // depends on it.
        amazon_music_login_wv=(WebView) rootView.findViewById(R.id.amazon_music_login_wv);
        back_btn = (ImageView) rootView.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        view_head = (TextView) getActivity().findViewById(R.id.view_head);
        WebSettings webSettings = amazon_music_login_wv.getSettings();
        // JavaScript and DOM storage are enabled for the sign-in page that loads into this
        // WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        amazon_music_login_wv.requestFocus();
        webSettings.setLoadWithOverviewMode (true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The client gets the same id, secret and redirect values this fragment reports through
        // IAMLogin, plus this fragment itself for the success and failure callbacks.
        amazon_music_login_wv.setWebViewClient(new LoginWebViewClient(getActivity(), getClientId(), getClientSecret(), getRedirectUrl(),this));
        view_head.setText(getResources().getString(R.string.primemusic_primemusic_Amazon_Login));
    }

    @Override
    protected void initListener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AMConfig.mOnPrimeMusicListener!=null){
                    AMConfig.mOnPrimeMusicListener.indexBack(getActivity());
                }
            }
        });
    }

    @Override
    protected void initData() {
        Log.d("AMLOGIN", "" + amLoginPresenter.getLoadUrl());
        amazon_music_login_wv.loadUrl(amLoginPresenter.getLoadUrl());
        if (AMConfig.mOnPrimeMusicListener!=null){
            AMConfig.mOnPrimeMusicListener.hideMiniBar(true);
        }
    }

    @Override
    public String getClientId() {
        return Constants.AMAZON_MUSIC_CLIENT_ID;
    }

    @Override
    public String getClientSecret() {
        return Constants.AMAZON_MUSIC_SECRET;
    }


    @Override
    public void loginAndGetTokenSuccess(AMTokenBean amTokenBean) {
        ToolUtils.SaveTokenInfo2Local(getActivity(),amTokenBean);
        PrimeIndex primeIndex=new PrimeIndex();
        primeIndex.setFramid(Constants.framid);
        // The index fragment goes into the same container id before the token is forwarded to the
        // access-token presenter.
        FragTabUtils.replaceFrag(getActivity(),Constants.framid,primeIndex,false);
        amAccessTokenPresenter.setAccessToken(getActivity(),Constants.framid,device_uuid,amTokenBean);
    }

    @Override
    public void loginOrGetTokenFail() {
        // Cookies are dropped first, so the reloaded page starts a new sign-in session instead of
        // reusing the one that failed.
        clearWebViewCache();
        amazon_music_login_wv.loadUrl(amLoginPresenter.getLoadUrl());
    }

    public void clearWebViewCache() {
        // createInstance ensures the legacy cookie sync manager exists before removeAllCookie is
        // called.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public String getRedirectUrl() {
        return "https://login.example/alexa.php";
    }
}
