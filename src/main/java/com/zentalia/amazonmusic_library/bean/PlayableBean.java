/*
 * Read-only playables entry: its self reference, explicit flag and trackDefinition.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * One entry of a browse page's playables table.
 */
public class PlayableBean {
    private String self;
    /**
     * Kept as a String; a null here becomes "false" once passed to NodeInfo.setIsExplicit.
     */
    private String isExplicit;
    private Object trackDefinition;

    public String getSelf() {
        return self;
    }

    public String getIsExplicit() {
        return isExplicit;
    }

    public Object getTrackDefinition() {
        return trackDefinition;
    }
}
