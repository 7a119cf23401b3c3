/*
 * Lets the user pick one of their Qobuz playlists and adds the tracks passed in the intent to it.
 * onCreate reads the tracks, shows an empty list and requests the user's playlists. On the main
 * thread, the reply keeps each playlist in playlists and adds its name to the adapter, so the two
 * stay in the same order. A tap joins the tracks' ids with commas and sends them to
 * addTracksToPlaylist. Results go through toast, which closes the screen only on success.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.skin.SkinStrings;
import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds Qobuz tracks (the extra "TabQobuzMgtActivity_tracks") to one of the user's playlists:
 * lists them, and a tap adds the tracks and closes.
 */
public class TabQobuzMgtActivity extends Activity {
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    /**
     * In the same order as the adapter's rows, so a row's position indexes this list.
     */
    private final List<QobuzPlaylistItem> playlists = new ArrayList<QobuzPlaylistItem>();
    private ArrayAdapter<String> adapter;
    /**
     * Stays empty unless the intent extra is a List.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<QobuzBaseItem>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("TabQobuzMgtActivity_tracks");
        // A missing or non-list extra leaves tracks empty; the element type is not checked, which
        // is why the cast is unchecked.
        if (extra instanceof List)
            tracks = (List<QobuzBaseItem>) extra;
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
        QobuzAccountAction.getUserPlaylists(false, new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (QobuzBaseItem item : items) {
                            // Every reply item is cast to QobuzPlaylistItem; both lists are
                            // appended together so that row positions match.
                            playlists.add((QobuzPlaylistItem) item);
                            adapter.add(((QobuzPlaylistItem) item).name);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int status) {
                // A failed playlist fetch reuses the add-failed message and leaves the screen open
                // with an empty list.
                toast("qobuz_Added_failed", false);
            }
        });
    }

    /**
     * Only these two track types give an id; any other type gives an empty id, which addTo skips.
     */
    private static String idOf(QobuzBaseItem track) {
        if (track instanceof NewReleaseDetailTracks)
            return ((NewReleaseDetailTracks) track).id;
        if (track instanceof PlaylistDetailItem)
            return ((PlaylistDetailItem) track).id;
        return "";
    }

    private void addTo(final QobuzPlaylistItem playlist) {
        StringBuilder ids = new StringBuilder();
        for (QobuzBaseItem track : tracks) {
            String id = idOf(track);
            if (id.length() == 0)
                continue;
            // Adds a comma only between ids: tracks with ids 11, none and 12 give "11,12".
            if (ids.length() > 0)
                ids.append(',');
            ids.append(id);
        }
        // The request is sent even when no track had an id, in which case the id string is empty.
        QobuzAccountAction.addTracksToPlaylist(playlist.id, ids.toString(), new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                toast("qobuz_added_to", true);
            }

            @Override
            public void onFailure(Throwable error, int status) {
                toast("qobuz_Added_failed", false);
            }
        });
    }

    /**
     * Posts through handler so the toast and finish run on the main thread, whichever thread the
     * callback uses; close finishes the activity after the toast.
     */
    private void toast(final String key, final boolean close) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showToast(TabQobuzMgtActivity.this, true, SkinStrings.getString(key));
                if (close)
                    finish();
            }
        });
    }
}
