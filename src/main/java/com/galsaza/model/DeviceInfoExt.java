/*
 * Holds the live playback, volume, channel, battery and group state of one networked speaker,
 * keyed by deviceUUID, and turns each change into UI notifications. Device-reported values come in
 * through the plain setters, and most of these pass only when a DelayedTimer gate allows it or
 * upnp_version is 1000 or more. The ByLocal setters skip those gates, and two of them restart a
 * timer with updateStartTime. setDlnaTrackMetaData chooses its parser from the current play medium
 * and track source, so those two should be set first for the same track. Changes go out through
 * updateUI, which acts only for the selected device, and updateDragUI, which acts for any device
 * with a UUID.
 */
package com.galsaza.model;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.deezer.DeezerAlbumParser;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyAlbumParser;
import com.galsaza.action.spotify.SpotifyAlbumParser;
import com.galsaza.action.tuneIn.TuneInAlbumInfoXml;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesmsccontent.BottomPlayPagerFragment;
import com.galsaza.view.pagesmsccontent.MenuContentRightFragment;
import com.galsaza.view.pagesmsccontent.mymusic.SilencePlayer;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetConstants;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalia.mediaserver.PhoneMediaServer;

import org.teleal.cling.support.playqueue.callback.browsequeue.alexa.AlexaAlbumParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.douban.DoubanAlbumParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio.IHeartRadioAlbumParser;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * One instance per device, reached as devInfoExt on a DeviceItem; setDlnaSlaveList copies values
 * from one such instance to another.
 */
public class DeviceInfoExt implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty until setDeviceUUID is called; while it is empty the drag-UI helpers return at once
     * and isSelectedUUID is false, so updateUI does nothing either.
     */
    private String deviceUUID = "";
    /**
     * Last raw slave-list JSON; setDlnaSlaveList compares against it and skips reconciling when
     * the new string is identical.
     */
    private String dlnaSlaveList = "";
    /**
     * Last raw metadata string; if it is empty, the next setDlnaTrackMetaData call parses again
     * whatever it receives.
     */
    private String dlnaTrackMetaData = "";

    /**
     * At 1000 or above the timer gates in setDlnaPlayMode, setDlnaCurrentVolume(int),
     * setDlnaTickTime, setDlnaTickTimeByAuto and setDlnaPlayStatus are bypassed, so every device
     * report is taken; the stamped volume setter does not look at it.
     */
    public int upnp_version = 0;

    public long getDlnaTotalTime() {
        return dlnaTotalTime;
    }

    /**
     * Written by setDlnaTotalTime, which turns -1 into 0.
     */
    private long dlnaTotalTime;

    public long getDlnaTickTime() {
        return dlnaTickTime;
    }

    /**
     * The tick-time setters store only non-negative values here.
     */
    private long dlnaTickTime;

    public int getDlnaPlayMode() {
        return dlnaPlayMode;
    }

    private int dlnaPlayMode = 0;

    public int getDlnaCurrentVolume() {
        return dlnaCurrentVolume;
    }

    private int dlnaCurrentVolume = 1;

    public String getDlnaTrackURI() {
        return dlnaTrackURI;
    }

    private String dlnaTrackURI = "";

    public String getDlnaDesireMute() {
        return dlnaDesireMute;
    }

    /**
     * Kept as a string; setDlnaDesireMute stores any value it is given, with no check.
     */
    private String dlnaDesireMute = "0";

    public String getDlnaAlbumArtURI() {
        return dlnaAlbumArtURI;
    }

    private String dlnaAlbumArtURI = "";

    public int getDlnaChannel() {
        return dlnaChannel;
    }

    private int dlnaChannel = 0;

    public String getDlnaPlayStatus() {
        return dlnaPlayStatus;
    }

    /**
     * Compared by exact string: isStatusPlayingOrPaused looks for PLAYING or PAUSED_PLAYBACK, and
     * setDlnaPlayStatus looks for PLAYING.
     */
    private String dlnaPlayStatus = "STOPPED";

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    /**
     * setDlnaTrackMetaData either replaces this object with a source-specific subclass or updates
     * it in place through parse, so a reference taken before a source switch can point at an
     * object this class no longer holds.
     */
    public AlbumInfo albumInfo = new AlbumInfo();
    public AlbumInfo nextAlbumInfo = new AlbumInfo();

    public AlbumInfo getNextAlbumInfo() {
        return nextAlbumInfo;
    }

    public String getDlnaPlayMedium() {
        return dlnaPlayMedium;
    }


    /**
     * isSpotifyPlay, isAlexaOrPandora and isAlexaPandora trim and upper-case this before
     * comparing, but setDlnaTrackMetaData compares it with THIRD-DLNA exactly.
     */
    private String dlnaPlayMedium = "UNKNOWN";

    public String getDlnaTrackSource() {
        return dlnaTrackSource;
    }

    /**
     * Picks the metadata parser in setDlnaTrackMetaData once the medium checks have not matched;
     * setDlnaTrackSource also copies it into albumInfo.sourceType.
     */
    private String dlnaTrackSource = "";


    private String silenceUpgradeTime = "";

    private String releaseNote = "";

    /**
     * getVerUpdateFlag reports 0 instead of this when AppConfig.hideVerUpdate is set.
     */
    private int verUpdateFlag = 0;
    private int batteryFlag = 0;
    private int batteryPercent = 0;
    private int batteryMains = 0;
    /**
     * Gates device-reported volume in both setDlnaCurrentVolume overloads; each timer below is
     * built with its own window value passed to DelayedTimer.
     */
    public DelayedTimer mVolumeDelayedTimer = new DelayedTimer(15000);
    public DelayedTimer mPreviousDelayedTimer = new DelayedTimer(1000);
    public DelayedTimer mNextDelayedTimer = new DelayedTimer(1000);
    /**
     * Gates setDlnaPlayStatus; setDlnaPlayStatusByLocal restarts it with updateStartTime.
     */
    public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer(1500);
    /**
     * Gates setDlnaPlayMode.
     */
    public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer(1500);
    /**
     * Gates setDlnaTickTime; while it is refreshing, setDlnaTickTimeByAuto and the stamped volume
     * setter return early. setDlnaTickTimeByLocal restarts it, and every reparse in
     * setDlnaTrackMetaData resets it.
     */
    public DelayedTimer mProgressDelayedTimer = new DelayedTimer(6000);

    /**
     * Second gate for setDlnaTickTimeByAuto, checked after the progress timer.
     */
    public DelayedTimer mProgressAutoDelayedTimer = new DelayedTimer(1000);
    /**
     * Last accepted stamp, shared by the channel setter and the stamped volume setter, so a stamp
     * accepted by one raises the bar for the other. It goes through Integer.parseInt, so it must
     * hold a decimal int.
     */
    String lastStamp = "0";

    /**
     * Drops the album infos and timers. After this, any setter that reads a timer or albumInfo
     * throws NullPointerException, so call it only once the object gets no more updates.
     */
    public void clear() {
        albumInfo = null;
        nextAlbumInfo = null;
        mVolumeDelayedTimer = null;
        mPreviousDelayedTimer = null;
        mNextDelayedTimer = null;
        mPausePlayDelayedTimer = null;
        mLoopModeDelayedTimer = null;
        mProgressAutoDelayedTimer = null;
        mProgressDelayedTimer = null;
    }

    public int getBatteryMains() {
        return batteryMains;
    }

    /**
     * Stores the value as given and always sends a drag-UI notice, which updateDragUI routes to
     * notifyDragUiAll.
     */
    public void setBatteryMains(int batteryMains) {
        this.batteryMains = batteryMains;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = getDeviceUUID();
        updateDragUI("Action_Update_DragUI_Battery_Mains", data0);
    }

    public String getSilenceUpgradeTime() {
        return silenceUpgradeTime;
    }

    public void setSilenceUpgradeTime(String silenceUpgradeTime) {
        this.silenceUpgradeTime = silenceUpgradeTime;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    /**
     * Parses a new track-metadata string into albumInfo and notifies both UIs. When
     * AppConfig.metaParseEnabled is off, calls made while the app is in the background are dropped
     * and the stored string is not updated, so the first call back in the foreground counts as a
     * change.
     */
    public void setDlnaTrackMetaData(String dlnaTrackMetaData) {
        if (!AppConfig.metaParseEnabled) {
            if (!WAApplication.instance.isAppInForeground()) {
                return;
            }
        }
        String dlnaTrackMetaDataFake = this.dlnaTrackMetaData;

        // Parse again when the string changed or when either the new or the stored string is
        // empty, so an empty report always runs the parse and notify path.
        if (!dlnaTrackMetaDataFake.equals(dlnaTrackMetaData) || TextUtils.isEmpty(dlnaTrackMetaData) || TextUtils.isEmpty(dlnaTrackMetaDataFake)) {
            // A new track resets the progress timer.
            mProgressDelayedTimer.resetDelayedTimer();

            AlbumInfo albumInfoFake = null;
            // Stored before parsing, so a parse failure still records this string and an identical
            // string will not be parsed again.
            this.dlnaTrackMetaData = dlnaTrackMetaData;
            // Medium checks come first, then track-source checks in this order, and the first
            // match wins; a medium that isSpotifyPlay accepts uses this parser whatever the source
            // says.
            if (isSpotifyPlay()) {
                try {
                    albumInfoFake = SpotifyAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConfig.alexaParseEnabled && isAlexaOrPandora()) {
                try {
                    albumInfoFake = AlexaAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().equals("Douban")) {
                try {
                    albumInfoFake = DoubanAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SourceChecker.isSpeakerStorage(getDlnaTrackSource())) {
                // This parser has no try block, so an exception it throws leaves the method with
                // the new string already stored.
                albumInfoFake = TrackMetadata.parseSpeakerStorageTrack(dlnaTrackMetaData);
            } else if (SourceChecker.isIHeartRadio(getDlnaTrackSource())) {
                try {
                    albumInfoFake = IHeartRadioAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().contains("Rhapsody") || getDlnaTrackSource().contains("AldiLife")) {
                try {
                    albumInfoFake = RhapsodyAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().contains("Deezer")) {
                try {
                    albumInfoFake = DeezerAlbumParser.parseAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("THIRD-DLNA".equals(getDlnaPlayMedium())) {
                try {
                    albumInfoFake = TrackMetadata.parse(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    AppLogger.d("APP-UI", "update metadata parse  albumInfo failure: " + msg + " ===" + dlnaTrackMetaData);
                }
                if (albumInfoFake != null) {
                    albumInfoFake.title = StringUtils2.normalizeText(albumInfoFake.title);
                    albumInfoFake.artist = StringUtils2.normalizeText(albumInfoFake.artist);
                }
            } else if (getDlnaTrackSource().contains("newTuneIn")) {
                try {
                    albumInfoFake = TuneInAlbumInfoXml.convertAlbumInfo(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    albumInfoFake = TrackMetadata.parse(dlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    AppLogger.d("APP-UI", "update metadata parse  albumInfo failure: " + msg + " ===" + dlnaTrackMetaData);
                }
            }

            if (albumInfoFake != null) {
                // Captured before albumInfo is replaced, so the test further down can tell whether
                // the shown title or artist changed.
                String strTitleArtistBefore = (albumInfo.title + albumInfo.artist);
                String strTitleArtistCurt = (albumInfoFake.title + albumInfoFake.artist);

                if (albumInfo != null) {
                    // If the held object is not yet this subclass, a new instance is built from
                    // the generic fields through parse and the subclass fields are copied across.
                    // If it already is, the parsed object simply replaces it.
                    if (albumInfoFake instanceof DoubanAlbumInfo) {
                        if (!(albumInfo instanceof DoubanAlbumInfo)) {
                            DoubanAlbumInfo doubanAlbumInfo = new DoubanAlbumInfo();
                            doubanAlbumInfo.parse(albumInfoFake);
                            doubanAlbumInfo.StationID = ((DoubanAlbumInfo) albumInfoFake).StationID;
                            doubanAlbumInfo.SongID = ((DoubanAlbumInfo) albumInfoFake).SongID;
                            doubanAlbumInfo.Songlike = ((DoubanAlbumInfo) albumInfoFake).Songlike;

                            albumInfo = doubanAlbumInfo;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        }
                    } else if (albumInfoFake instanceof IHeartRadioAlbumInfo) {
                        if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
                            IHeartRadioAlbumInfo radioAlbumInfo = new IHeartRadioAlbumInfo();
                            radioAlbumInfo.parse(albumInfoFake);
                            radioAlbumInfo.parseChildItem((IHeartRadioAlbumInfo) albumInfoFake);
                            albumInfo = radioAlbumInfo;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        }
                    } else {
                        // These subclasses always replace the held object outright, with no
                        // conversion step.
                        if (albumInfoFake instanceof RhapsodyAlbumInfo) {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else if (albumInfoFake instanceof DeezerAlbumInfo) {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else if (albumInfoFake instanceof AlexaAlbumInfo) {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else if (albumInfoFake instanceof SpotifyAlbumInfo) {
                            albumInfo = albumInfoFake;
                            albumInfo.sourceType = getDlnaTrackSource();
                        } else {
                            // For the MY_MUSIC source the SilencePlayer is asked to play for this
                            // device and the cover URL is pointed at the phone's media server. For
                            // any other generic source it is released. Failures are only logged.
                            if (getDlnaTrackSource().equals(SourceNames.MY_MUSIC)) {
                                try {
                                    SilencePlayer.getInstance().requestPlayback(deviceUUID);
                                } catch (Exception e) {
                                    AppLogger.error("APP-UI", "playMuteMusic Exception...");
                                }
                                String uriAlbumart = albumInfoFake.albumArtURI;
                                {
                                    // Point the cover URL at the local media server
                                    StringBuffer sbuf = new StringBuffer();
                                    if (!StringUtils2.isEmpty(uriAlbumart) && uriAlbumart.startsWith("http://")) {
                                        uriAlbumart = uriAlbumart.replace("http://", "");
                                        sbuf.append("http://");
                                        sbuf.append(DeviceUtils.getLocalIpAddress(WAApplication.instance) + ":" + PhoneMediaServer.port);
                                        int first = uriAlbumart.indexOf(":");
                                        if (first > 0) {
                                            int end = uriAlbumart.indexOf("/", first);
                                            if (end > 0) {
                                                uriAlbumart = uriAlbumart.substring(end);
                                                sbuf.append(uriAlbumart);
                                            }
                                        }
                                        albumInfoFake.albumArtURI = sbuf.toString();
                                    }
                                }
                            } else {
                                try {
                                    SilencePlayer.getInstance().releasePlayback(deviceUUID);
                                } catch (Exception e) {
                                    AppLogger.error("APP-UI", "stopMutePlay Exception...");
                                }
                            }
                            // Generic results are copied into the existing albumInfo, so its
                            // object identity is kept.
                            albumInfo.parse(albumInfoFake);
                            albumInfo.sourceType = getDlnaTrackSource();
                        }
                    }

                    // Track and cover URIs come from the parsed object, including any rewritten
                    // cover URL; both setters only store and send no notice.
                    setDlnaTrackURI(albumInfoFake.playUri);
                    setDlnaAlbumArtURI(albumInfoFake.albumArtURI);
                    // Cover notices fire only when title plus artist changed; a new cover URL
                    // alone does not trigger them.
                    if (!strTitleArtistBefore.equals(strTitleArtistCurt)) {
                        updateUI("album cover update ");
                        MessageDataItem data0 = new MessageDataItem();
                        data0.strDevUUID = getDeviceUUID();
                        updateDragUI("album cover update ", data0);
                    }
                }

            }

            // Runs even when parsing failed, recording whatever albumInfo now holds.
            addHistory(albumInfo);

            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            // Album-info notices go out on every parse, on top of the cover notices above.
            updateDragUI("Action_Update_DragUI_AlbumInfo", data0);
            updateUI("album info update ");
        }
    }

    /**
     * Stores without notifying; setDlnaTrackMetaData sends the notices.
     */
    public void setDlnaTrackURI(String dlnaTrackURI) {
        if (!this.dlnaTrackURI.equals(dlnaTrackURI)) {
            this.dlnaTrackURI = dlnaTrackURI;
        }
    }

    /**
     * Device-reported mode, taken only when the loop-mode timer allows it or upnp_version is 1000
     * or more; notifies only on change.
     */
    public void setDlnaPlayMode(int dlnaPlayMode) {
        if (mLoopModeDelayedTimer.isValidate() || upnp_version >= 1000) {
            if (this.dlnaPlayMode != dlnaPlayMode) {
                this.dlnaPlayMode = dlnaPlayMode;
                updateUI("play mode update ");
            }
        }
    }

    /**
     * User-set mode with no gate; unlike setDlnaPlayStatusByLocal it does not restart its timer.
     */
    public void setDlnaPlayModeByLocal(int dlnaPlayMode) {
        if (this.dlnaPlayMode != dlnaPlayMode) {
            this.dlnaPlayMode = dlnaPlayMode;
            updateUI("play mode update ");
        }

    }

    /**
     * Device-reported volume without a stamp, skipped while the volume timer rejects it unless
     * upnp_version is 1000 or more. Sends both the player-UI and the drag-UI volume notice, the
     * latter with the new value in obj.
     */
    public synchronized void setDlnaCurrentVolume(int dlnaCurrentVolume) {
        if (!mVolumeDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }

        if (this.dlnaCurrentVolume != dlnaCurrentVolume) {
            this.dlnaCurrentVolume = dlnaCurrentVolume;
            updateUI("volume update ");
            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            data0.obj = this.dlnaCurrentVolume;
            updateDragUI("Action_Update_DragUI_Volume", data0);
        }
    }

    /**
     * Takes a channel only if its stamp is not older than the last accepted one, or is 0. A stamp
     * more than 60000 away from the last one, in either direction, first resets the baseline to 0.
     * Example: last 5000 and new 3000 is dropped; new 70000 differs by 65000, the baseline resets
     * and it is taken. Non-numeric stamps throw NumberFormatException, and lastStamp moves only
     * when the channel actually changes.
     */
    public synchronized void setDlnaCurrentChannle(int dlnaCurrentChannel, String thisStamp) {
        int thisValue = Integer.parseInt(thisStamp);
        int lastValue = Integer.parseInt(lastStamp);
        if (Math.abs(lastValue - thisValue) > (1 * 60 * 1000)) {
            lastStamp = "0";
            lastValue = Integer.parseInt(lastStamp);
        }
        if (this.dlnaChannel != dlnaCurrentChannel) {
            if ((thisValue >= lastValue) || thisValue == 0) {
                lastStamp = thisStamp;
                this.dlnaChannel = dlnaCurrentChannel;
                updateUI("channel update ");
                MessageDataItem data0 = new MessageDataItem();
                data0.strDevUUID = getDeviceUUID();
                updateDragUI("Action_Update_DragUI_Channel", data0);
            }
        }
    }


    /**
     * Stamped volume report. It is dropped while the progress timer is refreshing, while the
     * volume timer rejects it (upnp_version is not consulted) and within 300 ms of the last call
     * that passed; after that it runs the same stamp check as setDlnaCurrentChannle.
     */
    public synchronized void setDlnaCurrentVolume(int dlnaCurrentVolume, String thisStamp) {
        if (mProgressDelayedTimer.isRefreshing()) {
            return;
        }
        if (!mVolumeDelayedTimer.isValidate()) {
            return;
        }

        // startVolumeTime moves only when a call passes. With calls at 1000, 1200 and 1400 ms, the
        // second is 200 ms after the first and is dropped, and the third is 400 ms after it and
        // passes.
        if ((System.currentTimeMillis() - startVolumeTime) <= 300) {
            return;
        } else {
            startVolumeTime = System.currentTimeMillis();
        }

        int thisValue = Integer.parseInt(thisStamp);
        int lastValue = Integer.parseInt(lastStamp);
        if (Math.abs(lastValue - thisValue) > (1 * 60 * 1000)) {
            lastStamp = "0";
            lastValue = Integer.parseInt(lastStamp);
        }
        if (this.dlnaCurrentVolume != dlnaCurrentVolume) {
            if ((thisValue >= lastValue) || thisValue == 0) {
                lastStamp = thisStamp;
                this.dlnaCurrentVolume = dlnaCurrentVolume;
                updateUI("volume update ");
                MessageDataItem data0 = new MessageDataItem();
                data0.strDevUUID = getDeviceUUID();
                data0.obj = this.dlnaCurrentVolume;
                updateDragUI("Action_Update_DragUI_Volume", data0);
            }
        }
    }

    /**
     * The argument becomes the shared stamp baseline as is, so it must parse as an int for the
     * next stamped setter.
     */
    public synchronized void setTimeStamp(String dlnaCurrentVolume) {
        lastStamp = dlnaCurrentVolume;
    }

    /**
     * User-set volume with no gate; besides the usual notices it also sends the group-volume
     * notice for this device.
     */
    public synchronized void setDlnaCurrentVolumeByLocal(int dlnaCurrentVolume) {
        if (this.dlnaCurrentVolume != dlnaCurrentVolume) {
            this.dlnaCurrentVolume = dlnaCurrentVolume;
            updateUI("volume update ");
            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            data0.obj = this.dlnaCurrentVolume;
            updateDragUI("Action_Update_DragUI_Volume", data0);
            updateDragUI_Group_Volume();
        }
    }

    /**
     * Skipped while the UUID is empty, like the other drag-UI helpers.
     */
    public void updateDragUI_Group_Volume() {
        if (getDeviceUUID().length() == 0) return;
        MessageDataItem data = new MessageDataItem();
        data.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyDragUiGroupVolume(data);
    }

    /**
     * Reconciles this master's slaves in DeviceGroupManager with a JSON report holding slaves, a
     * count, and slave_list. groupOpt runs on every call, even when the list is unchanged; the
     * rest runs only when the raw string differs from the stored one.
     */
    public void setDlnaSlaveList(String dlnaSlaveList) {
        String dlnaSlaveListFake = this.dlnaSlaveList;

        groupOpt(dlnaSlaveList);

        if (!dlnaSlaveListFake.equals(dlnaSlaveList)) {
            // Stored before parsing, so a malformed string is printed and skipped, and it is not
            // tried again until the report changes.
            this.dlnaSlaveList = dlnaSlaveList;
            try {
                JSONObject jsonObject = new JSONObject(dlnaSlaveList);
                int numSlaves = jsonObject.getInt("slaves");
                List<DeviceItem> slaveList = new ArrayList<DeviceItem>();
                List<DeviceItem> listAddUUID = new ArrayList<DeviceItem>();
                // slave_list is read only when the count is at least 1, and then the array length,
                // not the count, drives the loop.
                if (numSlaves >= 1) {
                    JSONArray slaveArray = jsonObject.getJSONArray("slave_list");
                    for (int i = 0; i < slaveArray.length(); i++) {
                        DeviceItem device = DeviceItem.withJsonConvert(slaveArray.getJSONObject(i));
                        // Each reported slave is tied to this device as its Router.
                        device.Router = deviceUUID;
                        slaveList.add(device);

                        // With Wi-Fi available, each reported slave is removed from the media
                        // service's device list.
                        if (WAApplication.instance.wifiAvailable) {
                            WAApplication.mediaService.removeDevice(device.uuid);
                        }
                    }
                }

                // All group edits below sit between beginUpdate and endUpdate.
                DeviceGroupManager.getInstance().beginUpdate();
                List<DeviceItem> slaveListCur = DeviceGroupManager.getInstance().getSlaves(deviceUUID);

                // Mark and sweep: every current slave is marked for removal, matches below clear
                // the mark, and the last loop removes whatever is still marked.
                for (int i = 0; i < slaveListCur.size(); i++) {
                    DeviceItem device0 = slaveListCur.get(i);
                    device0.needremoved = 1;
                }

                boolean bMaskChanged = false;
                for (int i = 0; i < slaveList.size(); i++) {
                    DeviceItem device1 = slaveList.get(i);
                    boolean bFound = false;
                    for (int j = 0; j < slaveListCur.size(); j++) {
                        DeviceItem device0 = slaveListCur.get(j);
                        if (device0.uuid.equals(device1.uuid) == false) {
                            continue;
                        }
                        // A matched slave keeps its own object but takes the reported pending
                        // mask, channel, volume, mute and battery values.
                        device0.pendMask = device1.pendMask;

                        // Without Wi-Fi the registry copy is updated as well, and any changed mask
                        // leads to one updateMaskDragUI call after endUpdate.
                        if (!WAApplication.instance.wifiAvailable) {
                            DeviceItem remoteDevice = DeviceRegistry.getInstance().findDevice(device0.uuid);
                            if (remoteDevice != null) {
                                String tmpMask = remoteDevice.pendMask;
                                if (!tmpMask.equals(device0.pendMask)) {
                                    remoteDevice.pendMask = device0.pendMask;
                                    bMaskChanged = true;
                                }
                                remoteDevice.Router = device0.Router;
                            }
                        }

                        device0.devInfoExt.setDlnaChannel(device1.devInfoExt.getDlnaChannel());
                        // Uses the ByLocal volume setter, which has no timer gate, so the copied
                        // value is applied whenever it differs.
                        device0.devInfoExt.setDlnaCurrentVolumeByLocal(device1.devInfoExt.getDlnaCurrentVolume());
                        device0.devInfoExt.setDlnaDesireMute(device1.devInfoExt.getDlnaDesireMute());
                        device0.devInfoExt.setBatteryPercent(device1.devInfoExt.batteryFlag, device1.devInfoExt.getBatteryPercent());

                        device0.needremoved = 0;
                        bFound = true;
                        updateSlaveDragUI(device0.uuid);
                        break;
                    }

                    // UUIDs not yet in the group are added as new slaves and announced to the drag
                    // UI.
                    if (!bFound) {
                        DeviceGroupManager.getInstance().addSlave(device1.uuid, device1);
                        listAddUUID.add(device1);

                        AddSlaveDragUI(device1.uuid);
                    }
                }

                for (int i = 0; i < slaveListCur.size(); i++) {
                    DeviceItem device0 = slaveListCur.get(i);
                    // Still marked, so the slave was missing from the report; it is removed from
                    // the group and the drag UI is told.
                    if (device0.needremoved == 1) {

                        DeviceItem oldDev = DeviceGroupManager.getInstance().findDevice(device0.uuid);
                        if (oldDev != null) {
                            DeviceItem tmpDevice = oldDev.cloneVal();
                            tmpDevice.pendSlave = "master";
                            tmpDevice.Router = "";
                            tmpDevice.RouterAlias = "";
                            tmpDevice.devStatus.setInternet(1);
                            tmpDevice.devStatus.ssid = oldDev.ssidName;
                        }

                        DeviceGroupManager.getInstance().removeDevice(device0.uuid);
                        RemoveSlaveDragUI(device0.uuid);
                    }
                }

                DeviceGroupManager.getInstance().endUpdate();

                if (bMaskChanged) {
                    updateMaskDragUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while this device is the master of a group operation that is in progress and not
     * yet finished.
     */
    private void groupOpt(String dlnaSlaveList) {
        if (deviceUUID != null && deviceUUID.equals(MenuContentRightFragment.masterGroupUuid)) {
            if (!MenuContentRightFragment.groupOptFinished && MenuContentRightFragment.groupOperating) {
                exitGroupOpt(dlnaSlaveList);
            }
        }
    }

    /**
     * A plain substring test on the raw JSON: slaveRemoved is set once the slave UUID no longer
     * appears anywhere in it.
     */
    private void exitGroupOpt(String dlnaSlaveList) {
        if (!dlnaSlaveList.contains(MenuContentRightFragment.slaveGroupUuid)) {
            MenuContentRightFragment.slaveRemoved = true;
        }
    }

    /**
     * Stores any changed total, except that -1 becomes 0; other values, other negatives included,
     * are kept as given. No notice is sent.
     */
    public void setDlnaTotalTime(long dlnaTotalTime) {
        if (this.dlnaTotalTime != dlnaTotalTime) {
            if (dlnaTotalTime == -1) {
                this.dlnaTotalTime = 0;
            } else if (dlnaTotalTime > 0) {
                this.dlnaTotalTime = dlnaTotalTime;
            } else {
                this.dlnaTotalTime = dlnaTotalTime;
            }
        }
    }

    /**
     * Device-reported position, taken when the progress timer allows it or upnp_version is 1000 or
     * more, and ignored if negative. The UI is told only while
     * BottomPlayPagerFragment.panelCollapsed is false.
     */
    public synchronized void setDlnaTickTime(long dlnaTickTime) {
        if (mProgressDelayedTimer.isValidate() || upnp_version >= 1000) {
            if (this.dlnaTickTime != dlnaTickTime && dlnaTickTime >= 0) {
                this.dlnaTickTime = dlnaTickTime;
                if (!BottomPlayPagerFragment.panelCollapsed) {
                    updateUI("tick time update ");
                }
            }
        }
    }

    /**
     * Automatic position updates, dropped while the progress timer is refreshing and otherwise
     * gated by the auto timer unless upnp_version is 1000 or more. Unlike setDlnaTickTime it
     * notifies whatever the panel state.
     */
    public synchronized void setDlnaTickTimeByAuto(long dlnaTickTime) {
        if (mProgressDelayedTimer.isRefreshing()) {
            return;
        }
        if (!mProgressAutoDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }

        if (this.dlnaTickTime != dlnaTickTime && dlnaTickTime >= 0) {
            this.dlnaTickTime = dlnaTickTime;
            updateUI("tick time update ");
        }
    }


    /**
     * User seek: restarts the progress timer that setDlnaTickTime and setDlnaTickTimeByAuto
     * consult, then stores any non-negative change.
     */
    public synchronized void setDlnaTickTimeByLocal(long dlnaTickTime) {
        mProgressDelayedTimer.updateStartTime();
        if (this.dlnaTickTime != dlnaTickTime && dlnaTickTime >= 0) {
            this.dlnaTickTime = dlnaTickTime;
            updateUI("tick time update ");
        }
    }

    /**
     * Device-reported status; null is ignored, and the pause/play timer gates it unless
     * upnp_version is 1000 or more.
     */
    public void setDlnaPlayStatus(String dlnaPlayStatus) {
        if (dlnaPlayStatus == null) {
            return;
        }
        if (!mPausePlayDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }
        if (!this.dlnaPlayStatus.equals(dlnaPlayStatus)) {
            this.dlnaPlayStatus = dlnaPlayStatus;
            DeviceItem remoteDevice = DeviceRegistry.getInstance().findDevice(deviceUUID);
            // When the RadioNet source starts playing, a play log is sent if title, a dash and
            // playUri together equal the registry device's radiodePlayingInfo and
            // radiodeStartToPlay_PlaylogSent is still false. Setting that flag on the registry
            // entry keeps later status changes for the same item from sending it again.
            if (dlnaPlayStatus.equals("PLAYING") && dlnaTrackSource.equals("RadioNet")) {
                String curItem = albumInfo.title + "-" + albumInfo.playUri;
                if (curItem.equals(remoteDevice.radiodePlayingInfo)) {
                    if (remoteDevice.radiodeStartToPlay_PlaylogSent == false) {
                        remoteDevice.radiodeStartToPlay_PlaylogSent = true;
                        remoteDevice.Radiode_Played = true;
                        RadioNetApi rnapi = new RadioNetApi();
                        rnapi.reportPlayLog(WAApplication.instance.getApplicationContext(), albumInfo, RadioNetConstants.PLAY_SOURCE, "0", "Radio.net Android Free 1.8", "stream", "1", "" + System.currentTimeMillis(), "android " + Build.VERSION.RELEASE, "0", null);
                    }
                }
            }

            updateUI("play status update");
            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            updateDragUI("play status update", data0);
            // Every accepted status change also asks the slide menu to hide its fragment.
            MenuSlideNotifier.getInstance().notifyFragmentHide();
        }
    }

    /**
     * User-set status: restarts the pause/play timer, then applies and notifies like
     * setDlnaPlayStatus, without the play-log step.
     */
    public void setDlnaPlayStatusByLocal(String dlnaPlayStatus) {
        mPausePlayDelayedTimer.updateStartTime();

        if (!this.dlnaPlayStatus.equals(dlnaPlayStatus)) {
            this.dlnaPlayStatus = dlnaPlayStatus;
            updateUI("play status update");
            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            updateDragUI("play status update", data0);
            MenuSlideNotifier.getInstance().notifyFragmentHide();
        }
    }

    /**
     * Stores and notifies on every call, even when the value is unchanged.
     */
    public void setDlnaDesireMute(String dlnaDesireMute) {
        this.dlnaDesireMute = dlnaDesireMute;
        updateUI("mute update ");
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Clamps to 0 through 100, so 130 becomes 100 and -5 becomes 0, and always notifies the drag
     * UI.
     */
    public void setBatteryPercent(int levelFlag) {
        if (levelFlag >= 100) {
            levelFlag = 100;
        } else if (levelFlag < 0) {
            levelFlag = 0;
        }
        this.batteryPercent = levelFlag;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = getDeviceUUID();
        updateDragUI("Action_Update_DragUI_Battery", data0);
    }

    /**
     * When AppConfig.batteryQueryViaCommand is set, both arguments are ignored and the device is
     * asked for its level instead. Otherwise the level is capped at 100, with values below 0 kept,
     * and the drag UI is told only when the level or the charge flag is nonzero, so a 0 and 0
     * report is stored with no notice.
     */
    public void setBatteryPercent(int chargeFlag, int levelFlag) {
        if (AppConfig.batteryQueryViaCommand) {
            DeviceCommands.updateBatteryLevel(getDeviceUUID());
        } else {
            this.batteryFlag = chargeFlag;
            if (levelFlag != 0) {
                if (levelFlag >= 100) {
                    levelFlag = 100;
                }
                this.batteryPercent = levelFlag;
            } else if (levelFlag == 0) {
                this.batteryPercent = levelFlag;
            }

            if (this.batteryPercent != 0 || this.batteryFlag != 0) {
                MessageDataItem data0 = new MessageDataItem();
                data0.strDevUUID = getDeviceUUID();
                updateDragUI("Action_Update_DragUI_Battery", data0);
            }
        }
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public int getBatteryFlag() {
        return batteryFlag;
    }

    /**
     * Stores and notifies on every call.
     */
    public void setVerUpdateFlag(int levelFlag) {
        this.verUpdateFlag = levelFlag;
        notifyVerUpdateFlag();
    }

    /**
     * Sends two drag-UI notices for this device, version and firmware update, both carrying the
     * same message object.
     */
    private void notifyVerUpdateFlag() {
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = getDeviceUUID();
        updateDragUI("Action_Update_DragUI_Version", data0);
        updateDragUI("Update_Firmware_Fabriq", data0);
    }

    public int getVerUpdateFlag() {
        if (AppConfig.hideVerUpdate) {
            return 0;
        }
        return verUpdateFlag;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    /**
     * Device-reported medium, encoded to UTF-8 bytes and decoded with the platform default charset
     * before the compare; a null argument throws NullPointerException at getBytes. On change it is
     * stored and, for the selected device, the menu's medium type is set and the menu refreshed.
     * When unchanged, the selected device's menu is still resynced if its stored type differs.
     */
    public void setDlnaPlayMedium(String dlnaPlayMedium) {
        String dlnaPlayMediumFake = this.dlnaPlayMedium;
        try {
            dlnaPlayMedium = new String(dlnaPlayMedium.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DeviceItem selectedDeviceFake = WAApplication.instance.selectedDevice;
        if (!dlnaPlayMediumFake.equals(dlnaPlayMedium)) {
            this.dlnaPlayMedium = dlnaPlayMedium;
            updateUI("tracksource update ");

            if (selectedDeviceFake != null && getDeviceUUID().length() != 0) {
                if (getDeviceUUID().equals(selectedDeviceFake.uuid)) {
                    int flag = CapabilityChecker.getMediumType(dlnaPlayMedium);
                    MenuSlideNotifier.getInstance().getMenuState().setMediumType(flag);
                    MenuSlideNotifier.getInstance().notifySupportPlmChanged();
                    MenuSlideNotifier.getInstance().notifySupportMenu();
                }
            }
        } else {
            if (isSelectedUUID()) {
                int flag = CapabilityChecker.getMediumType(dlnaPlayMedium);
                if (flag != MenuSlideNotifier.getInstance().getMenuState().getMediumType()) {
                    MenuSlideNotifier.getInstance().getMenuState().setMediumType(flag);
                    MenuSlideNotifier.getInstance().notifySupportPlmChanged();
                    MenuSlideNotifier.getInstance().notifySupportMenu();
                }
            }
        }

    }

    /**
     * User-set medium, stored without a change check. It sets atomicPlayMedium to 1 and updates
     * the menu's local medium type rather than the reported one.
     */
    public void setDlnaPlayMediumByLocal(String dlnaPlayMedium) {
        atomicPlayMedium.set(1);
        this.dlnaPlayMedium = dlnaPlayMedium;

        int flag = CapabilityChecker.getMediumType(dlnaPlayMedium);
        MenuSlideNotifier.getInstance().getMenuState().setLocalMediumType(flag);
        updateUI("tracksource update ");
    }

    /**
     * Channel setter with no stamp or gate; setDlnaSlaveList uses it when copying slave state.
     */
    public void setDlnaChannel(int dlnaChannel) {
        if (this.dlnaChannel != dlnaChannel) {
            this.dlnaChannel = dlnaChannel;
            updateUI("channel update ");

            MessageDataItem data0 = new MessageDataItem();
            data0.strDevUUID = getDeviceUUID();
            updateDragUI("Action_Update_DragUI_Channel", data0);
        }
    }

    /**
     * albumInfo.sourceType is written on every call, even when the source is unchanged, but the UI
     * is told only on change.
     */
    public void setDlnaTrackSource(String dlnaTrackSource) {
        String dlnaTrackSourceFake = this.dlnaTrackSource;
        albumInfo.sourceType = dlnaTrackSource;
        if (!dlnaTrackSourceFake.equals(dlnaTrackSource)) {
            this.dlnaTrackSource = dlnaTrackSource;
            updateUI("tracksource update ");
        }
    }

    public void setDlnaAlbumArtURI(String dlnaAlbumArtURI) {
        if (!this.dlnaAlbumArtURI.equals(dlnaAlbumArtURI)) {
            this.dlnaAlbumArtURI = dlnaAlbumArtURI;
        }
    }

    /**
     * True only when a device is selected, this UUID is non-empty and the two UUIDs match.
     */
    boolean isSelectedUUID() {
        DeviceItem selectedDeviceFake = WAApplication.instance.selectedDevice;
        if (selectedDeviceFake == null) {
            return false;
        } else {
            if (getDeviceUUID().length() == 0) {
                return false;
            } else {
                if (!getDeviceUUID().equals(selectedDeviceFake.uuid)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Player-UI notice, sent for the selected device only. Action strings are matched exactly,
     * trailing spaces included; unmatched ones, such as the tracksource, mute and album cover
     * updates, go to notifyAllUpdates. The same string is then broadcast as an Intent action, with
     * the UUID in the DeviceUUID extra.
     */
    private void updateUI(String strAction) {
        if (!isSelectedUUID()) {
            return;
        }
        if (strAction.equals("play status update")) {
            AlbumInfoNotifier.getInstance().notifyPlayStatusUpdate("");
        } else if (strAction.equals("tick time update ")) {
            AlbumInfoNotifier.getInstance().notifySeekTimeUpdate("");
        } else if (strAction.equals("volume update ")) {
            AlbumInfoNotifier.getInstance().notifyVolumeUpdate("");
        } else if (strAction.equals("play mode update ")) {
            AlbumInfoNotifier.getInstance().notifyPlayModeUpdate("");
        } else if (strAction.equals("album info update ")) {
            AlbumInfoNotifier.getInstance().notifyAlbumInfoUpdate("");
        } else if (strAction.equals("channel update ")) {
            AlbumInfoNotifier.getInstance().notifyChannelUpdate("");
        } else {
            AlbumInfoNotifier.getInstance().notifyAllUpdates("");
        }

        Intent intent = new Intent();
        intent.setAction(strAction);
        intent.putExtra("DeviceUUID", getDeviceUUID());
        WAApplication.instance.sendBroadcast(intent);
    }

    /**
     * Drag-UI notice for any device with a UUID. Only the volume, channel, firmware and version
     * actions have their own channel; everything else, such as battery, album info and play
     * status, goes to notifyDragUiAll.
     */
    public void updateDragUI(String strAction, MessageDataItem obj) {
        if (getDeviceUUID().length() == 0) return;
        if (strAction.equals("Action_Update_DragUI_Volume")) {
            RightFragObservable.getInstance().notifyDragUiVolume(obj);
        } else if (strAction.equals("Action_Update_DragUI_Channel")) {
            RightFragObservable.getInstance().notifyDragUiChannel(obj);
        } else if (strAction.equals("Update_Firmware_Fabriq")) {
            RightFragObservable.getInstance().notifyFirmwareUpdate(obj);
        } else if (strAction.equals("Action_Update_DragUI_Version")) {
            RightFragObservable.getInstance().notifyDragUiVersion(obj);
        } else {
            RightFragObservable.getInstance().notifyDragUiAll(obj);
        }
    }

    /**
     * A mask change is signalled with the slave-add notice for this master.
     */
    private void updateMaskDragUI() {
        if (getDeviceUUID().length() == 0) return;
        MessageDataItem obj = new MessageDataItem();
        obj.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyDragUiSlaveAdd(obj);
    }

    /**
     * A refreshed slave gets a full drag-UI notice followed by a cover notice.
     */
    private void updateSlaveDragUI(String strDevUUID) {
        if (strDevUUID == null || strDevUUID.length() == 0) return;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = strDevUUID;
        RightFragObservable.getInstance().notifyDragUiAll(data0);
        updateDragUICover(strDevUUID);
    }

    private void updateDragUICover(String strDevUUID) {
        if (strDevUUID == null || strDevUUID.length() == 0) return;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = strDevUUID;
        RightFragObservable.getInstance().notifyDragUiAlbumCover(data0);
    }

    private void RemoveSlaveDragUI(String strDevUUID) {
        if (strDevUUID == null || strDevUUID.length() == 0) return;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = strDevUUID;
        RightFragObservable.getInstance().notifyDragUiSlaveRemoved(data0);
    }

    private void AddSlaveDragUI(String strDevUUID) {
        if (strDevUUID == null || strDevUUID.length() == 0) return;
        MessageDataItem data0 = new MessageDataItem();
        data0.strDevUUID = strDevUUID;
        RightFragObservable.getInstance().notifyDragUiSlaveAdd(data0);
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDlnaSlaveList() {
        return dlnaSlaveList;
    }

    public String getDlnaTrackMetaData() {
        return dlnaTrackMetaData;
    }

    /**
     * Time of the last stamped volume call that passed the 300 ms throttle; starting at 0 lets the
     * first call through.
     */
    long startVolumeTime = 0;
    /**
     * Set to 1 by setDlnaPlayMediumByLocal.
     */
    private AtomicInteger atomicPlayMedium = new AtomicInteger();

    /**
     * False for null and for any status other than PLAYING and PAUSED_PLAYBACK, such as the
     * default STOPPED.
     */
    public boolean isStatusPlayingOrPaused() {
        return dlnaPlayStatus != null && (
                dlnaPlayStatus.equals("PLAYING") ||
                        dlnaPlayStatus.equals("PAUSED_PLAYBACK")
        );
    }

    /**
     * Saves the track to history when its playUri is not blank and its source is a streaming
     * service, my music, a media server or speaker storage, but never when
     * SourceChecker.isIHeartRadio matches. The non-short-circuit | evaluates all three checks. At
     * 100 or more stored albums the current album is removed first, even if this track is then not
     * saved.
     */
    private void addHistory(AlbumInfo albumInfo) {
        if (albumInfo == null) return;

        if (albumInfo.playUri.trim().length() > 0) {
            String strSrcFrom = albumInfo.getSourceType();
            boolean addFlag = false;
            addFlag = SourceChecker.isStreamingService(strSrcFrom)
                    | SourceChecker.isMyMusic(strSrcFrom)
                    | SourceChecker.isMediaServerOrSpeakerStorage(strSrcFrom);
            if (SourceChecker.isIHeartRadio(strSrcFrom)) {
                addFlag = false;
            }
            if (AlbumUtils.getAlbumCount() >= 100) {
                AlbumUtils.removeAlbum(AlbumUtils.getCurrentAlbum());
            }
            if (addFlag) {
                AlbumUtils.saveAlbum(albumInfo);
            }
        }
    }

    /**
     * Trimmed and upper-cased before the exact compare, so surrounding spaces and letter case make
     * no difference.
     */
    public boolean isSpotifyPlay() {
        if (dlnaPlayMedium == null) {
            return false;
        }
        if (dlnaPlayMedium.trim().toUpperCase().equals("SPOTIFY")) {
            return true;
        }
        return false;
    }

    /**
     * Matches three medium names after the same trim and upper-casing.
     */
    public boolean isAlexaOrPandora() {
        if (dlnaPlayMedium == null) {
            return false;
        }
        if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA") ||
                dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_PANDORA") ||
                dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_AUDIBLE")
                ) {
            return true;
        }
        return false;
    }

    public boolean isAlexaPandora() {
        if (dlnaPlayMedium == null) {
            return false;
        }
        if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_PANDORA")) {
            return true;
        }
        return false;
    }

    /**
     * True only when the source equals the literal exactly and albumInfo is the matching subclass;
     * the two stationType checks below depend on this for their cast.
     */
    public boolean isNewIHeartRadio() {
        if (albumInfo == null) {
            return false;
        }
        if (getDlnaTrackSource() == null) {
            return false;
        }
        return getDlnaTrackSource().equals("iHeartRadio") && ((Object) albumInfo instanceof IHeartRadioAlbumInfo);
    }

    public boolean isIHeartRadioLive() {
        if (albumInfo == null) {
            return false;
        }
        // The station type is upper-cased first, so any letter case of LIVE matches.
        if (isNewIHeartRadio() && ((IHeartRadioAlbumInfo) albumInfo).stationType.toUpperCase().equals("LIVE")) {
            return true;
        }
        return false;
    }


    /**
     * Compared after trimming and upper-casing, whereas setDlnaTrackMetaData chooses its parser
     * with a case-sensitive contains on newTuneIn.
     */
    public boolean isTuneInPlay() {
        if (dlnaTrackSource == null) {
            return false;
        }
        if (dlnaTrackSource.trim().toUpperCase().equals("NEWTUNEIN")) {
            return true;
        }
        return false;
    }

    public boolean isIHeartRadioCustom() {
        if (albumInfo == null) {
            return false;
        }
        if (isNewIHeartRadio() && ((IHeartRadioAlbumInfo) albumInfo).stationType.toUpperCase().equals("CUSTOM")) {
            return true;
        }
        return false;
    }

    /**
     * Fills in the given device's release note, then sends the version notices. A stored note goes
     * straight to the notices, as does any project not starting with the one prefix that has a
     * note URL. Otherwise the note is fetched asynchronously, and success, a null result and
     * failure all end in notifyVerUpdateFlag, so listeners hear back on every path.
     */
    private void getFWReleaseNote(final DeviceItem date) {
        if (date == null) return;

        String fwDesc = getReleaseNote();
        if (!fwDesc.isEmpty()) {
            notifyVerUpdateFlag();
            return;
        }

        String url = "";
        if (date.project.startsWith("CAW-12150")) {
            url = "http://ota.example/wifi_audio_image/YOUR_IMAGE_ID/CAW-12150_us.txt";
        } else {
            notifyVerUpdateFlag();
            return;
        }
        // The note is stored on the passed device's own devInfoExt, while the notices carry this
        // instance's UUID.
        PlainHttpClient.getInstance().getAsync(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result is routed to onFailure, which only sends the notices.
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResult res = (HttpResult) obj;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String notes = res.message;
                date.devInfoExt.setReleaseNote(notes);
                notifyVerUpdateFlag();
            }

            @Override
            public void onFailure(Exception e) {
                notifyVerUpdateFlag();
            }
        });
    }
}
