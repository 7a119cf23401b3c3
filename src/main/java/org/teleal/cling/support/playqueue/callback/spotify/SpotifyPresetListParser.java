/*
 * Cuts the text into Preset elements with a regex and parses each one separately with a
 * PresetXmlHandler, so one bad preset doesn't stop the rest.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.PresetXmlHandler;
import org.xml.sax.InputSource;

/** Reads the speaker's Spotify preset list: each Preset element is one PresetItemSpotify. */
public class SpotifyPresetListParser {
    /**
     * \b keeps PresetName and Presets tags from matching. The lazy DOTALL body can span lines and
     * ends at the first closing tag.
     */
    private static final Pattern PRESET = Pattern.compile("<Preset\\b[^>]*>.*?</Preset>", Pattern.DOTALL);

    /** Null when the text can't be read; presets that can't be read are left out. */
    public static SpotifyPresetList parse(String xml) {
        if (xml == null) {
            return null;
        }
        SpotifyPresetList result = new SpotifyPresetList();
        Matcher m = PRESET.matcher(xml);
        while (m.find()) {
            try {
                PresetXmlHandler handler = new PresetXmlHandler(m.group());
                SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(m.group())), handler);
                result.presets.add(handler.getItem());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
