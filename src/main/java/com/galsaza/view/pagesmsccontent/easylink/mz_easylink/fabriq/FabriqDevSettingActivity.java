package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import androidx.fragment.app.FragmentActivity;

/**
 * Host of a speaker's settings pages; a voice page it hosts finishes it when done.
 */
public class FabriqDevSettingActivity extends FragmentActivity {
}
