package com.zentalia.bonjour.options;

/**
 * Settings of the service search: keep a socket open to each speaker (keepAlive), follow the
 * Wi-Fi state (wifiMonitor), and cache resolved services (databaseCache). The instance flags
 * default to false, true, false, matching the static fields. Instances are made only through
 * Builder.
 */
public class Options {
    public static boolean keepAlive = false;
    public static boolean wifiMonitor = true;
    public static boolean databaseCache = false;

    private boolean flagOne = false;
    private boolean flagTwo = true;
    private boolean flagThree = false;

    private Options(boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    public boolean isKeepAlive(){ return flagOne; }
    public boolean isWifiMonitor(){ return flagTwo; }
    public boolean isDatabaseCache(){ return flagThree; }

    /**
     * The builder defaults are the same as Options', so build() with no changes gives false, true,
     * false.
     */
    public static class Builder{
        private boolean flagOne = false;
        private boolean flagTwo = true;
        private boolean flagThree = false;

        public Builder(){
        }

        public Options build() {
            return new Options(this.flagOne, this.flagTwo, this.flagThree);
        }
    }

}
