/*
 * Holds the settings for one message dialog: host activity, style code, title, message, and cancel
 * and confirm button texts and colors, defaulting to theme colors.
 */
package com.galsaza.view.dlg.msgdlg;

import android.app.Activity;

import config.ThemeColors;

import java.io.Serializable;

public class MessageDlgItem implements Serializable {
    public Activity activity;
    public int dlgStyle = -1;
    public String title = "";
    public String message = "";
    public String btnCancelText = "";
    public int btnCancelColor = ThemeColors.secondaryColor;
    public String btnConfimText = "";
    public int btnConfimColor = ThemeColors.primaryColor;
}
