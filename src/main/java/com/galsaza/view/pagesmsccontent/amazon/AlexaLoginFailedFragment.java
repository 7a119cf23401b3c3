/*
 * Finishes linking a device to an account once a login authorization code is in hand. While it
 * works it shows a spinning image, then it either moves on to a follow-up page or shows a timeout
 * message with Back and Retry buttons. setAccessToken starts each attempt and picks one of two
 * paths: the device takes the code itself through setAuthCode, or the app exchanges the code for
 * tokens (TokenCodeCallback) and pushes them to the device (SetTokenCallback). Successes end in
 * navigateAfterToken, and given-up attempts or rejected replies end in openAlbum. The setters must
 * run before the view is created, because a null frame, token or profile goes straight to the
 * timeout view.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class AlexaLoginFailedFragment extends AlexaThemeFragment {
	private View rootView9 = null;
	private Resources resources3 = null;
	private Handler handler16 = new Handler();

	private Button prevButton = null, nextButton = null;
	private TextView messageText = null;
	/**
	 * Both are read from skin strings in getListView; setAccessToken shows loggingMessage while
	 * working and openAlbum shows timeoutMessage.
	 */
	private String timeoutMessage = "", loggingMessage = "";

	private ImageView successImage = null, spinnerImage = null, settingIcon;
	private TextView deviceNameText = null;

	private Drawable successDrawable = null, spinnerDrawable = null;

	/**
	 * Handed over by the login page; tokenInfo starts with only the code, and TokenCodeCallback
	 * fills its access and refresh tokens in place.
	 */
	private AlexaStatus tokenInfo = null;
	DataInfo frameInfo = null;
	AlexaProfileInfo profile = null;

	/**
	 * Read through initDeezerOptions. It sends navigateAfterToken to LinkDeviceAddActivity and is
	 * passed on to each page opened next.
	 */
	private boolean linkMode = false;

	public void setFrameInfo(DataInfo info) {
		frameInfo = info;
	}

	public void setProfile(AlexaProfileInfo profile) {
		this.profile = profile;
	}

	public void setTokenInfo(AlexaStatus info) {
		this.tokenInfo = info;
	}

	public void setLinkMode(boolean linkMode) {
		this.linkMode = linkMode;
	}

	public boolean initDeezerOptions() {
		return linkMode;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated only once and kept, but getListView and getGridView rebind views
		// and listeners on every call.
		if (rootView9 == null) {
			rootView9 = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
		}

		getListView();
		getGridView();

		refreshTheme();
		return rootView9;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first attempt starts here, because every step needs getActivity() for its UI-thread
		// work.
		setAccessToken(true);
	}

	@Override
	public void getListView() {
		resources3 = WAApplication.instance.getResources();
		prevButton = (Button) rootView9.findViewById(R.id.vbtn_prev);
		nextButton = (Button) rootView9.findViewById(R.id.vbtn_next);
		messageText = (TextView) rootView9.findViewById(R.id.vtxt1);
		successImage = (ImageView) rootView9.findViewById(R.id.vimg1);
		spinnerImage = (ImageView) rootView9.findViewById(R.id.vimg2);
		deviceNameText = (TextView) rootView9.findViewById(R.id.device_name);
		settingIcon = (ImageView) rootView9.findViewById(R.id.alexa_setting);

		SkinViews.setText((TextView) prevButton, SkinStrings.getString("alexa_Back"), 0);
		SkinViews.setText((TextView) nextButton, SkinStrings.getString("adddevice_Retry"), 0);

		// successDrawable marks the finished state; spinnerDrawable, tinted with the theme accent,
		// is the image rotated while working.
		successDrawable = SkinStrings.loadDrawable(WAApplication.instance, 0, "sourcemanage_amazon_alexa_012");

		spinnerDrawable = SkinStrings.loadDrawable(WAApplication.instance, 0, "sourcemanage_amazon_alexa_003");

		spinnerDrawable = SkinStrings.tintDrawableWithColor(spinnerDrawable, config.ThemeColors.accentColor);

		if (spinnerDrawable != null)
			spinnerImage.setImageDrawable(spinnerDrawable);

		if (successDrawable != null)
			successImage.setImageDrawable(successDrawable);

		timeoutMessage = SkinStrings.getString("alexa_Amazon_login_timeout");
		loggingMessage = SkinStrings.getString("alexa_Logging_into_Amazon");

		// Shows the device Name, or ssidName when Name is empty.
		if (frameInfo != null && frameInfo.deviceItem != null) {
			String name = frameInfo.deviceItem.Name;
			if (StringUtils2.isEmpty(name))
				name = frameInfo.deviceItem.ssidName;
			if (deviceNameText != null)
				SkinViews.setText(deviceNameText, name, 0);
		}

		if (settingIcon != null)
			settingIcon.setVisibility(View.GONE);

		// The cast needs the name row's parent to be a RelativeLayout; the added rule centres the
		// row in it.
		LinearLayout ll = (LinearLayout) rootView9.findViewById(R.id.ll_devname);
		if (ll != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ll.setLayoutParams(lp);
		}
		initPageView(rootView9);
	}

	@Override
	public void getGridView() {
		// Back opens AlexaReadyInfoFragment in the same frame and passes link mode on.
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null)
					return;
				AlexaReadyInfoFragment fragment = new AlexaReadyInfoFragment();
				fragment.setDeviceInfo(frameInfo);
				fragment.setFromEasylink(initDeezerOptions());
				FragmentNavigator.addFragment(getActivity(), frameInfo.frameId, fragment, false);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both retry counters go back to zero so that each step of the new attempt gets
				// its full three retries again.
				tokenCallback.resetFailures();
				tokenCallbackSetter.resetFailures();
				setAccessToken(true);
			}

		});
	}

	private void initIHeartRadioOptions() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				spinnerImage.setVisibility(View.VISIBLE);
				successImage.setVisibility(View.GONE);
				// Pivots at the image centre. Each turn takes 3000 ms, and a repeat count of
				// Integer.MAX_VALUE keeps it turning until openArtist clears the animation.
				RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
						0.5f);

				rotate.setRepeatMode(Animation.INFINITE);
				rotate.setRepeatCount(Integer.MAX_VALUE);
				rotate.setDuration(3000);

				rotate.setInterpolator(new AccelerateDecelerateInterpolator());

				spinnerImage.startAnimation(rotate);
			}
		});
	}

	/**
	 * Ends the progress state by showing the success image in place of the spinner and stopping
	 * its rotation.
	 */
	private void openArtist() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				successImage.setVisibility(View.VISIBLE);
				spinnerImage.setVisibility(View.GONE);

				spinnerImage.clearAnimation();
			}
		});
	}

	/**
	 * Retry view: shows the timeout text, shows and enables both buttons, then stops the spinner
	 * through openArtist.
	 */
	private void openAlbum() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				SkinViews.setText(messageText, timeoutMessage, 0);
				setButtonsState(true, true);

				openArtist();
			}
		});
	}

	private void setButtonsState(boolean visible, boolean enable) {
		prevButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		prevButton.setEnabled(enable);
		nextButton.setEnabled(enable);
	}

	/**
	 * Pushes the access and refresh tokens held in tokenInfo to the device, with results going to
	 * tokenCallbackSetter. Its guard matches setAccessToken, so a retry that finds data missing
	 * still lands on the timeout view.
	 */
	private void requestToken() {

		if (getActivity() == null)
			return;

		if (frameInfo == null || frameInfo.deviceItem == null || tokenInfo == null || profile == null) {
			openAlbum();
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlexaLoginAction.setAccessToken(frameInfo.deviceItem, tokenInfo.accessToken, tokenInfo.refreshToken, tokenCallbackSetter);
			}
		});
	}

	/**
	 * Created with the fragment, so its failure count lasts across retries until Retry or a
	 * success resets it.
	 */
	SetTokenCallback tokenCallbackSetter = new SetTokenCallback();

	/**
	 * uicheck is true for the first attempt and for Retry: these set the logging text, hide and
	 * disable both buttons and start the spinner. Automatic retries from TokenCodeCallback pass
	 * false and leave that state alone.
	 */
	private void setAccessToken(boolean uicheck) {
		if (getActivity() == null)
			return;

		if (frameInfo == null || frameInfo.deviceItem == null || tokenInfo == null || profile == null) {
			openAlbum();
			return;
		}

		if (uicheck) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					SkinViews.setText(messageText, loggingMessage, 0);
					setButtonsState(false, false);

					initIHeartRadioOptions();
				}
			});
		}

		// alexa_ver must be an all-digit date stamp such as 20180604. A non-numeric value is
		// treated as older firmware.
		DeviceItem deviceItem = frameInfo.deviceItem;

		// newer Alexa firmware takes the authorization code itself
		boolean irNewAlexa = false;
		if (deviceItem != null && deviceItem.devStatus != null) {
			String alexaVer = deviceItem.devStatus.alexa_ver;
			if (!StringUtils2.isEmpty(alexaVer)) {
				try {
					// Example: "20180604" and "20190101" give true and "20171231" gives false. A
					// value too big for int, such as "99999999999", also throws and counts as
					// older.
					irNewAlexa = Integer.parseInt(alexaVer) >= 20180604;
				} catch (NumberFormatException e) {
					irNewAlexa = false;
				}
			}
		}

		// The device path needs both the config flag and new firmware. Otherwise the app exchanges
		// the code itself, and requestToken pushes the tokens afterwards.
		if (config.AppConfig.alexaAuthOnDevice && irNewAlexa)
			setAmazonAccessToken();
		else
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlexaLoginAction.getTokenByCode(profile, tokenInfo.code, tokenCallback);
				}
			});
	}

	private void setAmazonAccessToken() {
		// Sends the code and profile.url to the device. Unlike the token callbacks, this path has
		// no retry: a single failure or rejected reply shows the retry view.
		AlexaLoginAction.setAuthCode(frameInfo.deviceItem, tokenInfo.code, profile.url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				// An empty reply cannot be read as an HttpResult, so it goes to the retry view.
				if (data == null) {
					openAlbum();
					return;
				}

				HttpResult result = (HttpResult) data;
				if (result == null) {
					openAlbum();
					return;
				}
				String accessReplay = result.message;
				AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken onSuccess:" + accessReplay);
				// Only the exact reply "OK" counts as success; no reply or any other one shows
				// the retry.
				if (!StringUtils2.isEmpty(accessReplay) && accessReplay.equals("OK"))
					navigateAfterToken();
				else
					openAlbum();
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);
				AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + error.getLocalizedMessage());
				WAApplication.instance.showToast(getActivity(), true, "Code = -1000");
				openAlbum();
			}
		});
	}

	@Override
	public void refreshTheme() {
		applyStyles();
	}

	private void applyStyles() {
		applyButtonStyles();
	}

	private void applyButtonStyles() {
		setButtonColors();
	}

	/**
	 * Each button gets its own drawable, tinted with a state list of buttonColor and pressedColor;
	 * the Retry text also takes buttonColor.
	 */
	private void setButtonColors() {
		if (messageText != null)
			messageText.setTextColor(config.ThemeColors.contentTextColor);

		Drawable normal = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
		normal = SkinStrings.wrapDrawable(normal);

		Drawable menuD = SkinStrings.tintDrawable(normal,
				SkinStrings.createColorStateList(config.ThemeColors.buttonColor, config.ThemeColors.pressedColor));
		if (prevButton != null)
			prevButton.setBackground(menuD);

		Drawable normal1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
		normal1 = SkinStrings.wrapDrawable(normal1);

		Drawable menuD1 = SkinStrings.tintDrawable(normal1,
				SkinStrings.createColorStateList(config.ThemeColors.buttonColor, config.ThemeColors.pressedColor));
		nextButton.setBackground(menuD1);
		nextButton.setTextColor(config.ThemeColors.buttonColor);
	}

	private void navigateAfterToken() {
		// The post makes navigation run on handler16's looper, outside the callback that called
		// this method.
		handler16.post(new Runnable() {
			@Override
			public void run() {
				if (initDeezerOptions()) {
					LanguageChooseFragment fragment = new LanguageChooseFragment();
					fragment.setDataInfo(frameInfo);
					fragment.setEasyLinkMode(initDeezerOptions());
					((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
					return;
				}

				// Outside link mode the next page follows the mode: 3 or 4 opens
				// AlexaFarFieldFragment, 1 or 2 opens AlexaLoginSuccessFragment, 0 opens
				// AlexaModeZeroFragment, and any other value opens nothing.
				int mode = AlexaDeviceImages.getAlexaMode(frameInfo.deviceItem);

				Log.d("MYAlexaMode", "mode=" + mode);

				if (mode == 4 || mode == 3) {
					AlexaFarFieldFragment fragment = new AlexaFarFieldFragment();
					fragment.setDeviceInfo(frameInfo);

					fragment.setFromEasylink(initDeezerOptions());
					FragmentNavigator.addFragment(getActivity(), frameInfo.frameId, fragment, false);
				} else if (mode == 2 || mode == 1) {
					AlexaLoginSuccessFragment fragment = new AlexaLoginSuccessFragment();
					fragment.setDeviceInfo(frameInfo);

					fragment.setFromEasylink(initDeezerOptions());
					FragmentNavigator.addFragment(getActivity(), frameInfo.frameId, fragment, false);
				} else if (mode == 0) {
					AlexaModeZeroFragment fragment = new AlexaModeZeroFragment();
					fragment.setDeviceInfo(frameInfo);
					fragment.setFromEasylink(initDeezerOptions());
					FragmentNavigator.addFragment(getActivity(), frameInfo.frameId, fragment, false);
				}

			}
		});
	}

	/**
	 * Result of pushing tokens to the device. Failures with failureCount 0, 1 and 2 call
	 * requestToken again, so the fourth failure in a row shows the toast and the retry view.
	 */
	class SetTokenCallback extends EmptyResultCallback {
		private int failureCount = 0;

		public void resetFailures() {
			failureCount = 0;
		}

		@Override
		public void onSuccess(Object data) {
			AppLogger.log("AMAZON-ALEXA", "setTokenCallback success");
			failureCount = 0;
			System.gc();
			navigateAfterToken();
		}

		@Override
		public void onFailure(Exception error) {
			AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + error.getLocalizedMessage());

			if (failureCount < 3) {
				failureCount++;
				requestToken();
			} else {
				WAApplication.instance.showToast(getActivity(), true, "Code = -1000");
				openAlbum();
			}
		}
	}

	/**
	 * Result of exchanging the code for tokens. Only a status of type "access_token" copies both
	 * tokens into the shared tokenInfo and goes on to requestToken; any other type is ignored.
	 */
	class TokenCodeCallback implements AlexaLoginAction.AlexaCallback {
		private int failureCount = 0;

		public void resetFailures() {
			failureCount = 0;
		}

		@Override
		public void onTokenSuccess(AlexaStatus status) {
			AppLogger.log("AMAZON-ALEXA", "getAmazonTokenByCode onSuccess");
			if (status.tokenType.equals("access_token")) {
				failureCount = 0;
				tokenInfo.accessToken = status.accessToken;
				tokenInfo.refreshToken = status.refreshToken;
				requestToken();
			}
		}

		@Override
		public void onTokenFailure(int errorCode, Exception error) {
			AppLogger.log("AMAZON-ALEXA", "getAmazonTokenByCode onFailed " + errorCode + " " + error.getLocalizedMessage());

			if (failureCount < 3) {
				failureCount++;
				// Retries from setAccessToken without touching the UI. As in SetTokenCallback, the
				// fourth failure in a row gives up and shows errorCode in the toast.
				setAccessToken(false);
			} else {
				WAApplication.instance.showToast(getActivity(), true, "Code = " + errorCode);
				openAlbum();
			}
		}

	}

	TokenCodeCallback tokenCallback = new TokenCodeCallback();
}
