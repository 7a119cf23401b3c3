/*
 * Decides which music streaming sources the app shows and whether each one is switched on. A
 * static initializer builds sourceCodeList, a comma-separated string of short codes, from config
 * flags, region and device capabilities, and sets a default open flag per source; the public
 * methods all read this shared static state. getVisibleSourceItems turns the codes into MainItem
 * entries, keeps those the selected device supports, and reads each item's open state from
 * SharedPreferences, falling back to the default flags. getMenuSlideItems, loadOpenSourceItems and
 * getAlarmSourceItems build their lists from that state, and saveOpenStates writes the user's
 * choices back. Key-to-code, code-to-flag, code-to-item and key-to-menu mappings live in separate
 * methods that must agree with one another.
 */
package com.galsaza.model.local_music;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.capability.CapabilityBits;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.DeviceListManager;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ConnectionUtils;
import com.galsaza.view.alarm.bean.AlarmMusicItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MusicSourceConfig {

    /**
     * The static block copies one of these two preference file names into openStatusPrefsFile,
     * depending on region.
     */
    private static String openStatusPrefsName = "music_open_status_sp";
    private static String openStatusPrefsNameCn = "music_open_status_sp_cn";
    // 潘多拉
    private static boolean pandoraEnabled = false;
    // 豆瓣
    private static boolean doubanEnabled = false;
    // TuneIn
    private static boolean tuneInEnabled = false;
    // iHeartRadio
    private static boolean iHeartRadioEnabled = false;
    // 喜马拉雅
    private static boolean ximalayaEnabled = false;
    // spotify
    private static boolean spotifyEnabled = false;
    // Qingting
    private static boolean qingtingEnabled = false;
    // QQMusic
    private static boolean qqMusicEnabled = false;
    // Tidal
    private static boolean tidalEnabled = false;
    // Rhapsody
    private static boolean napsterEnabled = false;

    // Aldi Life Musik
    private static boolean aldiEnabled = false;

    // NetEase
    private static boolean neteaseEnabled = false;

    // qobuz
    private static boolean qobuzEnabled = false;

    // radio.net
    private static boolean radioNetEnabled = false;

    // deezer
    private static boolean deezerEnabled = false;

    // prime
    private static boolean primeEnabled = false;

    // tunein local
    private static boolean tuneInLocalEnabled = false;

    // vtuner
    private static boolean vTunerEnabled = false;

    /**
     * Shared by isSourceOpenInPrefs and saveOpenStates, so saved open states are read back from
     * the same file they were written to.
     */
    private static String openStatusPrefsFile = openStatusPrefsName;
    // 当前支持的音源
    private static String sourceCodeList = "TUN,PD,TI,DB,HR,XM,SP,QT,QQ,TD,VT,NPT,ALM,QBZ,RN,DZ,PM";
    // 全开？
    private static boolean allSourcesOpen = false;

    static {
        // open status prefs by country
        if (ConnectionUtils.isChinaRegion()) {
            // Region is checked once, at class load; open states saved under one region's file are
            // not read under the other.
            openStatusPrefsFile = openStatusPrefsNameCn;
        } else {
            openStatusPrefsFile = openStatusPrefsName;
            // disable douban, ximalaya, qingting and QQ music
            setSourcesEnabled(false, 11, 15, 14, 3);
        }
        // Each removal rewrites sourceCodeList, so every later step sees the shortened string;
        // these three drop "PD", "DB" and "VT".
        removeSourceKey(21);
        removeSourceKey(11);
        removeSourceKey(25);
        if (!AppConfig.showAldi) {
            removeSourceKey(31);
        }
        // Sets every default flag except neteaseEnabled to true; these defaults only matter for
        // codes that have no saved preference.
        enableAllSources();

        // remove douban, ximalaya, qingting and QQ music
        if (AppConfig.hideChineseSources) {
            removeSourceKey(11);
            removeSourceKey(15);
            removeSourceKey(14);
            removeSourceKey(3);
        }

        if (AppConfig.openAllSources) {
            enableAllSources();
        }

        // Runs after the openAllSources step, so when both config flags are set the defaults end
        // up all false.
        if (AppConfig.closeAllSources) {
            disableAllSources();
        }

        if (hasSourceList()) {
            sourceCodeList = "TI,HR,SP,TD,NPT,ALX";
        }

        // The list is rebuilt from device capability checks, replacing every removal made above;
        // the removals below still apply to the rebuilt string.
        if (AppConfig.sourcesFromDevice) {
            sourceCodeList = buildSourceCodes();
        }

        // remove qingting
        removeSourceKey(14);

        // remove prime when the prime check is required and fails
        if (AppConfig.checkPrimeSupport && !ConnectionUtils.isPrimeSupported()) {
            // Either a failed prime check or the showPrime flag drops "PM"; removing a code that
            // is already gone only re-trims the commas.
            removeSourceKey(19);
        }
        if (!AppConfig.showPrime) {
            removeSourceKey(19);
        }

        // keep only one of the two TuneIn sources
        if (!AppConfig.useNewTuneIn) {
            // Without the new TuneIn, "TUN" (key 9) is dropped, otherwise "TI" (key 16) is, so at
            // most one of the two TuneIn codes stays in the list.
            removeSourceKey(9);
        } else {
            removeSourceKey(16);
        }

        // getMenuSlideItems later overwrites this with the real open state of the visible items.
        allSourcesOpen = true;
    }

    /**
     * Deletes one source code from sourceCodeList and tidies the commas left behind. Example:
     * removing key 17 from "TI,HR,SP" gives "TI,,SP", then ",," collapses to "TI,SP"; removing key
     * 16 gives ",HR,SP" and the leading comma is cut below. A key of zero or less, an empty list,
     * or a key with no code leaves the codes unchanged.
     */
    private static void removeSourceKey(int key) {
        if (key <= 0) {
            return;
        }
        String temp = sourceCodeList;
        if (TextUtils.isEmpty(temp.trim())) {
            return;
        }

        String sourceCode = getSourceCode(key);
        if (!TextUtils.isEmpty(sourceCode)) {
            // replaceAll takes a regular expression, but the codes are plain capital letters, so
            // each one matches literally.
            temp = temp.replaceAll(sourceCode, "").replaceAll(",,", ",");
        }
        // strip leading comma
        if (temp.startsWith(",")) {
            temp = temp.substring(1, temp.length());
        }
        // strip trailing comma
        if (temp.endsWith(",")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        sourceCodeList = temp;
    }

    /**
     * Applies setSourceEnabled to each key in turn; a null or empty key list does nothing.
     */
    private static void setSourcesEnabled(boolean enabled, int... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }

        for (int i = 0; i < keys.length; i++) {
            setSourceEnabled(enabled, keys[i]);
        }
    }

    /**
     * Maps a numeric key to its default flag and sets it; keys with no branch here, such as 30 and
     * 9, are ignored, so neteaseEnabled and tuneInLocalEnabled cannot be changed through this
     * method.
     */
    private static void setSourceEnabled(boolean enabled, int key) {
        // pandora
        if (key == 21) {
            pandoraEnabled = enabled;
            return;
        }
        // TuneIn
        if (key == 16) {
            tuneInEnabled = enabled;
            return;
        }
        // iHeartRadio
        if (key == 17) {
            iHeartRadioEnabled = enabled;
            return;
        }
        // 豆瓣
        if (key == 11) {
            doubanEnabled = enabled;
            return;
        }
        // 喜马拉雅
        if (key == 15) {
            ximalayaEnabled = enabled;
            return;
        }
        // spotify
        if (key == 22) {
            spotifyEnabled = enabled;
            return;
        }
        // 蜻蜓
        if (key == 14) {
            qingtingEnabled = enabled;
            return;
        }
        // QQ Music
        if (key == 3) {
            qqMusicEnabled = enabled;
            return;
        }

        // TIDAL
        if (key == 18) {
            tidalEnabled = enabled;
            return;
        }

        // vtuner
        if (key == 25) {
            vTunerEnabled = enabled;
            return;
        }

        if (key == 23) {
            napsterEnabled = enabled;
            return;
        }

        // Aldi Life Musik
        if (key == 31) {
            aldiEnabled = enabled;
            return;
        }
        // qobuz
        if (key == 27) {
            qobuzEnabled = enabled;
            return;
        }
        // radio.net
        if (key == 29) {
            radioNetEnabled = enabled;
            return;
        }
        // deezer
        if (key == 28) {
            deezerEnabled = enabled;
            return;
        }
        // prime
        if (key == 19) {
            primeEnabled = enabled;
            return;
        }
    }

    /**
     * Turns on every default flag except neteaseEnabled, which keeps its initial false.
     */
    private static void enableAllSources() {
        pandoraEnabled = true;
        tuneInEnabled = true;
        doubanEnabled = true;
        iHeartRadioEnabled = true;
        ximalayaEnabled = true;
        spotifyEnabled = true;
        qingtingEnabled = true;
        qqMusicEnabled = true;
        tidalEnabled = true;
        vTunerEnabled = true;
        napsterEnabled = true;
        aldiEnabled = true;
        qobuzEnabled = true;
        radioNetEnabled = true;
        deezerEnabled = true;
        primeEnabled = true;
        tuneInLocalEnabled = true;
    }

    /**
     * Turns off the same set of defaults that enableAllSources turns on; neteaseEnabled is again
     * left as it is.
     */
    private static void disableAllSources() {
        pandoraEnabled = false;
        tuneInEnabled = false;
        doubanEnabled = false;
        iHeartRadioEnabled = false;
        ximalayaEnabled = false;
        spotifyEnabled = false;
        qingtingEnabled = false;
        qqMusicEnabled = false;
        tidalEnabled = false;
        vTunerEnabled = false;
        napsterEnabled = false;
        aldiEnabled = false;
        qobuzEnabled = false;
        radioNetEnabled = false;
        deezerEnabled = false;
        primeEnabled = false;
        tuneInLocalEnabled = false;
    }

    /**
     * Walks a fixed key order and keeps each key that isSourceSupported accepts. If only keys 21,
     * 16 and 22 pass, the result is "PD,TI,SP". Keys 30, 31, 19 and 9 are not in the array, so
     * "NETEASE", "ALM", "PM" and "TUN" never appear in the result. When no key passes, the result
     * is an empty string.
     */
    private static String buildSourceCodes() {
        StringBuffer sb = new StringBuffer("");

        int[] sourceKeys = new int[]{21, 16, 11, 17, 15, 22, 14, 3, 18, 25, 23, 27, 29, 28};
        for (int i = 0; i < sourceKeys.length; i++) {
            if (isSourceSupported(sourceKeys[i])) {
                sb.append(getSourceCode(sourceKeys[i]) + ",");
            }
        }

        String temp = sb.toString();
        // strip trailing comma
        if (temp.endsWith(",")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * 当前是否有音源列表
     *
     * @return
     */
    private static boolean hasSourceList() {
        if ("TI,HR,SP,TD,NPT,ALX".equals("music_source_unconfiged")) {
            return false;
        }
        return !TextUtils.isEmpty("TI,HR,SP,TD,NPT,ALX".trim());
    }

    /**
     * Reads the saved open state for a code from the region's preferences file. A code that was
     * never saved falls back to its default flag from getSourceFlag, and an empty code counts as
     * closed.
     */
    private static boolean isSourceOpenInPrefs(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        boolean flag = false;
        SharedPreferences sp = context.getSharedPreferences(openStatusPrefsFile, Context.MODE_PRIVATE);
        flag = sp.getBoolean(code, getSourceFlag(code));
        return flag;
    }

    /**
     * Maps a code string back to its default flag, and unknown codes give false. It has to stay in
     * step with getSourceCode, or a new source's default open state reads as false.
     */
    private static boolean getSourceFlag(String code) {

        if (code.equals("PD")) {
            return pandoraEnabled;
        }

        if (code.equals("TI")) {
            return tuneInEnabled;
        }

        if (code.equals("DB")) {
            return doubanEnabled;
        }

        if (code.equals("HR")) {
            return iHeartRadioEnabled;
        }

        if (code.equals("XM")) {
            return ximalayaEnabled;
        }

        if (code.equals("SP")) {
            return spotifyEnabled;
        }

        if (code.equals("QT")) {
            return qingtingEnabled;
        }

        if (code.equals("QQ")) {
            return qqMusicEnabled;
        }

        if (code.equals("TD")) {
            return tidalEnabled;
        }

        if (code.equals("VT")) {
            return vTunerEnabled;
        }

        if (code.equals("NPT")) {
            return napsterEnabled;
        }

        if (code.equals("ALM")) {
            return aldiEnabled;
        }

        if (code.equals("QBZ")) {
            return qobuzEnabled;
        }

        if (code.equals("RN")) {
            return radioNetEnabled;
        }

        if (code.equals("DZ")) {
            return deezerEnabled;
        }

        if (code.equals("NETEASE")) {
            return neteaseEnabled;
        }

        if (code.equals("PM")) {
            return primeEnabled;
        }

        if (code.equals("TUN")) {
            return tuneInLocalEnabled;
        }
        return false;
    }

    /**
     * Maps a numeric key to its short code and returns the empty string for an unknown key;
     * removeSourceKey and saveOpenStates check for that empty result before using it.
     */
    private static String getSourceCode(int key) {
        String sourceCode = "";
        // 潘多拉
        if (key == 21) {
            sourceCode = "PD";
            return sourceCode;
        }
        // TuneIn
        if (key == 16) {
            sourceCode = "TI";
            return sourceCode;
        }
        // 豆瓣
        if (key == 11) {
            sourceCode = "DB";
            return sourceCode;
        }
        // iHeartRadio
        if (key == 17) {
            sourceCode = "HR";
            return sourceCode;
        }
        // 喜马拉雅
        if (key == 15) {
            sourceCode = "XM";
            return sourceCode;
        }
        // spotify
        if (key == 22) {
            sourceCode = "SP";
            return sourceCode;
        }
        // Qingting
        if (key == 14) {
            sourceCode = "QT";
            return sourceCode;
        }

        // qqmusic
        if (key == 3) {
            sourceCode = "QQ";
            return sourceCode;
        }

        // Tidal
        if (key == 18) {
            sourceCode = "TD";
            return sourceCode;
        }
        // vTuner
        if (key == 25) {
            sourceCode = "VT";
            return sourceCode;
        }
        // Rhapsody
        if (key == 23) {
            sourceCode = "NPT";
            return sourceCode;
        }
        // Aldi Life Musik
        if (key == 31) {
            sourceCode = "ALM";
            return sourceCode;
        }
        // Qobuz
        if (key == 27) {
            sourceCode = "QBZ";
            return sourceCode;
        }

        // radio.net
        if (key == 29) {
            sourceCode = "RN";
            return sourceCode;
        }

        // deezer
        if (key == 28) {
            sourceCode = "DZ";
            return sourceCode;
        }

        // netease
        if (key == 30) {
            sourceCode = "NETEASE";
            return sourceCode;
        }

        // prime
        if (key == 19) {
            sourceCode = "PM";
            return sourceCode;
        }

        // tunein local
        if (key == 9) {
            sourceCode = "TUN";
            return sourceCode;
        }

        return sourceCode;
    }

    /**
     * Builds a MainItem holding the display name, icon and key for a code. It leaves bOpen,
     * bVisible and bEnable false for the caller to set, and returns null for an unknown code,
     * which both list builders skip. "TI" and "TUN" share a display name and differ only in key
     * and icon.
     */
    private static MainItem createSourceItem(Context context, String code) {
        MainItem item = null;
        context.getResources();
        // pandora
        if (code.equals("PD")) {
            String name = SkinStrings.getString("Pandora");
            int iconId = R.drawable.sourcemanage_sourcehome_005_selected;
            int key = 21;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // TuneIn
        if (code.equals("TI")) {
            String name = SkinStrings.getString("content_TuneIn");
            int iconId = R.drawable.sourcemanage_sourcehome_006_selected;
            int key = 16;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // 豆瓣
        if (code.equals("DB")) {
            String name = SkinStrings.getString("content_DOUBAN");
            int iconId = R.drawable.sourcemanage_sourcehome_007_selected;
            int key = 11;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // iHeartRadio
        if (code.equals("HR")) {
            String name = SkinStrings.getString("iHeartRadio");
            int iconId = R.drawable.sourcemanage_sourcehome_008_selected;
            int key = 17;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // 喜马拉雅
        if (code.equals("XM")) {
            String name = SkinStrings.getString("content_XIMALAYA");
            int iconId = R.drawable.sourcemanage_sourcehome_009_selected;
            int key = 15;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // spotify
        if (code.equals("SP")) {
            String name = SkinStrings.getString("Spotify");
            int iconId = R.drawable.sourcemanage_sourcehome_010_default;
            int key = 22;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // Qingting
        if (code.equals("QT")) {
            String name = SkinStrings.getString("qingtingfm_QINGTINGFM");
            int iconId = R.drawable.sourcemanage_sourcehome_011_selected;
            int key = 14;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // qqmusic
        if (code.equals("QQ")) {
            String name = SkinStrings.getString("content_QQMusic");
            int iconId = R.drawable.sourcemanage_sourcehome_012_selected;
            int key = 3;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // Tidal
        if (code.equals("TD")) {
            String name = SkinStrings.getString("TIDAL");
            int iconId = R.drawable.sourcemanage_sourcehome_013_selected;
            int key = 18;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        if (code.equals("VT")) {
            String name = SkinStrings.getString("content_vTuner");
            int iconId = R.drawable.sourcemanage_sourcehome_018_selected;
            int key = 25;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        if (code.equals("NPT")) {
            String name = SkinStrings.getString("Napster");
            int iconId = R.drawable.sourcemanage_sourcehome_016_selected;
            int key = 23;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // AldiLifeMusik
        if (code.equals("ALM")) {
            String name = SkinStrings.getString("Aldi Life Musik");
            int iconId = R.drawable.sourcemanage_sourcehome_aldi_selected;
            int key = 31;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }
        // Qobuz
        if (code.equals("QBZ")) {
            String name = SkinStrings.getString("content_Qobuz");
            int iconId = R.drawable.sourcemanage_sourcehome_022_selected;
            int key = 27;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // radio.net
        if (code.equals("RN")) {
            String name = SkinStrings.getString("radio.net");
            int iconId = R.drawable.sourcemanage_sourcehome_025_selected;
            int key = 29;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // deezer
        if (code.equals("DZ")) {
            String name = SkinStrings.getString("Deezer");
            int iconId = R.drawable.sourcemanage_sourcehome_024_selected;
            int key = 28;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // netease
        if (code.equals("NETEASE")) {
            String name = SkinStrings.getString("content_WANGYIYUN");
            int iconId = R.drawable.sourcemanage_sourcehome_netease_selected;
            int key = 30;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // prime
        if (code.equals("PM")) {
            String name = SkinStrings.getString("primemusic_primemusic_Amazon_Music");
            int iconId = R.drawable.prime_music_icon;
            int key = 19;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        // tunein local music
        if (code.equals("TUN")) {
            String name = SkinStrings.getString("content_TuneIn");
            int iconId = R.drawable.tunein_logo_menu_n;
            int key = 9;
            item = new MainItem();
            item.Name = name;
            item.Key = key;
            item.icon_ID = iconId;
            return item;
        }

        return item;
    }

    /**
     * Turns a MainItem into a side-menu entry by its key, with an icon, a display name and a fixed
     * tag string; a key without a branch gives null, which getMenuSlideItems drops.
     */
    private static MenuSlideItem createMenuItem(Context context, MainItem item) {
        context.getResources();
        MenuSlideItem menuItem = null;

        // pandora
        if (item.Key == 21) {
            String name = SkinStrings.getString("Pandora");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_pandora, name, "pandora");
            return menuItem;
        }
        // TuneIn
        if (item.Key == 16) {
            String name = SkinStrings.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_tune, name, "TuneIn");
            return menuItem;
        }
        // 豆瓣
        if (item.Key == 11) {
            String name = SkinStrings.getString("content_DOUBAN");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_douban, name, "douban");
            return menuItem;
        }
        // 喜马拉雅
        if (item.Key == 15) {
            String name = SkinStrings.getString("content_XIMALAYA");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_ximalaya, name, "Ximalaya");
            return menuItem;
        }

        // qqmusic
        if (item.Key == 3) {
            String name = SkinStrings.getString("content_QQMusic");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_qqplayer, name, "QQPlayer");
            return menuItem;
        }

        // iHeartRadio
        if (item.Key == 17) {
            String name = SkinStrings.getString("iheartradio_iHeartRadio");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_iheartradio, name, "IHeartRadio");
            return menuItem;
        }

        // Qingting
        if (item.Key == 14) {
            String name = SkinStrings.getString("qingtingfm_QINGTINGFM");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_qingting, name, "Qingtingfm");
            return menuItem;
        }

        // spotify
        if (item.Key == 22) {
            String name = SkinStrings.getString("Spotify");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_spotify, name, "spotify");
            return menuItem;
        }

        // Tidal
        if (item.Key == 18) {
            String name = SkinStrings.getString("TIDAL");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_tidal, name, "TiDal");
            return menuItem;
        }

        if (item.Key == 25) {
            String name = SkinStrings.getString("content_vTuner");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_vtuner, name, "vTuner");
            return menuItem;
        }

        if (item.Key == 23) {
            String name = "Napster";
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_rhapsody, name, "Rhapsody");
            return menuItem;
        }
        // aldi
        if (item.Key == 31) {
            String name = SkinStrings.getString("Aldi Life Musik");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_aldi, name, "Aldi Life Muisk");
            return menuItem;
        }

        // Qobuz
        if (item.Key == 27) {
            String name = SkinStrings.getString("content_Qobuz");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_qobuz, name, "Qobuz");
            return menuItem;
        }

        // radio.net
        if (item.Key == 29) {
            String name = SkinStrings.getString("radio.net");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_radionet, name, "radiode");
            return menuItem;
        }

        // deezer
        if (item.Key == 28) {
            String name = SkinStrings.getString("Deezer");
            menuItem = new MenuSlideItem(R.drawable.selector_icon_menu_deezer, name, "deezer");
            return menuItem;
        }

        // netease
        if (item.Key == 30) {
            String name = SkinStrings.getString("content_WANGYIYUN");
            menuItem = new MenuSlideItem(R.drawable.sourcemanage_sourcehome_netease_selected, name, "NetEase");
            return menuItem;
        }

        // prime
        if (item.Key == 19) {
            String name = SkinStrings.getString("primemusic_primemusic_Amazon_Music");
            menuItem = new MenuSlideItem(R.drawable.prime_music_icon, name, "Prime");
            return menuItem;
        }

        // tunein local music
        if (item.Key == 9) {
            String name = SkinStrings.getString("content_TuneIn");
            menuItem = new MenuSlideItem(R.drawable.select_icon_menu_new_tune, name, "newTuneIn");
            return menuItem;
        }

        return menuItem;
    }

    /**
     * 去掉给定音源key的音源.
     *
     * @param source 源
     * @param keys
     * @return
     */
    public static List<MainItem> excludeSources(List<MainItem> source, int... keys) {
        // A null or empty input returns null rather than an empty list, so callers must handle
        // null.
        if (null == source || source.size() == 0) {
            return null;
        }

        // Copies, in order, every item whose key is not in keys; with no keys given, the result is
        // a full copy. Example: excluding 21 and 19 from items with keys 21, 16 and 19 leaves only
        // the item with key 16.
        List<MainItem> object = new ArrayList<MainItem>();
        for (int i = 0; i < source.size(); i++) {
            MainItem item = source.get(i);
            int sourceKey = item.Key;
            if (!containsSourceKey(sourceKey, keys)) {
                object.add(item);
            }
        }
        return object;
    }

    /**
     * Linear scan of keys for sourceKey; a null or empty key list never matches.
     */
    private static boolean containsSourceKey(int sourceKey, int... keys) {
        if (keys == null || keys.length == 0) {
            return false;
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == sourceKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得可显示的音源列表
     *
     * @param context
     * @return
     */
    public static List<MainItem> loadOpenSourceItems(Context context) {

        // Used only when getVisibleSourceItems returns null, in which case these four codes are
        // built without any device support check.
        String sourceCodeList = "DB,XM,QT,QQ";
        // 是否有音源管理，获取之
        List<MainItem> items = getVisibleSourceItems(context);
        // With a visible list, only keys 15, 14 and 3 are carried over, as "XM", "QT" and "QQ" in
        // visible order, and every other source is left out. Example: visible keys 22, 15 and 3
        // give "XM,QQ,".
        if (items != null) {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                MainItem item = items.get(i);
                if (item.Key == 15) {
                    sb.append("XM,");
                } else if (item.Key == 14) {
                    sb.append("QT,");
                } else if (item.Key == 3) {
                    sb.append("QQ,");
                }
            }
            sourceCodeList = sb.toString();
        }

        // split drops the trailing empty piece; the isEmpty check below skips any other empty
        // piece, such as the single "" that split returns when no key matched.
        String[] codes = sourceCodeList.split(",");
        List<MainItem> models = new ArrayList<MainItem>();

        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            MainItem item = createSourceItem(context, code);
            if (item != null) {
                // Open state comes from preferences, while visible and enabled are set true
                // without a further device check.
                item.bOpen = isSourceOpenInPrefs(context, code);
                item.bVisible = true;
                item.bEnable = true;
                models.add(item);
            }
        }
        return models;
    }

    /**
     * 获得可见的音源列表
     *
     * @param context 句柄
     * @return
     */
    public static List<MainItem> getVisibleSourceItems(Context context) {

        // Falls back to the application context when none is passed; only if that is also null
        // does the method return null.
        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }
        if (context == null) {
            return null;
        }
        // An empty code list, for example one built when the device supports no source, gives null
        // rather than an empty list.
        if (TextUtils.isEmpty(sourceCodeList)) {
            return null;
        }
        String[] codes = sourceCodeList.split(",");
        if (codes == null || codes.length == 0) {
            return null;
        }

        List<MainItem> models = new ArrayList<MainItem>();

        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // Codes that createSourceItem does not know yield null and are skipped without notice.
            MainItem item = createSourceItem(context, code);
            if (item != null) {
                // 记录设备当前支持的音源
                if (isSourceSupported(item.Key)) {
                    // Only sources the selected device supports are kept, each marked visible and
                    // enabled, with its saved or default open state.
                    item.bOpen = isSourceOpenInPrefs(context, code);
                    item.bVisible = true;
                    item.bEnable = true;
                    models.add(item);

                }
            }
        }

        // if primeMusic && not support, then remove this item
        // firmware released before 20190710 does not support prime
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // Prime (key 19) is removed when the selected device reports a numeric release value below
        // the threshold; a release that does not parse as an integer is logged, and the list stays
        // as it is.
        if (deviceItem != null && deviceItem.devStatus != null && !TextUtils.isEmpty(deviceItem.devStatus.release)) {
            String deviceReleaseDate = deviceItem.devStatus.release;
            try {
                int release = Integer.parseInt(deviceReleaseDate);
                if (release < 20190710) {
                    // If no source passed the support check, models is empty here and
                    // excludeSources returns null, so this method can return null even when codes
                    // existed.
                    List<MainItem> excludePrimeResult = excludeSources(models, 19);
                    models = excludePrimeResult;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return models;
    }

    /**
     * 是否支持音源
     *
     * @param sourceKey 音源key
     * @return
     */
    public static boolean isSourceSupported(int sourceKey) {
        // With no selected device, every source counts as supported; this is also what
        // buildSourceCodes sees if no device has been selected when the class loads.
        DeviceItem selectItem = WAApplication.instance.selectedDevice;
        if (selectItem == null) {
            return true;
        }

        // Aldi Life Musik is always treated as supported
        if (sourceKey == 31) {
            return true;
        }
        // Support is judged from the device status fields capability, plm_support and one stream
        // mask, combined into CapabilityBits.
        int streams = selectItem.devStatus.streams;
        int plm_support = selectItem.devStatus.plm_support;
        int cap = selectItem.devStatus.capability;
        int streamAll = selectItem.devStatus.streamAll;
        // fall back to streams when streamAll is unset
        if (streamAll != -1) {
            // streamAll of -1 means it was not reported, so streams takes its place.
            // CapabilityChecker.supportsSource makes the final decision, and any key it rejects
            // gives false.
            CapabilityBits bit = new CapabilityBits(cap, plm_support, streamAll);
            if (CapabilityChecker.supportsSource(bit, sourceKey)) {
                return true;
            }
        } else {
            CapabilityBits bit = new CapabilityBits(cap, plm_support, streams);
            if (CapabilityChecker.supportsSource(bit, sourceKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得可见的音源列表
     *
     * @param context
     * @return
     */
    public static List<MenuSlideItem> getMenuSlideItems(Context context) {

        if (context == null) {
            context = WAApplication.instance.getApplicationContext();
        }
        if (context == null) {
            return null;
        }
        List<MainItem> items = getVisibleSourceItems(context);

        List<MenuSlideItem> models = new ArrayList<MenuSlideItem>();
        // Stays true when the visible list is null or every visible item is open; a single closed
        // item makes it false.
        boolean allOpen = true;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MainItem item = items.get(i);
                if (item.bOpen) {
                    // Only open items become menu entries; an open item whose key has no menu
                    // mapping is dropped without affecting allOpen.
                    MenuSlideItem temp = createMenuItem(context, item);
                    if (temp != null) {
                        models.add(temp);
                    }
                } else {
                    allOpen = false;
                }
            }
        }
        // The shared flag reflects whichever call to this method ran most recently.
        allSourcesOpen = allOpen;
        return models;
    }

    /**
     * Stores each item's bOpen under its source code in the region's preferences file, where
     * isSourceOpenInPrefs reads it back. Items with unknown keys are skipped, and a null or empty
     * list writes nothing.
     */
    public static void saveOpenStates(Context context, List<MainItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(openStatusPrefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (int i = 0; i < items.size(); i++) {

            MainItem item = items.get(i);
            boolean flag = item.bOpen;
            String source_code = getSourceCode(item.Key);
            if (!TextUtils.isEmpty(source_code)) {
                edit.putBoolean(source_code, flag);
            }
        }
        // commit writes synchronously, so a read that follows sees the new values.
        edit.commit();
    }

    // 下面是获取闹钟的音源列表
    public static List<AlarmMusicItem> getAlarmSourceItems(Context context) {
        context.getResources();
        // Builds the alarm source list from the shared code string in a fixed order; each entry
        // carries a display name, the type value 2 and a tag string. Membership is tested with
        // String.contains on the whole comma-separated string, not code by code.
        List<AlarmMusicItem> infos = new ArrayList<AlarmMusicItem>();
        if (sourceCodeList.contains("TI")) {
            String name = SkinStrings.getString("content_TuneIn");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "TuneIn");
            infos.add(info);
        }
        if (sourceCodeList.contains("DB")) {
            String name = SkinStrings.getString("content_DOUBAN");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "Douban");
            infos.add(info);
        }

        if (sourceCodeList.contains("HR")) {
            String name = SkinStrings.getString("iHeartRadio");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "iHeartRadio");
            infos.add(info);
        }
        // 喜马拉雅
        if (sourceCodeList.contains("XM")) {
            String name = SkinStrings.getString("content_XIMALAYA");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "Ximalaya");
            infos.add(info);
        }
        // 蜻蜓FM
        if (sourceCodeList.contains("QT")) {
            String name = SkinStrings.getString("qingtingfm_QINGTINGFM");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "Qingtingfm");
            infos.add(info);
        }
        // Napster
        if (sourceCodeList.contains("NPT")) {
            String name = SkinStrings.getString("NAPSTER");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "Rhapsody");
            infos.add(info);
        }
        // TIDAL
        if (sourceCodeList.contains("TD")) {
            String name = SkinStrings.getString("TIDAL");
            AlarmMusicItem info = new AlarmMusicItem(name, 2, "Tidal");
            infos.add(info);
        }

        // A music share entry with type value 3 is added last, only when the device list manager
        // reports at least one menu device and the hideMusicShare config flag is off.
        int deviceCount = DeviceListManager.getInstance().getMenuDeviceCount();
        if (deviceCount > 0 && !AppConfig.hideMusicShare) {
            String name = SkinStrings.getString("mymusic_Home_Music_Share");
            AlarmMusicItem info = new AlarmMusicItem(name, 3, "UPnPServer");
            infos.add(info);
        }

        return infos;
    }
}
