/*
 * Describes one menu entry with a title, a type string and a group that defaults to content. The
 * icon comes either as a resource id or a resource name; the constructor used leaves the other
 * icon field at 0 or null.
 */
package com.galsaza.model;

import java.io.Serializable;

public class MenuSlideItem implements Serializable
{
    public static enum EnumSlideGroup {
		TYPE_SEPERATOR_GROUP,
		TYPE_CONTENT_GROUP,
		TYPE_PLM_SWITCHMODE_GROUP,
		TYPE_PLM_COMING_SOON
	};

	public String title;
	public int iconID;
	public String resName;
    public String type;
	public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;


    public String getType() {
        return type;
    }
    
	public MenuSlideItem(int iconID, String title, String type) {
		this.iconID = iconID;
		this.title = title;
        this.type = type;
	}

	public MenuSlideItem(String resName, String title, String type) {
		this.resName = resName;
		this.title = title;
		this.type = type;
	}

	public void setSlideGroup(EnumSlideGroup group) {
		slideGroup = group;
	}
}
