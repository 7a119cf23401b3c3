/*
 * Drives the Wi-Fi password step of the device-add flow. It shows the phone's current network name
 * and pre-fills any password saved for that network. On confirm it saves the typed password, hands
 * it to the hosting LinkDeviceAddActivity and moves to the WPS step. onCreateView builds the
 * screen in a fixed order (initViews, initListeners, initTheme, bindButtons), and loadWifiName
 * refills the fields whenever the page is shown or Wi-Fi comes back on. A receiver registered only
 * between onResume and onPause disables the confirm button while Wi-Fi is off, and onPrevClicked
 * picks the earlier step from static flags on the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.SmartLinker;
import com.skin.SkinStrings;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils3;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.AppConfig;

import config.ThemeColors;
import org.teleal.cling.android.SsdpWatcher;

import java.util.Observable;
import java.util.Observer;

public class LinkPasswordFragment extends BaseLinkFragment implements Observer {

	/**
	 * Built once in onCreate and reused for every registration in onResume; it matches only
	 * WIFI_STATE_CHANGED, so the receiver sees Wi-Fi being switched on or off, not a move to a
	 * different network.
	 */
	private IntentFilter wifiStateFilter;
	private View rootView = null;
	private TextView wifiNameView = null;
	private TextView warningView = null;
	private TextView tipView = null;
	private View selectLayout;
	private View gpsLayout;
	private View firstDivider;
	private View secondDivider;
	private TextView connectView = null;
	private EditText passwordInput = null;
	private TextView hintView = null;
	private ToggleButton passwordToggle = null;
	private AnimationDrawable loadingAnimation = null;
	/**
	 * Raw SSID from WifiInfo, used unchanged as the key in passwordStore. It is only ever
	 * overwritten, so a null WifiInfo keeps the previously read network.
	 */
	private String ssid = null;
	private WifiPasswordStore passwordStore = null;
	private Button gpsButton;
	private TextView gpsHintView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		SsdpWatcher.getInstance().addObserver(this);
		passwordStore = new WifiPasswordStore(getActivity());
	}

	@Override
    public void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so Wi-Fi changes are ignored while the page
		// is not resumed and unregister always runs on a registered receiver.
		getActivity().registerReceiver(this.wifiStateReceiver, wifiStateFilter);
		// Re-run on every resume, so coming back from the location settings opened by gpsButton
		// updates which layout is shown.
		refreshVisibility();
	}

	/**
	 * Shows one of the two layouts from canInstallPackages: when it is true, the select layout is
	 * visible and the GPS prompt is hidden; otherwise the reverse. INVISIBLE keeps the hidden
	 * layout's space. The null checks cover a resume before the views were found, and the result
	 * is returned for callers.
	 */
	private boolean refreshVisibility() {
		boolean canInstallPackages = LinkPasswordFragment.this.canInstallPackages(getActivity());
		if (canInstallPackages) {
			if (gpsLayout != null)
				gpsLayout.setVisibility(View.INVISIBLE);
			if (selectLayout != null)
				selectLayout.setVisibility(View.VISIBLE);
		} else {
			if (gpsLayout != null)
				gpsLayout.setVisibility(View.VISIBLE);
			
			if (selectLayout != null)
				selectLayout.setVisibility(View.INVISIBLE);
		}
		return canInstallPackages;
	}

	@Override
    public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(this.wifiStateReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is recreated, but the setup calls below still
		// run each time, finding the same children again and replacing their listeners.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_link_input_pwd_new, null);
		initViews();
		initListeners();
		initTheme();
		bindButtons(rootView);
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initViews() {
		passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
		wifiNameView = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
		warningView = (TextView) rootView.findViewById(R.id.vwarningHint);
		passwordInput = (EditText) rootView.findViewById(R.id.edit_router_pwd);
		connectView = (TextView) rootView.findViewById(R.id.vtxt_connect);
		connectView.setVisibility(View.VISIBLE);
		selectLayout = rootView.findViewById(R.id.ll_select);
		gpsLayout = rootView.findViewById(R.id.rl_gps);
		gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
		gpsHintView = (TextView) rootView.findViewById(R.id.tv_gps_hint);
		
		tipView = (TextView) rootView.findViewById(R.id.tip2);
		tipView.setText(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password"));
		firstDivider = rootView.findViewById(R.id.line1);
		secondDivider = rootView.findViewById(R.id.line2);
		
		connectView.setText(SkinStrings.getString("adddevice_Next"));
		if (gpsButton != null)
			gpsButton.setText(SkinStrings.getString("adddevice_Settings"));
		if (gpsHintView != null)
			gpsHintView.setText(SkinStrings.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
		SpannableString ss = new SpannableString(SkinStrings.getString("adddevice_Please_enter_Wi_Fi_password")); // 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);   // 设置字体大小（true表示单位是sp）
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Wrapping the span in a SpannedString keeps the 13sp size on the hint only, independent
		// of the text size the user types in.
		passwordInput.setHint(new SpannedString(ss));
		
		setTitle(rootView, SkinStrings.getString("adddevice_Wi_Fi_Info").toUpperCase());
		setNextVisibleOrInvisible(rootView, false);
		setTitleVisible(rootView, true);
		// smartLinker is static, so one instance is shared by every fragment of this class;
		// releasing the old one first keeps at most one alive at a time.
		if(smartLinker != null){
			smartLinker.release();
			smartLinker = null;
		}
		smartLinker =  new SmartLinker(getActivity());
		loadWifiName();
		// Called after connectView is found, since it is the view that must stay reachable above
		// the keyboard.
		ViewUtils3.adjustScrollForKeyboard(rootView,connectView);
	}

	@Override
	public void onDestroy() {
		SsdpWatcher.getInstance().deleteObserver(this);
		if(smartLinker != null){
			smartLinker.release();
			smartLinker = null;
		}
		super.onDestroy();
	}

	public void initListeners() {
		connectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				String password = passwordInput.getText().toString();
				// The password is saved only when an SSID was read, but it is passed to the
				// activity either way.
				if (ssid != null) {
					passwordStore.savePassword(ssid, password);
				}
				((LinkDeviceAddActivity) getActivity()).setCurrentTag(password);
				((LinkDeviceAddActivity) getActivity())
						.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
			}
		});
		
		if (gpsButton != null)
			gpsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});

		if (passwordToggle != null)
			passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					hideKeyboard();
					// Switching the input type resets the cursor, so focus and selection are
					// restored below; for an eight-character password the cursor ends at 8.
					if (isChecked) {
						passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					passwordInput.requestFocus();
					passwordInput.setSelection(passwordInput.getText()
							.toString().length());
				}
			});
	}

	public void initTheme() {
		// Order matters: setLightTextColors paints the name and warning white, then
		// applySkinColors gives the name the theme color, so only warningView stays white.
		setLightTextColors();
		applySkinColors();
	}

	public void applySkinColors(){
		if(gpsHintView != null)
		gpsHintView.setTextColor(ThemeColors.primaryTextColor);

		applyTheme(rootView);

		Drawable drawable = WAApplication.instance.getResources()
				.getDrawable(R.drawable.btn_background);
		Drawable tintedDrawable = SkinStrings.wrapDrawable(drawable);
		// When no ColorStateList comes back, the background stays wrapped but untinted.
		ColorStateList colorStateList = SkinStrings.createColorStateList(
				ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (colorStateList != null) {
			tintedDrawable = SkinStrings.tintDrawable(tintedDrawable, colorStateList);
		}
		// Guarded on the raw drawable, so the button keeps its layout background if the resource
		// failed to load.
		if (drawable != null && connectView != null) {
			connectView.setBackground(tintedDrawable);
			connectView.setTextColor(ThemeColors.buttonTextColor);
		}

		TextView tvWifi = (TextView) rootView.findViewById(R.id.vtxt_wifi);
		if (tvWifi != null) {
			tvWifi.setText(SkinStrings.getString("adddevice_Wi_Fi_"));
			tvWifi.setTextColor(ThemeColors.primaryTextColor);
		}

		TextView tvPass = (TextView) rootView.findViewById(R.id.vtxt_pass);
		if (tvPass != null) {
			tvPass.setText(SkinStrings.getString("adddevice_Password_"));
			tvPass.setTextColor(ThemeColors.primaryTextColor);
		}

		if (tipView != null) {
			tipView.setTextColor(ThemeColors.secondaryTextColor);
		}

		if (wifiNameView != null) {
			Drawable firstIcon = WAApplication.instance.getResources().getDrawable(
					R.drawable.deviceaddflow_passwordinput_002);
			// Each icon is tinted with the shared icon color before being put at the start of its
			// field.
			firstIcon = SkinStrings.tintIconDrawable(WAApplication.instance, firstIcon, ThemeColors.iconTintColor);
			wifiNameView.setCompoundDrawables(firstIcon, null, null, null);
			wifiNameView.setTextColor(ThemeColors.primaryTextColor);
		}

		if (passwordInput != null) {
			Drawable firstIcon = WAApplication.instance.getResources().getDrawable(
					R.drawable.deviceaddflow_passwordinput_005);
			firstIcon = SkinStrings.tintIconDrawable(WAApplication.instance, firstIcon, ThemeColors.iconTintColor);
			passwordInput.setCompoundDrawables(firstIcon, null, null, null);
			passwordInput.setTextColor(ThemeColors.primaryTextColor);
		}
		
		Drawable shower = WAApplication.instance.getResources().getDrawable(
		        R.drawable.select_icon_pwd_shower_2);
		shower = SkinStrings.wrapDrawable(shower);
		// The toggle's background gets the toggle tint color and is left unchanged if the tinted
		// drawable is null.
		shower = SkinStrings.tintDrawableColor(shower, ThemeColors.toggleTintColor);
		if (passwordToggle != null && shower != null) {
		    passwordToggle.setBackground(shower);
		}
	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
		// Checked after the base call, since that call may already have detached the fragment.
		if (getActivity() == null) return;
		// Chooses the previous step. Coming from the loader leads to the device search; otherwise
		// a connected Wi-Fi leads to the device-mode step. When neither flag is set, the 2.4G step
		// is shown if AppConfig.show2p4gStep is on, and if it is off the activity is finished.
		// Example: fromLinkLoader false, wifiConnected false, show2p4gStep false, so the whole
		// activity closes.
		if (LinkDeviceAddActivity.fromLinkLoader) {
			((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			
		} else {
			if (LinkDeviceAddActivity.wifiConnected) {
				((LinkDeviceAddActivity) getActivity())
						.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_MODE);
				
			} else {
				if (!AppConfig.show2p4gStep)
				{
					if (getActivity()!=null)
					{
						getActivity().finish();
					}
				}
				else
				{
					((LinkDeviceAddActivity) getActivity())
					.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
				}
			}
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			// Uses the password field's window token, so it works whichever view currently has
			// focus.
			imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null)
				return;
			// A missing extra reads as 0, which matches no case and leaves the button alone.
			int state = intent.getIntExtra("wifi_state", 0);
			switch (state) {
			// 1 and 3 are WifiManager's disabled and enabled states. The states in between fall
			// through, so the button keeps its last setting while Wi-Fi is turning on or off.
			case 1:
				if (connectView.isEnabled())
					connectView.setEnabled(false);
				break;
			case 3:
				if (!connectView.isEnabled())
					connectView.setEnabled(true);
				// The network name is read again once Wi-Fi is on, because the page may have been
				// shown while it was off.
				loadWifiName();
				break;
			}
		}
	};

	Resources resources = WAApplication.instance.getResources();

	/**
	 * Shared across instances and released in both initViews and onDestroy.
	 */
	public static SmartLinker smartLinker;
	@Override
	public synchronized void update(Observable observable, Object data) {
	
	}

	private void setLightTextColors() {
		wifiNameView.setTextColor(Color.WHITE);
		warningView.setTextColor(Color.WHITE);
	}

	private void loadWifiName() {
		WifiInfo wifiinfo = WifiUtils.getWifiInfo();
		// Without Wi-Fi info the earlier ssid, possibly null, is kept.
		if (wifiinfo != null)
			ssid = wifiinfo.getSSID();

		if (ssid != null) {
			// Lookup uses the raw SSID, matching the key saveed by the connect button, so a stored
			// password reappears when the user returns to the same network.
			String password = passwordStore.getPassword(ssid);
			passwordInput.setText(password);
			// A null password leaves the field as set above; otherwise the cursor goes after the
			// text, for example at 0 when the text is empty and at 6 when it has six characters.
			if (password != null)
				passwordInput.setSelection(password.isEmpty() ? 0 : password
						.length());

			// Android reports UTF-8 SSIDs wrapped in double quotes, so the quotes are trimmed for
			// display only while the key keeps them.
			String trimmedSSID = WAApplication.trimQuotes(ssid);

			wifiNameView.setText(trimmedSSID);
		}
	}

	@Override
	public void onPageShown() {
	
		super.onPageShown();
		// Refreshes name and password every time the page is shown, not only when its view is
		// first created.
		loadWifiName();
	}

}
