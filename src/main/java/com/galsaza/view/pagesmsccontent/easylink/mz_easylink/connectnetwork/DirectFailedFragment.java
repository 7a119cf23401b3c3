/*
 * Shows the failure page of the direct Wi-Fi link flow. The view is inflated once and cached, then
 * filled with skin strings, click handlers and theme colors, and finally an asynchronous
 * connect-state query for the last device refreshes the failure text. That text always comes from
 * the selected device model's SSID; the message passed to showError only decides whether it is
 * written at all. Retry restarts the add-device activity, help moves the host activity to its help
 * step, and cancel finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.ThemeColors;

public class DirectFailedFragment extends BaseLinkFragment {

	/**
	 * Taken from the application in onCreate, before super runs; applyStyles reads it, so it
	 * depends on onCreate having run before the view is built.
	 */
	private Resources resources = null;
	private View rootView = null;
	private ImageView failedImage = null;
	private TextView failedText = null;
	private TextView retryText = null;
	private TextView cancelText;
	private TextView helpText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so later calls reuse it and rerun all
		// the setup below on the same views; inflating with a null parent means the container's
		// layout params are not applied to it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_direct_failed, null);
		}
		AppLogger.log("MUZO-UI", "FragEasyLinkNewDirectFailed " + "直连失败");
		// Order matters: initViews finds the views that setListeners and showConnectFailure use,
		// and setListeners needs retryText to have been found because it is used there without a
		// null check.
		initViews();
		setListeners();
		showConnectFailure();
		bindButtons(rootView);
		// Runs last and asynchronously, so its callbacks may rewrite the failure text after this
		// method has returned.
		loadDeviceInfo();
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	private void loadDeviceInfo() {
		DeviceItem mDeviceItem = WAApplication.instance.lastDevice;
		// Without a last device or its IP there is nothing to query, so only the default failure
		// text is shown.
		if (mDeviceItem == null || mDeviceItem.IP == null) {
			showError("error");
			return;
		}
		WifiConnector.getConnectStateByDevice(mDeviceItem, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// A null result is routed to onFailure, so both callback paths end in showError
				// with a non-empty message.
				if (obj == null) {
					onFailure(new Exception("error"));
					return;
				}
				HttpResult res = (HttpResult) obj;
				if (res == null) {
					onFailure(new Exception("error"));
					return;
				}
				AppLogger.log("DIRECT-LINK", "FragEasyLinkNewDirectFailed onSuccess = " + res.message);
				// The message itself is not displayed; it only has to be non-empty for showError
				// to write the SSID-based failure text.
				showError(res.message);
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				showError("error: " + e.getMessage());
			}
		});
	}

	public void initViews() {
		setNextVisibleOrInvisible(rootView, false);
		setPrevVisibleOrInvisible(rootView, false);
		failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
		failedText = (TextView) rootView.findViewById(R.id.tvfailed);
		retryText = (TextView) rootView.findViewById(R.id.vtxt_retry);
		helpText = (TextView) rootView.findViewById(R.id.help);
		cancelText = (TextView) rootView.findViewById(R.id.cancel_all);

		applyTexts();
	}

	private void applyTexts() {
		setTitle(rootView, SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
		if (retryText != null) {
			retryText.setText(SkinStrings.getString("adddevice_Try_Again"));
		}
		if (helpText != null) {
			helpText.setText(SkinStrings.getString("adddevice_Help"));
			TextPaint paint = helpText.getPaint();
			paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		}
		if (cancelText != null) {
			String cancelString = SkinStrings.formatLabel(SkinStrings.getString("adddevice_Cancel_setup"));
			cancelText.setText(cancelString);
		}
		// Called with a non-empty placeholder so the failure text is written as soon as the views
		// exist, provided an activity and a device model are present.
		showError("error");
	}

	public void setListeners() {
		retryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getActivity() == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				// Starting a new add-device activity with this extra and finishing the current one
				// restarts the whole flow rather than stepping back within it.
				intent.putExtra("EASY_RETRY", "zolo retry");
				startActivity(intent);
				getActivity().finish();
			}
		});

		if (helpText != null) {
			helpText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_HELP);

				}
			});
		}
		if (cancelText != null) {
			cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}

	}

	/**
	 * Writes the localized failure text with the selected model's SSID substituted; returns
	 * unchanged when detached from an activity, when msg is empty, when no model is selected or
	 * when the SSID lookup gives null.
	 */
	private void showError(String msg) {
		if (getActivity() == null) {
			return;
		}
		if (StringUtils2.isEmpty(msg)) {
			return;
		}

		if (LinkDeviceAddActivity.currentDeviceModel == null) {
			return;
		}
		String ssid = SsidUtils.getSsid(LinkDeviceAddActivity.currentDeviceModel);
		if (ssid != null && failedText != null) {
			String string = SkinStrings.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_");
			String fString = String.format(string, ssid);
			failedText.setText(fString);
		}
	}

	public void showConnectFailure() {
		// Defaults to an empty SSID so the message still appears, with nothing substituted, when
		// no model is selected; only a null SSID from SsidUtils skips the text.
		String name = "";
		if (LinkDeviceAddActivity.currentDeviceModel != null) {
			name = SsidUtils.getSsid(LinkDeviceAddActivity.currentDeviceModel);
		}
		if (name != null && failedText != null) {
			String string = SkinStrings.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_");
			String fString = String.format(string, name);
			failedText.setText(fString);
		}
		applyStyles();
	}

	private void applyStyles() {

		applyTheme(rootView);
		if (failedText != null) {
			failedText.setTextColor(ThemeColors.textColor);
		}

		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		Drawable styledDrawable = SkinStrings.wrapDrawable(drawable);
		// Normal and pressed colors become one state list so the retry background changes while
		// pressed; with no list the wrapped drawable keeps its own colors.
		ColorStateList stateList = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (stateList != null) {
			styledDrawable = SkinStrings.tintDrawable(styledDrawable, stateList);
		}
		// The check is on the raw drawable, since styledDrawable is derived from it.
		if (drawable != null && retryText != null) {
			retryText.setBackground(styledDrawable);
			retryText.setTextColor(ThemeColors.buttonTextColor);
		}
		if (cancelText != null) {
			cancelText.setTextColor(ThemeColors.linkColor);
		}
		if (helpText != null) {
			helpText.setTextColor(ThemeColors.linkColor);
		}
		// The failure icon is tinted with the link color, matching the help and cancel links.
		Drawable failed_drawable = resources.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
		failed_drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, failed_drawable, ThemeColors.linkColor);
		if (failed_drawable != null && failedImage != null) {
			failedImage.setImageDrawable(failed_drawable);
		}

	}

	/**
	 * Bound to the main looper; handleMessage adds nothing beyond the default handling.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
