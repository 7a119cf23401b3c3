/*
 * Shows the failed-binding screen with two buttons. Retry pops the top back stack entry and so
 * returns to the screen under this one; skip closes the host AccountLoginActivity. The view is
 * built once and cached. loadModels must run before setListeners and setupView because it looks up
 * the buttons they use.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.ThemeColors;

public class IotAddDeviceFailedFragment extends EasyLinkBaseFragment {

    private View rootView = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Button leftButton, rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the title, listeners and styling are applied only
        // once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed_default, null);

            loadModels();
            setListeners();
            setupView();
        }
        return rootView;
    }

    public void loadModels() {
        // Both header arrows are hidden, leaving the two buttons for navigation.
        setTitle(rootView, SkinStrings.getString("ALMOST DONE"));
        setPrevVisibleOrInvisible(rootView, false);
        setNextVisibleOrInvisible(rootView, false);

        leftButton = rootView.findViewById(R.id.btn_retry);
        rightButton = rootView.findViewById(R.id.btn_skip);
    }

    public void setListeners() {
        // The cast expects AccountLoginActivity as host, which creates this screen for the "added
        // device failed" tag.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AccountLoginActivity) getActivity()).closeActivity();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void setupView() {
        applyStyle();
    }

    private void applyStyle() {
        applyTheme(rootView);
        applyButtonBackgrounds();
    }

    private void applyButtonBackgrounds() {
        // Both backgrounds get the same normal and pressed theme tint; only the base drawable
        // differs. A null result keeps the button's layout background.
        int start = ThemeColors.buttonNormalColor;
        int end = ThemeColors.buttonPressedColor;
        Drawable left = SkinStrings.loadDrawable("btn_background");
        left = SkinStrings.tintDrawable(left, SkinStrings.createColorList(start, end));
        if (leftButton != null) {
            if (left != null) {
                leftButton.setBackground(left);
            }
        }

        Drawable right = SkinStrings.loadDrawable("btn_background2");
        right = SkinStrings.tintDrawable(right, SkinStrings.createColorList(start, end));
        if (rightButton != null) {
            if (right != null) {
                rightButton.setBackground(right);
            }
        }
    }
}
