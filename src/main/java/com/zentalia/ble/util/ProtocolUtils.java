/*
 * Parses BLE advertisement records and builds the text commands sent to a device. Parsing walks
 * length-type-data fields: one method collects manufacturer-specific (0xFF) payloads keyed by
 * company id, and the other returns the first such field as a string. The builders assemble
 * "LP0.1" strings: an INFO line made from the phone's locale and Wi-Fi IPv4 address, and a NET
 * line holding the SSID passed through ByteUtils.encode and the password encrypted by
 * AesEncryptor. toHexString turns bytes into lowercase two-digit hex.
 */
package com.zentalia.ble.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zentalia.config.DebugFlags;

import java.util.Arrays;
import java.util.Locale;

public class ProtocolUtils {

    /**
     * 从 from 开始复制 length 个字节
     */
    private static byte[] copyRange(byte[] original, int from, int length) {
        // Throws if from + length runs past the source or length is negative; parseScanRecord
        // relies on its catch for both cases.
        byte[] copy = new byte[length];
        System.arraycopy(original, from, copy, 0, length);
        return copy;
    }

    /**
     * 解析广播
     *
     * @param scanRecord byte 数组
     * @return SparseArray  蓝牙广播SparseArray
     */
    public static SparseArray<byte[]> parseScanRecord(byte[] scanRecord) {

        // A null record gives null, while an empty array gives an empty SparseArray.
        if (scanRecord == null) {
            return null;
        }

        SparseArray<byte[]> parsedArray = new SparseArray<>();

        try {
            for (int index = 0; index < scanRecord.length; ) {
                // Each field is one length byte, counting the type byte plus the data, then the
                // type byte, then length - 1 data bytes. A zero length ends parsing with what has
                // been collected so far.
                int length = scanRecord[index++] & 0xFF;
                if (length == 0) {
                    return parsedArray;
                }

                int type = scanRecord[index++] & 0xFF;
                switch (type) {
                    case 0xFF:
                        // The company id is little-endian in the first two data bytes; for
                        // example, bytes 0x34 then 0x12 give 0x1234.
                        int manufactureId = ((scanRecord[index + 1] & 0xFF) << 8) + (scanRecord[index] & 0xFF);
                        // The payload is length - 3 bytes, which leaves out the type byte and the
                        // two id bytes, so a field of length 6 yields 3 bytes. A repeated company
                        // id overwrites the earlier entry.
                        byte[] bytes = ProtocolUtils.copyRange(scanRecord, index + 2, length - 3);
                        parsedArray.put(manufactureId, bytes);
                        break;
                    default:
                        break;
                }
                // index already sits just after the type byte, so adding length - 1 lands on the
                // next length byte.
                index += length - 1;
            }
        } catch (Exception e) {
            // A truncated or too-short field throws inside the loop; it is logged here and the
            // fields parsed before it are still returned.
            Log.e("LPBLEServiceManager", "unable to parse scan record: " + Arrays.toString(scanRecord));
        }

        return parsedArray;
    }


    /**
     * 解析广播里类型为0xFF的字段，转为字符串
     *
     * @param advData byte[]
     * @return String
     */
    public static String parseDeviceName(byte[] advData) {
        String result = "";
        int index = 0;
        while (index < advData.length) {
            // Unlike parseScanRecord, the length byte is read as signed and no exception is
            // caught, so a bad field or a null array throws to the caller.
            int fieldLength = (int) advData[index++];
            if (fieldLength == 0) {
                break;
            }
            int fieldName = unsignedByte(advData[index++]);
            // A zero type byte also stops the walk, keeping the initial result if no 0xFF field
            // came before it.
            if (fieldName == 0) {
                break;
            }
            // Arrays.copyOfRange pads with zero bytes when a field claims more data than the array
            // holds.
            byte[] fieldValue = Arrays.copyOfRange(advData, index, index + fieldLength - 1);
            if (fieldName == 0xFF) {
                // Only the first 0xFF field is used, including its two leading id bytes, and it is
                // decoded with the platform default charset.
                result = new String(fieldValue);
                break;
            }
            index += fieldLength - 1;
        }
        return result;
    }

    public static int unsignedByte(byte data) {
        return data & 0xFF;
    }


    /**
     * 构造信息
     *
     * @param context 上下文
     * @return 字符串信息
     */
    public static String buildInfoString(Context context) {
        // Each helper reads the current configuration or Wi-Fi state at call time, so the string
        // reflects the moment it is built.
        String lang = getLanguageCode(context);
        String hostIp = getHostIp(context);
        String location = getCountryCode(context);

        // With the flag set, the mapped code is replaced by the raw system country; for example, a
        // French locale then gives "FR" instead of the fallback "US".
        if (DebugFlags.verbose) {
            location = getCountryUpper(context);
        }

        String info = null;

        try {
            // A German locale, for example, gives LANG Ger_de and CCD DE, with the dotted Wi-Fi IP
            // placed between them. If formatting throws, info stays null.
            info = String.format("LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s", lang, hostIp, location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 手机在wifi下的本机IP
     * @param context 上下文
     * @return 字符串
     */
    private static String getHostIp(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        int ipAddress = wifiInfo.getIpAddress();
        // WifiInfo reports the IPv4 address as a little-endian int, so the lowest byte becomes the
        // first dotted part and the highest byte the last.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * 获取wifi链接信息
     * @param context 上下文
     * @return 信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }


    /**
     * 获取语言代码
     *
     * @param context 上下文
     * @return 字符串
     */
    private static String getLanguageCode(Context context) {
        Resources appR = context.getResources();
        Configuration config = appR.getConfiguration();
        Locale locale = config.locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();
        String lang = "en_us";

        if (TextUtils.isEmpty(language)) {
            return lang;
        }

        // Any language containing "de" maps to Ger_de, whatever the country. English with a UK or
        // GB country gives en_uk, so en_GB gives en_uk, while en_AU and every other language give
        // en_us.
        if (language.toLowerCase().contains("de")) {
            lang = "Ger_de";
        } else if ((country.toLowerCase().contains("uk") || country.toLowerCase().contains("gb")) && language.toLowerCase().contains("en")) {
            lang = "en_uk";
        } else {
            lang = "en_us";
        }

        return lang;
    }

    /**
     * 获取国家信息
     *
     * @param context 上下文
     * @return 字符串
     */
    private static String getCountryCode(Context context) {
        Resources appR = context.getResources();
        Configuration config = appR.getConfiguration();
        Locale locale = config.locale;
        String country = locale.getCountry();
        String location = "US";


        if (TextUtils.isEmpty(country)) {
            return location;
        }

        // Tests run in order on lower-cased substrings, and the first hit wins. UM is folded into
        // US, and any country not listed, such as FR, becomes US.
        if (country.toLowerCase().contains("us") || country.toLowerCase().contains("um")) {
            location = "US";
        } else if (country.toLowerCase().contains("de")) {
            location = "DE";
        } else if (country.toLowerCase().contains("gb")) {
            location = "GB";
        } else if (country.toLowerCase().contains("jp")) {
            location = "JP";
        } else if (country.toLowerCase().contains("kr")) {
            location = "KR";
        } else if (country.toLowerCase().contains("in")) {
            location = "IN";
        } else if (country.toLowerCase().contains("nz")) {
            location = "NZ";
        } else if (country.toLowerCase().contains("ca")) {
            location = "CA";
        } else {
            location = "US";
        }

        return location;
    }


    /**
     * 获取wifi信息字符串
     *
     * @param ssid   ssid
     * @param passwd passwd
     * @return 字符串
     */
    public static String buildWifiConfigString(String ssid, String passwd) {
        String wifiConfig = null;

        try {
            // Only the key argument matters here, because encrypt ignores the type and IV strings.
            // Any failure, including a null ssid or passwd, is caught below and leaves wifiConfig
            // null.
            String encrypt = AesEncryptor.getInstance().encrypt(passwd, "ascii", "AES_KEY_16_BYTES", "0000000000000000");

            wifiConfig = String.format("LP0.1:NET:SSID:%s:PASS:%s",
                    ByteUtils.encode(ssid.getBytes()),
                    encrypt
            );

            // Base64.DEFAULT output contains newlines, which would split the command string, so
            // all of them are removed.
            wifiConfig = wifiConfig.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiConfig;
    }

    /**
     * byte转换字符串
     * @param bytes bytes
     * @return 字符串
     */
    public static String toHexString(byte[] bytes) {
        String result = "";
        StringBuilder builder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(v);
            // Values below 0x10 get a leading zero, so the bytes 0x0A and 0xFF become "0aff".
            if (hexString.length() < 2) {
                builder.append(0);
            }
            builder.append(hexString);
        }
        result = builder.toString();
        return result;
    }

    /**
     * 获取国家
     * @param context 上下文
     * @return 国家
     */
    public static String getCountryUpper(Context context) {
        Resources appR = context.getResources();
        Configuration config = appR.getConfiguration();
        Locale locale = config.locale;
        String country = locale.getCountry();

        // Unlike getCountryCode, the country is not mapped and there is no US fallback.
        return country.toUpperCase();
    }
}
