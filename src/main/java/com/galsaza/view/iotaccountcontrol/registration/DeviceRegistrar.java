/*
 * Registers a device with the IoT account service through a chain of asynchronous calls. register
 * first checks for an access token; without one it opens AccountLoginActivity at SIGN IN and
 * stops. Otherwise fetchPdaDevice reads device info from the DeviceService stored under the device
 * uuid. addDeviceToServices repairs and parses that JSON and calls registerDevice, and
 * handleAddDeviceResponse moves the result code to the main thread. configureDlnaClient then sends
 * the returned credentials to the device and may wait for a login-status event. When bShowDlg is
 * set, a loading dialog covers the chain; several early exits return without calling the
 * RegisterCallback.
 */
package com.galsaza.view.iotaccountcontrol.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.rxjava.RxBus;
import com.galsaza.utils.rxjava.RxBusEvent;
import com.galsaza.utils.rxjava.RxBusEventType;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.model.callback.AddDeviceCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.teleal.cling.model.action.ActionArgumentValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceRegistrar {
    /**
     * This disposable set is shared by every registration. Each login wait sits in its own set
     * here, removed and disposed when that wait ends, so other registrations keep theirs.
     */
    private static CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns silently when there is no device item. Later steps cast param.cxt to Activity, so
     * the context must be one.
     */
    public static void register(IOTRegistDeviceParam param, RegisterCallback callback) {
        if (param.deviceItem == null) {
            return;
        }

        AppLogger.debug("MUZO-UI", "iot register device: " + param.deviceItem.ssidName);

        // Without a stored access token the user is sent to sign in, with the device passed along
        // in the intent; registration is not resumed from here.
        if (TextUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
            Intent intent = new Intent(param.cxt, AccountLoginActivity.class);
            intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
            intent.putExtra("FRAGMENT_TAG", "SIGN IN");
            intent.putExtra("IOT_CURRENT_DEVICE", param.deviceItem);
            param.cxt.startActivity(intent);

            return;
        }

        fetchPdaDevice(param, callback);
    }

    private static void fetchPdaDevice(IOTRegistDeviceParam param, RegisterCallback callback) {

        // With no DeviceService stored for this uuid, the method returns before any dialog is
        // shown and without calling the callback.
        DeviceService deviceService = CallbackRegistry.getInstance().get(param.deviceItem.uuid);
        if (deviceService == null)
            return;

        if (param.bShowDlg) {
            WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, true, null);
        }

        // The success result is handled on whatever thread delivers it; a failure moves to the UI
        // thread to hide the dialog and report onFailure.
        deviceService.getPdaDevice(new ResponseCallback() {
            @Override
            public void onSuccess(Map response) {
                AppLogger.debug("IOT_SERVICE", "getPDADevice Success: " + response.toString());

                addDeviceToServices(response, param, callback);
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.debug("IOT_SERVICE", "getPDADevice failed: " + error.getMessage());

                ((Activity) param.cxt).runOnUiThread(() -> dismissAndNotify(param, callback));
            }

            private static void dismissAndNotify(IOTRegistDeviceParam param, RegisterCallback callback) {
                if (param.bShowDlg) {
                    WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, false, null);
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private static void addDeviceToServices(Map response, IOTRegistDeviceParam param, RegisterCallback callback) {
        // An empty response hides the dialog and ends the chain without calling the callback.
        if (response.size() == 0) {
            if (param.bShowDlg) {
                WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, false, null);
            }

            return;
        }

        // The three values are read by the keys GetDeviceInfo, UUID and MacAddress; the MAC
        // address becomes the deviceId sent to the service.
        ActionArgumentValue deviceInfoActionResponse = (ActionArgumentValue) response.get("GetDeviceInfo");
        String getDeviceInfoResult = (String) deviceInfoActionResponse.getValue();

        ActionArgumentValue uuidActionResponse = (ActionArgumentValue) response.get("UUID");
        String uuid = (String) uuidActionResponse.getValue();
        ActionArgumentValue macAddressActionResponse = (ActionArgumentValue) response.get("MacAddress");
        String deviceId = (String) macAddressActionResponse.getValue();

        // drop the trailing comma after the last array so the JSON parses
        String fixedGetDeviceInfoResult = getDeviceInfoResult.replaceAll("\\],[\\s]*\\}", "]}");

        // Example of the repair above: `"endpoints":[...], }` becomes `"endpoints":[...]}`. If
        // parsing still yields null, the dialog is hidden and the chain ends without calling the
        // callback.
        GetPDADeviceInfoCallBack infoCallBack = IotResponseParser.parse(fixedGetDeviceInfoResult, GetPDADeviceInfoCallBack.class);

        if (infoCallBack == null) {
            if (param.bShowDlg) {
                WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, false, null);
            }

            return;
        }

        List<GetPDADeviceInfoCallBack.EndpointsBean> endpointsBeans = infoCallBack.getEndpoints();

        // Only the first endpoint gets the device's Name as its friendly name; the rest keep
        // theirs.
        if (endpointsBeans != null && endpointsBeans.size() > 0) {
            GetPDADeviceInfoCallBack.EndpointsBean endpointsBean = endpointsBeans.get(0);
            endpointsBean.setFriendlyName(param.deviceItem.Name);
        }

        IotAccountService.Companion companion = IotAccountService.Companion;
        IotAccountService service = companion.getInstance();

        // The deviceId fills three argument positions, and the parsed device info goes along as
        // the payload.
        service.registerDevice(param.deviceItem.Name,
                "DEVICE",
                uuid,
                deviceId,
                deviceId,
                "LIGHT",
                deviceId,
                infoCallBack,
                null,
                new HttpClient.ResultCallback() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onSuccess(Object data) {
                        // The dialog is hidden as soon as a response arrives, before the null
                        // check, so a null result ends quietly with the dialog closed.
                        if (param.bShowDlg) {
                            WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, false, null);
                        }

                        if (data == null) {
                            return;
                        }

                        handleAddDeviceResponse(data, param, callback);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.error("IOT_SERVICE", "iotAddDeviceToServices is failed:" + e);

                        ((Activity) param.cxt).runOnUiThread(() -> dismissAndNotify(param, callback));
                    }

                    private static void dismissAndNotify(IOTRegistDeviceParam param, RegisterCallback callback) {
                        if (param.bShowDlg) {
                            WAApplication.instance.toggleLoadingDialog((Activity) param.cxt, false, null);
                        }

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * An unparsable message or an empty code returns without calling the callback.
     */
    private static void handleAddDeviceResponse(Object data, IOTRegistDeviceParam param, RegisterCallback callback) {
        HttpResult res = (HttpResult) data;
        AddDeviceCallBack addDeviceCallBack = IotResponseParser.parse(res.message, AddDeviceCallBack.class);

        if (addDeviceCallBack == null || StringUtils2.isEmpty(addDeviceCallBack.getCode())) {
            return;
        }

        // Emits the code once and moves it to the main thread; the filter drops it when there is
        // no context. The subscription stays in the shared set.
        disposables.add(Flowable.just(addDeviceCallBack.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(code -> hasContext(param, code))
                .subscribe(code -> configureDlnaClient(res, param, callback, addDeviceCallBack, code)));
    }

    /**
     * The code argument is ignored; only the presence of the context decides.
     */
    private static boolean hasContext(IOTRegistDeviceParam param, String code) {
        return param.cxt != null;
    }

    private static void configureDlnaClient(HttpResult res,
                                            IOTRegistDeviceParam param,
                                            RegisterCallback callback,
                                            AddDeviceCallBack addDeviceCallBack,
                                            String code) {
        AppLogger.debug("IOT_SERVICE", "iotAddDeviceToServices callback: " + res.message);
        // A non-"0" code shows a failure message for 1000 ms when dialogs are enabled, then
        // reports onFailure.
        if (!TextUtils.equals(code, "0")) {
            if (param.bShowDlg) {
                WAApplication.instance.showLoadingWithTimeout((Activity) param.cxt, true, "Registered device failed", 1000L);
            }

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        // The DeviceService is looked up again by uuid; if it is gone by now, the registration is
        // reported as failed.
        DeviceService deviceService = CallbackRegistry.getInstance().get(param.deviceItem.uuid);
        if (deviceService == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        AddDeviceCallBack.ResultBean resultBean = addDeviceCallBack.getResult();

        // Builds JSON whose quotes are backslash-escaped inside the string. For username "u" it
        // starts {\"account\":\"u\",\"password\":\"\", and the password field is always empty.
        String userInfo = "{\\\"account\\\":\\\"" + IOTLocalPreference.Companion.getUsername()+"\\\",\\\"password\\\":\\\""+"\\\",\\\"accessToken\\\":\\\""+IOTLocalPreference.Companion.getAccessToken()
                +"\\\",\\\"refreshToken\\\":\\\""+ IOTLocalPreference.Companion.getRefreshToken()+"\\\"}";
        deviceService.setPdaClientConfig(resultBean.getDeviceUid(),
                resultBean.getClientRestEndpoint(),
                resultBean.getCertificatePem(),
                resultBean.getPrivateKey(),
                userInfo,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Map response) {
                        AppLogger.info("IOT_SERVICE", "makeDlnaSetPDAClientCfg success");

                        // When the app is not configured to wait for the device login, success is
                        // reported right away on the UI thread.
                        if (!config.AppConfig.waitForPdaLogin) {
                            ((Activity) param.cxt).runOnUiThread(() -> notifySuccess(callback));
                            return;
                        }

                        // Removing this set from the shared one also disposes it, which ends both
                        // subscriptions added below.
                        CompositeDisposable loginWait = new CompositeDisposable();
                        disposables.add(loginWait);

                        // wait for the device to report its login status, or give up after 45 seconds
                        loginWait.add(RxBus.Companion.getInstance()
                                .events()
                                .filter(event -> isPdaLoginEvent(event))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(Throwable::printStackTrace)
                                .subscribe(event -> {
                                    onPdaLoginStatus(callback, event);
                                    disposables.remove(loginWait);
                                }));

                        // Whichever happens first, the login event or this timer, disposes this
                        // registration's wait and cancels the other. This is the only completion
                        // path.
                        loginWait.add(Flowable.timer(45, TimeUnit.SECONDS, Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(timeout -> {
                                    onPdaLoginTimeout(callback, timeout);
                                    disposables.remove(loginWait);
                                }));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppLogger.error("IOT_SERVICE", "makeDlnaSetPDAClientCfg failed:" + error.getMessage());

                        if (param.bShowDlg) {
                            WAApplication.instance.showLoadingWithTimeout((Activity) param.cxt, true, "Registered device failed", 1000L);
                        }

                        ((Activity) param.cxt).runOnUiThread(() -> notifyFailure(callback));
                    }

                    private static void notifyFailure(RegisterCallback callback) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    // An exception thrown by the callback is caught and printed here. The
                    // login-status path below does not wrap its callback this way.
                    private static void notifySuccess(RegisterCallback callback) {
                        if (callback != null) {
                            try {
                                callback.onSuccess();
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    }

                    private static boolean isPdaLoginEvent(RxBusEvent event) {
                        return event.getEventType() == RxBusEventType.EVENT_PDA_LOGIN_STATUS;
                    }

                    // The event object is cast to Boolean: true reports success and false reports
                    // failure.
                    private static void onPdaLoginStatus(RegisterCallback callback, RxBusEvent event) {
                        Boolean result = (Boolean) event.getEventObject();
                        AppLogger.info("IOT_SERVICE", "pda login status: " + result);

                        // A null status does not notify the callback, but the wait still ends.
                        if (callback != null && result != null) {
                            if (result) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }

                    // Reached only if no login event arrived within 45 seconds; the registration
                    // is then reported as failed.
                    private static void onPdaLoginTimeout(RegisterCallback callback, Long timeout) {
                        AppLogger.error("IOT_SERVICE", "pda login status timeout");

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Each call of these methods in this class is made on the main thread.
     */
    public interface RegisterCallback {
        void onSuccess();

        void onFailure();
    }
}
