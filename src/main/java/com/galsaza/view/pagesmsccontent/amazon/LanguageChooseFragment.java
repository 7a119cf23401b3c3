/*
 * Lets the user choose the Alexa language for a device during setup. onCreateView inflates the
 * layout once, finds the views, applies the theme and fills the list from
 * AlexaDeviceImages.getLocales(). onActivityCreated then asks the device for its current locale
 * and marks that row. A tap either moves on at once, when the code is already the device's, or
 * asks for confirmation, sends AlexaLoginAction.setLocale and moves on after success. navigateNext
 * picks the next page from the device type, either inside LinkDeviceAddActivity or in the frame
 * given by dataInfo.frameId. setDataInfo has to be called before the view is created: without
 * dataInfo no name is shown, no locale is fetched and taps do nothing.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.alexa.AlexaLoginAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLocale;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class LanguageChooseFragment extends EasyLinkBaseFragment {
	private LanguageAdapter languageAdapter;
	/**
	 * Set only by loadCurrentLanguage; onLanguageSelected compares a tapped code against it to
	 * decide whether confirmation and a request are needed.
	 */
	private String selectedCode = "";

	private TextView hintText;
	private TextView hintText2;
	private ListView languageList;
	private ImageView settingImage;
	private TextView deviceNameView = null;

	DataInfo dataInfo = null;
	private View rootView = null;
	private Resources resources;
	/**
	 * Chooses the navigation route in navigateNext and is passed on to every next fragment.
	 */
	private boolean easyLinkMode = false;

	public void setDataInfo(DataInfo data) {
		dataInfo = data;
	}

	public void setEasyLinkMode(boolean easyLinkMode) {
		this.easyLinkMode = easyLinkMode;
	}

	public boolean isEasyLinkMode() {
		return this.easyLinkMode;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// The inflated view is cached, so a re-created view reuses it, but the init steps below
		// run again each time and rebuild the adapter and theme.
		if (rootView == null) {
			rootView = paramLayoutInflater.inflate(
					R.layout.frag_amazon_chooselanguage, null);
		}
		// Order matters: initViews fills languageList, the text views and resources, which
		// setListeners, initLayout and loadLanguages then use.
		initViews();
		setListeners();
		initLayout();
		loadLanguages();
		return rootView;
	}
	
	/**
	 * A fresh adapter is made on every view creation; setLanguages after setAdapter triggers
	 * notifyDataSetChanged so rows appear.
	 */
	private void loadLanguages() {
		List<AlexaLocale> languages = AlexaDeviceImages.getLocales();
		languageAdapter = new LanguageAdapter();
		languageList.setAdapter(languageAdapter);
		languageAdapter.setLanguages(languages);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requested after onCreateView, so languageAdapter already exists when the success
		// callback calls setSelectedCode.
		loadCurrentLanguage();
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();

		languageList = (ListView) rootView.findViewById(R.id.vlist_lan);

		hintText = (TextView) rootView.findViewById(R.id.txt_hint);
		hintText2 = (TextView) rootView.findViewById(R.id.txt_hint_2);
		deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
		this.settingImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

		hintText.setText(SkinStrings
				.getString("alexa_Please_choose_your_preferred_language_for_Alexa_"));
		hintText2
				.setText(SkinStrings
						.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));

		if (dataInfo != null && dataInfo.deviceItem != null) {
			String name = dataInfo.deviceItem.Name;
			// The SSID name is shown when the device has no Name.
			if (StringUtils2.isEmpty(name))
				name = dataInfo.deviceItem.ssidName;

			if (deviceNameView != null) {
				SkinViews.applyText(deviceNameView, name, 0);
			}
		}
	}

	public void setListeners() {
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = languageAdapter.getItem(position);
                // Only AlexaLocale rows react to a tap.
                if (null != item && item instanceof AlexaLocale) {
					AlexaLocale language = (AlexaLocale) item;
					onLanguageSelected(language);
				}
			}
        });
    }

	private void onLanguageSelected(AlexaLocale language) {
		// Stops when the fragment is detached or no device data was set.
		if (getActivity() == null)
			return;

		if (dataInfo == null) {
			return;
		}

		final String localeCode = language.localeCode;
		final String changePrompt = language.changePrompt;
		// If the device reported code X and the user taps the row whose localeCode is X, no dialog
		// or request is made and setup goes straight on. localeCode must be non-null here.
		if (localeCode.equals(selectedCode)) {
			navigateNext(dataInfo.deviceItem);
			return;
		}

		ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		dialog.setMessage(SkinStrings.getString("adddevice_Are_you_sure_"));
		dialog.setSubMessage(changePrompt);
		dialog.setButtons(SkinStrings.getString("alexa_Cancel"),SkinStrings.getString("adddevice_Yes__change"));
		dialog.setActionListener(new ConfirmDialog2.DialogActionListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				// With an empty code the dialog is closed without a request or navigation.
				if (!TextUtils.isEmpty(localeCode)) {
					WAApplication.instance.toggleLoadingDialog(getActivity(),
							true, SkinStrings.getString("adddevice_Setting____"));
					// The loading dialog shown above is hidden in both callbacks; on failure the
					// user stays on this page to choose again.
					AlexaLoginAction.setLocale(dataInfo.deviceItem,
							localeCode, new EmptyResultCallback() {

								@Override
								public void onFailure(Exception result) {
									WAApplication.instance.showToast(
											getActivity(), true, SkinStrings
													.getString("adddevice_Set_fail"));
									WAApplication.instance.toggleLoadingDialog(
											getActivity(), false, null);
								}

								@Override
								public void onSuccess(Object result) {
									WAApplication.instance.toggleLoadingDialog(
											getActivity(), false, null);
									WAApplication.instance
											.showToast(
													getActivity(),
													true,
													SkinStrings
															.getString("adddevice_Successfully_Set"));
									navigateNext(dataInfo.deviceItem);
								}

							});
				}

				// Dismissed as soon as the request is started, not when it ends; the loading
				// dialog covers the wait.
				dialog.dismiss();
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the next Alexa setup page chosen by the device type.
	 */
	private void navigateNext(DeviceItem deviceItem) {
		// Easy-link route: nothing happens unless the host is a LinkDeviceAddActivity and a device
		// is given.
		if (isEasyLinkMode()) {
			if (getActivity() == null)
				return;

			if (!(getActivity() instanceof LinkDeviceAddActivity))
				return;

			if (deviceItem == null)
				return;

			LinkDeviceAddActivity addActivity = (LinkDeviceAddActivity) getActivity();
            int type = AlexaDeviceImages.getDeviceType(deviceItem);

            // Types 3 and 4 lead to the login-success page, 1 and 2 to the far-field page; any
            // type not matched here leaves the user on this page.
            if (type == 3 || type == 4) {
				AlexaLoginSuccessFragment fragment = new AlexaLoginSuccessFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				addActivity.replaceFragment(fragment, false);
            } else if (type == 2 || type == 1) {
				AlexaFarFieldFragment fragment = new AlexaFarFieldFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				addActivity.replaceFragment(fragment, false);
			} else if (type == 0) {
				AlexaModeZeroFragment fragment = new AlexaModeZeroFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				// Unlike the two branches above, type 0 is added to dataInfo.frameId through
				// FragmentNavigator even in easy-link mode.
				FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragment, false);
			}
		} else {			
			// Normal route: reads dataInfo.deviceItem rather than the argument, and every match is
			// added to dataInfo.frameId through FragmentNavigator.
			int type = AlexaDeviceImages.getDeviceType(dataInfo.deviceItem);
			if(type == 1||type==2){
				AlexaFarFieldFragment fragment = new AlexaFarFieldFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragment,false);
	        	
        	}else if(type == 3 || type == 4){
				AlexaLoginSuccessFragment fragment = new AlexaLoginSuccessFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragment,false);
        	}
			else if (type == 0) {
				AlexaModeZeroFragment fragment = new AlexaModeZeroFragment();
				fragment.setDataInfo(dataInfo);
				fragment.setEasyLinkMode(isEasyLinkMode());
				FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fragment, false);
			}
        	
			
		}
    }

    /**
     * Uses the same background choice as AlexaThemeFragment; the setting icon is hidden on this
     * page.
     */
    private void applyTheme() {
        Drawable drawableBG = null;

        if (AppConfig.useColorBackground) {
            drawableBG = new ColorDrawable(ThemeColors.backgroundColor);
        } else {
            drawableBG = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (drawableBG != null) {
            rootView.setBackground(drawableBG);
        }
        if (deviceNameView != null) {
            deviceNameView.setTextColor(ThemeColors.primaryTextColor);
        }
        if (null != hintText2) {
            hintText2.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (null != settingImage) {
            settingImage.setVisibility(View.GONE);
        }
        if (null != hintText) {
            hintText.setTextColor(ThemeColors.primaryTextColor);
        }
    }
	
	public void initLayout() {
        applyTheme();
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (ll != null) {
            // Assumes ll_devname sits in a RelativeLayout; any other parent makes this cast throw
            // ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll.setLayoutParams(params);
        }
	}

	private void loadCurrentLanguage() {
		if (dataInfo == null)
			return;
		// The request needs dataInfo.deviceItem, so nothing is fetched without dataInfo.
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, "");
		AlexaLoginAction.getCurrentLocale(dataInfo.deviceItem,
				new EmptyResultCallback() {

					@Override
					public void onFailure(Exception result) {
						WAApplication.instance.toggleLoadingDialog(
								getActivity(), false, null);
					}

					@Override
					public void onSuccess(Object result) {
						WAApplication.instance.toggleLoadingDialog(
								getActivity(), false, null);
						if (result == null)
							return;

						// The result is cast to HttpResult, and its message is taken as the
						// device's locale code.
						HttpResult httpResult = (HttpResult) result;
						if (httpResult == null)
							return;

						String localeCode = httpResult.message;
						if (localeCode == null)
							return;
						// The fragment copy and the adapter copy are updated together, so tap
						// handling and row highlighting agree.
						selectedCode = localeCode;
						languageAdapter.setSelectedCode(localeCode);
					}

				});
	}

	/**
	 * Keeps its own selected code, separate from the fragment's field, and only uses it to pick
	 * the look of each row.
	 */
	class LanguageAdapter extends BaseAdapter {

		private List<AlexaLocale> languages;
		private String selectedCode = "";

		public void setSelectedCode(String code) {
			selectedCode = code;
			notifyDataSetChanged();
		}

		public void setLanguages(List<AlexaLocale> languages) {
			this.languages = languages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A list not yet set gives zero rows, so getItem and getView are not called before
			// setLanguages.
			return (languages == null) ? 0 : languages.size();
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All ids are 0; the click listener relies on position only.
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup group) {
			TextView tv = null;
			// The row's TextView is stored as the tag, so recycled rows skip findViewById.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_alexa_language, null);
				tv = (TextView) view.findViewById(R.id.txt_lan);
				view.setTag(tv);
			} else {
				tv = (TextView) view.getTag();
			}

			AlexaLocale language = languages.get(index);
			tv.setText(language.displayName);
			// Each locale needs a non-null localeCode, or this comparison throws.
			if (language.localeCode.equals(selectedCode)) {
				tv.setBackground(selectedBackground());
				tv.setTextColor(selectedTextColor());
			} else {
				tv.setBackground(normalBackground());
				tv.setTextColor(normalTextColor());
			}

			return view;
		}
		
		/**
		 * A new filtered drawable is built for every row bind. The normal and selected looks
		 * differ only in the base drawable, btn_background2 or btn_background3, and share the
		 * buttonColor and pressedColor filter.
		 */
		private Drawable normalBackground() {
			Drawable choosenID = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);

			int colorA = ThemeColors.buttonColor;
			int colorB = ThemeColors.pressedColor;

			Drawable filteredDraw = SkinStrings.applyFilter(SkinStrings.copyDrawable(choosenID),SkinStrings.colorFilter(colorA, colorB));
			return filteredDraw;
		}

		private Drawable selectedBackground() {
			Drawable choosenID = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background3);

			int colorA = ThemeColors.buttonColor;
			int colorB = ThemeColors.pressedColor;

			Drawable filteredDraw = SkinStrings.applyFilter(SkinStrings.copyDrawable(choosenID),SkinStrings.colorFilter(colorA, colorB));
			return filteredDraw;
		}

		private int normalTextColor() {
			return ThemeColors.buttonTextColor;
		}

		private int selectedTextColor() {
			// Depends on resources set in initViews, which onCreateView runs before any row is
			// bound.
			return resources.getColor(R.color.white);
		}
	}
}
