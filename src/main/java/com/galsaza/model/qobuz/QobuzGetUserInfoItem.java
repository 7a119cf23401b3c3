/*
 * Holds a user's account profile and login details as public fields defaulting to "", with a
 * credential item created for every instance.
 */
package com.galsaza.model.qobuz;

public class QobuzGetUserInfoItem extends QobuzBaseItem {
	public static final String LOGIN = "Auto_Define";
	public String guid ="";
	public String msg ="";
	public String id ="";
	public String email="";
	public String login="";
	public String firstname="";
	public String lastname="";
	public String country_code ="";
	public String language_code="";
	public String zone="";
	public String store="";
	public String country="";
	public String avatar="";
	/**
	 * Unlike the string fields, player_settings starts null rather than empty.
	 */
	public String[] player_settings = null;
	public QobuzCredentialItem credentialItem = new QobuzCredentialItem();
	public String externals="";
	public String username="";
	public String password="";
	public String auth_token="";
	
	public static final String Not_Login = "not login";
	public static final String Action_Timeout = "action timeout";
	public QobuzGetUserInfoItem(){
		
	}
}
