package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioEntry;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Grid cells of one playlist group: image and title, with the like button and a row click
 * handed to the callbacks.
 */
public class PlaylistGridAdapter extends IHeartRadioBaseAdapter {
	private List<IHeartRadioEntry> items = null;
	private Fragment fragment;

	public PlaylistGridAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setItems(List<IHeartRadioEntry> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
		IHeartRadioEntry item = items.get(position);
		((TextView) v.findViewById(R.id.vtitle)).setText(item.title);
		loadImage(fragment, (ImageView) v.findViewById(R.id.vicon), item.imageUrl);
		View like = v.findViewById(R.id.add2like);
		like.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (likeListener != null) likeListener.onItemSelect(position, items);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) itemClickListener.onItemClick(position, items);
			}
		});
		return v;
	}
}
