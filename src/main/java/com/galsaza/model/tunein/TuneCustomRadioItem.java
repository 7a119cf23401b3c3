/*
 * Plain holder; name and link are null and both flags are false until set.
 */
package com.galsaza.model.tunein;

/**
 * A stream URL the user saved under a name on the custom radio page; bEdit and bChecked are the
 * page's edit-mode state of the row.
 */
public class TuneCustomRadioItem {

    public String name;
    public String link;
    public boolean bEdit;
    public boolean bChecked;
}
