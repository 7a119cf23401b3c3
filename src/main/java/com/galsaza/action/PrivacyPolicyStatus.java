/*
 * Keeps a privacy-policy agreement flag under the key has_agree in a private shared-preferences
 * file, and it reads false until a value is saved. Callers use the two static wrappers. The
 * preferences handle is built when the nested store class is first touched, so
 * WAApplication.instance must be ready by then, and commit saves synchronously.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PrivacyPolicyStatus implements Serializable {
	
    public static void savePrivacyPolicyStatus(boolean isShown) {
    	PrivacyPolicyStore.saveStatus(isShown);
    }
    
    public static boolean getPrivacyPolicyStatus() {
    	return PrivacyPolicyStore.loadStatus();
    }
    
    private static class PrivacyPolicyStore{
    	
    	static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("privacy_policy_status", Context.MODE_PRIVATE);
    	
    	public static void saveStatus(boolean isFirst){
    		Editor editor = prefs.edit();
    		editor.putBoolean("has_agree", isFirst);
    		editor.commit();
    	}
    	
    	public static boolean loadStatus(){
    		return prefs.getBoolean("has_agree", false);
    	}
    	
    }
}
