package com.galsaza.adapter.deezer;

import com.galsaza.model.deezer.DeezerContent;

/**
 * Rows of a paged Deezer listing.
 */
public class ListAdapter2 extends DeezerBaseAdapter<DeezerContent> {
}
