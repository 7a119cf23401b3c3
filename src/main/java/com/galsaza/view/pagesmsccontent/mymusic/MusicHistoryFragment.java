/*
 * Lists the songs that LastPlayedDao reports as last played, reusing MyMusicFragment's loading and
 * row handling. inPager decides what Back does, so the owner sets it before the page is used.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import com.galsaza.action.LastPlayedDao;
import com.galsaza.model.AlbumInfo;

import java.util.List;

/**
 * The recently played songs. Opened from the main menu it is a page of the pager, and Back
 * returns to the menu.
 */
public class MusicHistoryFragment extends MyMusicFragment {
    private boolean inPager = false;

    public void setInPager(boolean inPager) {
        this.inPager = inPager;
    }

    @Override
    protected List<AlbumInfo> loadSongs() {
        return new LastPlayedDao().getLastPlayed();
    }

    @Override
    protected void onBack() {
        // In the pager, Back uses goBack instead of MyMusicFragment's back-stack pop.
        if (inPager) {
            goBack();
        } else {
            super.onBack();
        }
    }
}
