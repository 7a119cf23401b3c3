/*
 * Base for playback fragments. It keeps the blurred background and the song cover in static
 * fields, so they are shared by every subclass instance, and it announces each change through the
 * AlbumInfoNotifier singleton. Its device helpers read the application's selected device to check
 * capability bits and the current play medium. The stored device UUID is also static, so a value
 * saved by setDeviceUUID in one fragment is the one every fragment later compares against in
 * bSameDevice and remainPreSongInfo.
 */
package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;

public class BasePlayFragment extends Fragment {
    protected static final String TAG = "BasePlayView";
    /**
     * onCreate overwrites this with the runtime class name. Because it is static, it names only
     * the most recently created subclass.
     */
    protected static String Second_Tag = "";
    protected String currImageUrl = "unkown_image";
    protected boolean bshowDefault = false;
    public static BitmapDrawable bitmapDrawable;
    public static Bitmap CurrBlurBitmap, SongCover;
    protected static String deviceUUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Second_Tag = getClass().getName();
    }

    /**
     * A null bitmap clears both the stored bitmap and its drawable. Observers are still notified,
     * with a one-element array that holds the null.
     */
    protected void notifyUpdateBlurBackground(Bitmap bmp) {
        CurrBlurBitmap = bmp;
        if (bmp == null) {
            bitmapDrawable = null;
        } else {
            bitmapDrawable = new BitmapDrawable(bmp);
        }

        AlbumInfoNotifier.getInstance().notifyCommonBlurBgUpdate(new Object[]{bmp});
    }

    protected void notifyUpdateSongCover(Bitmap bmp) {
        SongCover = bmp;
        // Observers get a null payload and must read the new cover from the static SongCover
        // field.
        AlbumInfoNotifier.getInstance().notifyCoverUpdate(null);
    }

    /**
     * Builds capability bits from the selected device's status. Returns true for capability 1 or
     * 2, or for any non-empty usb field, and false when there is no device or no status.
     */
    protected boolean isSupportModeChange() {
        DeviceItem firstItem = getCurrentDevic();
        if (firstItem != null && firstItem.devStatus != null) {
            int streams = firstItem.devStatus.streams;
            int plm = firstItem.devStatus.plm_support;
            int internet_radio = firstItem.devStatus.capability;
            CapabilityBits bits = new CapabilityBits(internet_radio, plm, streams);
            if (CapabilityChecker.hasCapability(bits, 1) || CapabilityChecker.hasCapability(bits, 2)
                    || !TextUtils.isEmpty(firstItem.devStatus.usb)) {
                return true;
            }
        }

        return false;
    }

    protected DeviceItem getCurrentDevic() {
        return WAApplication.instance.selectedDevice;
    }

    protected DeviceInfoExt getDeviceInfoExt() {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item != null) {
            return item.devInfoExt;
        }

        return null;
    }

    protected boolean isSpotifyPlay() {
        DeviceInfoExt ext = getDeviceInfoExt();

        if (ext != null) {
            String trackSource = ext.getDlnaPlayMedium();
            if (TextUtils.isEmpty(trackSource)) {
                return false;
            }

            // The medium is trimmed and upper-cased before the comparison, so " spotify " also
            // matches.
            if (trackSource.trim().toUpperCase().equals("SPOTIFY")) {
                return true;
            }
        }

        return false;
    }

    protected boolean isSpotifyPodcast() {
        DeviceInfoExt ext = getDeviceInfoExt();

        if (ext != null) {
            String type = ext.getDlnaPlayMedium();
            String uri = ext.getDlnaTrackSource();

            if (TextUtils.isEmpty(type)) {
                return false;
            }

            // A podcast is a Spotify medium whose track source starts with "spotify:show",
            // compared without regard to case. For example, "spotify:show:abc" matches and
            // "spotify:track:abc" does not.
            if (type.trim().toUpperCase().equals("SPOTIFY")
                    && uri.trim().toUpperCase().startsWith("spotify:show".toUpperCase())) {
                return true;
            }
        }

        return false;
    }

    protected void setDeviceUUID(String uuid) {
        deviceUUID = uuid;
    }

    /**
     * Returns true only when the device's UUID equals the one last stored with setDeviceUUID,
     * which is shared by all subclasses.
     */
    protected boolean remainPreSongInfo(DeviceInfoExt devInfoExt) {
        if (bSameDevice(devInfoExt.getDeviceUUID())) {
            return true;
        }

        return false;
    }

    protected boolean bSameDevice(String uuid) {
        return deviceUUID.equals(uuid);
    }

}
