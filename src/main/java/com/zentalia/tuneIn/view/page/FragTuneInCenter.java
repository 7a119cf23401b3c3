/*
 * Presents a menu of text options and opens a new page for each tapped option, passing this
 * fragment's fragId on to every page it creates. initValues must run before initListener, since
 * the listeners are attached to the views it looks up. Most options open their page with
 * replaceFrag, the favorites option uses addFrag, and the back arrow calls popBack. initData loads
 * nothing, so the menu depends only on its layout.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;

public class FragTuneInCenter extends BaseFragment {
    private ImageView top_back;
    private TextView center_option_home,
            center_option_ed_profile, center_option_setting,
            center_option_help, center_option_add_custom_url,
            center_option_browse, center_option_search, center_option_favorites;


    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_tunein_user_center;
    }

    @Override
    protected void initValues() {
        top_back = (ImageView) rootView.findViewById(Res2.IdRes.center_top_back);
        center_option_home = (TextView) rootView.findViewById(Res2.IdRes.center_option_home);
        center_option_ed_profile = (TextView) rootView.findViewById(Res2.IdRes.center_option_ed_profile);
        center_option_setting = (TextView) rootView.findViewById(Res2.IdRes.center_option_setting);
        center_option_help = (TextView) rootView.findViewById(Res2.IdRes.center_option_help);
        center_option_add_custom_url = (TextView) rootView.findViewById(Res2.IdRes.center_option_add_custom_url);
        center_option_browse = (TextView) rootView.findViewById(Res2.IdRes.center_option_browse);
        center_option_search = (TextView) rootView.findViewById(Res2.IdRes.center_option_search);
        center_option_favorites=(TextView)rootView.findViewById(Res2.IdRes.center_option_favorites);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuneInFragTabUtils.popBack(getActivity());
            }
        });
        center_option_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        center_option_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browse URL is the fixed browse base with the result of getCommonUrl appended
                // directly. For example, base B and common part C give B followed by C, with
                // nothing inserted between them.
                String url = UrlUtils.Browse_Url + TuneInToolUtils.getCommonUrl(getActivity());
                FragTuneInBrowse browse = new FragTuneInBrowse();
                // Each page gets fragId before it is handed to the tab helper, so any calls the
                // new page makes with fragId use the same id as this menu.
                browse.setFragId(fragId);
                browse.setUrl(url);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, browse, true);
            }
        });
        center_option_ed_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit profile, settings, help, custom URL and search pages take no URL, so
                // only fragId is set before replaceFrag is called.
                FragTuneInEditProfile editProfile = new FragTuneInEditProfile();
                editProfile.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, editProfile, true);
            }
        });
        center_option_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSetting fragTuneInSetting = new FragTuneInSetting();
                fragTuneInSetting.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, fragTuneInSetting, true);
            }
        });
        center_option_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInHelp fragTuneInHelp = new FragTuneInHelp();
                fragTuneInHelp.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, fragTuneInHelp, true);
            }
        });
        center_option_add_custom_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragAddCustomUrl addCustomUrl = new FragAddCustomUrl();
                addCustomUrl.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, addCustomUrl, true);
            }
        });
        center_option_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTuneInSearch searchNew = new FragTuneInSearch();
                searchNew.setFragId(fragId);
                TuneInFragTabUtils.replaceFrag(getActivity(), fragId, searchNew, true);
            }
        });
        center_option_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFavorites tuneInBrowseMyLib = new FragFavorites();
                tuneInBrowseMyLib.setFragId(fragId);
                // Favorites is the only option on this menu opened with addFrag; every other
                // option uses replaceFrag.
                TuneInFragTabUtils.addFrag(getActivity(),fragId,tuneInBrowseMyLib,true);
            }
        });
    }
}
