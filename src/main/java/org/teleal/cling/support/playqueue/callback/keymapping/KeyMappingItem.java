/*
 * Plain holder of one preset key's fields, all empty by default. toString shows only name, url and
 * source, leaving out picture, metadata and radio flag.
 */
package org.teleal.cling.support.playqueue.callback.keymapping;

/** One preset key of a speaker: its name, play URL, picture, metadata, source and radio flag. */
public class KeyMappingItem {
    public String name = "";
    public String url = "";
    public String picUrl = "";
    public String metadata = "";
    public String source = "";
    public boolean isRadio = false;

    @Override
    public String toString() {
        return "KeyMappingItem [name=" + name + ", url=" + url + ", source=" + source + "]";
    }
}
