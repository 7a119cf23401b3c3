/*
 * Keeps forced-update replies in a static map for the life of the process. The map is created on
 * the first store, so lookups before then return null.
 */
package com.galsaza.utils.upgrade;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpdateInfoCache {
	
	private static Map<String, String> cache;
	
	public static String getCachedInfo(Context context, String key){
		if(cache == null){
			return null;
		}
		
		String ret = cache.get(key);
		return ret;
	}
	
	public static void cacheInfo(Context context, String key, String value){
		if(cache == null){
			cache = new HashMap<String, String>();
		}
		
		// A second store with the same key replaces the earlier reply.
		cache.put(key, value);
	}
}
