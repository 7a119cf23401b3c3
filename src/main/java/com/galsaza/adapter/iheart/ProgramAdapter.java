/*
 * Adapter over a GenreCategory list using IHeartRadioBaseAdapter's click listener and image
 * loading. Each row inflates the shared radio-details layout, shows title and artist, hides the
 * like button and loads the image through the stored fragment.
 */
package com.galsaza.adapter.iheart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Cells for the podcasts of a category: image, title and description. A tap hands the row
 * index and the list to the item click callback.
 */
public class ProgramAdapter extends IHeartRadioBaseAdapter {
	/**
	 * Null until setData, and getCount treats null as empty; the list is kept by reference.
	 */
	private List<GenreCategory> items = null;
	private Fragment fragment;

	public ProgramAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setData(List<GenreCategory> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setItemClickCallback(ItemClickCallback callback) {
		setItemClickListener(callback);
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
		// Inflated with a null parent, so the layout root's own layout params are not applied.
		if (v == null)
			v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
		GenreCategory item = items.get(position);
		((TextView) v.findViewById(R.id.vtitle)).setText(item.title);
		((TextView) v.findViewById(R.id.vdesc)).setText(item.artist);
		// Hidden on every bind, recycled views included.
		v.findViewById(R.id.add2like).setVisibility(View.GONE);
		loadImage(fragment, (ImageView) v.findViewById(R.id.vicon), item.imageUrl);
		// Reads items at tap time and passes the whole list with this row's position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) itemClickListener.onItemClick(position, items);
			}
		});
		return v;
	}
}
