package com.galsaza.view.pagesdevconfig;

import com.galsaza.utils.upgrade.UpdateInfo2;

import java.io.Serializable;

/**
 * A speaker's force-update reply, kept on its DeviceItem, which travels in intents.
 */
public class UpdateInfo extends UpdateInfo2 implements Serializable {
}
