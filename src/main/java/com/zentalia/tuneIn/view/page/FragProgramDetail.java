/*
 * Shows one program's profile page, loaded from the URL given to setUrl, which must be set before
 * initData runs. initData asks ProgramDetailPresenter for the profile, and the presenter answers
 * through getProgramDetailData. That callback fills the header, follow state, location and
 * description, then starts a second request whose result arrives in getProgramDetailContentData or
 * getContentDataFail. The stored programDetailCallBack and isfollowing are shared with the play,
 * share and favorite click handlers. A favorite click only sends a request; the add or delete
 * success callback then flips isfollowing and the icon.
 */
package com.zentalia.tuneIn.view.page;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentalia.res.Res2;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;
import com.zentalia.tuneIn.presenter.ProgramDetailPresenter;
import com.galsaza.utils.StringUtils2;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.view.adapter.TuneInDetailContentAdapter;
import com.zentalia.tuneIn.view.page.iView.ProgramDetailView;

public class FragProgramDetail extends BaseFragment implements ProgramDetailView {

    private ImageView top_back;
    private LinearLayout top_back_ll;
    private ProgramDetailPresenter programDetailPresenter;
    private ImageView program_details_icon;
    private TextView program_details_favorite_tv;
    private TextView program_details_title;
    private ImageView program_details_play_btn;
    private TextView program_details_location_tv;
    private LinearLayout program_details_share_ll;
    private TextView program_details_des_tv;
    private RelativeLayout program_details_no_msg_rl;
    private LinearLayout program_details_properties_ll;
    private RelativeLayout program_details_more_rl;
    private ImageView program_details_more_iv;
    private TextView program_details_more_tv;
    private LinearLayout program_details_location_ll;
    private RecyclerView program_details_content_rv;
    private TuneInDetailContentAdapter tuneInDetailContentAdapter;
    /**
     * Last profile given to getProgramDetailData; null until the presenter's first answer, which
     * is why the play and favorite handlers check it before reading the item.
     */
    private ProgramDetailCallBack programDetailCallBack;
    /**
     * Starts false, so the first click on the More row expands the description and properties;
     * setSeeStyle flips it on each click.
     */
    private boolean isSeeMore;
    private RelativeLayout program_details_favorite_rl;
    private ImageView program_details_favorite_iv;
    /**
     * Follow state used to choose between add and delete; it is set from the loaded profile and
     * changed afterwards only by addFavoritesSuc or deleteFavoriteSuc, so a failed request leaves
     * it as it was.
     */
    private boolean isfollowing;
    /**
     * Guide id of the item from the latest favorite click, taken from the item itself rather than
     * from its play action; starts as an empty string.
     */
    private String gudeId = "";
    private TextView program_details_nomsg_tv;
    /**
     * Profile URL passed unchanged to the presenter in initData.
     */
    private String url;


    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return Res2.LayoutRes.frag_program_details;
    }

    @Override
    protected void initValues() {
        // Finds every view under rootView and creates the presenter with this fragment as its
        // view; initListener dereferences these fields, so this method has to run first.
        top_back = (ImageView) rootView.findViewById(Res2.IdRes.top_back);
        top_back_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.top_back_ll);

        programDetailPresenter = new ProgramDetailPresenter(getActivity(),this);
        program_details_icon = (ImageView) rootView.findViewById(Res2.IdRes.program_details_icon);
        program_details_favorite_tv = (TextView) rootView.findViewById(Res2.IdRes.program_details_favorite_tv);
        program_details_title = (TextView) rootView.findViewById(Res2.IdRes.program_details_title);
        program_details_play_btn = (ImageView) rootView.findViewById(Res2.IdRes.program_details_play_btn);
        program_details_location_tv = (TextView) rootView.findViewById(Res2.IdRes.program_details_location_tv);
        program_details_share_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.program_details_share_ll);
        program_details_des_tv = (TextView) rootView.findViewById(Res2.IdRes.program_details_des_tv);
        program_details_no_msg_rl = (RelativeLayout) rootView.findViewById(Res2.IdRes.program_details_no_msg_rl);
        program_details_properties_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.program_details_properties_ll);

        program_details_more_rl = (RelativeLayout) rootView.findViewById(Res2.IdRes.program_details_more_rl);
        program_details_more_iv = (ImageView) rootView.findViewById(Res2.IdRes.program_details_more_iv);
        program_details_more_tv = (TextView) rootView.findViewById(Res2.IdRes.program_details_more_tv);
        program_details_location_ll = (LinearLayout) rootView.findViewById(Res2.IdRes.program_details_location_ll);
        program_details_content_rv = (RecyclerView) rootView.findViewById(Res2.IdRes.program_details_content_rv);
        program_details_favorite_rl = (RelativeLayout) rootView.findViewById(Res2.IdRes.program_details_favorite_rl);
        program_details_favorite_iv = (ImageView) rootView.findViewById(Res2.IdRes.program_details_favorite_iv);
        program_details_nomsg_tv = (TextView) rootView.findViewById(Res2.IdRes.program_details_nomsg_tv);

        tuneInDetailContentAdapter = new TuneInDetailContentAdapter(getActivity());
        // The content list uses a default LinearLayoutManager (vertical) and starts empty until
        // getProgramDetailContentData supplies data.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        program_details_content_rv.setLayoutManager(manager);
        program_details_content_rv.setAdapter(tuneInDetailContentAdapter);
    }

    @Override
    protected void initListener() {
        top_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area pops this page off the fragment stack.
                TuneInFragTabUtils.popBack(getActivity());
            }
        });

        // The play button shows the can-not-play toast when the profile has not loaded with an
        // item and actions.
        program_details_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (programDetailCallBack == null || programDetailCallBack.getItem() == null
                        || programDetailCallBack.getItem().getActions() == null) {
                    Toast.makeText(getActivity(),getResources().getString(Res2.StringRes.tunein_this_content_can_not_play),Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("FragProgramDetail","programDetailCallBack.getItem().getActions().getPlay()= "
                        +programDetailCallBack.getItem().getActions().getPlay());

                // A play action that is missing or reports isCanPlay false gets the same
                // can-not-play toast as a profile with no actions.
                if (programDetailCallBack.getItem().getActions().getPlay() == null||!programDetailCallBack.getItem().getActions().getPlay().isCanPlay()){
                    Toast.makeText(getActivity(),getResources().getString(Res2.StringRes.tunein_this_content_can_not_play),Toast.LENGTH_SHORT).show();
                }else {
                    // String.format puts the play action's guide id into UrlUtils.Media_Url, and
                    // the common query string is appended after a '?'. A Media_Url that already
                    // held a query would therefore end up with two '?' characters.
                    String id = programDetailCallBack.getItem().getActions().getPlay().getGuideId();
                    String media_url = String.format(UrlUtils.Media_Url, id);

                    //需要添加公有参数
                    String commonUrl = TuneInToolUtils.getCommonUrl(getActivity());
                    String real_url = media_url + "?" + commonUrl;
                    // Playback is handed to the device listener held in TuneInConfig, together
                    // with the item title for display.
                    TuneInConfig.monOPtionDeviceListener.gotoPlay(getActivity(),real_url,programDetailCallBack.getItem().getTitle());
                    Log.d( "PROGRAM_DETAIL", "media_url="+real_url);

                }

            }
        });
        program_details_share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a share bean is present, the handler only logs its URL and text; when it is
                // absent, the handler returns without doing anything.
                ProgramDetailCallBack.ItemBean.ActionsBean.ShareBean shareBean = programDetailCallBack.getItem().getActions().getShare();
                if (shareBean == null) {
                    return;
                }
                Log.d( "PROGRAM_DETAIL", "share_url="+shareBean.getShareUrl()+"share_txt="+shareBean.getShareText());

            }
        });

        program_details_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The More row toggles the expanded view. getProgramDetailData disables the row
                // when the description is empty, which stops this handler from firing.
                setSeeStyle();
            }
        });

        tuneInDetailContentAdapter.setOnChildItemClickListener(new TuneInDetailContentAdapter.OnChildItemClickListener() {
            @Override
            public void onClick(BrowseRootCallBack.ItemsBean.ChildrenBean item) {
                // Child item clicks are routed by TuneInToolUtils, using this fragment's fragId as
                // the stack to push onto.
                TuneInToolUtils.childItemclick(getActivity(),fragId,item);
            }
        });

        program_details_favorite_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (programDetailCallBack == null || programDetailCallBack.getItem() == null) {
                    return;
                }
                gudeId = programDetailCallBack.getItem().getGuideId();
                // Sends delete when already following and add otherwise. The icon is not changed
                // here but in the success callback, so a click whose request fails leaves the
                // screen unchanged.
                if (isfollowing){
                 programDetailPresenter.deleteFavorites(gudeId);
                }else {
                    programDetailPresenter.addFavorites(gudeId);
                }
            }
        });

    }

    @Override
    protected void initData() {
        Log.d("FragProgramDetail","initData: url= "+url);
        programDetailPresenter.getProgramData(url);
    }

    @Override
    public void getProgramDetailData(ProgramDetailCallBack programDetailCallBack) {
        // The stored reference is replaced even when the new value is null, and the click handlers
        // then see the null.
        this.programDetailCallBack = programDetailCallBack;

        if (programDetailCallBack != null && programDetailCallBack.getItem() != null
                        && programDetailCallBack.getItem().getActions() != null
                && programDetailCallBack.getItem().getActions().getFollow() != null){
            // The follow state is computed before the null checks below. As a result, a null
            // profile or item still resets the favorite icon to not-following.
            isfollowing = programDetailCallBack.getItem().getActions().getFollow().isIsFollowing();
        }else {
            isfollowing = false;
        }
        setFavoriteStyle(isfollowing);

        if (programDetailCallBack == null) {

            return;
        }
        if (programDetailCallBack.getItem() == null) {

            return;
        }

        // Glide loads the item image into the header icon; the title is shown as given.
        Glide.with(getActivity()).load(programDetailCallBack.getItem().getImage()).into(program_details_icon);
        program_details_title.setText(programDetailCallBack.getItem().getTitle());

        if (programDetailCallBack.getItem().getActions() != null
                && programDetailCallBack.getItem().getActions().getFollow() != null ){
            // The follower count is formatted by ConvertFavorite; without follow data the count
            // text is blanked.
            program_details_favorite_tv.setText(TuneInToolUtils.ConvertFavorite(programDetailCallBack.getItem().getActions().getFollow().getFollowerCount()));
        }else {
            program_details_favorite_tv.setText("");
        }



        if (programDetailCallBack.getItem().getProperties() != null
        &&  programDetailCallBack.getItem().getProperties().getLocation() != null){
            program_details_location_tv.setText(programDetailCallBack.getItem().getProperties().getLocation().getDisplayName());
        }else {
            // With no location, the whole location row is hidden. Nothing here makes it visible
            // again, so it stays hidden if this fragment receives a later profile that does have a
            // location.
            program_details_location_ll.setVisibility(View.GONE);
        }


        if (StringUtils2.isEmpty(programDetailCallBack.getItem().getDescription())){
            // An empty description greys out the More row: the text takes color_9E9E9E, and the
            // collapsed arrow is wrapped and tinted with the same colour before the row is
            // disabled.
            program_details_more_tv.setTextColor(getActivity().getResources().getColor(Res2.ColorRes.color_9E9E9E));
            Drawable wrapDrawable = TuneInToolUtils.getWrapDrawable(getActivity().getResources().getDrawable(Res2.DrawableRes.tunein_details_mores_n));
            Drawable tintDrawable = TuneInToolUtils.getTintListDrawable(wrapDrawable, ColorStateList.valueOf(getActivity().getResources().getColor(Res2.ColorRes.color_9E9E9E)));
            program_details_more_iv.setImageDrawable(tintDrawable);
            program_details_more_rl.setEnabled(false);
        }
        // The description text is set whether or not it is empty; it stays hidden until
        // setSeeStyle expands it.
        program_details_des_tv.setText(programDetailCallBack.getItem().getDescription());


        if (programDetailCallBack.getItem().getPivots() != null
                && programDetailCallBack.getItem().getPivots().getContents() != null
                && programDetailCallBack.getItem().getPivots().getContents().getUrl() != null){
            // A contents URL under pivots triggers the second request for the content list.
            // Without one, the no-message panel replaces the list at once and no request is made.
            programDetailPresenter.getProgramContentData(programDetailCallBack.getItem().getPivots().getContents().getUrl());
        }else {
            program_details_no_msg_rl.setVisibility(View.VISIBLE);
            program_details_content_rv.setVisibility(View.GONE);
        }






    }

    @Override
    public void getProgramDetailContentData(BrowseRootCallBack browseRootCallBack) {
        // A null callback or an empty item list shows the no-message panel in place of the list.
        if (browseRootCallBack == null || browseRootCallBack.getItems().isEmpty()){
            program_details_no_msg_rl.setVisibility(View.VISIBLE);
            program_details_content_rv.setVisibility(View.GONE);

        }else {
            // The first item having null children also counts as no content, and that item's title
            // becomes the no-message text. When children exist, the visibility of the panel and
            // list is not touched here.
            if (browseRootCallBack.getItems().get(0).getChildren() == null){
                program_details_no_msg_rl.setVisibility(View.VISIBLE);
                program_details_content_rv.setVisibility(View.GONE);
                program_details_nomsg_tv.setText(browseRootCallBack.getItems().get(0).getTitle());
            }

        }
        // The adapter gets the callback in every branch, including null, and then redraws fully.
        tuneInDetailContentAdapter.setData(browseRootCallBack);
        tuneInDetailContentAdapter.notifyDataSetChanged();
    }

    @Override
    public void getContentDataFail(Exception e, int code) {
        // A failed content request shows the same panel as an empty result.
        program_details_no_msg_rl.setVisibility(View.VISIBLE);
        program_details_content_rv.setVisibility(View.GONE);
    }

    @Override
    public void addFavoritesSuc() {
        // On success, the stored state and the icon are updated together, so the next favorite
        // click sends delete.
        isfollowing = true;
        setFavoriteStyle(true);
    }

    @Override
    public void addFavoritesEro() {

    }

    @Override
    public void deleteFavoriteSuc() {
        // On success, the state goes back to not-following, so the next favorite click sends add.
        isfollowing = false;
        setFavoriteStyle(false);
    }

    @Override
    public void deleteFavoriteEro() {

    }

    @Override
    public void getDataFail(Exception e, int code) {

    }

    @Override
    public void showLoading() {
        // Loading display is delegated to BaseFragment's show with a null argument.
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }




    /**
     * Switches between collapsed and expanded views. Collapsed hides the description and
     * properties, labels the row "More" and shows the _n arrow; expanded shows both, labels it
     * "Less" and shows the _d arrow.
     */
    private void setSeeStyle(){
        if (isSeeMore){
            isSeeMore = false;
            program_details_des_tv.setVisibility(View.GONE);
            program_details_properties_ll.setVisibility(View.GONE);
            program_details_more_tv.setText("More");
            program_details_more_iv.setImageResource(Res2.DrawableRes.tunein_details_mores_n);
        }else {
            isSeeMore = true;
            program_details_des_tv.setVisibility(View.VISIBLE);
            program_details_properties_ll.setVisibility(View.VISIBLE);
            program_details_more_tv.setText("Less");
            program_details_more_iv.setImageResource(Res2.DrawableRes.tunein_details_mores_d);
        }
    }







    /**
     * The _d favorites icon marks following and the _n icon marks not-following.
     */
    private void setFavoriteStyle(boolean isfollow){
        if (isfollow){
            program_details_favorite_iv.setImageResource(Res2.DrawableRes.tunein_favorites_title_d);
        }else {
            program_details_favorite_iv.setImageResource(Res2.DrawableRes.tunein_favorites_title_n);
        }
    }







}
