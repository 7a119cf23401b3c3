/*
 * Music-service event: the shared event fields plus one nested data object, built in the
 * constructor from the last three arguments in order.
 */
package com.zentalia.statisticslibrary.bean;

public class EventMusicServiceBean extends BaseEventBean {

    private MusicServiceData data;


    public EventMusicServiceBean(int formatVersion, String uuid, String origin,
                                 String action, String currentTime,
                                 String serviceName, String page, String music) {
        super(formatVersion, uuid, origin, action, currentTime);
        // The data object is made once and never replaced, as there is no setter.
        this.data = new MusicServiceData(serviceName, page, music);
    }

    public MusicServiceData getData() {
        return data;
    }


    /**
     * Non-static, so each instance is tied to an enclosing event bean; outside code cannot create
     * one without such a bean, and the constructor above is where this happens.
     */
    public class MusicServiceData {

        private String serviceName;
        private String page;
        private String music;

        public MusicServiceData(String serviceName, String page, String music) {
            this.serviceName = serviceName;
            this.page = page;
            this.music = music;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getPage() {
            return page;
        }

        public String getMusic() {
            return music;
        }
    }
}
