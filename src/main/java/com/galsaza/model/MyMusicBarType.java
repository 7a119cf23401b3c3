/*
 * Names the kinds of rows the my-music bar can show, from music sources to user-defined lists.
 */
package com.galsaza.model;

/**
 * Kind of a row in the my-music bar: a music source, a user-defined list, or an empty filler row.
 */
public enum MyMusicBarType {
	TYPE_EMPTY,
	TYPE_LOCAL_PHONE,
	TYPE_LAST_PLAYED,
	TYPE_USB_DISK,
	TYPE_TF_CARD,
	TYPE_WLAN,
	TYPE_DEFINED_ALL,
	TYPE_DEFINED_SONG_LIST,
}
