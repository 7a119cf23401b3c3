/*
 * Shows a list of alias strings, each row with a title and a radio button, except row 0, which has
 * no button. Selection lives in checkedStates, keyed by alias text, and disabled entries live in
 * disabledAliases. getView reads both to draw each row, and a tap on a row's radio button calls
 * selectItem, which rewrites checkedStates, redraws the list and reports to AliasSelectListener.
 * The setters keep the given collections by reference, and only selectItem calls
 * notifyDataSetChanged.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AliasListAdapter extends BaseAdapter {
	
	Context context;
	Vector<String> aliases = new Vector<String>();
	List<String> disabledAliases = new ArrayList<String>();
	Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	/**
	 * When true, every row's title uses ThemeColors.highlightTextColor instead of the content
	 * colour, from the next redraw on.
	 */
	private boolean highlighted = false;
	public void setHighlighted(boolean highlighted){
		this.highlighted = highlighted;
	}
	class AliasViewHolder {
		View rootView;
		TextView titleText;
		RadioButton radioButton;
	}

	/**
	 * The constructor replaces this value, so checked rows show global_choice_an tinted with the
	 * check tint colour.
	 */
	int checkedIconRes = R.drawable.devicemanage_devicerename_003;
	int uncheckedIconRes = R.drawable.devicemanage_devicerename_002_default;
	final int defaultIconRes = R.drawable.devicemanage_devicerename_002;

	public AliasListAdapter(Context mContext) {
		this.context = mContext;
		checkedIconRes = R.drawable.global_choice_an;
	}

	public int getCount() {
		return aliases.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the alias string, so callers read the alias from
		// getAliases by position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		AliasViewHolder holder = null;
		String alias = aliases.get(position);
		// Only new rows inflate the layout and cache their child views in a holder; recycled rows
		// reuse the holder stored in the tag. Every property below is therefore set on each pass,
		// to clear what the row showed for its previous alias.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_alias_new, null);
			holder = new AliasViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.vdevalias);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
			holder.rootView = convertView;
			convertView.setTag(holder);
			ViewUtils2.adjustViewGroup((ViewGroup)convertView);
		} else {
			holder = (AliasViewHolder) convertView.getTag();
		}
		if(AppConfig.customFontEnabled){
    		FontManager.getInstance().applyFont(holder.titleText, FontConfig.getInstance().getTypeface());
    	}
		holder.titleText.setText(alias);
		holder.rootView.setBackgroundColor(Color.TRANSPARENT);
		holder.titleText.setTextColor(highlighted?ThemeColors.highlightTextColor:ThemeColors.contentTextColor);
		// The first alias gets no visible button and no click listener in this pass.
		if (position == 0) {
			holder.radioButton.setButtonDrawable(null);
			holder.radioButton.setVisibility(View.INVISIBLE);
		} else {
			holder.radioButton.setVisibility(View.VISIBLE);
			holder.radioButton.setEnabled(true);
			// Matching uses equals on the alias text, so duplicate alias strings share one
			// disabled state and one checked flag.
			if (disabledAliases != null) {
				for (String temp : disabledAliases) {
					if (aliases.get(position).equals(temp)) {
						holder.radioButton.setEnabled(false);
						holder.radioButton.setButtonDrawable(new ColorDrawable());
						break;
					}
				}
			}

			boolean checked = checkedStates.get(alias);
			holder.radioButton.setChecked(checked);

			// A checked row shows the checked icon tinted with ThemeColors.checkTintColor; if
			// tinting returns null, the button keeps the drawable it already had.
			if (checked) {
				Drawable chd = context.getResources().getDrawable(checkedIconRes);
				Drawable drawable = SkinStrings.tintDrawableWithColor(WAApplication.instance, chd, ThemeColors.checkTintColor);
				if (drawable != null) {
					holder.radioButton.setButtonDrawable(drawable);
				}
			} else {
				holder.radioButton.setButtonDrawable(new ColorDrawable());
			}

			// The listener is created again on each bind so it captures this row's current
			// position.
			holder.radioButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					selectItem(position);
				}
			});
		}
		return convertView;
	}

	public List<String> getAliases() {
		return aliases;
	}

	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setAliases(Vector<String> aliases) {
		this.aliases = aliases;
	}

	public Map<String, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public void setCheckedStates(Map<String, Boolean> checkedStates) {
		this.checkedStates = checkedStates;
	}

	public void setDisabledAliases(List<String> disables) {
		this.disabledAliases = disables;
	}

	/**
	 * A disabled alias is never checked here: onDisabledClick gets the position and alias, and the
	 * method returns with checkedStates unchanged.
	 */
	public void selectItem(int position) {
		if (disabledAliases != null) {
			for (String temp : disabledAliases) {
				if (aliases.get(position).equals(temp)) {
					if (selectListener != null) {
						selectListener.onDisabledClick(position, temp);
					}
					return;
				}
			}
		}

		// Clears the flag of the first n aliases, where n is the map's size capped at the alias
		// count. For example, three aliases with a three-entry map all become false before the
		// chosen one is set.
		for (int i = 0; i < checkedStates.size(); i++) {
			if (i < aliases.size()) {
				checkedStates.put(aliases.get(i), false);
			}
		}
		// An out-of-range position still leaves the flags cleared above, but nothing is set and
		// the redraw and callback are skipped.
		if (position >= aliases.size()) {
			return;
		}
		String alias = aliases.get(position);
		// One flag is set true and the list is redrawn before the listener is told, so the list
		// already shows the new choice when onSelected runs.
		checkedStates.put(alias, true);
		this.notifyDataSetChanged();
		if (selectListener != null) {
			selectListener.onSelected(position, alias);
		}
	}

	AliasSelectListener selectListener;

	public void setSelectListener(AliasSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface AliasSelectListener {
		public void onSelected(int position, String alias);

		public void onDisabledClick(int position, String alias);
	};

}
