package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * A tag of a Qobuz playlist.
 */
public class TagsItem extends QobuzBaseItem {
}
