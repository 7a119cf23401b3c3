/*
 * Answers locale and device-brand questions from the default Locale and the Build constants. The
 * language checks test only the language code, mostly with endsWith and for French and Dutch with
 * startsWith. The Chinese checks also look at the region. The brand checks match the manufacturer
 * by substring or the model by prefix, ignoring case, so either match alone is enough.
 */
package com.zentalia.tuneIn.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class UserPhoneInfo {

    /**
     * Read once at class load; the Build values do not change while the app runs.
     */
    public final static String PhoneName = Build.MANUFACTURER;//手机制造厂商
    public final static String PhoneModel = Build.MODEL;//手机型号

    public UserPhoneInfo() {}

    /**
     * 判断是否是中文区
     *
     * @return 是否是中文区
     */
    public static boolean isLanguageZH() {
        String language = Locale.getDefault().getLanguage();
        // A zh locale counts only with region CN. The region is lowercased first, so "CN" matches,
        // and zh with no region returns false.
        if (language.endsWith("zh")) {
            String country = Locale.getDefault().getCountry().toLowerCase();
            if (TextUtils.isEmpty(country)) return false;
            return country.equals("cn");
        } else {
            return false;
        }
    }

    public static boolean isLanguageTW_HK() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("zh")) {
            String country = Locale.getDefault().getCountry().toLowerCase();
            if (TextUtils.isEmpty(country)) return false;
            // Only the TW and HK regions match, so other zh regions return false.
            return country.equals("tw") || country.equals("hk");
        } else {
            return false;
        }
    }

    public static boolean isLanguageDe() {
        String language = Locale.getDefault().getLanguage();
        // The language code is matched by suffix; for a plain two-letter code this is the same as
        // equality.
        if (language.endsWith("de")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageJapan() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("ja")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageKorea() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("ko")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageItaly() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("it")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguagePortuguese() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("pt")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageEnglish() {
        String language = Locale.getDefault().getLanguage();
        if (language.endsWith("en")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是西班牙区
     *
     * @return 是否是西班牙区
     */
    public static boolean isLanguageSpanish() {
        String language = Locale.getDefault().getLanguage();
        // The code is uppercased before comparing, so "es" matches. The region is ignored, so
        // every Spanish-speaking region counts.
        language = language.toUpperCase();
        if (language.endsWith("ES")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageFr() {
        String language = Locale.getDefault().getLanguage();
        // Matched by prefix, unlike most checks here, which use endsWith.
        if (language.startsWith("fr")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLanguageNl() {
        String language = Locale.getDefault().getLanguage();
        if (language.startsWith("nl")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断当前手机是否是三星方案
     *
     * @return 是否是三星方案
     */
    public static boolean isSamsung() {
        // True when the manufacturer contains "samsung" or the model starts with "gt", ignoring
        // case. For example, a model named GT-xxxx matches whatever its manufacturer.
        return isDestPhone("samsung", "GT");
    }

    public static boolean isHuawei() {
        // The same word is checked against both the manufacturer (substring) and the model
        // (prefix).
        return isDestPhone("HUAWEI", "HUAWEI");
    }

    /**
     * 判断当前手机是否为要操作的手机
     *
     * @param name   手机品牌
     * @param module 手机型号
     * @return 是否为当前手机
     */
    final static boolean isDestPhone(String name, String module) {
        // Both sides are lowercased with the default locale, so the arguments' case does not
        // matter.
        return PhoneName.toLowerCase().contains(name.toLowerCase()) || PhoneModel.toLowerCase().startsWith(module.toLowerCase());
    }
}
