/*
 * Serializable model for one row of an Alexa settings list. It holds a title, a description, a row
 * type, checked, enabled and visible flags, and the setting the row stands for. By default it is a
 * visible, enabled, unchecked TYPE_LAN row with ID_LAN.
 */
package com.galsaza.model.alexa;

import java.io.Serializable;

public class AlexaSettingItem implements Serializable {
    /**
     * Row type values for the type field; setType accepts any int.
     */
    public static final int TYPE_LAN = 1;
    public static final int TYPE_OTHER = 2;
    /**
     * Java serializes enum constants by name, so renaming a constant breaks items that were
     * already serialized.
     */
    public enum SETTINGITEM_ID {
        ID_LAN,                //设备语言
        ID_REQUEST_SOUND,      //请求提示音
        ID_VOICE_CONTROL       //语音控制
    }
    private String title = "";
    private String desc = "";
    private int type = TYPE_LAN;
    private boolean inChecked = false;
    private boolean inEnable = true;
    private boolean bVisible = true;
    private SETTINGITEM_ID id = SETTINGITEM_ID.ID_LAN;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isInChecked() {
        return inChecked;
    }

    public void setInChecked(boolean inChecked) {
        this.inChecked = inChecked;
    }

    public boolean isInEnable() {
        return inEnable;
    }

    public void setInEnable(boolean inEnable) {
        this.inEnable = inEnable;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    public void setbVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }

    public SETTINGITEM_ID getId() {
        return id;
    }

    public void setId(SETTINGITEM_ID id) {
        this.id = id;
    }
}
