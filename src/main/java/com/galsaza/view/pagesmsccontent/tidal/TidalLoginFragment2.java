/*
 * Shows a Tidal sign-in prompt page and, when flagged for reload, asks the Tidal action layer for
 * the device's account state, then routes to the home page or the login page. onCreateView
 * inflates the layout once and then runs getListView, which binds views and texts, before
 * getGridView, which wires the buttons; the listeners need the bound buttons, so that order must
 * hold. On each resume the static needsReload flag decides between showing the prompt at once and
 * hiding it behind a loading dialog while fetchUserInfo runs. The reply's msg picks the next
 * fragment, and a failure reveals the prompt together with the empty state.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalAction;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class TidalLoginFragment2 extends TidalSongOptionsFragment {
    private Resources resources = null;

    private Button backButton;
    private TextView titleView;
    private RelativeLayout contentView = null;

    /**
     * Static, so every instance shares it. When it is true at resume, the page queries the account
     * state once and clears it; otherwise the prompt is shown straight away.
     */
    public static boolean needsReload;

    TextView tipTextView;
    private Button moreButton;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that builds the
     * fragment. Fetch replies are posted through it before they touch views.
     */
    private Handler uiHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept when the view is re-created, so binding, listeners and theme
        // run only on the first call, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_init, null);
            getListView();
            getGridView();
            refreshTheme();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    public void onResume() {
        // The parent's onResume runs first and applies its own pull-to-refresh setup. That parent
        // method is private, so the initDeezerOptions below does not replace it; both run when a
        // reload is due.
        super.onResume();
        if (needsReload) {
            // The prompt stays hidden while the account query runs. Only the failure path and the
            // "not login" reply set it visible again.
            contentView.setVisibility(View.GONE);
            initDeezerOptions();
            // Cleared as soon as the query starts, so a later resume shows the prompt without
            // querying again unless the flag is set again.
            needsReload = false;
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();

        contentView = (RelativeLayout) rootView.findViewById(R.id.vcontentview);


        backButton = (Button) rootView.findViewById(R.id.vback);
        tipTextView = (TextView) rootView.findViewById(R.id.vtxt1);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        // The "more" button is reused as this page's login action: it is made visible and given
        // the login text below.
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        if (tipTextView != null) {
            tipTextView.setText(SkinStrings.get("tidal_Please_login_tidal_"));
        }
        moreButton.setText(SkinStrings.getStyled(SkinStrings.get("tidal_Login")));


        initPageView(rootView);
        // The background is cleared after initPageView has run on the root.
        moreButton.setBackground(null);

        // The title repeats the prompt text in upper case.
        titleView.setText(SkinStrings.get("tidal_Please_login_tidal_").toUpperCase());

    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TidalLoginFragment loginFragment = new TidalLoginFragment();
                // Swaps the login fragment into the vfrag area and then asks the host to pop all
                // fragments. The host must be a MusicContentPagersActivity, or the cast throws
                // ClassCastException.
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, loginFragment, false);
                ((MusicContentPagersActivity) getActivity()).popAllFragments();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
    }

    /**
     * 20000 ms, that is 20 seconds. The loading dialog is hidden after this time even if no reply
     * arrives, and a reply hides it sooner.
     */
    private static final int LOAD_TIMEOUT = 20000;

    /**
     * Starts the account query for the device in deviceUuid under the "Tidal" name, with a loading
     * dialog capped by LOAD_TIMEOUT.
     */
    private void initDeezerOptions() {
        String desc = SkinStrings.get("tidal_Loading____");
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, desc);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, LOAD_TIMEOUT);

        TidalAction.getInstance().fetchUserInfo(deviceUuid, "Tidal", new TidalAction.TidalUserInfoCallback() {
            @Override
            public void onSuccess(final TiDalGetUserInfoItem userInfo) {
                // The dialog is hidden as soon as any reply arrives, before the reply itself is
                // handled on uiHandler.
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                if (uiHandler == null) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All handling is skipped if the fragment is no longer attached by the
                        // time the post runs.
                        if (getActivity() == null) return;
                        // "Auto_Define" counts as a usable session: the info is stored per device
                        // in TidalDataManager and the home page opens with it. A msg other than
                        // the three handled here leaves this page as it is, with the prompt still
                        // hidden.
                        if (userInfo.msg.equals("Auto_Define")) {
                            TidalDataManager.getInstance().saveUserInfo(deviceUuid, userInfo);
                            if (userInfo == null) {
                                return;
                            }

                            TidalHomeFragment frag = new TidalHomeFragment();
                            frag.setUserInfo(userInfo);
                            // The navigator's fragments are cleared, reset unless in alarm mode,
                            // and then the new page fills vfrag; the other two branches follow the
                            // same steps.
                            FragmentNavigator.clearAllFragments(getActivity());
                            if (!isAlarmMode) {
                                FragmentNavigator.resetFragments(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                        } else if (userInfo.msg.equals("not login")) {
                            contentView.setVisibility(View.VISIBLE);
                            TidalLoginFragment frag = new TidalLoginFragment();
                            FragmentNavigator.clearAllFragments(getActivity());
                            if (!isAlarmMode) {
                                FragmentNavigator.resetFragments(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                        } else if (userInfo.msg.equals("action timeout")) {
                            TidalLoginFragment frag = new TidalLoginFragment();
                            FragmentNavigator.clearAllFragments(getActivity());
                            if (!isAlarmMode) {
                                FragmentNavigator.resetFragments(getActivity());
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (uiHandler == null) return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also stops when the activity is already destroyed, not only when the
                        // fragment is detached.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }

                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        contentView.setVisibility(View.VISIBLE);
                        // The prompt and the empty state are both shown, so the user can still
                        // reach the login button.
                        setEmptyVisible(true);
                    }
                });

            }
        });

    }
}
