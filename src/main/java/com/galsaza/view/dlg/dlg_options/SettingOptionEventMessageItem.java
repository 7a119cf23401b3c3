package com.galsaza.view.dlg.dlg_options;

/**
 * The event posted on the event bus when a setting page opened from the speaker's options closes.
 */
public class SettingOptionEventMessageItem {
}
