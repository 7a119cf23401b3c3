/*
 * Adds nothing to LinkFailedFragment and inherits all its behavior.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

public class SimpleLinkFragment extends LinkFailedFragment {
}
