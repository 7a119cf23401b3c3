/*
 * Bundles the data of one preset: title, URLs, album list, paging and search values, queue name,
 * source type, metadata and radio station data. It also holds the Activity and View it works with.
 */
package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PresetModeItem implements Serializable{
    public String title;
    public String Url = "";
    public String searchUrl = "";
    public List<AlbumInfo> albumlist = new ArrayList<>();
    public Activity activity;
    public int page_count;
    public View parent;
    public long search_id;
    public int search_page;
    public String queueName = "";
    public String sourceType = "";
    public String strImgUrl;
    public String Metadata = "";
    public boolean isRadio = false;
    public String stationId = "";
    public String loginUserName = "";

    /**
     * Returns the current local time as yyyy-MM-dd HH:mm:ss after the prefix "_#~". That gives 22
     * characters for four-digit years, and a new formatter is built on each call.
     */
    public static String getLocalFormatTime(){
        SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
        Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
        String time    =   formatter.format(curDate);
        time = "_#~"+time;
        return time;
    }

}
