/*
 * Replaces the five hooks of EqSettingsFragment with the -5 to 5 range and Muzo's command strings.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

/**
 * The bass and treble page for Muzo speakers, whose MCU takes levels from -5 to +5 as
 * "MCU+PAS+B..&" and "MCU+PAS+T..&" and answers "MCU+PAS+GET&" with its settings, as
 * BassTrebleActivity speaks to it.
 */
public class MuzoEqFragment extends EqSettingsFragment {

    @Override
    protected int minLevel() {
        return -5;
    }

    @Override
    protected int maxLevel() {
        return 5;
    }

    @Override
    protected String queryCommand() {
        return "MCU+PAS+GET&";
    }

    @Override
    protected String bassCommand(int level) {
        // With %02d the sign counts toward the width, so level 4 gives "MCU+PAS+B04&" and level -3
        // gives "MCU+PAS+B-3&".
        return String.format("MCU+PAS+B%02d&", level);
    }

    @Override
    protected String trebleCommand(int level) {
        return String.format("MCU+PAS+T%02d&", level);
    }
}
