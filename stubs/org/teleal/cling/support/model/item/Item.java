/* Stand-in for Cling's Item, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

/** A DIDL item, such as a track. */
public class Item extends DIDLObject {
}
