/*
 * Shows the failure page of the direct link setup: two tips, a status icon and a retry button that
 * sends the activity back to device selection. The layout is inflated once and kept. Every
 * onCreateView still rebinds the header buttons, hides prev and next, and sets the title. It then
 * runs loadModels, bindListeners and applyStyles in that order, because the later two use the
 * views that loadModels looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.ThemeColors;

public class ConnectFailedFragment extends EasyLinkBaseFragment {
	View stepOneNum;
	View stepTwoNum;
	TextView info1Text;
	TextView info2Text;
	ImageView statusImage;
	Button retryButton;
	private View rootView;
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Keeping the inflated view means a return to this fragment reuses the same view tree,
		// with texts and colors applied again.
		if(rootView == null) 
			rootView = inflater.inflate(R.layout.frag_directez3_connect_failed, null);

		bindButtons(rootView);
		setTitleVisible(rootView, true);
		setPrevVisibleOrInvisible(rootView, false);
		setNextVisibleOrInvisible(rootView, false);
		setTitle(rootView, SkinStrings.getString("adddevice_connection_failed").toUpperCase());

		loadModels();
		bindListeners();
		applyStyles();
		
        return rootView;
	}
	
	public void loadModels()
	{
		statusImage = (ImageView)rootView.findViewById(R.id.img_failed);
		titleText = (TextView)rootView.findViewById(R.id.tv_label1);
		stepOneNum = rootView.findViewById(R.id.txt_num1);
		stepTwoNum = rootView.findViewById(R.id.txt_num2);

		info1Text = (TextView)rootView.findViewById(R.id.tv_info1);
		info2Text = (TextView)rootView.findViewById(R.id.tv_info2);

		retryButton = (Button) rootView.findViewById(R.id.btn_retry);
		
		// This label is separate from the header title set in onCreateView, and it uses the title
		// form of the string.
		titleText.setText(SkinStrings.getTitleString("adddevice_connection_failed"));
		info1Text.setText(SkinStrings.getString("adddevice_Please_check_if_the_Wi_Fi_password_you_entered_is_correct"));
		info2Text.setText(SkinStrings.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
		retryButton.setText(SkinStrings.getString("adddevice_Try_Again"));
	}

	public void bindListeners()
	{
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static flag is set before the activity check, so it changes even when the
				// fragment is already detached.
				LinkDeviceAddActivity.alexaMode = true;
				if(getActivity() == null)
					return;
				((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});
	}

	/**
	 * Left empty because onCreateView hides the prev and next buttons.
	 */
	@Override
	public void onPrevClicked() {
		
	}
	
	@Override
	public void onNextClicked() {
		
	}

    public void applyStyles() {
       applyColors();
    }

	private void applyColors() {

		info1Text.setTextColor(ThemeColors.contentTextColor);
		info2Text.setTextColor(ThemeColors.contentTextColor);
		titleText.setTextColor(ThemeColors.titleTextColor);

		retryButton.setTextColor(ThemeColors.buttonTextColor);
		// Wraps the shared button background and tints it with a state list of the theme's normal
		// and pressed colors. The result is applied only when it is non-null.
		Drawable drawable = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
				SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
		if (drawable != null)
			retryButton.setBackground(drawable);

		loadFailIcon();

		applyTheme(rootView);
	}

	/**
	 * Loads the failure icon by name from the skin and tints it with the icon color. The image
	 * stays as it is when either the tinted drawable or the view is missing.
	 */
	private void loadFailIcon() {
		Drawable wifiimg = SkinStrings.loadDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_001_an_2");
		Drawable wifiimg2 = SkinStrings.tintWithColor(WAApplication.instance, wifiimg, ThemeColors.iconTintColor);
		if (wifiimg2 != null && statusImage != null)
			statusImage.setImageDrawable(wifiimg2);
	}


}
