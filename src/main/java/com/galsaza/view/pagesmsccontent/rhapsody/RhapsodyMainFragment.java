package com.galsaza.view.pagesmsccontent.rhapsody;

/**
 * The Napster start page once the speaker is logged in: the user's music menu.
 */
public class RhapsodyMainFragment extends RhapsodyMenuFragment {
}
