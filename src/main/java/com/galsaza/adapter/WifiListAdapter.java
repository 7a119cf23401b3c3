/*
 * Lists scanned Wi-Fi access points with a signal-strength icon, the formatted SSID and a check
 * mark for the selected network. AppConfig.newWifiUi chooses both the row layout and how the
 * signal and lock icons are drawn. A holder has a lock icon only if the flag was set when its row
 * was inflated. Selection comes from selectedSsid and selectedPosition, which the caller sets
 * before redrawing the list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

	Context context;
	String selectedSsid = null;
	List<ApScanItem> wifiItems = new ArrayList<ApScanItem>();
	private int selectedPosition = -1;
	public final class WifiViewHolder {
		public ImageView levelIcon;
		public TextView nameText;
		public ImageView checkedIcon;
		public ImageView lockIcon;
	}

	public WifiListAdapter(Context mContext) {
		this.context = mContext;
	}

	public int getCount() {
		return wifiItems.size();
	}

	public Object getItem(int position) {
		// Returns the ApScanItem itself rather than the position.
		return wifiItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		WifiViewHolder holder = null;

		if (convertView == null) {
			holder = new WifiViewHolder();
			// The new-UI layout also holds the lock icon, which is looked up only in that case.
			int layout = R.layout.item_wifi_config_new;
			if(AppConfig.newWifiUi){
				layout = R.layout.item_wifi_config_new_ui;
			}
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.wifi_level);
			holder.nameText = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.checkedIcon = (ImageView) convertView.findViewById(R.id.wifi_checked);
			holder.checkedIcon.setImageResource(R.drawable.icon_wifi_check);
			if(AppConfig.newWifiUi){
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
			}
			convertView.setTag(holder);
		} else {
			holder = (WifiViewHolder) convertView.getTag();
		}
		
		if(AppConfig.customFontEnabled){
    		FontManager.getInstance().applyFont(holder.nameText, FontConfig.getInstance().getTypeface());
    	}
		holder.nameText.setTextColor(ThemeColors.highlightTextColor);
		ApScanItem item = wifiItems.get(position);
		// An encry value of exactly "NONE" marks an open network and picks the open icon set; any
		// other value picks the lock set.
		if (item.encry.equals("NONE")) {
			if(AppConfig.newWifiUi){
				bindSignalIcons(item, holder, position);
			}else{
				// Signal levels by rssi: below 25 is level 1, 25 to 59 level 2, 60 to 89 level 3,
				// and 90 or more level 4. For example, an rssi of 70 gives level 3.
				if (item.rssi < 25) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_1);
				} else if (item.rssi < 60) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_2);
				} else if (item.rssi < 90) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_3);
				} else {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_4);
				}
			}
		} else {
			if(AppConfig.newWifiUi){
				bindSignalIcons(item, holder, position);
			}else{				
				if (item.rssi < 25) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_1);
				} else if (item.rssi < 60) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_2);
				} else if (item.rssi < 90) {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_3);
				} else {
					holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_4);
				}
			}
		}
		holder.nameText.setText(SsidUtils.formatSsid(item.ssid));
		holder.levelIcon.setVisibility(View.VISIBLE);
		holder.checkedIcon.setVisibility(View.INVISIBLE);

		// Both SSIDs pass through formatSsid and then trimQuotes before the comparison.
		String newSelectSsid = SsidUtils.formatSsid(selectedSsid);
		String rerollSsid = SsidUtils.formatSsid(item.ssid);
		if (WAApplication.trimQuotes(newSelectSsid).equals(WAApplication.trimQuotes(rerollSsid))) {
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} 
		
		int selectedCl = context.getResources().getColor(R.color.white);
		int nameCl = ThemeColors.listTextColor;
		// The row at selectedPosition gets white text and a visible check; every other row uses
		// the list colour with the check hidden.
		if (position == selectedPosition) {
			holder.nameText.setTextColor(selectedCl);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(nameCl);
			holder.checkedIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	
	
	private void bindSignalIcons(ApScanItem item, WifiViewHolder holder, int position) {
		int resId = -1;
		// In the new UI the lock icon marks secured networks and is hidden for open ones.
		if (item.encry.equals("NONE")) {
			holder.lockIcon.setVisibility(View.GONE);
		} else {
			holder.lockIcon.setVisibility(View.VISIBLE);
		}
		if (holder.lockIcon != null) {
			holder.lockIcon.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
		}	
		// Uses the same rssi levels as the old UI, mapped to the selectwifi_015 through _012 icons
		// as rssi rises.
		if (item.rssi < 25) {
			resId = R.drawable.deviceaddflow_selectwifi_015_an;
		} else if (item.rssi < 60) {
			resId = R.drawable.deviceaddflow_selectwifi_014_an;
		} else if (item.rssi < 90) {
			resId = R.drawable.deviceaddflow_selectwifi_013_an;
		} else {
			resId = R.drawable.deviceaddflow_selectwifi_012_an;
		}
		if (resId != -1) {
			holder.levelIcon.setImageResource(resId);
		}
	}

	public List<ApScanItem> getWifiItems() {
		return wifiItems;
	}

	/**
	 * Replaces the list by reference without redrawing.
	 */
	public void setWifiItems(List<ApScanItem> wifiItems) {
		this.wifiItems = wifiItems;
	}

	public void setSelectedSsid(String selectedSsid) {
		this.selectedSsid = selectedSsid;
	}

	/**
	 * The default of -1 matches no row.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
