/*
 * Renders a list of KeyMappingItem presets as numbered rows, with a placeholder for empty slots
 * and a label for Spotify sources. setItems stores a copy of the caller's list, and getView binds
 * each row from that copy. A tap on a row goes to PlayQueueItemListener with its position and
 * item. The adapter does not redraw itself after setItems, so the caller calls
 * notifyDataSetChanged.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.dlg.DialogTextUtils;

import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;

import java.util.ArrayList;
import java.util.List;

public class PlayQueueAdapter extends SkinnedBaseAdapter {
	/**
	 * Static, so every instance shares it, and each new adapter resets it to -1.
	 */
	public static int selectedPosition = -1;
	public class PlayQueueViewHolder {
		public ImageView presetIcon;
		public TextView indexText;
		public TextView titleText;
		public TextView imageNumberText;
		public ImageView currentIcon;
		public RelativeLayout iconLayout;
		public TextView sourceText;
	}

	public interface PlayQueueItemListener {
		public void onItemClick(int position, KeyMappingItem item);
	}

	private Context context = null;
	/**
	 * A field rather than a local, so it refers to the holder of the row bound last.
	 */
	PlayQueueViewHolder holder;
	PlayQueueItemListener listener;

	private int emptyIconRes = R.drawable.devicemanage_devicecontents_001_an_c;
	private int presetIconRes = R.drawable.devicemanage_devicecontents_002_an_c;
	private int currentIconRes = R.drawable.devicemanage_devicecontents_003_an_c;
	private List<KeyMappingItem> items = null;

	public PlayQueueAdapter(Context mContext) {
		selectedPosition = -1;
		context = mContext;
	}

	public void setItems(List<KeyMappingItem> items) {
		// Clears the adapter's own copy of the old list before replacing it with a copy of the
		// given list, so the caller's lists are left untouched.
		if (this.items != null && this.items.size() > 0)
			this.items.clear();
		this.items = items == null ? null : new ArrayList<KeyMappingItem>(items);
	}

	public int getCount() {
		// Requires setItems to have been called with a non-null list first, since items starts as
		// null.
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			holder = new PlayQueueViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_content, null);
			holder.indexText = (TextView) convertView.findViewById(R.id.tv_num);
			holder.imageNumberText = (TextView) convertView.findViewById(R.id.vimg_num);
			holder.presetIcon = (ImageView) convertView.findViewById(R.id.vpreset_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.vpreset_title);
			holder.sourceText = (TextView) convertView.findViewById(R.id.vsource_name);
			holder.currentIcon = (ImageView) convertView.findViewById(R.id.vpreset_currently);
			holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
			convertView.setTag(holder);
		} else {
			holder = (PlayQueueViewHolder) convertView.getTag();
		}

		final KeyMappingItem item = items.get(position);
		holder.presetIcon.setTag(item.picUrl);
		// The label is one-based: position 0 shows "1".
		holder.indexText.setText((position + 1) + "");
		// A slot counts as empty only when its name is blank after trimming and its picture URL is
		// null or blank. Such rows get the empty icon tinted in the secondary colour and the
		// preset_Content_is_empty string.
		if (item.name.trim().length() == 0 && (item.picUrl == null || item.picUrl.trim().length() == 0)) {
			Drawable icon = WAApplication.instance.getResources().getDrawable(emptyIconRes);
			Drawable d = SkinStrings.wrapDrawable(icon);
			Drawable dd = SkinStrings.tintDrawable(d, SkinStrings.createColorStateList(ThemeColors.secondaryColor, ThemeColors.secondaryColor));
			holder.presetIcon.setImageDrawable(dd);
			holder.indexText.setTextColor(ThemeColors.secondaryColor);
			holder.titleText.setText(SkinStrings.getString("preset_Content_is_empty"));
		} else {
			bindTitle(item.name, holder);
			holder.presetIcon.setImageResource(presetIconRes);
			holder.indexText.setTextColor(ThemeColors.indexTextColor);
		}
		// Set after both branches so every row uses the content colour.
		holder.titleText.setTextColor(ThemeColors.contentTextColor);
		// The null check covers a layout that has no source view.
		if (holder.sourceText != null) {
			// A substring match, so any source containing upper-case SPOTIFY shows the label;
			// other rows hide the view with GONE.
			if (item.source.contains("SPOTIFY")) {
				holder.sourceText.setTextColor(ThemeColors.sourceTextColor);
				holder.sourceText.setVisibility(View.VISIBLE);
				holder.sourceText.setText(SkinStrings.getString("Spotify"));
			} else {
				holder.sourceText.setVisibility(View.GONE);
			}
		}

		// The whole row is clickable, and the listener is replaced on each bind so it gets this
		// row's current position and item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, item);
				}
			}
		});
		return convertView;
	}

	public void setItemClickListener(PlayQueueItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the name through DialogTextUtils.formatTitle before showing it.
	 */
	private void bindTitle(String title, PlayQueueViewHolder holder) {
		title = DialogTextUtils.formatTitle(title);
		holder.titleText.setText(title);
	}
}
