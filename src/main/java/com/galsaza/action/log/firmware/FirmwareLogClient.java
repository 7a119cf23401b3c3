/*
 * Fetches a speaker's log in two steps: a "getsyslog" command makes the speaker write it, and then
 * it is downloaded from SYSLOG_PATH. Masters are handled asynchronously with callbacks. Slaves are
 * handled synchronously, with the command relayed through their master's IP and the download taken
 * from the slave's own IP. Each download is written whole into LogUtils.firmwareLogDir.
 */
package com.galsaza.action.log.firmware;

import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.LogUtils;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches speakers' system logs for the feedback upload: the speaker is asked to write its log
 * ("getsyslog" through its HTTP API; a slave through its master), then the log file is downloaded
 * into {@link LogUtils#firmwareLogDir}.
 */
public class FirmwareLogClient {
    /**
     * Where a speaker serves the log it has written.
     */
    static final String SYSLOG_PATH = "/data/sys.log";

    public interface SysLogCallback {
        void onSuccess(DeviceInfoParam param);

        void onFailure(Throwable exception);
    }

    /**
     * Builds the scheme from security, then the ip, then "/httpapi.asp?command=", so callers only
     * append the command text.
     */
    private static String apiPrefix(String ip, String security) {
        return HttpClient.schemePrefix(security) + ip + "/httpapi.asp?command=";
    }

    private static String logUrl(String ip, String security) {
        return HttpClient.schemePrefix(security) + ip + SYSLOG_PATH;
    }

    /**
     * Asks a master to write its log.
     */
    public static void requestSysLog(final DeviceInfoParam param, final SysLogCallback callback) {
        // Does not wait for the answer. The callback gets the same param back so the caller can
        // chain downloadSysLog; the result body is ignored.
        HttpClient.forUrl(param.getSecurity()).getAsync(apiPrefix(param.getMasterDevIP(), param.getSecurity()) + "getsyslog",
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) callback.onSuccess(param);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) callback.onFailure(error);
                    }
                });
    }

    /**
     * Downloads a master's log into fileName.
     */
    public static void downloadSysLog(final String fileName, final DeviceInfoParam param, final SysLogCallback callback) {
        HttpClient.forUrl(param.getSecurity()).getAsync(logUrl(param.getMasterDevIP(), param.getSecurity()),
                new HttpClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The callback's success is reported only after the file is fully
                            // written.
                            save(fileName, (HttpResult) result);
                            if (callback != null) callback.onSuccess(param);
                        } catch (IOException e) {
                            // A save failure is reported through the same onFailure path as a
                            // network error.
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) callback.onFailure(error);
                    }
                });
    }

    /**
     * Asks a slave, through its master, to write its log; waits for the answer.
     */
    public static void requestSlaveSysLog(DeviceInfoParam param) {
        // The master relays the command to the slave, in the form "SlaveIP:" + slave IP +
        // ":getsyslog". The reply is not checked.
        HttpClient.forUrl(param.getSecurity()).getSync(apiPrefix(param.getMasterDevIP(), param.getSecurity())
                + "SlaveIP:" + param.getSlaveDevIP() + ":getsyslog");
    }

    /**
     * Downloads a slave's log into fileName; waits for it. A failure is only logged.
     */
    public static void downloadSlaveSysLog(String fileName, DeviceInfoParam param) {
        // Fetched straight from the slave's IP, not through the master.
        HttpResult result = HttpClient.forUrl(param.getSecurity()).getSync(logUrl(param.getSlaveDevIP(), param.getSecurity()));
        try {
            save(fileName, result);
        } catch (IOException e) {
            AppLogger.log("FEEDBACK", "slave log " + fileName + " not saved: " + e.getMessage());
        }
    }

    /**
     * Throws when there is no result or no body, so an empty reply is never written as a log. It
     * creates the folder if needed and replaces any existing file of that name.
     */
    private static void save(String fileName, HttpResult result) throws IOException {
        if (result == null || result.body == null) {
            throw new IOException("no log received");
        }
        File dir = new File(LogUtils.firmwareLogDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(result.body);
        } finally {
            // Closing in finally releases the file even when the write throws.
            out.close();
        }
    }
}
