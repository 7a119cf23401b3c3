/*
 * Holds a title with its position, plus a depth that starts at 0 and can be changed later through
 * setDepth.
 */
package com.galsaza.model;

public class IndexedItem {
    public int position;

    public int depth;
    public String title;

    public IndexedItem(String _title, int _position) {
        this.depth = 0;
        this.title = _title;
        this.position = _position;
    }

    public void setDepth(int _depth) {
        this.depth = _depth;
    }
}
