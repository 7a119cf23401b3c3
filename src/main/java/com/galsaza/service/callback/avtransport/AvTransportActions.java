/*
 * Exposes AVTransport actions on a device so that callers get results through a ResponseCallback
 * instead of Cling callbacks. Each method looks up the device's AVTransport service and reports
 * failure at once if there is none. Otherwise it queues a Cling action through the control point.
 * The anonymous subclass forwards the invocation's output map on success, or a formatted failure
 * through reportFailure. Exceptions thrown while building or queueing the action also go to
 * onFailure.
 */
package com.galsaza.service.callback.avtransport;

import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.CallbackHelper;
import com.galsaza.service.callback.ResponseCallback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Next;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Previous;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SeekBackward;
import org.teleal.cling.support.avtransport.callback.SeekForward;
import org.teleal.cling.support.avtransport.callback.SetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;

/**
 * Extends CallbackHelper so its static helpers can be called unqualified.
 */
public class AvTransportActions extends CallbackHelper {
	
	
	/**
	 * On success the callback receives the raw output arguments of the GetInfoEx invocation as a
	 * map.
	 */
	public static void getInfoEx(Device device, final ResponseCallback callback) {
		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				// Reported synchronously on the caller's thread, before any network traffic.
				notifyFailure(new Exception("getInfoEx Error"), callback);
				return;
			}
			
	        execute(new GetInfoEx(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("GetInfoEx", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	// The base class handles the invocation first; the map is forwarded
	            	// afterwards.
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });    	

        } catch (Exception e) {
        	notifyFailure(e, callback);       	
        }
    }	
	
	/**
	 * Callers read media details from the output map passed to onSuccess, not from a parsed
	 * MediaInfo.
	 */
	public static void getMediaInfo(Device device, final ResponseCallback callback) {		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("GetMediaInfo Error"), callback);
				return;
			}
			
	        execute(new GetMediaInfo(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("GetMediaInfo", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }

				// Left empty, so the MediaInfo parsed by the base class is discarded here.
				@Override
				public void received(ActionInvocation invocation, MediaInfo mediaInfo) {

				}
	        });

        } catch (Exception e) {
        	notifyFailure(e, callback);        	
        }
    }	
	
	
	/**
	 * Output map, if any, is forwarded unchanged; callers usually only need to know that onSuccess
	 * fired.
	 */
	public static void next(Device device, final ResponseCallback callback) {		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Next Error"), callback);
				return;
			}
			
	        execute(new Next(service) {

	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Next", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }
	        });         	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);		        	
        }
    }		
	
	/**
	 * Sends the SeekBackward action with no arguments beyond the service.
	 */
	public static void seekBackward(Device device, final ResponseCallback callback) {		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("BackForward Error"), callback);
				return;
			}
			
	        execute(new SeekBackward(service) {

	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Next", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }
	            
	        });         	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);		        	
        }
    }	
	
	/**
	 * Sends the SeekForward action with no arguments beyond the service.
	 */
	public static void seekForward(Device device, final ResponseCallback callback) {		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("SeekForward Error"), callback);
				return;
			}
			
	        execute( new SeekForward(service) {

	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Next", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });     	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);        	     	
        }
    }	
	
	
	
	/**
	 * Same flow as play and stop; a missing service yields "Pause Error" without contacting the
	 * device.
	 */
	public static void pause(Device device, final ResponseCallback callback) {		
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Pause Error"), callback);
				return;
			}
			
	        execute(new Pause(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Pause", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });          	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);       	    
        }
    }	
	
	/**
	 * Starts playback of whatever the transport currently holds; no URI is set here.
	 */
	public static void play(Device device, final ResponseCallback callback) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Play Error"), callback);
				return;
			}
			
	        execute(new Play(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Play", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });  	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);        	    	
        }
	}
	
	
	/**
	 * Same flow as next, using the Previous action.
	 */
	public static void previous(Device device, final ResponseCallback callback) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Previous Error"), callback);
				return;
			}
			
	        execute(new Previous(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Previous", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);        	   	        	
        }
	}	
	
	/**
	 * position goes to Cling's Seek constructor unchanged; no parsing or check happens here.
	 */
	public static void seek(String position, Device device, final ResponseCallback callback) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Seek Error"), callback);
				return;
			}
			
	        // Position is captured when the action is built, so a later change to the caller's
	        // string has no effect.
	        execute(new Seek(service, position) {

	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Seek", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }
	        });     	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);
        }
	}
	
    /**
     * Stopping follows the same path as the other transport actions; device is final only so it
     * stays fixed for this call.
     */
    public static void stop( final Device device, final ResponseCallback callback ) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("Stop Error"), callback);
				return;
			}
			
	        execute(new Stop(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("Stop", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });  	    	

        } catch (Exception e) {
        	notifyFailure(e, callback);       	    	
        }
    }	
    
    /**
     * Reads the device-side PDA info; results come only through the output map passed to
     * onSuccess.
     */
    public static void getPdaDeviceInfo( Device device, final ResponseCallback callback ) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("GetPDADeviceInfo Error"), callback);
				return;
			}
			
	        execute(new GetPDADeviceInfo(service) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("GetPDADeviceInfo", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }
	        });  	    	

        } catch (Exception e) {
        	notifyFailure(e, callback); 	        	
        }        
    }
    
    /**
     * All five strings are handed unchanged to SetPDADeviceInfo. Failures are labelled
     * "SetPDAClientCfg", both in the missing-service case and in reportFailure.
     */
    public static void setPdaDeviceInfo( Device device, String deviceName, String linkshare_mac, String brandFlag,
    		String  brandModel, String brandVersion, final ResponseCallback callback ) {
        try {
			Service service = DeviceService.avTransport.getService(device);
			if (service == null) {
				notifyFailure(new Exception("SetPDAClientCfg Error"), callback);
				return;
			}
			
	        // Null arguments are not checked here; whatever the Cling action does with them
	        // decides the outcome.
	        execute(new SetPDADeviceInfo(service, deviceName, linkshare_mac, brandFlag, brandModel, brandVersion) {
	            @Override
	            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                reportFailure("SetPDAClientCfg", operation, defaultMsg, callback);
	            }

	            @Override
	            public void success(ActionInvocation invocation) {
	            	super.success(invocation);
	            	CallbackHelper.notifySuccess(invocation.getOutputMap(), callback);
	            }	            
	        });     	    	

        } catch (Exception e) {
        	notifyFailure(e, callback); 			        	
        }
    }	
}
