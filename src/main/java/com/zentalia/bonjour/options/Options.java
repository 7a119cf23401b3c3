package com.zentalia.bonjour.options;

/**
 * The instance flags default to false, true, false, matching the static fields. Instances are made
 * only through Builder.
 */
public class Options {
    public static boolean staticFlagOne = false;
    public static boolean staticFlagTwo = true;
    public static boolean staticFlagThree = false;

    private boolean flagOne = false;
    private boolean flagTwo = true;
    private boolean flagThree = false;

    private Options(boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    public boolean getFlagOne(){ return flagOne; }
    public boolean getFlagTwo(){ return flagTwo; }
    public boolean getFlagThree(){ return flagThree; }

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
