/*
 * Shows language names as rows and marks the one equal to selectedLanguage with white text and a
 * check icon. All other rows get gray text and no icon. The list and the selection are plain
 * fields read during getView, so after changing either, the caller calls notifyDataSetChanged to
 * redraw.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.qasplayer.R;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> languages;
	private String selectedLanguage;

	public void setSelectedLanguage(String selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}

	public String getSelectedLanguage() {
		return selectedLanguage;
	}

	public void setLanguages(ArrayList<String> languages) {
		this.languages = languages;
	}

	public ArrayList<String> getLanguages() {
		return languages;
	}

	public LanguageListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setLanguages is
		// called.
		return languages == null ? 0 : languages.size();
	}

	public Object getItem(int position) {
		// Returns null here and 0 for the id, so rows are identified only by position in the
		// languages list.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_languase_item, null);
			holder = new LanguageViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.vimg);
			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		String name = languages.get(position);
		holder.nameText.setText(name);
		// Uses an exact, case-sensitive string match; a null selection marks no row.
		if (selectedLanguage != null && selectedLanguage.equals(name)) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
			holder.checkIcon.setImageResource(R.drawable.devicemanage_devicerename_003);
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so unselected rows leave no space for the icon.
			holder.checkIcon.setVisibility(View.GONE);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
		}
		return convertView;
	}

	private class LanguageViewHolder {
		TextView nameText;
		ImageView checkIcon;
	}

}
