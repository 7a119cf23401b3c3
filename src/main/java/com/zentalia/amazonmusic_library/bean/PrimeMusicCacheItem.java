/*
 * One row of the tb_cache table: each field matches a column (loadurl, loaddata, cachetime and
 * saveTime), all stored as text.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * A cached browse answer: its path, body, max-age and the second it was saved.
 */
public class PrimeMusicCacheItem {
    private String loadurl;
    private String loaddata;
    /**
     * cacheTime and saveTime are Strings, as the columns are text, so callers parse them before
     * any time arithmetic.
     */
    private String cacheTime;
    private String saveTime;

    public String getLoadurl() {
        return loadurl;
    }

    public void setLoadurl(String loadurl) {
        this.loadurl = loadurl;
    }

    public String getLoaddata() {
        return loaddata;
    }

    public void setLoaddata(String loaddata) {
        this.loaddata = loaddata;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }
}
