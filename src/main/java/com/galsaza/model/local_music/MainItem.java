package com.galsaza.model.local_music;

import java.io.Serializable;

public class MainItem implements Serializable {
    public String Name = "";
    public int icon_ID = 0;
    /**
     * -1 marks an item that has no source key yet; real keys in MusicSourceConfig are all
     * positive.
     */
    public int Key = -1;
    /**
     * Stays false until it is set from the saved open state.
     */
    public boolean bOpen = false; // if open
    public boolean bVisible = false; // if supported by device
    public boolean bEnable = false; // if sources loaded correct

}
