/*
 * Plain enum with no fields; a sender picks one constant per service or event when it posts.
 */
package com.galsaza.model.tidal.obervable;

/**
 * Kinds of MessageItem posted on TidalObservable: the online services' sign-in changes.
 */
public enum MessageType {

	Type_Tidal_Login_Status,
	Type_Napster_Login_Status,
	Type_AldiLife_Login_Status,
	Type_Napster_Account_Is_In_Use_In_Another_Location,
	Type_iHeartRadio_Login_Status,

}
