/*
 * Helpers for the feedback flow: log directory paths under external storage, the recipient and
 * email body text sent with an upload, a flat master-and-slave device list for firmware log
 * downloads, and zipping of log files. All members are static and work independently;
 * buildEmailBody calls getRecipients, and zipFiles walks directories through addFileToZip.
 */
package com.galsaza.action.log;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zentalia.statisticslibrary.StatisticManager;
import com.skin.SkinStrings;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import config.AppConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * The skin title names the log root, so a title Foo gives <external storage>/FooLog.
     */
    public final static String appTitle = SkinStrings.getString("app_title");
    public static final String logRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appTitle + "Log";
    /**
     * Ends with a separator so that the App, Crash and Firmware names are appended directly, as in
     * .../Logs/App.
     */
    public static final String logsDir = logRootDir + File.separator + "Logs" + File.separator;
    public static final String appLogDir = logsDir + "App";
    public static final String crashLogDir = logsDir + "Crash";
    public static final String firmwareLogDir = logsDir + "Firmware";
    /**
     * The archive sits in the root, outside logsDir, so zipping logsDir does not pick up the
     * archive being written.
     */
    public static final String zipFilePath = logRootDir + File.separator + "log.zip";

    /**
     * Reports whose feedback_type is exactly "App Crash" go to a list of crash recipients; any
     * other type, or a null item, goes to the general feedback address.
     */
    public static String getRecipients(LogInfoItem item) {
        if (item != null ) {
            if (item.feedback_type.equals("App Crash")) {
                return "crash.one@company.example,crash.two@company.example,crash.three@company.example";
            } else {
                return "feedback@company.example";
            }
        }
        return "feedback@company.example";
    }

    /**
     * Builds the statistics upload's EMAIL_MSG value: "json=" followed by an object whose
     * parameter array holds recipients, subject and content entries, each as a name and value
     * pair. On a JSONException the stack trace is printed and whatever parent holds so far is
     * returned.
     */
    public static String buildEmailBody(LogInfoItem item) {
        JSONObject parent = new JSONObject();
        try {
            JSONArray paramsArray = new JSONArray();

            // The subject reads Debug log - <appName> Android <yyyy.MM.dd HH:mm> <sdk version>.
            SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("Debug log - ");
            buffer2.append(item.appName);
            buffer2.append(" Android ");
            buffer2.append(s.format(new Date()));
            buffer2.append(" ");
            buffer2.append(StatisticManager.getInstance().sdkVersion);

            String subjectValue = buffer2.toString();

            StringBuffer buffer = new StringBuffer();
            // The ConfirmationID, Artifactory and DownloadUri lines appear only when the
            // statistics upload is off.
            if(!AppConfig.useStatisticsUpload) {
                buffer.append("ConfirmationID: ");
                buffer.append(item.confirmID);
                buffer.append("\n");
            }
            buffer.append("DeviceName: ");
            buffer.append(Build.BRAND + " " + Build.MODEL);
            buffer.append("\n");
            buffer.append("Type: ");
            buffer.append(item.feedback_type);
            buffer.append("\n");
            // The three user lines are written together whenever any one of them is non-empty, so
            // an empty field still shows its label.
            if (!TextUtils.isEmpty(item.subject) || !TextUtils.isEmpty(item.email) || !TextUtils.isEmpty(item.desc)) {
                buffer.append("Subject: ");
                buffer.append(item.subject);
                buffer.append("\n");
                buffer.append("Email: ");
                buffer.append(item.email);
                buffer.append("\n");
                buffer.append("Comment: ");
                buffer.append(item.desc);
                buffer.append("\n");
            }
            buffer.append("OSVersion: ");
            buffer.append(Build.VERSION.RELEASE);
            buffer.append("\n");
            buffer.append("AppVersion: ");
            buffer.append(WAApplication.instance.getAppVersionName());
            buffer.append("\n");
            if(!AppConfig.useStatisticsUpload) {
                buffer.append("Artifactory: ");
                buffer.append("https://log.company.example:8081/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/");
                buffer.append(item.appName);
                buffer.append("\n");
            }
            if(!AppConfig.useStatisticsUpload) {
                buffer.append("DownloadUri: ");
                String encoded = null;
                try {
                    // Only the base address is percent-encoded, which turns characters such as
                    // ':', '/' and '=' into escapes; the zip file name is appended as is.
                    encoded = java.net.URLEncoder.encode("https://developer.company.example:8183/apiv1/log?type=Android&path=", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append(encoded);
                buffer.append(item.zipFileName);
                buffer.append("\n");
            }
            DeviceItem d = WAApplication.instance.selectedDevice;
            // The last line has no trailing newline; with no selected device it reads (null).
            buffer.append("Current device is: " + (d != null ? d.ssidName : "(null)"));
            String contentValue = buffer.toString();
            JSONObject recipients = new JSONObject();
            recipients.put("name", "recipients");
            recipients.put("value", getRecipients(item));
            paramsArray.put(recipients);
            JSONObject subject = new JSONObject();
            subject.put("name", "subject");
            subject.put("value", subjectValue);
            paramsArray.put(subject);
            JSONObject content = new JSONObject();
            content.put("name", "content");
            content.put("value", contentValue);
            paramsArray.put(content);
            parent.put("parameter", paramsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "json=" + parent.toString();
    }

    /**
     * Flattens the registry into one list with each master followed by its slaves. Masters carry
     * their uuid; slaves carry the master's uuid as router plus the master's name, security and
     * IP, which is how FeedbackUploader.findSlaveDevices pairs them. Null entries are skipped, and
     * no masters gives an empty list, never null.
     */
    public static List<DeviceInfoParam> getAllDevices(){
        List<DeviceInfoParam> allDevices = new ArrayList<>();
        List<DeviceItem> masterDevices = DeviceRegistry.getInstance().getMasterDevices();
        if(masterDevices == null || masterDevices.size() <= 0)
            return allDevices;
        for(int i = 0; i < masterDevices.size(); i++){
            DeviceItem deviceItem = masterDevices.get(i);
            if(deviceItem == null)
                continue;
            DeviceInfoParam deviceInfoParam = new DeviceInfoParam();
            deviceInfoParam.setbMasterDev(true);
            deviceInfoParam.setMasterName(deviceItem.ssidName);
            deviceInfoParam.setSecurity(deviceItem.devStatus.security);
            deviceInfoParam.setMasterDevIP(deviceItem.IP);
            deviceInfoParam.setUuid(deviceItem.uuid);
            allDevices.add(deviceInfoParam);
            List<DeviceItem> slaveDevices = DeviceGroupManager.getInstance().getSlaveDevices(deviceItem.uuid);
            if(slaveDevices == null || slaveDevices.size() == 0)
                continue;
            for(int j = 0; j < slaveDevices.size(); j++){
                DeviceItem slaveDevice = slaveDevices.get(j);
                if(slaveDevice == null)
                    continue;
                DeviceInfoParam slaveInfo = new DeviceInfoParam();
                slaveInfo.setbMasterDev(false);
                slaveInfo.setMasterName(deviceItem.ssidName);
                slaveInfo.setSecurity(deviceItem.devStatus.security);
                slaveInfo.setMasterDevIP(deviceItem.IP);
                slaveInfo.setSlaveDevIP(slaveDevice.IP);
                slaveInfo.setSlaveName(slaveDevice.ssidName);
                slaveInfo.setRouter(deviceItem.uuid);
                allDevices.add(slaveInfo);
            }

        }
        return allDevices;
    }

    /**
     * Writes a zip at filePath. A single file becomes one entry; for a directory, each child is
     * added with an empty prefix, so the directory's own name is left out of entry names: Logs
     * containing App/a.log yields the entry App/a.log. Errors are printed rather than thrown, and
     * the stream is finished and closed in finally.
     */
    public static void zipFiles(String sdPath, String filePath) {

        ZipOutputStream zos = null;
        try {
            File zipFile = new File(filePath);
            File sd = new File(sdPath);
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            if (sd.isFile()) {
                addFileToZip(zos, sd, "");
            } else {
                File[] files = sd.listFiles();
                // listFiles returns null for a missing or unreadable directory, which leaves an
                // empty archive.
                int l = files == null ? 0 : files.length;
                for (int i = 0; i < l; ++i) {
                    addFileToZip(zos, files[i], "");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.flush();
                    zos.finish();
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Recurses into directories, extending the prefix with the directory name and '/'. Only files
     * become entries, so empty directories leave nothing in the archive. Files are copied in
     * 4096-byte chunks. An IOException on one file is printed, and the caller's loop goes on with
     * that file's siblings.
     */
    private static void addFileToZip(ZipOutputStream zos, File file, final String path) {
        FileInputStream fis = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null == files)
                    return;
                for (int i = 0; i < files.length; i++) {
                    addFileToZip(zos, files[i], path + file.getName() + "/");
                }
            } else {
                byte[] buff = new byte[4096];
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(path + file.getName()));
                int len = 0;
                while ((len = fis.read(buff)) != -1) {
                    zos.write(buff, 0, len);
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
