/*
 * Base for the list adapters in this package. It holds the like and item-click listeners, a flag
 * that hides like buttons, and two helpers that subclasses call from getView. isCurrentStation
 * compares a station id with the one the selected device reports for its current track. loadImage
 * fetches artwork through GlideMgtUtil, using a default album drawable as both placeholder and
 * error image. Its own BaseAdapter methods return empty results, so each subclass overrides them.
 */
package com.galsaza.adapter.iheartradio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.qasplayer.R;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class IHeartRadioBaseAdapter extends BaseAdapter {
    /**
     * Fired when a row's like button is tapped, with the row index and the adapter's whole backing
     * list.
     */
    public interface ItemSelectListener<T>{
        void onItemSelect(int index, List<T> list);
    }

    /**
     * Fired when a row itself is tapped, with the same index and list arguments.
     */
    public interface ItemClickCallback<T>{
        void onItemClick(int index, List<T> list);
    }

    /**
     * Raw type, so a listener of any element type is accepted; subclasses check it for null before
     * calling it.
     */
    public ItemSelectListener likeListener;

    public void setLikeListener(ItemSelectListener likeListener) {
        this.likeListener = likeListener;
    }
    public ItemClickCallback itemClickListener;
    public void setItemClickListener(ItemClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * Returns false when no device is selected or when its track source fails
     * SourceChecker.isIHeartRadio. Otherwise it returns true only if albumInfo is an
     * IHeartRadioAlbumInfo whose StationID equals stationId; for example, StationID "123" with
     * stationId "123" gives true.
     */
    protected boolean isCurrentStation(String stationId){
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice == null) return false;
        DeviceInfoExt deviceInfoExt = selectedDevice.devInfoExt;
        if (!SourceChecker.isIHeartRadio(deviceInfoExt.getDlnaTrackSource())) return false;

        IHeartRadioAlbumInfo iHeartRadioAlbumInfo = null;
        if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo){
            iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo)deviceInfoExt.albumInfo;
        }

        return iHeartRadioAlbumInfo != null && iHeartRadioAlbumInfo.StationID.equals(stationId);
    }

    protected void loadImage(Fragment fragment, ImageView imageView, String url){
        // Without an activity no request is made, and the ImageView keeps whatever image it
        // already showed.
        if (fragment.getActivity() == null) return;

        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .build();
        GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, url,  config, null);
    }

    /**
     * Subclasses read this during getView, so set it before rows are bound or call
     * notifyDataSetChanged afterwards.
     */
    protected boolean hideLikeButton = false;
    public void setHideLikeButton(boolean hideLikeButton) {
        this.hideLikeButton = hideLikeButton;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
