/*
 * Runs a firmware check on a device as a chain of HTTP stages, each request sent with default
 * headers. startCheck sends the update-start command, and any non-null reply starts a
 * VersionStatusPoller. Every half second that poller reads a plain status code and turns it into
 * VersionCallback events. When the device reports restart, the status poller starts a
 * VersionPercentPoller, which polls a JSON progress value until it reaches 100 or fails four times
 * in a row. Both pollers read the static stopped flag, which startCheck resets.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;

import org.json.JSONObject;

public class VersionChecker {
    
    
    /**
     * The pollers below deliver these events; onPercentStart, onProgress and onPercentFailed come
     * only from the percent stage.
     */
    public interface VersionCallback {
        void onProgress(int progress);
        
        void onPreparing();
        
        void onDownloading();
        
        void onDownloaded();
        
        void onWriting();
        
        void onPollError();
        
        void onWriteFailed();
        
        void onRestart();
        
        void onCheckStart();
        
        void onCheckFailed();
        
        void onPercentStart();
        
        void onPercentFailed();
        
        void onCancelled();
    }
    
    /**
     * Reset by startCheck. Each poller checks it before sleeping, again after sending a request,
     * and on every reply, where a set flag drops the reply.
     */
    private static volatile boolean stopped = false;
    
    private static void logVersion(String msg) {
        AppLogger.debug("VERSION_CHECKER", msg);
    }

    /**
     * Uses the same start command as FirmwareUpdater, here with default headers; the caller's
     * callback gets the raw result.
     */
    private static void requestUpdateEntry(final DeviceItem device, EmptyResultCallback callback) {
        String url = DeviceCommands.getMvRemoteUpdateStart(device);
        HttpClient client = HttpClient.forDevice(device);
        logVersion("onUpdteStart  entry url==>" + url);
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), url, callback);
    }

    /**
     * The reply body is compared as a literal code string in VersionStatusPoller's handler.
     */
    private static void requestStatus(final DeviceItem device, EmptyResultCallback callback) {
        String url = DeviceCommands.getMvRemoteUpdateStatus(device);
        HttpClient client = HttpClient.forDevice(device);
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), url, callback);
    }

    private static void requestPercent(final DeviceItem device, EmptyResultCallback callback) {
        String url = DeviceCommands.getMvRomBurnPercent(device);
        HttpClient client = HttpClient.forDevice(device);
        logVersion("onUpdatePercentChecking  entry url==>" + url);
        client.getWithHeadersAsync(DefaultHeaders.defaultHeaders(), url, callback);
    }

    /**
     * onCheckStart fires before the request. A failed request gives onCheckFailed; any non-null
     * reply starts a new status poller, whatever its body says.
     */
    public static void startCheck(final DeviceItem device, final VersionCallback callback) {
        stopped = false;
        
        if (null != callback) {
            callback.onCheckStart();
        }
        requestUpdateEntry(device, new EmptyResultCallback() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                logVersion("onUpdteStart failed");
                if (null != callback) {
                    callback.onCheckFailed();
                }
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                if (null == result) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResult httpResult = (HttpResult) result;
                if (null == httpResult) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                logVersion("onUpdteStart sucess==>" + httpResult.message);
                VersionStatusPoller poller = new VersionStatusPoller(device, callback);
                poller.poll();
            }

        });
    }
    
    /**
     * Implements VersionCallback only to forward each event to the listener when it is non-null;
     * onRestart also starts the percent stage.
     */
    static class VersionStatusPoller implements VersionCallback {
        /**
         * failureCount counts consecutive failed requests. waitCount counts "22" replies and is
         * cleared by "25", "32" and "40".
         */
        private int failureCount = 0;

        private int waitCount = 0;

        private DeviceItem device;

        private VersionCallback listener;

        public VersionStatusPoller(DeviceItem device, VersionCallback callback) {
            this.device = device;
            this.listener = callback;
        }

        /**
         * Sleeps 500 ms on the calling thread, then sends the status request. responseHandler
         * calls poll again, so polling continues until a branch returns without calling it.
         */
        public synchronized void poll() {
            if (stopped) {
                return;
            }
            
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // do nothing
            }
            
            requestStatus(device, responseHandler);
            
            if (stopped) {
                this.onCancelled();
            }
        }

        /**
         * One handler serves every request of this poller, so both counters carry across polls.
         */
        final EmptyResultCallback responseHandler = new EmptyResultCallback() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                
                // Four consecutive failures, null replies included, give onPollError and end
                // polling; fewer retry after the usual delay.
                failureCount++;
                if (failureCount >= 4) {
                    if (listener != null) {
                        listener.onPollError();
                    }
                    return;
                }
                
                poll();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                if (null == result) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResult httpResult = (HttpResult) result;
                if (null == httpResult) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                String status = httpResult.message;
                
                if (stopped) {
                    return;
                }
                
                logVersion("onUpdateStatus continue ==>" + status);

                // Reset only once a non-null reply arrives while not stopped.
                failureCount = 0;

                // "10" (preparing), "25" (downloaded) and "40" (writing) keep polling. "20"
                // reports downloading and stops. "22" polls again until four have arrived since
                // the last reset, then reports onPollError. "31" (write failed) and "32" (restart)
                // end this poller. Any other reply polls again silently.
                if (status.equals("10")) {
                    onPreparing();
                } else if (status.equals("20")) {
                    onDownloading();
                    return;
                } else if (status.equals("25")) {
                    // reset this
                    waitCount = 0;
                    onDownloaded();
                } else if (status.equals("22")) {
                    // Example: "22", "22", "25", "22" leaves waitCount at 1, because "25" reset
                    // it.
                    waitCount++;
                    if (waitCount >= 4) {
                        onPollError();
                        return;
                    }
                } else if (status.equals("31")) {
                    onWriteFailed();
                    return;
                } else if (status.equals("32")) {
                    waitCount = 0;
                    onRestart();
                    return;
                } else if (status.equals("40")) {
                    waitCount = 0;
                    onWriting();
                }

                // Reached by "10", "25", "40", a "22" below the limit, and any unrecognised code.
                poll();
            }
        };

        @Override
        public void onPreparing() {
            if (listener != null) {
                listener.onPreparing();
            }
        }

        @Override
        public void onDownloading() {
            if (listener != null) {
                listener.onDownloading();
            }
        }

        @Override
        public void onDownloaded() {
            if (listener != null) {
                listener.onDownloaded();
            }
        }

        @Override
        public void onWriting() {
            if (listener != null) {
                listener.onWriting();
            }
        }

        @Override
        public void onPollError() {
            if (listener != null) {
                listener.onPollError();
            }
        }

        @Override
        public void onWriteFailed() {
            if (listener != null) {
                listener.onWriteFailed();
            }
        }

        /**
         * The percent poller is created only when the listener is non-null. Its constructor sends
         * onPercentStart, and its poll then runs on the current thread.
         */
        @Override
        public void onRestart() {
            if (listener != null) {
                listener.onRestart();
                
                // start poll percent immediate
                VersionPercentPoller poller = new VersionPercentPoller(device, listener);
                poller.poll();
            }
        }

        @Override
        public void onCheckStart() {
            if (listener != null) {
                listener.onCheckStart();
            }
        }

        @Override
        public void onCheckFailed() {
            if (listener != null) {
                listener.onCheckFailed();
            }
        }

        @Override
        public void onPercentStart() {
            if (listener != null) {
                listener.onPercentStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onPercentFailed() {
            if (listener != null) {
                listener.onPercentFailed();
            }
        }

        @Override
        public void onCancelled() {
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }
    
    /**
     * Polls the burn-percent endpoint after a restart and reports progress until a reading of 100
     * is seen.
     */
    private static class VersionPercentPoller {
        private DeviceItem device;

        private VersionCallback listener;
        
        /**
         * -1 means no reading yet; previousPercent and currentPercent hold the last two progress
         * values.
         */
        private int previousPercent = -1;
        
        private int currentPercent = -1;
        
        private int failureCount = 0;
        
        public VersionPercentPoller(DeviceItem device, VersionCallback callback) {
            this.device = device;
            this.listener = callback;
            
            // start poll percent
            if (listener != null) {
                listener.onPercentStart();
            }
        }

        /**
         * Same scheme as the status poller: a stop check, a 500 ms sleep, then the request, with
         * the handler chaining the next poll.
         */
        public synchronized void poll() {
            if (stopped) {
                return;
            }
            
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // do nothing
            }
            
            requestPercent(device, responseHandler);
            
            if (stopped) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        }
        
        final EmptyResultCallback responseHandler = new EmptyResultCallback() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
                
                failureCount++;
                // The fourth failure in a row ends polling with onPercentFailed.
                if (failureCount >= 4) {
                    if (listener != null) {
                        listener.onPercentFailed();
                    }
                    return;
                }
                
                poll();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                if (null == result) {
                    this.onFailure(new Exception("err"));
                    return;
                }

                HttpResult httpResult = (HttpResult) result;
                if (null == httpResult) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                
                logVersion("onUpdatePercent ok...... " + httpResult.message);
                
                if (stopped) {
                    return;
                }
                
                try {
                    JSONObject obj = new JSONObject(httpResult.message);
                    // A reply without a progress key still counts as a success: the counter resets
                    // and polling continues with no event.
                    if(obj.has("progress")) {
                        int percent = obj.getInt("progress");
                        previousPercent = currentPercent;
                        currentPercent = percent;

                        // A reading of 100 in either of the last two replies reports 100 and
                        // stops. For example, readings 40 then 100 give onProgress(40), then
                        // onProgress(100) with no further poll.
                        if (previousPercent == 100 || currentPercent == 100) {
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                            return;
                        } else {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        }
                    }
                    
                    failureCount = 0;
                    poll();
                } catch (Exception e) {
                    // 如果有异常
                    e.printStackTrace();
                    // A parse error shares failureCount with request failures; below four it polls
                    // again.
                    failureCount++;
                    if (failureCount >= 4) {
                        logVersion("onUpdatePercent failed...... ");
                        if (listener != null) {
                            listener.onPercentFailed();
                        }
                        return;
                    }
                    poll();
                }
            }
        };
        
    }
}
