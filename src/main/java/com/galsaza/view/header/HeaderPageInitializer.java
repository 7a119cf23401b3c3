/*
 * Prepares a page view: it paints the page background, finds the R.id.vheader child and, if
 * present, styles it with a DefaultHeaderStyler that is created on first use.
 */
package com.galsaza.view.header;

import android.view.View;

import com.galsaza.qasplayer.R;
import config.ThemeColors;

public class HeaderPageInitializer implements PageInitializer {
    HeaderStyler styler;

    @Override
    public void initPageView(View v) {
        if (null == v) {
            return;
        }
        v.setBackgroundColor(ThemeColors.pageBackgroundColor);
        View header = v.findViewById(R.id.vheader);
        if (null == header) {
            return;
        }

        // The styler is created lazily and kept, so later pages reuse the same instance.
        if (null == styler) {
            styler = new DefaultHeaderStyler();
        }
        if (null != styler) {
            styler.applyStyle(header);
        }

    }
}
