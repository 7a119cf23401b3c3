/*
 * Holds a named equalizer level that is fixed at construction, plus a tag string that can change
 * later; the tag field is also public.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.model;

public class EqualizerSetting {
    private String name = "";
    private int value = 0;
    public String tag = "";

    public EqualizerSetting(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
