/*
 * Shows a filtered list of music bars. refreshVisibleItems copies the items whose valid flag is
 * set from the caller's full list into visibleItems and then notifies the list. getView reads that
 * snapshot under the same lock and draws each entry either as an empty spacer row or as a bar row
 * with a tinted icon, localized count text, and divider lines chosen from its neighbours' types.
 * Clicks on bar rows reach one MyMusicBarListener callback, chosen by the bar's type and by
 * whether its capacity is zero. No rows appear until refreshVisibleItems has run once.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.qasplayer.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyMusicBarAdapter extends BaseAdapter {
	Context context;
	/**
	 * Caller-owned list passed to the constructor and returned by getAllItems. Changes to it, or
	 * to an item's valid flag, show only after refreshVisibleItems runs.
	 */
	List<MyMusicBarItem> allItems;
	/**
	 * Null until the first refresh, and getCount reports zero rows until then. The reference is
	 * replaced whole while the lock is held, so getView never sees a half-built list.
	 */
	List<MyMusicBarItem> visibleItems;
	MyMusicBarListener listener;

	/**
	 * Orders the list swap in refreshVisibleItems against the reads in getView.
	 */
	ReentrantLock lock = new ReentrantLock();

	public MyMusicBarAdapter(Context ctx, List<MyMusicBarItem> items) {
		context = ctx;
		allItems = items;
	}

	public List<MyMusicBarItem> getAllItems() {
		return allItems;
	}
	/**
	 * Filtering fills a new list, and only the final assignment is visible to getView.
	 * notifyDataSetChanged runs after unlocking, so the redraw it triggers can take the lock again
	 * in getView.
	 */
	public void refreshVisibleItems() {
		lock.lock();
		List<MyMusicBarItem> tmp = new ArrayList<MyMusicBarItem>();
		// Example: items whose valid flags are true, false, true leave two visible rows, at
		// positions 0 and 1.
		for (MyMusicBarItem item : allItems) {
			if (item.valid) {
				tmp.add(item);
			}
		}

		visibleItems = tmp;
		lock.unlock();
		notifyDataSetChanged();
	}

	public void setListener(MyMusicBarListener l) {
		listener = l;
	}

	public interface MyMusicBarListener {
		void onLocalPhoneClick(MyMusicBarItem item);
		void onStorageClick(MyMusicBarItem item);
		void onWlanClick(MyMusicBarItem item);
		void onSongListClick(MyMusicBarItem item);
		void onAllSongsClick(MyMusicBarItem item);
		void onLastPlayedClick(MyMusicBarItem item);
		void onOtherClick(MyMusicBarItem item);
	}

	@Override
	public int getCount() {
		return visibleItems == null ? 0 : visibleItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The unlock sits in finally, so the lock is released even when binding a row throws.
		lock.lock();

		try {
			final MyMusicBarItem item = visibleItems.get(position);
			if (item.musicBarType == MyMusicBarType.TYPE_EMPTY) {
				return getEmptyView(position, item, convertView, parent);
			} else {
				return getBarView(position, item, convertView, parent);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Inflates a new item_mymusic_bar on every call and ignores convertView, so no state from a
	 * recycled row carries over.
	 */
	private View getBarView(int position, MyMusicBarItem item, View convertView, ViewGroup parent) {
		View retView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar, null);
		BarViewHolder holder = new BarViewHolder(retView);

		retView.setTag(holder);

		holder.title.setText(item.barName);


        holder.title.setTextColor(ThemeColors.titleTextColor);
        holder.size.setTextColor(ThemeColors.subtitleTextColor);
        int iconType = ThemeColors.iconColor;

        Drawable barD = context.getResources().getDrawable(item.barIconId);
        barD = SkinStrings.wrapDrawable(barD);
        // The bar icon is tinted with a color state list that uses the theme icon color for both
        // of its colors. The more arrow below uses the title and subtitle colors instead.
        Drawable d = SkinStrings.tintDrawable(barD, SkinStrings.createColorStateList(iconType,iconType));

        holder.icon.setImageDrawable(d);

		Drawable moreD = context.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
        moreD = SkinStrings.wrapDrawable(moreD);
        iconType = ThemeColors.titleTextColor;
        int iconType1 = ThemeColors.subtitleTextColor;
        Drawable d2 = SkinStrings.tintDrawable(moreD, SkinStrings.createColorStateList(iconType,iconType1));
        holder.more.setBackground(d2);

        holder.rootView.setBackgroundResource(R.drawable.select_playing_item_bg);

		holder.rootView.setOnClickListener(new BarClickListener(item));

		// WLAN and all-songs bars put the localized count word straight after the number, while
		// other bars add a space and a song word. Plural words apply above 1. Example: capacity 5
		// on a song-list bar shows 5, a space and mymusic__Songs, capacity -1 shows the loading
		// text, and 0 or 1 use the singular word.
		if (item.musicBarType == MyMusicBarType.TYPE_WLAN) {
			if (item.barCapacity > 1) {
				holder.size.setText(item.barCapacity + SkinStrings.getLocalizedString("mymusic__Numbers"));
			} else {
				holder.size.setText(item.barCapacity + SkinStrings.getLocalizedString("mymusic__Number"));
			}
		} else if (item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
			if (item.barCapacity > 1) {
				holder.size.setText(item.barCapacity + SkinStrings.getLocalizedString("mymusic__Numbers"));
			} else {
				holder.size.setText(item.barCapacity + SkinStrings.getLocalizedString("mymusic__Number"));
			}
		} else {
			if (item.barCapacity > 1) {
				holder.size.setText(item.barCapacity + " " + SkinStrings.getLocalizedString("mymusic__Songs"));
			} else {
                if(item.barCapacity == -1){
                    holder.size.setText(SkinStrings.getLocalizedString("playview_Loading____"));
                } else {
                    holder.size.setText(item.barCapacity + " " + SkinStrings.getLocalizedString("mymusic__Song"));
                }
			}
		}

		// Outside the second-to-last row, vline1 shows when the previous row is empty (never at
		// position 0), vline2 when the next row is a bar, and vline3 when the next row is empty.
		// These reads of neighbouring positions need those positions to exist.
		if (position == 0) {
			MyMusicBarItem nextItem = visibleItems.get(position + 1);
			if (nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
				holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
				holder.rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
				holder.rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
				holder.rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
			} else {
				holder.rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
				holder.rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
				holder.rootView.findViewById(R.id.vline3).setVisibility(View.GONE);
				holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
			}
		} else if (position == getCount() - 2) {
			holder.rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
			holder.rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
			holder.rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
		} else {
			MyMusicBarItem preItem = visibleItems.get(position - 1);
			MyMusicBarItem nextItem = visibleItems.get(position + 1);
			if (preItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
				holder.rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
				holder.rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
				holder.rootView.findViewById(R.id.vline3).setVisibility(View.GONE);
                holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);

				if (nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
					holder.rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
					holder.rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
					holder.rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
                    holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
				}
			} else {
				if (nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {
					holder.rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
					holder.rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
					holder.rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
                    holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
				} else {
					holder.rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
					holder.rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
					holder.rootView.findViewById(R.id.vline3).setVisibility(View.GONE);
                    holder.rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
				}
			}
		}


		holder.size.setVisibility(View.VISIBLE);

		return retView;
	}

	/**
	 * Like bar rows, spacer rows are inflated fresh each call. They get the transgray background,
	 * except the last row, which uses the theme content color.
	 */
	private View getEmptyView(int position, MyMusicBarItem item, View convertView, ViewGroup parent) {
		View retView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar_empty, null);
		EmptyBarViewHolder holder = new EmptyBarViewHolder(retView);

		retView.setTag(holder);

		View contentView = holder.contentView.findViewById(R.id.vcontent);
		contentView.setBackgroundColor(context.getResources().getColor(R.color.color_transgray));
		if (position == this.getCount() - 1) {
			contentView.setBackgroundColor(ThemeColors.contentBackgroundColor);
		}

		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return retView;
	}





    /*
     * Listeners
     */
	private final class BarClickListener implements View.OnClickListener {
		/**
		 * Keeps the item itself, so its capacity and type are read when the click happens rather
		 * than when the row was bound.
		 */
		MyMusicBarItem barItem;
		MyMusicBarType barType;

		public BarClickListener(MyMusicBarItem item) {
			barItem = item;
			barType = item.musicBarType;
		}

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}

			// Zero-capacity bars of the all-songs, WLAN and song-list types still reach their
			// usual callbacks. Any other zero-capacity bar, such as a local-phone or storage bar,
			// goes to onOtherClick.
			if (barItem.barCapacity == 0) {
				if (barItem.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
					listener.onAllSongsClick(barItem);
				}
				else if (barItem.musicBarType == MyMusicBarType.TYPE_WLAN) {
					listener.onWlanClick(barItem);
				}
				else if (barItem.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
					listener.onSongListClick(barItem);
				}
				else {
					listener.onOtherClick(barItem);
				}
			} else {
				// USB disk and TF card bars share onStorageClick. A bar with nonzero capacity
				// whose type is not listed here fires no callback.
				if (barItem.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE) {
					listener.onLocalPhoneClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_USB_DISK) {
					listener.onStorageClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_TF_CARD) {
					listener.onStorageClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_WLAN) {
					listener.onWlanClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
					listener.onSongListClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL) {
					listener.onAllSongsClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_LAST_PLAYED) {
					listener.onLastPlayedClick(barItem);
				} else if (barItem.musicBarType == MyMusicBarType.TYPE_EMPTY) {

				}

			}
		}
	}

	/*
	 * ViewHolders
	 */
	class BarViewHolder {
		public View rootView;
		public ImageView icon;
		public TextView title;
		public TextView size;
		public ImageView more;

		/**
		 * Looks up the row's views once per inflated row. getBarView builds a new holder on every
		 * call.
		 */
		public BarViewHolder(View view) {
			rootView = view;

			icon = (ImageView)rootView.findViewById(R.id.vicon);
			title = (TextView)rootView.findViewById(R.id.vtitle);
			size = (TextView)rootView.findViewById(R.id.vsize);
			more = (ImageView)rootView.findViewById(R.id.vmore);
		}
	}

	class EmptyBarViewHolder {
		public View contentView;

		public EmptyBarViewHolder(View view) {
			contentView = view;
		}
	}
}
