/* Stand-in for the speaker's alarm record of the Cling-based control API, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** One alarm of a speaker: name, what it plays, volume, when it rings, and whether it is on. */
public class AlarmInfo {
    public enum AlarmEnable { Disable, Enable }

    public enum AlarmMethod { PlayQueue, PlayKeyMap }

    public enum AlarmTrigger { Once, EveryDay }

    private String name;
    private String context = "";
    private int volume;
    private AlarmEnable enable = AlarmEnable.Enable;
    private AlarmMethod method = AlarmMethod.PlayQueue;
    private AlarmTrigger trigger = AlarmTrigger.Once;
    private String daysSpecial;
    private String utcTime;

    /** Converts "yyyy-MM-dd HH:mm:ss" from UTC to this phone's zone; null when it can't be read. */
    public static String utc2Local(String utcTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = utc.parse(utcTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The ring time in this phone's zone. */
    public String getLocalTime() {
        return utcTime == null ? null : utc2Local(utcTime);
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getContext() { return context; }

    public void setContext(String context) { this.context = context; }

    public int getVolume() { return volume; }

    public void setVolume(int volume) { this.volume = volume; }

    public AlarmEnable getEnable() { return enable; }

    public void setEnable(AlarmEnable enable) { this.enable = enable; }

    public AlarmMethod getMethod() { return method; }

    public void setMethod(AlarmMethod method) { this.method = method; }

    public AlarmTrigger getTrigger() { return trigger; }

    public void setTrigger(AlarmTrigger trigger) { this.trigger = trigger; }

    public String getDaysSpecial() { return daysSpecial; }

    public void setDaysSpecial(String daysSpecial) { this.daysSpecial = daysSpecial; }

    public String getUTCTime() { return utcTime; }

    public void setUTCTime(String utcTime) { this.utcTime = utcTime; }
}
