/*
 * Serves as the base page for Tidal content lists: it holds the pull-to-refresh views, builds the
 * per-song option menu, and runs menu actions on the song selected in optionsDialog. playNext
 * places that song in the selected device's current queue, deleting an existing copy first, and
 * onTidalFavorite adds it to the account's favourite tracks using the stored user and session ids.
 * As an observer, update turns login-status messages into a one-button dialog that leads to the
 * login page, unless the static loginDialogSuppressed flag is set. Network replies reach views
 * through the shared handler, and the alarm helpers rotate a song list so that the picked song
 * comes first before handing it to AlarmMusicSelectActivity.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalLoginStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.service.queue.QueueCallback;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import config.AppConfig;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class TidalSongOptionsFragment extends PresetFragment {
    protected PTRScrollView scrollView;
    protected PTRListView listView;
    protected PTRGridView gridView;
    /** The page's pull-to-refresh frame (R.id.refresh_view), around listView (R.id.content_view). */
    protected PullToRefreshLayout refreshLayout;
    /**
     * Whether the Tidal account is a paid one; no reply of the speaker tells it, so options that
     * AppConfig.restrictOptions keeps for paid accounts stay hidden.
     */
    protected boolean premium = false;

    /**
     * Bound to the looper of the thread that creates the fragment; callbacks post their view and
     * dialog work through it.
     */
    private Handler handler = new Handler();

    /**
     * 添加歌曲的回调
     */
    private TidalContentApi.ResultCallback addSongCallback = new TidalContentApi.ResultCallback() {

        @Override
        public void onSuccess(String paramT) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_successfully"));
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_failed"));
                }
            });
        }
    };

    @Override
    public void initPageView(View v) {
        super.initPageView(v);
    }

    /** Binds the page's pull-to-refresh frame and its list. */
    protected void initViews(View v) {
        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        View content = v.findViewById(R.id.content_view);
        // Only a PTRListView content view is kept. Any other type leaves listView unchanged, and
        // then initDeezerOptions has no list to configure.
        if (content instanceof PTRListView)
            listView = (PTRListView) content;
    }

    /** Ends the pull-to-refresh frame's refresh and load-more, on the main thread. */
    protected void finishLoadMore() {
        // Posted, so it can be called from a network callback. Both completions are called because
        // the finished pull may have been either a refresh or a load-more; with no refreshLayout
        // bound it does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.refreshCompleted();
                    refreshLayout.loadmoreCompleted();
                }
            }
        });
    }

    /** Opens the now-playing panel of the main screen. */
    protected void showPlayView() {
        onActivityActionF();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the pull-to-refresh setup on every resume, after the parent's resume has run.
        initDeezerOptions();
    }

    @Override
    public void playNext() {
        // Does nothing when the option at index 5 is disabled. initSongOptions enables that entry,
        // so songOptions must already hold at least six items.
        if (!songOptions.get(5).bEnable)
            return;


        // The song being acted on is the album entry at the dialog's selected index.
        AlbumInfo currentAlbum = optionsDialog.albums.get(optionsDialog.selectedIndex);

        // 该来源的歌曲需要结合设备标识重新解析
        String tag = null;
        if (currentAlbum.sourceType.equals(SourceChecker.MY_MUSIC)) {
            tag = DeviceUtils.getDeviceId(WAApplication.instance);
        }
        if (tag != null) {
            currentAlbum = PlaybackService.resolveSource(currentAlbum.sourceType, tag, currentAlbum);
        }

        final DeviceItem device = WAApplication.instance.selectedDevice;
        // Queue editing is tried only when the selected device's DLNA play medium text contains
        // SONGLIST-NETWORK or SONGLIST-LOCAL. Any other medium, or no selected device, gives the
        // unable-to-append toast.
        if (device != null && (device.devInfoExt.getDlnaPlayMedium().contains(
                "SONGLIST-NETWORK") || device.devInfoExt.getDlnaPlayMedium()
                .contains("SONGLIST-LOCAL"))) {
            AlbumInfo album = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
            // A song whose title, album and artist all equal the now-playing album info is not
            // queued again; a toast says it is playing.
            if (album.title.equals(currentAlbum.title)
                    && album.album.equals(currentAlbum.album)
                    && album.artist.equals(currentAlbum.artist)) {
                WAApplication.instance.showToast(getActivity(),
                        true, SkinStrings.get("tidal_The_music_is_playing"));
                return;
            }

            WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("tidal_Please_wait"));

            final AlbumInfo selectedAlbum = currentAlbum;
            // The current queue is read first so that an existing copy of the song can be found
            // and moved.
            PlaybackService.queryCurrentQueue(new QueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem categoryList) {
                    if (queueTracks != null) {
                        queueTracks.clear();
                    }

                    // 解析source数据
                    for (int i = 0; i < categoryList.tracksList.size(); i++) {
                        AlbumInfo trackItem = categoryList.tracksList.get(i);

                        // Entries with neither creator nor artist get "<unknown>" in both fields
                        // before they are compared.
                        if (TextUtils.isEmpty(trackItem.creator) && TextUtils.isEmpty(trackItem.artist)) {
                            trackItem.creator = "<unknown>";
                            trackItem.artist = "<unknown>";
                        }
                        queueTracks.add(trackItem);
                    }

                    if (queueTracks != null) {
                        boolean hasAdded = false;
                        // cIndex is the 1-based queue position of the match. If the song is the
                        // third entry, the loop breaks with cIndex 3; with no match it ends at the
                        // size plus one and is not used.
                        int cIndex = 1;

                        for (AlbumInfo track : queueTracks) {
                            // A match needs equal title and album, plus either an equal artist or
                            // an equal creator.
                            if (track.title.equals(selectedAlbum.title)
                                    && track.album.equals(selectedAlbum.album)
                                    && (track.artist.equals(selectedAlbum.artist)
                                    || track.creator.equals(selectedAlbum.creator))) {
                                hasAdded = true;
                                break;
                            }

                            cIndex++;
                        }

                        // Not in the queue: the song is added at once to a "CurrentQueue" source
                        // item with quality "2", passing 1 as the position argument.
                        if (!hasAdded) {
                            SourceItemBase sourceItemBase = new SourceItemBase();
                            sourceItemBase.Name = "CurrentQueue";
                            sourceItemBase.Source = "";
                            sourceItemBase.SearchUrl = "";
                            sourceItemBase.isRadio = false;
                            sourceItemBase.Quality = "2";
                            PlaybackService.addSongToQueue(sourceItemBase, selectedAlbum, 1, new ResponseCallback() {

                                @Override
                                public void onSuccess(Map headers) {
                                    String text = SkinStrings.get("tidal_Next_To_Play") + " " + selectedAlbum.title;
                                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, text);
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_failed"));
                                }
                            });
                            return;
                        }
                        // Already queued: the single entry cIndex..cIndex is deleted, and the same
                        // add runs only after that delete succeeds, so the queue does not end up
                        // holding the song twice.
                        PlaybackService.deleteQueueItems(cIndex, cIndex, new ResponseCallback() {

                            @Override
                            public void onSuccess(Map headers) {
                                SourceItemBase sourceItemBase = new SourceItemBase();
                                sourceItemBase.Name = "CurrentQueue";
                                sourceItemBase.Source = "";
                                sourceItemBase.SearchUrl = "";
                                sourceItemBase.isRadio = false;
                                sourceItemBase.Quality = "2";
                                PlaybackService.addSongToQueue(sourceItemBase, selectedAlbum, 1, new ResponseCallback() {

                                    @Override
                                    public void onSuccess(Map headers) {
                                        String text = SkinStrings.get("tidal_Next_To_Play") + " " + selectedAlbum.title;
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, text);
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_failed"));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_failed"));
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("tidal_Added_failed"));
                        }
                    });
                }
            });

            // The menu closes as soon as the queue query starts; the result is reported later by
            // toast.
            optionsDialog.dismiss();
        } else {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.get("txt_msg_unable_append"));
        }
    }

    @Override
    public void initSongOptions() {
        // Option titles come from the skin's "tidal_songs_options" array; without that array the
        // list is left unchanged.
        songOptionNames = SkinStrings.getArray("tidal_songs_options");
        if (songOptionNames == null) {
            return;
        }
        if (songOptions != null)
            songOptions.clear();
        for (int i = 0; i < songOptionNames.length; i++) {
            SongOptionItem item = new SongOptionItem();
            item.strTitle = SkinStrings.get(songOptionNames[i]);
            // The array position fixes each option's type and icon. Positions 1, 2 and any above 9
            // fall to default, which means hidden, disabled, type -1 and icon 0. Positions 0, 8
            // and 9 are enabled but hidden. For a ten-name array, at most positions 3 to 7 are
            // shown.
            switch (i) {
                case 0:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 0;
                    item.icon_ID = R.drawable.icon_option0;
                    break;
                case 3:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 3;
                    item.icon_ID = R.drawable.icon_option1;
                    break;
                case 4:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 4;
                    item.icon_ID = R.drawable.icon_option2;
                    break;
                case 5:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 5;
                    item.icon_ID = R.drawable.icon_option3;
                    break;
                case 6:
                    item.bVisible = true;
                    item.bEnable = true;
                    // With restrictOptions on, options 6 and 7 stay hidden unless premium is true,
                    // and this class never sets premium.
                    if (AppConfig.restrictOptions) {
                        if (!premium) {
                            item.bVisible = false;
                        }
                    }
                    item.option_Type = 6;
                    item.icon_ID = R.drawable.icon_option4;
                    break;
                case 7:
                    item.bVisible = true;
                    item.bEnable = true;
                    if (AppConfig.restrictOptions) {
                        if (!premium) {
                            item.bVisible = false;
                        }
                    }
                    item.option_Type = 7;
                    item.icon_ID = R.drawable.icon_option5;
                    break;
                case 8:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 8;
                    item.icon_ID = R.drawable.icon_option7_an;
                    break;
                case 9:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 9;
                    item.icon_ID = R.drawable.icon_option6_an;
                    break;
                default:
                    item.bVisible = false;
                    item.bEnable = false;
                    item.option_Type = -1;
                    item.icon_ID = 0;
                    break;
            }
            songOptions.add(item);
        }
    }

    @Override
    public void onTidalFavorite() {
        super.onTidalFavorite();
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.get("tidal_Add____"));
        // 15000 ms, that is 15 seconds, caps the loading dialog if addSongCallback never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 15000);

        AlbumInfo albumInfo = optionsDialog.albums.get(optionsDialog.selectedIndex);

        // Needs user info already saved in TidalDataManager, as TidalLoginFragment2 does after an
        // "Auto_Define" reply.
        String userId = TidalDataManager.getInstance().getUserInfo().userId;
        String sessionId = TidalDataManager.getInstance().getUserInfo().sessionId;
        // The numeric song id becomes text by concatenation, so 12345 is sent as "12345".
        TidalContentApi.addTrack(userId, "tracks", "trackId", albumInfo.song_id + "", sessionId, addSongCallback);
    }

    private void initDeezerOptions() {
        if (gridView != null) {
            // The loading text of the layouts chosen by getLoadingLayoutProxy(false, true) takes
            // the percent_40_white colour.
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
                    WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            // Mode BOTH lets the view be pulled from either end. The same mode and scrolling flag
            // are set on whichever of the three views exist.
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(
                    WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            // A text size of 14 is set for the list only.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }
    }

    /**
     * Created once and reused, so repeated status messages do not stack dialogs; while it is
     * showing, later messages are ignored.
     */
    private ConfirmDialog loginDialog;

    private void showLoginStatusDialog(final TidalLoginStatus status) {
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown while the static suppression flag is set, or when the status
                // has loggedOut set.
                if (loginDialogSuppressed) return;
                if (status.loggedOut) return;
                if (loginDialog == null) {
                    loginDialog = new ConfirmDialog(getActivity());
                }

                if (loginDialog.isShowing()) {
                    return;
                }
                loginDialog.setConfirmText(SkinStrings.get("tidal_I_got_it"));
                loginDialog.setCancelVisible(false);
                if (status.loggedOut) {
                    loginDialog.setMessage("");
                } else {
                    loginDialog.setMessage(SkinStrings.get("tidal_Tidal_account_has_logout"));
                }
                loginDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        if (handler == null) return;
                        // The login page replaces the vfrag area in a later post, after the dialog
                        // has been dismissed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TidalLoginFragment fragment = new TidalLoginFragment();
                                FragmentNavigator.replaceFragment(getActivity(),
                                        R.id.vfrag, fragment, false);
                            }
                        });
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                loginDialog.show();

            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only MessageItem values of the Tidal login-status type are handled here; everything else
        // is left to the parent's update above.
        if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;
            if (item.getType() == MessageType.Type_Tidal_Login_Status) {
                showLoginStatusDialog(item.getMessage());
            }
        }
    }

    @Override
    protected void showOptionsDialog(View view) {
        // The cancel text is set only when the dialog already exists, before the parent shows it.
        if (optionsDialog != null) {
            optionsDialog.setCancelText(SkinStrings.get("tidal_Cancel"));
        }
        super.showOptionsDialog(view);
    }

    /**
     * Static, so it is shared by every page of this type; while it is true, login-status dialogs
     * are skipped.
     */
    public static boolean loginDialogSuppressed;

    protected List<AlbumInfo> rotateSongList(List<AlbumInfo> albumList, int position) {
        // Returns the same list object, not a copy, for null, an empty list or position 0.
        if (albumList == null || albumList.size() == 0 || position == 0) {
            return albumList;
        }

        List<AlbumInfo> rotated = new ArrayList<AlbumInfo>();
        // Builds a new list that starts at position and wraps round: A,B,C,D with position 2 gives
        // C,D,A,B. The position must lie between 0 and the size, or subList throws
        // IndexOutOfBoundsException; a position equal to the size yields a copy in the same order.
        rotated.addAll(albumList.subList(position, albumList.size()));
        rotated.addAll(albumList.subList(0, position));

        return rotated;
    }

    protected void startAlarmSongSelection(SourceItemBase sourcePickedElement, List<AlbumInfo> albumInfos, int anchorPosition) {
        // The anchor song becomes the first element, followed by the songs after it and then those
        // before it.
        List<AlbumInfo> rotated = rotateSongList(albumInfos, anchorPosition);
        SourceAlbumPair sourceAlbumPair = new SourceAlbumPair(sourcePickedElement, rotated);
        // The pair is wrapped with an empty string, and then setValue is called with the picked
        // source's Name.
        NamedValue namedValue = new NamedValue("", sourceAlbumPair);
        namedValue.setValue(sourcePickedElement.Name);

        // The host must be an AlarmMusicSelectActivity, or this cast throws ClassCastException.
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.returnAlbum(namedValue);
    }
}
