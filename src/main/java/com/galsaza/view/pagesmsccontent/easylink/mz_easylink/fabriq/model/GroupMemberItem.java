/*
 * Holds one speaker in a group picker: its uuid, its DeviceItem, whether it is ticked and whether
 * it may be ticked.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model;

import com.galsaza.model.DeviceItem;

/**
 * A speaker offered for a group, and whether it is ticked.
 */
public class GroupMemberItem {
    /**
     * Public as well as behind getUuid and setUuid, so callers can also write it directly.
     */
    public String uuid;
    private boolean checked;
    /**
     * New items start unticked and selectable.
     */
    private boolean selectable = true;
    private DeviceItem device;

    /** Copies every field of src into dst. */
    public static void copy(GroupMemberItem dst, GroupMemberItem src) {
        // Shallow copy: afterwards dst shares src's DeviceItem object rather than holding its own.
        dst.uuid = src.uuid;
        dst.checked = src.checked;
        dst.selectable = src.selectable;
        dst.device = src.device;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public DeviceItem getDevice() {
        return device;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }
}
