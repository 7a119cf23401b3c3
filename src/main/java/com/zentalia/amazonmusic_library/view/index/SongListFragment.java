/*
 * Lists the songs of a song set. It keeps all of NodeFragment's loading, paging and tap handling
 * and only fixes the adapter.
 */
package com.zentalia.amazonmusic_library.view.index;

import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;

/**
 * The songs of a song set, listed with the song row layout.
 */
public class SongListFragment extends NodeFragment {

    /**
     * Ignores nodeType, so the rows use the song layout whatever type the answer reports.
     */
    @Override
    protected NodeItemAdapter createAdapter(NodeType nodeType) {
        return new SongListAdapter(getActivity());
    }
}
