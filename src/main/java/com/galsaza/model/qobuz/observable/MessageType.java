/*
 * Lists the event kinds a message can carry: login status, per-page genre filter changes, and
 * album, artist and playlist edits.
 */
package com.galsaza.model.qobuz.observable;

/**
 * Kinds of event sent over QobuzObservable.
 */
public enum MessageType {

	Type_Login_Status,
	Type_MainPage_Filter_Genres,
	Type_Favorites_Filter_Genres,
	Type_Purchases_Filter_Genres,
	Type_Add_Albums,
	Type_Delete_Albums,
	Type_Delete_Artist,
	Type_Edit_Playlist_Name,
	Type_Delete_Playlist,

}
