/*
 * Maps Alexa locale codes such as "en-US" to localized display names and prompts, read through
 * SkinStrings. The constructor fills all three fields once from the code, so they do not follow
 * later changes to localeCode. Codes must be non-null, because each lookup calls equals on them.
 */
package com.galsaza.model.alexa;

import com.skin.SkinStrings;

public class AlexaLocale {
    public String displayName = "";
    public String localeCode = "";
    public String changePrompt = "";

    public AlexaLocale(String lCode) {
        this.localeCode = lCode;
        this.displayName = getDisplayName(lCode);
        this.changePrompt = getChangePrompt(lCode);
    }

    /**
     * Only en-US and en-GB have separate short labels. Every other code falls back to
     * getDisplayName, so "de-DE" gives the same text as its full name.
     */
    public static String getShortLabel(String lCode) {
         String label = "";
        if (lCode.equals("en-US")) {
            label = SkinStrings.getString("alexa_English_US_");
        } else if (lCode.equals("en-GB")) {
            label = SkinStrings.getString("alexa_English_UK_IE_");
        } else {
            label = getDisplayName(lCode);
        }
        return label;
    }

    public static String getDisplayName(String lCode) {
        String result = "";
        // Thirteen codes are recognized. Any other code yields "", and that empty string flows
        // into the constructor's displayName and into the change prompt.
        if (lCode.equals("en-US")) {
            result = SkinStrings.getString("alexa_English__United_States_");
        } else if (lCode.equals("en-GB")) {
            result = SkinStrings.getString("alexa_English_United_Kingdom_Ireland_");
        } else if (lCode.equals("de-DE")) {
            result = SkinStrings.getString("alexa_Deutsch_Deutschland__sterreich_");
        } else if (lCode.equals("en-CA")) {
            result = SkinStrings.getString("alexa_Canada");
        } else if (lCode.equals("ja-JP")) {
            result = SkinStrings.getString("adddevice_Japanese");
        } else if (lCode.equals("en-IN")) {
            result = SkinStrings.getString("alexa_English__India_");
        } else if (lCode.equals("en-AU")) {
            result = SkinStrings.getString("alexa_English_Australia_New_Zealand_");
        } else if (lCode.equals("fr-FR")) {
            result = SkinStrings.getString("content_French");
        } else if (lCode.equals("it-IT")) {
            result = SkinStrings.getString("devicelist_Italian");
        } else if (lCode.equals("es-MX")) {
            result = SkinStrings.getString("devicelist_Spanish__MS_");
        } else if (lCode.equals("es-ES")) {
            result = SkinStrings.getString("devicelist_Spanish");
        } else if (lCode.equals("fr-CA")) {
            result = SkinStrings.getString("devicelist_French__CA_");
        } else if (lCode.equals("pt-BR")) {
            result = SkinStrings.getString("alexa_Portuguese__Brazil_");
        }
        return result;
    }

    public static String getChangePrompt(String lCode) {
        String prompt = "";
        String lngName = getDisplayName(lCode);
        // The display name is the single format argument; for an unknown code it is an empty
        // string.
        prompt = String.format(SkinStrings.getString("adddevice_Would_you_like_to_change_your_device_language_to_____"), lngName);
        return prompt;
    }
}
