/*
 * Lists AlbumEntry playlists for editing, each row showing the entry's albumId as its title, a
 * song count taken from its index field, and delete and edit icons. A tap on either icon goes to
 * EditMusicListener with the row position and the whole playlist list, so the listener decides
 * what to change and refreshes the adapter itself. getPlaylists returns the same list the
 * constructor received.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.AlbumEntry;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.List;

public class EditMusicAdapter extends BaseAdapter {
	public interface EditMusicListener {
		public abstract void onDelete(int position, List<AlbumEntry> playlists);

		public abstract void onEdit(int position, List<AlbumEntry> playlists);
	}

	class EditMusicViewHolder {
		public ImageView deleteIcon;
		public TextView titleText;
		public TextView songCountText;
		public ImageView editIcon;
	};

	EditMusicListener listener;

	Context context;
	List<AlbumEntry> playlists;

	ListView listView;

	/**
	 * The list is kept by reference, so a caller's changes to it show after notifyDataSetChanged.
	 */
	public EditMusicAdapter(Context context, List<AlbumEntry> playlists, ListView listView) {
		this.context = context;
		this.playlists = playlists;
		this.listView = listView;
	}

	public int getCount() {
		return playlists.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		EditMusicViewHolder holder = null;
		if (convertView == null) {
			holder = new EditMusicViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_edit_music, null);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.vdel);
			holder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
			holder.songCountText = (TextView) convertView.findViewById(R.id.vsongs);
			holder.editIcon = (ImageView) convertView.findViewById(R.id.vedit);
			convertView.setTag(holder);
		} else {
			holder = (EditMusicViewHolder) convertView.getTag();
		}
		holder.titleText.setTextColor(ThemeColors.listTextColor);
		AlbumEntry entry = playlists.get(position);
		holder.titleText.setText(entry.albumId);
		// Uses the singular string for counts 0 and 1 and the plural above that. Index 1 gives "1
		// " plus mymusic__Song; index 5 gives "5 " plus mymusic__Songs.
		if (entry.index <= 1) {
			holder.songCountText.setText(entry.index + " " + SkinStrings.getString("mymusic__Song"));
		} else {
			holder.songCountText.setText(entry.index + " " + SkinStrings.getString("mymusic__Songs"));
		}

    	// Each bind builds a new edit background: the drawable is wrapped, then tinted with a
    	// colour state list made from the list text colour and the secondary colour.
    	Drawable d = context.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_bg);
    	d = SkinStrings.wrapDrawable(d);
    	int color = ThemeColors.listTextColor;
    	int cl = ThemeColors.secondaryColor;
    	d = SkinStrings.tintDrawable(d, SkinStrings.createColorStateList(color, cl));
    	holder.editIcon.setBackground(d);

		holder.editIcon.setVisibility(View.VISIBLE);

		holder.deleteIcon.setImageResource(R.drawable.select_icon_mymusic_del);
		// Both listeners are set again on each bind so they capture the current position, not the
		// one a recycled row had before. With no listener set, taps do nothing.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position, playlists);
				}
			}
		});

		holder.editIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onEdit(position, playlists);
				}
			}
		});

		return convertView;
	}

	public void setListener(EditMusicListener listener) {
		this.listener = listener;
	}

	public List<AlbumEntry> getPlaylists() {
		return playlists;
	}

}
