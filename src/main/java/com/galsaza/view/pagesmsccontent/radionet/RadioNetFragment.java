/*
 * Builds the radio.net home page in code: a centred column with the service name and a register
 * button that stacks RadioNetSignUpFragment over this page. The view is made once and kept in
 * rootView. initViews must run before bindListeners, because bindListeners uses the button that
 * initViews creates.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.account.RadioNetSignUpFragment;

/**
 * The radio.net home page: names the service and opens the account registration.
 */
public class RadioNetFragment extends RadioNetBaseFragment {
    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the kept view unchanged.
        if (rootView == null) {
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            rootView = page;
            initViews();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        // rootView must already be the LinearLayout set in onCreateView.
        LinearLayout page = (LinearLayout) rootView;
        TextView title = new TextView(getActivity());
        title.setText("radio.net");
        // The single-argument setTextSize takes sp.
        title.setTextSize(24);
        page.addView(title);
        registerButton = new Button(getActivity());
        registerButton.setText(SkinStrings.getString("radionet_register"));
        page.addView(registerButton);
    }

    @Override
    public void bindListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stacks the sign-up page in the vfrag container, on the back stack because
                // stacked is true.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new RadioNetSignUpFragment(), true);
            }
        });
    }
}
