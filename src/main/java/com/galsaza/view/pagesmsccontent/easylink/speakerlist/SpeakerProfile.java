/*
 * Describes one speaker product read from the speakerlist.json asset, with static helpers that
 * load and query that list. loadSpeakers checks that the asset exists, reads it whole as UTF-8,
 * and parseSpeakers turns each JSON array element into a profile through fromJson, which copies
 * only the keys present. getAlexaGif uses the list to pick an Alexa animation name for a device by
 * matching its project against productProject. Every call rereads and reparses the file; nothing
 * is cached.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakerlist;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.skin.SkinKeys;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerProfile {
    public String productName;
    public String productImage;
    /**
     * Filled from the JSON key productSSID; productSsidImage and productWps likewise come from
     * productSSIDImage and productWPS, so key case differs from field names.
     */
    public String productSsid;
    public String productSsidImage;
    public String productProject;
    public String alexaGif;//设备的alexaGif虚幻化
    public String wpsText;
    public String setupMode;
    /** String key of the set-up tip shown for this product. */
    public String setupTipKey;
    /**
     * One int per string in productWPS, converted by SkinKeys.toInt; null when the key is absent
     * or its array is empty.
     */
    public List<Integer> productWps;

    public static List<SpeakerProfile> loadSpeakers() {
        List<SpeakerProfile> profiles = new ArrayList<SpeakerProfile>();
        // A missing asset yields an empty list, not null, so callers can iterate without a null
        // check.
        if (!hasSpeakerListAsset()) {
            return profiles;
        }

        AssetManager assetManager = WAApplication.instance.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("speakerlist.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            String json = new String(buffer, "utf8");
            profiles = parseSpeakers(json);
            return profiles;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return profiles;
    }

    public static boolean hasSpeakerListAsset () {
        AssetManager assetManager = WAApplication.instance.getAssets();
        try {
            // Only the assets root is listed and the name must match exactly, so a copy in a
            // subfolder or with other letter case is not found; an IOException also gives false.
            String[] list = assetManager.list("");// "" 表示 assets 根目录
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals("speakerlist.json")) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static List<SpeakerProfile> parseSpeakers(String json) {
        List<SpeakerProfile> profiles = new ArrayList<SpeakerProfile>();
        try {
            // Profiles are added one at a time, so a JSON error part-way keeps earlier ones: for
            // [{...}, 5, {...}] the second element is not an object and only the first profile is
            // returned; unparsable text gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                SpeakerProfile profile = fromJson(array.getJSONObject(i));
                profiles.add(profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profiles;
    }

    private static SpeakerProfile fromJson(JSONObject json) throws JSONException {
        SpeakerProfile profile = new SpeakerProfile();
        if (json == null) {
            return profile;
        }
        // Absent keys leave the matching field null; no defaults are filled in.
        if (json.has("productName")) {
            profile.productName = json.getString("productName");
        }
        if (json.has("productImage")) {
            profile.productImage = json.getString("productImage");
        }
        if (json.has("productSSID")) {
            profile.productSsid = json.getString("productSSID");
        }
        if (json.has("productSSIDImage")) {
            profile.productSsidImage = json.getString("productSSIDImage");
        }
        if (json.has("productProject")) {
            profile.productProject = json.getString("productProject");
        }
        if (json.has("alexaGif")) {
            profile.alexaGif = json.getString("alexaGif");
        }
        if (json.has("wpsText")){
            profile.wpsText = json.getString("wpsText");
        }
        if (json.has("productWPS")) {
            profile.productWps = parseWpsList(json.getJSONArray("productWPS"));
        }
        if (json.has("setupMode")) {
            profile.setupMode = json.getString("setupMode");
        }
        if (json.has("setupTipKey")) {
            profile.setupTipKey = json.getString("setupTipKey");
        }
        return profile;
    }

    private static List<Integer> parseWpsList(JSONArray json) throws JSONException {
        if (json == null) return null;
        // An empty array gives null rather than an empty list, the same as a missing key, so
        // callers need only a null check.
        if (json.length() == 0) return null;
        List<Integer> results = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            String key = json.getString(i);
            results.add(SkinKeys.toInt(key));
        }
        return results;
    }

    /*
        获取Alexa的虚幻方式
        输入的items，取出items.project，在本地Assets里面的speakerlist.json中，查找是否有项目名为 productProject的配置，且有alexaGif属性且不为空
        AppConfig.alexaGif属性为总开关
        AppConfig.alexaGifUseLocalSetting为本地配置speakerlist.json开关，若为 false 则返回 null
     */
    public static String getAlexaGif (DeviceItem items){
        // A null result means the feature is off or the asset is absent; an empty string means it
        // is enabled but no profile matched, since result starts as "" and is returned as is.
        if (AppConfig.alexaGif && AppConfig.alexaGifUseLocalSetting && hasSpeakerListAsset()) {
            //此时才使用动画配置，否则返回 null
            String currentDeviceProject = items.project;
            AppLogger.log("AMAZON-ALEXA", "currdevice project: " + currentDeviceProject);
            String result = "";
            List<SpeakerProfile> prolist = loadSpeakers();
            for (SpeakerProfile profile : prolist) {
                // Matching is by prefix on the device project, and the first entry in file order
                // wins. For example, project "ABC123" matches productProject "ABC". An entry with
                // no productProject is skipped.
                if (profile.productProject != null && currentDeviceProject.startsWith(profile.productProject) && !TextUtils.isEmpty(profile.alexaGif)) {
                    result = profile.alexaGif;
                    break;
                }
            }
            AppLogger.log("AMAZON-ALEXA", "currdevice alexaGif: " + result);
            return result;
        } else {
            return null;
        }
    }
}
