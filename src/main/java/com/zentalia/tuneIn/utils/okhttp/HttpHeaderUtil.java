/*
 * Maps the device's current language, as reported by UserPhoneInfo, to one Accept-Language tag for
 * outgoing HTTP requests.
 */
package com.zentalia.tuneIn.utils.okhttp;

import com.zentalia.tuneIn.utils.UserPhoneInfo;

public class HttpHeaderUtil {

    /**
     * Checks run in a fixed order and the first match wins, so if two checks were both true the
     * earlier tag is sent; a language that matches none falls back to en-us.
     */
    public static String makeAcceptLanguage() {
        if (UserPhoneInfo.isLanguageZH()) {
            return "zh-cn";
        }else if(UserPhoneInfo.isLanguageTW_HK()){
            return "zh-tw";
        } else if(UserPhoneInfo.isLanguageDe()){
            return "de-de";
        } else if(UserPhoneInfo.isLanguageJapan()){
            return "ja-jp";
        }else if(UserPhoneInfo.isLanguageKorea()){
            return "ko-kr";
        }else if(UserPhoneInfo.isLanguageItaly()){
            return "it-it";
        }else if(UserPhoneInfo.isLanguagePortuguese()){
            return "pt-pt";
        }else if(UserPhoneInfo.isLanguageFr()){
            return "fr-fr";
        }else if(UserPhoneInfo.isLanguageNl()){
            return "nl-nl";
        }else if(UserPhoneInfo.isLanguageSpanish()){
            return "es-es";
        }  else {
            return "en-us";
        }
    }
}
