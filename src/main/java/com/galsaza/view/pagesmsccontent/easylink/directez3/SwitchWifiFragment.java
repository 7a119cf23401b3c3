/*
 * Asks the user to move the phone onto the speaker's Wi-Fi network and offers a button that opens
 * the system Wi-Fi settings. loadModels reads the target name from the current device model and
 * highlights it in the instructions. onResume compares the phone's current network with that name.
 * Once it matches, onResume sets directLinkMode and pops this page, so the connecting step can
 * resume watching. The layout is inflated once, but models, listeners, styles and header buttons
 * are rebound on each onCreateView.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.ThemeColors;

public class SwitchWifiFragment extends EasyLinkBaseFragment
{
	private View rootView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	if(rootView == null)
    		rootView = inflater.inflate(R.layout.frag_directez3_another_network, null);

    	loadModels();
    	bindListeners();
    	applyStyles();
		bindButtons(rootView);
        return rootView;
    }

    @Override
	public void onResume()
	{
		super.onResume();
		// Surrounding quotes are trimmed so the name can be compared with the formatted target.
		String networkSSID = WAApplication.trimQuotes(WifiUtils.getWifiInfo().getSSID());
		AppLogger.log("DIRECT-LINK", getFragmentName() + " Current Network: " + networkSSID);

		// back on the speaker's network: leave this page
		if(networkSSID.contains(targetSsid) ) {
			// ConnectingFragment.startWifiWatch reads and clears this flag when that page resumes.
			// With no device model, targetSsid stays empty, and every name contains the empty
			// string, so the page leaves at once.
			LinkDeviceAddActivity.directLinkMode = true;
			FragmentNavigator.popBackStack(getActivity());
		}
	}

	TextView tipText;
	TextView returnHintText;
	private Button settingsButton = null;
	public void loadModels()
	{
		tipText = (TextView)rootView.findViewById(R.id.tv_label1);

		returnHintText = (TextView)rootView.findViewById(R.id.tv_label2);

		settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

		setTitle(rootView, SkinStrings.getString("adddevice_SET_PHONE_Wi_Fi").toUpperCase());
		setNextVisibleOrInvisible(rootView, false);
		setPrevVisibleOrInvisible(rootView, false);

		// Without a current model the target stays empty.
		if (LinkDeviceAddActivity.currentDeviceModel != null)
			targetSsid = SsidUtils.formatSsid(LinkDeviceAddActivity.currentDeviceModel.ssid);

		String hint1 = String.format(SkinStrings.getString("adddevice_Change_the_Wi_Fi_of_your_mobile_device_to__________that_is_the_same_network_as_the_speaker_"),""+targetSsid);
		int idx2 = hint1.indexOf(targetSsid);
		SpannableString sp1 = new SpannableString(hint1);
		// Colors only the network name. indexOf returns 0 for an empty target or for one at the
		// start of the hint, and neither case gets a span.
		if(idx2 > 0) {
			sp1.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.linkTextColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			}, idx2, (idx2 + targetSsid.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tipText.setText(sp1);
		tipText.setHighlightColor(Color.TRANSPARENT);
		tipText.setMovementMethod(LinkMovementMethod.getInstance());
		returnHintText.setText(SkinStrings.getString("adddevice_3__Return_to_this_App"));
	}
	/**
	 * Empty until loadModels fills it. onCreateView runs before onResume, so the comparison there
	 * sees the loaded value.
	 */
	String targetSsid = "";

	public void bindListeners()
	{
		if (settingsButton != null) {
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the system Wi-Fi settings screen. Coming back to the app triggers the
					// network check in onResume.
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			});
		}
	}

    public void applyStyles()
    {
		applyColors();
    }

	private void applyColors()
	{
		setBottomBarBackground(rootView, new ColorDrawable(ThemeColors.bottomBarColor));

		if (tipText != null) {
			tipText.setTextColor(ThemeColors.contentTextColor);
		}

		if (returnHintText != null) {
			returnHintText.setTextColor(ThemeColors.contentTextColor);
		}
		applyTheme(rootView);

		if (settingsButton != null) {
			settingsButton.setTextColor(ThemeColors.buttonTextColor);
			// Tints the shared button background with the theme's normal and pressed colors.
			Drawable drawable = SkinStrings.tintDrawable(SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
					SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
			settingsButton.setBackground(drawable);
		}
	}
}
