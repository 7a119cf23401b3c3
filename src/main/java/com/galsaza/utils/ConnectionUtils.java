/*
 * Static checks answered from the application's ConnectivityManager and from the default Locale.
 * The Locale is read again on every call, and the China-region answer decides which audio formats
 * get converted.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsaza.app.WAApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Network state and the choices that follow the phone's language and region.
 */
public class ConnectionUtils {
    /**
     * Countries where Amazon Prime Music is offered.
     */
    private static final Set<String> PRIME_COUNTRIES = new HashSet<String>(Arrays.asList(
            "US", "GB", "DE", "AT", "FR", "IT", "ES", "JP", "IN", "CA", "MX", "BR", "AU"));

    /**
     * True when the phone has a connected network.
     */
    public static boolean isConnected() {
        // Before the application object exists there is no context to ask, so both network checks
        // report false.
        if (WAApplication.instance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the phone has a network it can use.
     */
    public static boolean isAvailable() {
        if (WAApplication.instance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Unlike isConnected, this asks only whether the network is available, which can be true
        // before a connection is made.
        return info != null && info.isAvailable();
    }

    /**
     * True when the phone's language is not English, so service names are shown translated.
     */
    public static boolean useLocalizedNames() {
        // Only the language is compared, so en_US and en_GB both give false.
        return !"en".equals(Locale.getDefault().getLanguage());
    }

    /**
     * True for languages written without spaces between words (Chinese, Japanese, Thai).
     */
    public static boolean omitsWordSpace() {
        String lang = Locale.getDefault().getLanguage();
        return "zh".equals(lang) || "ja".equals(lang) || "th".equals(lang);
    }

    public static boolean isChinaRegion() {
        // The country is used, not the language: zh_TW gives false, while any locale with country
        // CN gives true.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    public static boolean isPrimeSupported() {
        // Needs an exact country match; a locale with no country never matches.
        return PRIME_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    /**
     * APE files are converted before sharing in China, where the speakers do not decode them.
     */
    public static boolean shouldConvertApe() {
        return isChinaRegion();
    }

    /**
     * WMA files are converted outside China.
     */
    public static boolean shouldConvertWma() {
        // The answer is always the opposite of shouldConvertApe. For a zh_CN locale, APE is
        // converted and WMA is not.
        return !isChinaRegion();
    }
}
