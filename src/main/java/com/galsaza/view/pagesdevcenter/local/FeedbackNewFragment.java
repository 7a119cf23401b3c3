package com.galsaza.view.pagesdevcenter.local;

/**
 * The "submit a request" page: the web feedback form that SendDebugLogFragment hosts, with its
 * native log upload.
 */
public class FeedbackNewFragment extends SendDebugLogFragment {
}
