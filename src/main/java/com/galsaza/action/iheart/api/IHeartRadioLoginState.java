/*
 * Holds one app-wide static flag that the iHeartRadio pages read and set.
 */
package com.galsaza.action.iheart.api;

/**
 * Login state shared by the iHeartRadio pages. skipLogoutDialog set to true makes the next
 * logged-out notice be skipped once, as after a logout the user asked for.
 */
public class IHeartRadioLoginState {
    public static boolean skipLogoutDialog = false;
}
