/*
 * Opens with an empty FrameLayout as its whole content.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Full-screen host that the play views open from their title; the extras say which page it is
 * for. No page of the app is written for it yet, so it shows an empty screen until Back.
 */
public class FragGlobalActivity extends FragmentActivity {
    /**
     * Keys for the intent extras. The onCreate here reads none of them, so any values passed do
     * not change the screen.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PAGE_TYPE = "page_type";
    public static final String FRAG_TYPE = "frag_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
