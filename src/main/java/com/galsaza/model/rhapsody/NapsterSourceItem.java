/*
 * Play queue source extending SourceItemBase with one field; loginUserName starts empty.
 */
package com.galsaza.model.rhapsody;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * A Napster play queue's source: the speaker plays it as the named user.
 */
public class NapsterSourceItem extends SourceItemBase {
	public String loginUserName = "";
}
