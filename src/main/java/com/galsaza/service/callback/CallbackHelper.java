/*
 * Provides the shared plumbing for UPnP action wrappers. It turns a failed response into an
 * exception for a ResponseCallback, passes success output maps through, and hands actions or
 * subscriptions to the application's Cling control point.
 */
package com.galsaza.service.callback;

import com.galsaza.app.WAApplication;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class CallbackHelper {
	
	/**
	 * Builds the message from the action name ("none-func" if null), the response text and msg,
	 * each empty when null; e.g. name "Play", null r, msg "timeout" gives "Play failure
	 * ---->,timeout".
	 */
	public static void reportFailure(String actionName, UpnpResponse r, String msg, ResponseCallback callback) {
        String status = "";
        String content = "";
        if (r != null) {
            status = r.toString();
        }

        if (msg != null) {
            content = msg;
        }

        notifyFailure(new IllegalStateException( (actionName == null? "none-func" : actionName) + " failure ---->" + status + "," + content), callback);
    }

    /**
     * A null callback means the failure is silently dropped.
     */
    public static void notifyFailure(Throwable ex, ResponseCallback callback) {
        if (callback != null) {
            callback.onFailure(ex);
        }
    }
    
    public static void notifySuccess(Map data, ResponseCallback callback) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }	
	
    /**
     * With no UPnP service the action is never run and its failure and success methods never fire,
     * so the caller's callback gets no reply.
     */
    public static void execute(ActionCallback action) {
    	if (WAApplication.instance.upnpService == null) {
    		return;
    	}

        WAApplication.instance.upnpService.getControlPoint().execute(action);
    }
    
    public static void execute(SubscriptionCallback callback) {
    	if (WAApplication.instance.upnpService == null) {
    		return;
    	}

        WAApplication.instance.upnpService.getControlPoint().execute(callback);
    }
}
