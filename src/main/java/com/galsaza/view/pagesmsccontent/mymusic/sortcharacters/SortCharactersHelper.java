/*
 * Gives one shared, stateless helper that turns a name into its sort key through PinyinConverter.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import com.galsaza.utils.pinyin.PinyinConverter;

/**
 * Gives the sort key of a name: Chinese characters become lowercase pinyin without tones, other
 * characters stay as they are.
 */
public class SortCharactersHelper {
    private static final SortCharactersHelper INSTANCE = new SortCharactersHelper();

    private SortCharactersHelper() {
    }

    public static SortCharactersHelper getInstance() {
        return INSTANCE;
    }

    /**
     * An empty string for a null name.
     */
    public String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        // The conversion is PinyinConverter's own; this class adds only the null check, so callers
        // can sort names that may be missing.
        return PinyinConverter.toPinyin(name);
    }
}
