/*
 * Shows the Wi-Fi setup timeout screen of the add-device flow, with a styled title and two links
 * instead of the usual buttons. The retry link sends the host activity back to the password step,
 * and the alternate link sends it to the device-settings step. The shared prev and next buttons
 * are hidden, and their handlers only call the base class.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class LinkFailedFragment extends LinkStepBaseFragment {

    private View contentView = null;
    private TextView failedTitle = null;
    private TextView alternateLink = null;
    private TextView retryButton = null;
    private Resources resources = null;


    /**
     * The cached view is detached from any earlier parent before reuse, because a view with a
     * parent cannot be added again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_new_link_failed, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        }
        // initViews must run first, because the listeners and the colour step use the text views
        // it looks up.
        initViews();
        bindListeners();
        initData();
        setupListeners(contentView);
        return contentView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        failedTitle = contentView.findViewById(R.id.txt_dev_add_failed);
        alternateLink = contentView.findViewById(R.id.vtxt_connect);
        retryButton = contentView.findViewById(R.id.vtxt_retry);

        failedTitle.setText(SkinStrings.getString("adddevice_UH_OH_"));
        retryButton.setText(SkinStrings.getString("adddevice_Try_Again"));
        alternateLink.setText(SkinStrings.getString("adddevice_Alternate_Way_to_Setup"));
        setPrevButtonText(contentView, SkinStrings.getString("adddevice_Retry"));
        setNextButtonText(contentView, SkinStrings.getString("adddevice_Next"));
        setTitleText(contentView, SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout"));
        // Both shared buttons are hidden and the title shown; navigation comes only from the two
        // text links bound below.
        setPrevButtonVisible(contentView, false);
        setNextButtonVisible(contentView, false);
        setTitleVisible(contentView, true);

    }

    public void bindListeners() {
        // The alternate path goes to the device-settings step.
        alternateLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
            }
        });
        // Retry returns to the password step so the network details can be entered again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
            }
        });


    }

    public void initData() {
        applyTextColor();
    }

    public void applyTextColor() {
        // The failure title is set to black; this is the only thing initData changes.
        failedTitle.setTextColor(Color.BLACK);

    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

    }
}
