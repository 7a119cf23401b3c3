/*
 * Shows an intermediate login-success screen with either an animated image or static device
 * images, plus the device name. While binding views, initIHeartRadioOptions picks the media: the
 * first non-zero resource from a fixed fallback chain becomes a GIF, and only when all three
 * lookups return 0 are static images shown. Next opens DuerosLoginSuccessFinalFragment with this
 * fragment's dataInfo, loginInfo and profile. The settings icon delegates to the inherited
 * initDeezerOptions. refreshTheme styles the Next button and sets settings visibility from
 * AppConfig.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceImages;

import config.AppConfig;
import config.theme.colors.ButtonThemeColors;

public class DuerosLoginSuccessNearFragment extends DuerosBaseFragment {

	private ImageView imageView1 = null;
	private ImageView imageView2 = null;
	private ImageView imageView3 = null;
	private TextView deviceNameView;
	private ImageView duerosSettingView;

	Button nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_dueros_login_success_near, container, false);
		getListView();
		getGridView();
		refreshTheme();
		return rootView;
	}

	@Override
	public void getListView() {
		deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
		duerosSettingView = (ImageView) rootView.findViewById(R.id.dueros_setting);

		imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);
		imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);
		imageView3 = (ImageView) rootView.findViewById(R.id.vimg3);

		nextButton = (Button) rootView.findViewById(R.id.vbtn1);
		
		initPageView(rootView);

		// The label is set only after initPageView has run on the root view.
		nextButton.setText(SkinStrings.getString("dueros_Next"));

		if (dataInfo.deviceItem != null) {
			if (dataInfo.deviceItem != null) {
				// Falls back to ssidName when Name is empty, so an unnamed device still shows its
				// network name.
				String deviceName = dataInfo.deviceItem.Name;
				if (StringUtils2.isEmpty(deviceName)) {
					deviceName = dataInfo.deviceItem.ssidName;
				}

				if (deviceNameView != null) {
					SkinViews.setText(deviceNameView, deviceName, 0);
				}
			}
		}

		// Runs inside binding because the image views and rootView must already be assigned.
		initIHeartRadioOptions();
	}

	private void initIHeartRadioOptions() {
		// getIdentifier returns 0 when no drawable has that name in the app package, which lets
		// the chain fall through. The order is "alexa_anim_far", then "amazon_alexa_001", then a
		// per-device GIF from AlexaDeviceImages. If all are 0, static images are shown.
		int id = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
		if (id != 0) {
			showGifAnimation(id);
			return;
		}
		id = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
		if (id != 0) {
			showGifAnimation(id);
			return;
		}

		id = AlexaDeviceImages.getGifResource(dataInfo.deviceItem);
		if (id != 0) {
			showGifAnimation(id);
			return;
		}

		openArtist();
	}

	private void openArtist() {
		// Reached only when no GIF resource was found. The three image views are filled for the
		// current device.
		AlexaDeviceImages.showDeviceImages(dataInfo.deviceItem, imageView1, imageView2, imageView3);
	}

	private void showGifAnimation(int imageId) {
		// All three static image views are hidden so that only the GIF is visible. The GifView is
		// looked up from rootView on each call rather than kept in a field.
		imageView1.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		GifView gifView = (GifView) rootView.findViewById(R.id.gif);
		gifView.setVisibility(View.VISIBLE);
		gifView.setMovieResource(imageId);
	}

	@Override
	public void getGridView() {
		nextButton.setOnClickListener(clickListener);
		duerosSettingView.setOnClickListener(clickListener);
	}

	@Override
	public void refreshTheme() {
		openAlbum();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == nextButton) {
				// The final screen gets the same dataInfo, loginInfo and profile objects, so it
				// uses the same device and the same fromAddr routing. It replaces this fragment in
				// the container dataInfo.frameId.
				DuerosLoginSuccessFinalFragment frag = new DuerosLoginSuccessFinalFragment();
				frag.setDataInfo(dataInfo);
				frag.setLoginInfo(loginInfo);
				frag.setProfile(profile);
				FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, frag, false);
			} else if (v == duerosSettingView) {
				initDeezerOptions();
			}
		}
	};

	private void openAlbum() {
		// The background is applied only when the button exists and the tinted drawable is
		// non-null.
		if (nextButton != null) {
			Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
			dr = SkinStrings.wrapDrawable(dr);
			dr = SkinStrings.tintDrawable(dr, SkinStrings.createColorStateList(ButtonThemeColors.buttonColorNormal, ButtonThemeColors.buttonColorPressed));
			if (dr != null) {
				nextButton.setBackground(dr);
				nextButton.setTextColor(ButtonThemeColors.buttonTextColor);
			}
		}

		// Settings visibility follows the app config. It is set here, after the listener on this
		// view was attached in getGridView.
		duerosSettingView.setVisibility(AppConfig.showDuerosSettings ? View.VISIBLE : View.INVISIBLE);
	}
}
