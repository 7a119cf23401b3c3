/*
 * Supplies WPS setup animations and hint text for the device-adding flow from skin resources.
 * setDeviceModel keeps a static current model and rebuilds the static animation only when the
 * model changes. Only "BUSH" has a frame list and a hint, so any other model leaves animation null
 * and getWpsTip returning null. loadWpsAnimation and loadWpsDeviceIds instead probe numbered
 * resources "deviceaddflow_wpstips_00N" from N = 1 upward. They stop after three misses in a row,
 * so gaps of one or two missing numbers are skipped over. The first returns the frames as a new
 * AnimationDrawable, and the second returns their resource ids.
 */
package com.galsaza.utils.wps;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.skin.SkinKeys;
import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class WpsAnimation {
    public static AnimationDrawable animation = null;
    private static String currentModel = "";

    public static AnimationDrawable getAnimation() {
        return animation;
    }

    public static void setDeviceModel(String model) {
        // Passing the current model again keeps the existing animation object.
        if (currentModel == null || !currentModel.equals(model)) {
            currentModel = model;
            String[] frameArr = getWpsFrameNames(currentModel);
            animation = buildAnimation(frameArr);
        }
    }

    private static String[] getWpsFrameNames(String model) {
        // Any model other than "BUSH" gives null, and buildAnimation turns that into a null
        // animation.
        if (model.equals("BUSH")) {
            return new String[]{
                    "device_wps_001_bush",
                    "device_wps_002_bush",
                    "device_wps_003_bush",
            };
        }
        return null;
    }

    private static AnimationDrawable buildAnimation(String[] frameNames) {
        if (frameNames == null || frameNames.length == 0)
            return null;

        WAApplication context = WAApplication.instance;
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < frameNames.length; i++) {
            // Frames the skin cannot supply are skipped, so a model whose frames are all missing
            // gets an empty AnimationDrawable rather than null.
            Drawable frame = SkinStrings.getDrawable(context, 0, frameNames[i]);
            if (frame != null) {
                // Each frame is shown for 600 ms.
                anim.addFrame(frame, 600);
            }
        }
        return anim;
    }

    public static String getWpsTip() {
        // Returns null until setDeviceModel has set a non-empty model.
        if (TextUtils.isEmpty(currentModel)) {
            return null;
        }

        if (currentModel.equals("BUSH")) {
            return SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne");
        }
        return null;
    }
    
    public static AnimationDrawable loadWpsAnimation(){
    	WAApplication context = WAApplication.instance;
        AnimationDrawable anim = new AnimationDrawable();
        
        int i = 1;
        // errorCount counts consecutive misses starting from 1, and a found frame resets it. If
        // frames 1 to 3 exist, i = 4 raises it to 2, i = 5 raises it to 3, and i = 6 breaks with
        // three frames.
        int errorCount = 1;
        int frameDelay = 600;
        // 连续3次找不到帧时结束
        for (; true; i++) {
        	// The number is appended without padding, so i = 10 looks up
        	// "deviceaddflow_wpstips_0010".
        	String frameName = "deviceaddflow_wpstips_00" + i;
        	if(SkinStrings.hasResource(frameName)){
        		Drawable frame = SkinStrings.getDrawable(context, 0, frameName);
        		if (frame != null) {
        			anim.addFrame(frame, frameDelay);
        			errorCount = 1;
        		}else{
        			if(errorCount >= 3){
        				break;
        			}
        			errorCount++;
        		}
        	}else{
        		if(errorCount >= 3){
        			break;
        		}
        		errorCount++;
        	}
        }
        
        return anim;
    }
    
    public static List<Integer> loadWpsDeviceIds(){
    	List<Integer> resIds = new ArrayList<Integer>();
    	
    	int i = 1;
    	int errorCount = 1;
    	for (; true; i++) {
    		String frameName = "deviceaddflow_wpstips_00" + i;
    		if(SkinStrings.hasResource(frameName)){
    			// The drawable is loaded only to confirm the resource resolves; the id from
    			// SkinKeys is what gets stored.
    			Drawable frame = SkinStrings.getDrawable(WAApplication.instance, 0, frameName);
    			if (frame != null) {
    				resIds.add(SkinKeys.getResId(frameName));
    				errorCount = 1;
    			}else{
    				if(errorCount >= 3){
    					break;
    				}
    				errorCount++;
    			}
    		}else{
    			if(errorCount >= 3){
    				break;
    			}
    			errorCount++;
    		}
    	}
    	
    	return resIds;
    }
}
