/*
 * Keeps a first-run flag under the key first_start in a private shared-preferences file, and it
 * reads true until a value is saved. The preferences handle is built when the nested store class
 * is first used, so WAApplication.instance must exist by then, and commit writes synchronously.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class AppFirstTimeSessions implements Serializable {
	
    public static void saveAppRunFirstStatus(boolean isFirst) {
    	FirstTimeStore.saveStatus(isFirst);
    }
    
    public static boolean getAppRunFirstStatus() {
    	return FirstTimeStore.loadStatus();
    }
    
    private static class FirstTimeStore{
    	
    	static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("app_status_shared", Context.MODE_PRIVATE);
    	
    	public static void saveStatus(boolean isFirst){
    		Editor editor = prefs.edit();
    		editor.putBoolean("first_start", isFirst);
    		editor.commit();
    	}
    	
    	public static boolean loadStatus(){
    		return prefs.getBoolean("first_start", true);
    	}
    	
    }
}
