/*
 * Carries the activity, the container id used when adding fragments and a where value, which
 * fragments hand on to each page they open, as LiveRadioFragment does through getFragmentActivity
 * and getFragId.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public class IHeartItemInfo implements Serializable {

    /**
     * Values for where; its default of 0 equals MUSIC.
     */
    public static final int MUSIC = 0;
    public static final int ALEXA_CLOCK = 1;
    public static final int LOCAL_CLOCK = 2;

    private FragmentActivity fragmentActivity;
    /**
     * Stays -1 until a container id is given through the constructor or setFragId.
     */
    private int fragId = -1;
    private int where = 0;

    public IHeartItemInfo() {
    }

    public IHeartItemInfo(FragmentActivity fragmentActivity, int fragId, int where) {
        this.fragmentActivity = fragmentActivity;
        this.fragId = fragId;
        this.where = where;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public int getWhere() {
        return where;
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public void setFragId(int fragId) {
        this.fragId = fragId;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public int getFragId() {
        return fragId;
    }
}
