/*
 * Settings page for the TuneIn section, showing one sign-in/sign-out entry and the top navigation
 * bar. initValues reads the stored refresh-token info once to set the button label, and
 * initIndexPage binds the navigation views; initListener then wires the clicks, so initValues must
 * run before initListener or the navigation fields are still null. Sign-out goes through
 * TuneInLogoutPresenter only when a refresh token exists. The presenter reports back through
 * onLogoutSuc or onLogoutFail, and both of these, like the paths without a token, end in the
 * shared listener's signout.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.presenter.TuneInLogoutPresenter;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.page.iView.TuneInSettingView;

/**
 * 设置界面
 */
public class FragTuneInSetting extends BaseFragment implements TuneInSettingView {
    private ImageView top_search, top_list, left_icon, mid_icon;
    private TextView tunein_setting_signout;
    private LinearLayout top_back_ll;
    /**
     * Login state captured once in initValues and not refreshed later, so the click handler
     * branches on the state at page creation.
     */
    private boolean isLogin;
    private TuneInLogoutPresenter tuneInLogoutPresenter;

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_tunein_settings;
    }

    @Override
    protected void initValues() {
        //初始化退出登录
        tuneInLogoutPresenter = new TuneInLogoutPresenter(getActivity().getApplicationContext(), this);
        tunein_setting_signout = (TextView) rootView.findViewById(Res2.IdRes.tunein_setting_signout);
        // A null result means no saved token and is treated as signed out; any non-null result
        // counts as signed in, even one with no auth part.
        RefreshTokenCallBack refreshTokenCallBack = TuneInToolUtils.getRefreshTokenInfo(getActivity());
        if (refreshTokenCallBack == null) {
            //未登录
            tunein_setting_signout.setText("Sign In");
            isLogin = false;
        } else {
            tunein_setting_signout.setText("Sign Out");
            isLogin = true;
        }
        initIndexPage();
    }

    /**
     * Shows the list, search and left icons and hides the middle icon; it also fills top_back_ll,
     * which initListener needs.
     */
    private void initIndexPage() {
        //顶部导航相关
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);
        top_search = (ImageView) rootView.findViewById(Res2.IdRes.top_search);
        top_list = (ImageView) rootView.findViewById(Res2.IdRes.top_list);
        left_icon = (ImageView) rootView.findViewById(Res2.IdRes.left_icon);
        mid_icon = (ImageView) rootView.findViewById(Res2.IdRes.mid_icon);
        top_list.setVisibility(View.VISIBLE);
        top_search.setVisibility(View.VISIBLE);
        left_icon.setVisibility(View.VISIBLE);
        mid_icon.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener(){
        //顶部导航相关
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuneInConfig.monOPtionDeviceListener.openLeftMenu(getActivity());
            }
        });
        tunein_setting_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    //已登录
                    RefreshTokenCallBack refreshTokenCallBack = TuneInToolUtils.getRefreshTokenInfo(getActivity());
                    if (refreshTokenCallBack == null) {
                        TuneInConfig.monOPtionDeviceListener.signout(getActivity(), fragId);
                    } else {
                        //去登出
                        if(refreshTokenCallBack.getAuth()!=null) {
                            // Only this path is asynchronous; its result arrives later in
                            // onLogoutSuc or onLogoutFail.
                            tuneInLogoutPresenter.logout(refreshTokenCallBack.getAuth().getRefresh_token());
                        }else{
                            TuneInConfig.monOPtionDeviceListener.signout(getActivity(), fragId);
                        }
                    }
                } else {
                    //未登录
                    TuneInConfig.monOPtionDeviceListener.gotoSignin(getActivity(), fragId);
                }

            }
        });
        top_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuneInToolUtils.showMenuList(getActivity(), top_list, fragId, PageType.SETTING);
            }
        });

        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search page gets this page's fragId, so addFrag places it under the same id.
                FragTuneInSearch frag = new FragTuneInSearch();
                frag.setFragId(fragId);
                TuneInFragTabUtils.addFrag(getActivity(), fragId, frag, true);
            }
        });
    }

    @Override
    public void onLogoutSuc() {
        //退出成功
        TuneInConfig.monOPtionDeviceListener.signout(getActivity(), fragId);
    }

    /**
     * A failed logout still signs out locally, the same as a successful one.
     */
    @Override
    public void onLogoutFail() {
        //退出失败
        TuneInConfig.monOPtionDeviceListener.signout(getActivity(), fragId);
    }

    @Override
    public void showLoading() {
        // Maps the view's loading hooks onto the inherited show and hide; show is given null here.
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }
}
