/*
 * Immutable holder whose fields are set once in the constructor. AlarmMusicFragment passes
 * getSource to AlarmMusicSelectActivity to say which source to open.
 */
package com.galsaza.view.alarm.bean;

/**
 * A music source an alarm can play from: its title, a group id (rows of one group share a
 * subtitle) and the source's name.
 */
public class AlarmMusicItem {
    private final String title;
    private final int songId;
    private final String source;

    public AlarmMusicItem(String title, int songId, String source) {
        this.title = title;
        this.songId = songId;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public int getSongId() {
        return songId;
    }

    public String getSource() {
        return source;
    }
}
