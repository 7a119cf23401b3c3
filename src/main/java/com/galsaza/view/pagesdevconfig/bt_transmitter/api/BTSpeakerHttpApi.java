/*
 * Implements BTSpeakerApi by sending one GET per call to the httpapi.asp endpoint at deviceItem.IP
 * through the shared PlainHttpClient instance, with any argument appended to the command after a
 * colon. Query commands pass the response message to BTResponseParser and hand the parsed object
 * to onResult. Action commands ignore the response body and report a BTCallbackStatus whose
 * mStatus is "OK". Every failure path reports a BTCallbackStatus with "FAILED" together with the
 * exception through onError. No state is kept between calls.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTResponseParser;

import java.util.List;

/**
 * Has no fields, so each call builds its own URL and callback object, and overlapping calls share
 * nothing.
 */
public class BTSpeakerHttpApi implements BTSpeakerApi {
    @Override
    public void getBtStatus(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The URL takes no command argument, and btDeviceItem is not used.
        String url = String.format("http://%s/httpapi.asp?command=getbtstatus", deviceItem.IP);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null response is routed into onFailure, so the caller sees the same FAILED
                // status as for a transport error.
                if (obj == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                // The cast assumes the client delivers an HttpResult; any other type would throw
                // ClassCastException inside this callback.
                HttpResult result = (HttpResult) obj;
                if (result == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                // Whatever parseStatus returns from the raw message body, including null, is
                // passed on unchanged.
                BTStatus status = BTResponseParser.parseStatus(result.message);
                // This call has no null check on callback, unlike the failure path, so callers of
                // getBtStatus must supply a non-null callback.
                callback.onResult(status);
            }

            @Override
            public void onFailure(Exception e) {
                // mRequestUrl stores the command template with its placeholder unfilled, so it
                // identifies which command failed but not which device was asked.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=getbtstatus";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        // The outcome reaches the caller only through callBack, never as a return value of this
        // method.
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void getBtHistory(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The history query sends no argument and ignores btDeviceItem.
        String url = String.format("http://%s/httpapi.asp?command=getbthistory", deviceItem.IP);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                HttpResult result = (HttpResult) obj;
                if (result == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                // onResult receives a List<BTDeviceItem>, so the receiver must cast the Object
                // back to that list type.
                List<BTDeviceItem> items = BTResponseParser.parseDeviceList(result.message);
                if (callback != null) {
                    callback.onResult(items);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=getbthistory";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void startBtServer(DeviceItem deviceItem, BTStatus btStatus, final BTSpeakerCallback callback) {
        // mServer fills the %d slot, so it must be an integral value, or String.format throws
        // before any request is sent; for example, mServer 1 gives "...command=startbtserver:1",
        // and a null btStatus throws NullPointerException here.
        String url = String.format("http://%s/httpapi.asp?command=startbtserver:%d", deviceItem.IP, btStatus.mServer);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Any successful response counts as OK; the response body is never read, so the
                // device's own answer is not checked.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed start is reported with the unformatted template, so the mServer value
                // that was sent is not carried back to the caller.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void stopBtServer(DeviceItem deviceItem, BTStatus btStatus, final BTSpeakerCallback callback) {
        // Stop sends the same mServer number as start, for example "...command=stopbtserver:1" for
        // mServer 1.
        String url = String.format("http://%s/httpapi.asp?command=stopbtserver:%d", deviceItem.IP, btStatus.mServer);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // As with start, success is decided by the transport alone and the body is
                // ignored.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void deleteBtHistory(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // btDeviceItem.ad fills the %s slot verbatim; a null ad becomes the text "null" in the URL
        // instead of failing here, while a null btDeviceItem throws NullPointerException.
        String url = String.format("http://%s/httpapi.asp?command=delbthistory:%s", deviceItem.IP, btDeviceItem.ad);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The OK status reports only that the request completed, not that the history
                // entry was removed.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void startBtDiscovery(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The discovery argument is always the literal 3, whatever btDeviceItem holds;
        // btDeviceItem is not read.
        String url = String.format("http://%s/httpapi.asp?command=startbtdiscovery:%d", deviceItem.IP, 3);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Success only means the start request went through; found devices must be fetched
                // later with getBtDiscoveryResult.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void getBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // Each discovery read is a separate request; nothing in this class ties it to an earlier
        // startBtDiscovery or a later clearBtDiscoveryResult.
        String url = String.format("http://%s/httpapi.asp?command=getbtdiscoveryresult", deviceItem.IP);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Null responses are turned into the common FAILED path, as in the other query
                // methods.
                if (obj == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                HttpResult result = (HttpResult) obj;
                if (result == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                // The message body is parsed into one BTDiscoveryResultItem, which is what
                // onResult receives.
                BTDiscoveryResultItem discoveryResult = BTResponseParser.parseDiscoveryResult(result.message);
                if (callback != null) {
                    callback.onResult(discoveryResult);
                }

            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void clearBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The clear command takes no argument, and btDeviceItem is ignored.
        String url = String.format("http://%s/httpapi.asp?command=clearbtdiscoveryresult", deviceItem.IP);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Reported as OK whenever the transport succeeds, with no check of the response
                // body.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void connectBtA2dpSync(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The command word is sent exactly as spelled here, followed by the device address from
        // btDeviceItem.ad; a null ad is sent as the text "null".
        String url = String.format("http://%s/httpapi.asp?command=connectbta2dpsynk:%s", deviceItem.IP, btDeviceItem.ad);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Success is reported as soon as the request completes, so the connection state
                // has to be checked separately, for example through getBtPairStatus.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void disconnectBtA2dpSync(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // Disconnect uses the same command spelling and the same address argument as
        // connectBtA2dpSync.
        String url = String.format("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s", deviceItem.IP, btDeviceItem.ad);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "OK";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onResult(callbackStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The failure status carries the unformatted template, so the address that was
                // sent is not included in it.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }

    @Override
    public void getBtPairStatus(DeviceItem deviceItem, BTDeviceItem btDeviceItem, final BTSpeakerCallback callback) {
        // The pair-status query has no argument, so btDeviceItem is ignored and the answer covers
        // the whole transmitter.
        String url = String.format("http://%s/httpapi.asp?command=getbtpairstatus", deviceItem.IP);
        EmptyResultCallback callBack = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                HttpResult result = (HttpResult) obj;
                if (result == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }

                // The raw message is parsed into a BTPairStatus, which onResult receives
                // unchanged, null included.
                BTPairStatus pairStatus = BTResponseParser.parsePairStatus(result.message);
                if (callback != null) {
                    callback.onResult(pairStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // As in every method here, a failed query reports a BTCallbackStatus rather than a
                // parsed object, so onError receivers can rely on that type.
                BTCallbackStatus callbackStatus = new BTCallbackStatus();
                callbackStatus.mStatus = "FAILED";
                callbackStatus.mRequestUrl = "http://%s/httpapi.asp?command=getbtpairstatus";
                if (callback != null) {
                    callback.onError(callbackStatus, e);
                }
            }
        };
        PlainHttpClient.getInstance().getAsync(url, callBack);
    }
}
