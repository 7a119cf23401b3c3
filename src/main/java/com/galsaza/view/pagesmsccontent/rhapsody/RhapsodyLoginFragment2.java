package com.galsaza.view.pagesmsccontent.rhapsody;

/**
 * The Napster page opened for a speaker that is already logged in: the user's music menu.
 */
public class RhapsodyLoginFragment2 extends RhapsodyMenuFragment {
}
