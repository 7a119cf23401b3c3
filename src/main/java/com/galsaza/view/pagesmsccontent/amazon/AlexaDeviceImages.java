/*
 * Static helpers that pick a device's Alexa pictures and list the Alexa languages. Every image
 * choice comes from the mode that AlexaCommands.getSpeechMode gives for the device. The other
 * getters and binders only forward to getAlexaMode, getGifResId, bindDeviceImages and getLocales.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.widget.ImageView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLocale;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.baiduvoice.auth.AlexaCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's Alexa mode (how it listens: 3 and 4 by wake word, far-field; 1 and 2 by its Alexa
 * button; 0 only through the app), the images that show it, and the Alexa languages.
 */
public class AlexaDeviceImages {
    /**
     * getLocales returns the languages in this order.
     */
    private static final String[] LOCALE_CODES = {"en-US", "en-GB", "de-DE", "en-CA", "ja-JP", "en-IN",
            "en-AU", "fr-FR", "it-IT", "es-MX", "es-ES", "fr-CA", "pt-BR"};

    public static int getAlexaMode(DeviceItem device) {
        return AlexaCommands.getSpeechMode(device);
    }

    public static int getDeviceType(DeviceItem device) {
        return getAlexaMode(device);
    }

    /** The animation of the device's mode (drawable alexa_anim_mode<N>); 0 when there is none. */
    public static int getGifResId(DeviceItem device) {
        // Looks the drawable up by name at runtime, so mode 3 looks for alexa_anim_mode3. A result
        // of 0 means the app has no drawable by that name.
        return WAApplication.instance.getResources().getIdentifier("alexa_anim_mode" + getAlexaMode(device),
                "drawable", WAApplication.instance.getPackageName());
    }

    public static int getGifResource(DeviceItem device) {
        return getGifResId(device);
    }

    public static int getImageResId(DeviceItem device) {
        return getGifResId(device);
    }

    /** Shows the still images: the speaker, the spoken request, and (far-field modes) the voice's reach. */
    public static void bindDeviceImages(DeviceItem device, ImageView speaker, ImageView request, ImageView reach) {
        // Each view may be null and is then skipped.
        if (speaker != null) {
            speaker.setImageResource(R.drawable.sourcemanage_amazon_alexa_003);
        }
        if (request != null) {
            request.setImageResource(R.drawable.sourcemanage_amazon_alexa_002);
        }
        if (reach != null) {
            int mode = getAlexaMode(device);
            // The reach image is always set; only its visibility depends on the mode. Mode 3 or 4
            // shows it. Any other mode makes it INVISIBLE, so it still keeps its space in the
            // layout.
            reach.setImageResource(R.drawable.sourcemanage_amazon_alexa_012);
            reach.setVisibility(mode == 3 || mode == 4 ? ImageView.VISIBLE : ImageView.INVISIBLE);
        }
    }

    public static void showDeviceImages(DeviceItem device, ImageView speaker, ImageView request, ImageView reach) {
        bindDeviceImages(device, speaker, request, reach);
    }

    public static void loadImages(DeviceItem device, ImageView speaker, ImageView request, ImageView reach) {
        bindDeviceImages(device, speaker, request, reach);
    }

    /** The languages Alexa can be set to, in the order they are offered. */
    public static List<AlexaLocale> getLocales() {
        // Builds a new list on each call, so a caller may change it without affecting later calls.
        List<AlexaLocale> locales = new ArrayList<>();
        for (String code : LOCALE_CODES) {
            locales.add(new AlexaLocale(code));
        }
        return locales;
    }

    public static List<AlexaLocale> getLanguages() {
        return getLocales();
    }
}
