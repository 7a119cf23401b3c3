/*
 * Reads the track from the intent and shows a plain ListView of the user's playlist titles fetched
 * from TidalContentApi. A tap asks the API to add the track's song_id to that playlist. The
 * playlists list and the adapter are filled together, so the same index holds a playlist and its
 * title, and a tap position maps straight to a playlist. Every result is posted through handler,
 * and toast closes the activity only after a successful add.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.action.tidal.TidalDataManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a Tidal track (the AlbumInfo extra "ADD_TO_PLAYLIST") to one of the user's Tidal
 * playlists: lists them, and a tap adds the track and closes.
 */
public class TabTidalMgtActivity extends Activity {
    /**
     * Created with the activity on the main thread, so Runnables posted here from API callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private final List<TiDalPlaylistsTracksItem> playlists = new ArrayList<TiDalPlaylistsTracksItem>();
    private ArrayAdapter<String> adapter;
    private AlbumInfo track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = (AlbumInfo) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addTo(playlists.get(position));
            }
        });
        setContentView(list);
        TiDalGetUserInfoItem user = TidalDataManager.getInstance().getUserInfo();
        // A single request is made, from offset 0 with a limit of 100 and "160x160" images, with
        // no further paging.
        TidalContentApi.getUserPlaylists(user.userId, "playlists", user.sessionId, "160x160", 0, 100,
                new TidalContentApi.TidalTracksCallback() {
                    @Override
                    public void onSuccess(String type, int offset, final List<TiDalTracksBaseItem> items) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Results that are not playlists are skipped, so playlists and the
                                // adapter always grow together and stay the same length.
                                for (TiDalTracksBaseItem item : items) {
                                    if (item instanceof TiDalPlaylistsTracksItem) {
                                        playlists.add((TiDalPlaylistsTracksItem) item);
                                        adapter.add(item.title);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A failed fetch shows the failure string but leaves the activity open
                        // with an empty list.
                        toast("tidal_Added_failed", false);
                    }
                });
    }

    private void addTo(TiDalPlaylistsTracksItem playlist) {
        // Without the "ADD_TO_PLAYLIST" extra, taps do nothing.
        if (track == null)
            return;
        TidalContentApi.addToPlaylist(playlist.uuid, "" + track.song_id, new TidalContentApi.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                toast("tidal_Added_successfully", true);
            }

            @Override
            public void onFailure(Throwable error) {
                toast("tidal_Added_failed", false);
            }
        });
    }

    /**
     * Posts to handler, so it may be called from any callback thread. close is true only on
     * success, so a failed add keeps the list open and the user can pick another playlist.
     */
    private void toast(final String key, final boolean close) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showToast(TabTidalMgtActivity.this, true, SkinStrings.get(key));
                if (close)
                    finish();
            }
        });
    }
}
