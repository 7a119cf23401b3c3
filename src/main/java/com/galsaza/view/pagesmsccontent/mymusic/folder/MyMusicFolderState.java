/*
 * Holds one process-wide selected row index that any folder page may read or change.
 */
package com.galsaza.view.pagesmsccontent.mymusic.folder;

/**
 * Selection shared by the folder pages of My Music; -1 means no row is selected.
 */
public class MyMusicFolderState {
    public static int selectedPosition = -1;
}
