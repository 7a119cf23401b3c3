/*
 * Static helpers shared by the statistics code. Settings are plain strings in one private
 * preferences file, and the stored cloud credentials live there as Gson JSON that isExpire checks.
 * There is also random hex, SHA-256 and HMAC-SHA256 with lower-case hex output, plus copying and
 * zipping of file trees. Both tree walks recurse folder by folder and stream each file through the
 * same 8 KB pipe.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The statistics library's settings (in the EVENT_CONFIG preferences), hashing, and the file work
 * of a log upload.
 */
public class ToolUtils {

    /**
     * Every accessor opens the file named by Constants.APPCONFIG. The platform hands back the same
     * instance for the same name within the process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.APPCONFIG, Context.MODE_PRIVATE);
    }

    public static String ReadConfigStringData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void WriteConfigData(Context context, String key, String value) {
        // apply saves to disk in the background. A read right afterwards already sees the new
        // value, but a crash before the write can lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Draws ceil(len/2) random bytes, hex-encodes them at two characters per byte, then cuts the
     * result to len. For example, len 5 takes 3 bytes, gives 6 hex digits and keeps 5.
     */
    public static String randomHexString(int len) {
        byte[] bytes = new byte[(len + 1) / 2];
        new SecureRandom().nextBytes(bytes);
        return bytesToHex(bytes).substring(0, len);
    }

    public static String getNowTime() {
        // Uses local time in the device's zone, to the second. Locale.US keeps the digits ASCII
        // whatever language the phone uses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void SaveAwsMsg(Context context, DeviceBackData.ApiBean.DataBean data) {
        // The whole credential bean is stored as one JSON string under AWS_MSG, and ReadAwsMsg
        // turns it back into a bean.
        WriteConfigData(context, Constants.AWS_MSG, new Gson().toJson(data));
    }

    public static DeviceBackData.ApiBean.DataBean ReadAwsMsg(Context context) {
        String json = ReadConfigStringData(context, Constants.AWS_MSG, "");
        // When nothing has been stored yet, the result is null rather than an empty bean.
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, DeviceBackData.ApiBean.DataBean.class);
    }

    /**
     * True when no credentials are stored or the stored ones have passed their expiry time.
     */
    public static boolean isExpire(Context context) {
        DeviceBackData.ApiBean.DataBean data = ReadAwsMsg(context);
        // getExpiration() is compared with currentTimeMillis, so it is read as epoch milliseconds.
        // A value in seconds, around a thousandth of that size, would make every stored credential
        // count as expired.
        return data == null || System.currentTimeMillis() >= data.getExpiration();
    }

    public static void setNeedLoadLevel(Context context, List<String> levels) {
        // The level list is stored through ListDataSave under NEED_LEVEL, not through
        // WriteConfigData.
        ListDataSave.setDataList(context, Constants.NEED_LEVEL, levels);
    }

    public static List<String> getNeedLoadLevel(Context context) {
        return ListDataSave.getDataList(context, Constants.NEED_LEVEL);
    }

    public static void setNowOptionDevice(Context context, String deviceId) {
        WriteConfigData(context, Constants.OPTION_DEVICE_UID, deviceId);
    }

    public static String getNowOptionDevice(Context context) {
        // Returns an empty string while no device has been chosen.
        return ReadConfigStringData(context, Constants.OPTION_DEVICE_UID, "");
    }

    public static String getSHA256(String text) {
        try {
            // Gives the 64-character hex digest of the UTF-8 bytes. Any exception, including one
            // from a null text, yields "" instead.
            return bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike getSHA256, errors here reach the caller. The result is the raw 32-byte MAC, which
     * bytesToHex can encode.
     */
    public static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255, so -1 prints as ff. %02x pads small values,
            // so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Copies a file, or a folder's tree, into destDir; false when the source is missing or a copy
     * fails.
     */
    public static boolean copy(String srcPath, String destDir) {
        File src = new File(srcPath);
        // A missing source returns false before destDir is ever created.
        if (!src.exists()) {
            return false;
        }
        try {
            copyInto(src, new File(destDir));
            return true;
        } catch (IOException e) {
            LogUtils.e(Constants.STATISTICS_TAG, "copy failed: " + e);
            return false;
        }
    }

    private static void copyInto(File src, File destDir) throws IOException {
        // Creates destDir and any missing parents at every level of the walk. If creation fails,
        // the problem surfaces as the IOException of the file write below.
        destDir.mkdirs();
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            // listFiles returns null for a folder that cannot be read; such a folder is skipped
            // without an error.
            if (children != null) {
                for (File child : children) {
                    // A child folder gets a same-named folder under destDir, while files land
                    // directly in it. Copying /a, which holds x.txt and b/y.txt, into /d gives
                    // /d/x.txt and /d/b/y.txt, with no /a level.
                    copyInto(child, child.isDirectory() ? new File(destDir, child.getName()) : destDir);
                }
            }
            return;
        }
        // A file of the same name already in destDir is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(destDir, src.getName()))) {
            pipe(in, out);
        }
    }

    /**
     * Zips srcDir's tree into zipPath, with names relative to srcDir.
     */
    public static boolean makeZIP(String srcDir, String zipPath) throws IOException {
        File src = new File(srcDir);
        // Returns false only for a missing source. I/O errors are thrown, whereas copy logs them
        // and returns false.
        if (!src.exists()) {
            return false;
        }
        File zip = new File(zipPath);
        // zipPath must include a parent folder, because getParentFile is null for a bare file
        // name.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The empty starting prefix keeps srcDir itself out of the entry names.
            addToZip(out, src, "");
        }
        return true;
    }

    private static void addToZip(ZipOutputStream out, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A folder adds its name and "/" to the prefix, while files keep the current
                    // prefix. A srcDir holding x.txt and b/y.txt gives entries x.txt and b/y.txt.
                    // Empty folders produce no entry.
                    addToZip(out, child, child.isDirectory() ? prefix + child.getName() + "/" : prefix);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(prefix + file.getName()));
        try (InputStream in = new FileInputStream(file)) {
            pipe(in, out);
        }
        // Finishes this entry before the next putNextEntry starts another.
        out.closeEntry();
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop ends when read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
