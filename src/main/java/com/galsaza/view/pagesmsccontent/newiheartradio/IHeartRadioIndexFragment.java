/*
 * Shows the service's entry page with a sign-up button and a login button; the settings page
 * replaces itself with this page after a successful logout. The layout is inflated once and
 * reused, and the base-class hooks then run in a fixed order: getListView finds the header and
 * buttons, and getGridView attaches click handlers to them. getGridView must run second because it
 * reads the buttons that getListView assigns. On the first ever visit, setPullModes also registers
 * a client through IHeartRadioApi.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartRadioApi.RegisterCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.ClientItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.IHeartRadioBaseFragment;

public class IHeartRadioIndexFragment extends IHeartRadioBaseFragment {
    private Button signUpButton;
    private Button logInButton = null;

    private TextView titleView;

    private Button backButton;

    private Button moreButton;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored so that setPullModes can open shared preferences
        // without keeping a reference to the activity.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only once per fragment instance. When the view is recreated, the same
        // rootView comes back with its texts and listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
            getListView();
            getGridView();
            refreshTheme();
            initPageView(rootView);
            setPullModes();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomPlayPagerFragment.setFooterVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void getListView() {
        // The header keeps no background and shows an empty title. INVISIBLE, unlike GONE, keeps
        // the more button's space in the layout.
        rootView.findViewById(R.id.vheader).setBackground(null);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText("");
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        // The view with id btn_sign_in is the one labelled as the sign-up button.
        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        logInButton = (Button) rootView.findViewById(R.id.btn_log_in);
        signUpButton.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        logInButton.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Have_an_account__Log_in"));
    }

    @Override
    public void getGridView() {
        // The back button uses the base class's bindBackClick handler; the two buttons below get
        // their own handlers.
        bindBackClick(backButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler builds a new page and passes on this page's itemInfo, so the new
                // page gets the same host activity and container id. It then replaces this page in
                // that container.
                SignUpFragment signUpFragment = new SignUpFragment();
                signUpFragment.setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(),
                        signUpFragment, false);
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHeartRadioLoginFragment loginFragment = new IHeartRadioLoginFragment();
                loginFragment.setItemInfo(itemInfo);
                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(),
                        loginFragment, false);
            }
        });
    }

    @Override
    protected void updateBackground() {
    }

    @Override
    protected boolean openArtist() {
        return false;
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
    }

    // Registers the radio client once, on the first time this page is opened
    private void setPullModes() {
        // A counter is kept under key "index" in the "index" preferences file, and any non-zero
        // value means registration was already attempted. For example, the first visit reads 0,
        // stores 1 and registers; a later visit reads 1 and returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences("index", 0);
        int times = sharedPreferences.getInt("index", 0);
        if (times != 0)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        times++;
        editor.putInt("index", times);
        // The counter is committed before the network call, so a registration that fails is not
        // tried again on later visits.
        editor.commit();

        IHeartRadioApi.registerRadioClient(new RegisterCallback() {
            @Override
            public void onRegistered(ClientItem client) {

            }

            @Override
            public void onRegisterError(Throwable error) {

            }
        });
    }

}
