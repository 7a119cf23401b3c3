/*
 * Shows the failure page after a Bluetooth Wi-Fi set-up attempt, offering an alternate setup, a
 * retry and a cancel. The caller must set the device, message and code before the view is created,
 * since initViews reads the message and the retry button reads the code. Retry with codes 1 to 7
 * returns to the Wi-Fi password page for the same device, and other codes go to the WPS step. The
 * alternate and cancel paths disconnect the shared BLE manager first, then jump to direct device
 * selection or finish the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.bluetooth.BluetoothDevice;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.manager.BleManager;
import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class ConnFailedFragment extends BleSetupBaseFragment{
	private View rootView = null;
	private BleManager bleController;
	private BluetoothDevice device;
	private String tipMessage;
	/**
	 * Stays 0 unless set, and with 0 the retry button takes the WPS route.
	 */
	private int errorCode = 0;
	
	private TextView titleText = null;
	private TextView connectText = null;
	private TextView retryText = null;
	private TextView cancelText = null;
	TextView tip1Text;
	private ImageView failedImage = null;
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	public void setTipMessage(String tipMessage) {
		this.tipMessage = tipMessage;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);

		initViews();
		setupListeners();
		setupTheme();
		bindButtons(rootView);
		
		return rootView;
	}

	public void initViews() {
		// The host activity must be a LinkDeviceAddActivity; the manager is looked up when the
		// view is built.
		bleController =((LinkDeviceAddActivity) getActivity()).getLinkManager();
		titleText = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
		connectText = (TextView) rootView.findViewById(R.id.vtxt_connect);
		retryText = (TextView) rootView.findViewById(R.id.vtxt_retry);
		cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
		failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
		tip1Text = (TextView) rootView.findViewById(R.id.tip1);
		titleText.setText(SkinStrings.getString("adddevice_UH_OH_"));
		cancelText.setText(SkinStrings.getString("adddevice_Cancel_setup"));
		setPrevText(rootView, SkinStrings.getString("adddevice_Retry"));
		setNextText(rootView,SkinStrings.getString("adddevice_Next"));

		setTitle(rootView, SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
		connectText.setText(SkinStrings.getString("adddevice_Alternate_Way_to_Setup"));
		retryText.setText(SkinStrings.getString("adddevice_Try_Again"));
		// The generic tip takes the app title as its format argument. A non-null tipMessage below
		// replaces it, so the generic text shows only when no message was set.
		tip1Text.setText(String.format(SkinStrings.getString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"), SkinStrings.getString("app_title")));
		TextView tipView1 = (TextView) rootView.findViewById(R.id.tiptvv1);
		TextView tipView2 = (TextView) rootView.findViewById(R.id.tiptvv2);
		TextView tipView3 = (TextView) rootView.findViewById(R.id.tiptvv3);
		if(tipView1!=null)
			tipView1.setText(SkinStrings.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
		if(tipView2!=null)
			tipView2.setText(SkinStrings.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
		if(tipView3!=null)
			tipView3.setText(SkinStrings.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
		
		if (tipMessage != null){
			tip1Text.setText(tipMessage);
		}

		// The bar's prev and next buttons are hidden, so the page's own text buttons drive all
		// navigation.
		setPrevVisible(rootView, false);
		setNextVisible(rootView, false);
		setTitleVisible( rootView, true);

	}

	public void setupListeners() {
		
		connectText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The alternate way drops the BLE link before the activity moves to direct device
				// selection.
				if (bleController!=null) {
					bleController.disconnect();
				}
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);				
			}
		});
		
		retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Codes 1 to 7 are the device's reported Wi-Fi failures, so retry goes back to
				// re-entering the password; code 4, for example, returns to the password page. A
				// code of 0 or any unset code goes to the WPS step instead.
				if (errorCode >= 1 && errorCode <= 7) {
					onPrevClicked();
				}else{
					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
				}
			}
		});
		if(cancelText!=null){
			cancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bleController!=null) {
						bleController.disconnect();
					}

					getActivity().finish();

				}
			});
		}
	}

	public void setupTheme() {
		applyTheme(rootView);
		applySkin();
	}
	
	private void applySkin() {
		// The failure image is tinted with the accent colour. The tinted button background built
		// below is then set as the same drawable object on both connect and retry.
		Drawable drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2), ThemeColors.accentColor);
		if (drawable != null && failedImage != null) {
			failedImage.setImageDrawable(drawable);
		}
		Drawable drawable2  = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);

		drawable = SkinStrings.wrapDrawable(drawable2);
        ColorStateList colorStateList = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        // Tinting is skipped when no colour list comes back, which leaves the wrapped background
        // untinted.
        if (colorStateList != null){
            drawable = SkinStrings.tintDrawable(drawable, colorStateList);
        }

		// The null check is on the raw resource, not on the wrapped drawable, so the buttons get a
		// background only when the resource loaded.
		if (drawable2 != null && connectText != null) {
			connectText.setBackground(drawable);
			connectText.setTextColor(ThemeColors.buttonTextColor);
		}

		if (drawable2 != null && retryText != null) {
			retryText.setBackground(drawable);
			retryText.setTextColor(ThemeColors.buttonTextColor);
		}
		cancelText.setTextColor(ThemeColors.secondaryTextColor);
	}

	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onPrevClicked() {
		// The base class also runs goBack here, which does nothing in this class.
		super.onPrevClicked();
		
		if (getActivity() == null) {
			return;
		}
		// Replaces this page with a fresh password page for the same device, with its
		// finish-activity-on-back flag set.
		BleWifiPasswordFragment fragment = new BleWifiPasswordFragment();
		fragment.setBluetoothDevice(device);
		fragment.setFinishActivityOnBack(true);
		((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
	}
	
	@Override
	public void onNextClicked() {
		super.onNextClicked();
	}
}
