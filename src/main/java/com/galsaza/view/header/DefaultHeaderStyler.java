/*
 * Colors a page header to the current theme. It sets the header background, then tints the back
 * button, title and "more" button found by their ids. Both buttons get the same
 * header-text/highlight color state list, applied to their text and to a tinted background icon.
 * The back button gets a back-arrow icon and the more button gets a search icon. A missing header,
 * or a child that is absent or of the wrong widget type, is skipped.
 */
package com.galsaza.view.header;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import config.ThemeColors;

public class DefaultHeaderStyler implements HeaderStyler {
    Resources resources;

    public DefaultHeaderStyler() {
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void applyStyle(View header) {
        // A null header is ignored so callers can pass a lookup result without checking it.
        if (null == header) {
            return;
        }
        header.setBackgroundColor(ThemeColors.headerBackgroundColor);

        View back = header.findViewById(R.id.vback);
        // The instanceof check keeps the Button cast safe, and the tint is applied only when both
        // the drawable and the color list exist.
        if (null != back && (back instanceof Button)) {
            Drawable drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().
                    getDrawable(R.drawable.select_icon_menu_back));
            ColorStateList colorList = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.highlightTextColor);
            // The same color list drives both the label and the tinted icon, so both switch to the
            // highlight color together.
            if (null != colorList && null != drawable) {
                ((Button) back).setTextColor(colorList);
                back.setBackground(SkinStrings.tintDrawable(drawable, colorList));
            }
        }

        View title = header.findViewById(R.id.vtitle);
        if (null != title && (title instanceof TextView)) {
            ((TextView) title).setTextColor(ThemeColors.headerTextColor);
        }
        // Unlike the back button, this one shows the search icon while using the same colors.
        View more = header.findViewById(R.id.vmore);
        if (null != more && (more instanceof Button)) {
            Drawable drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().
                    getDrawable(R.drawable.select_icon_navigation_search));
            ColorStateList colorList = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.highlightTextColor);
            if (null != colorList && null != drawable) {
                Drawable sd = SkinStrings.tintDrawable(drawable, colorList);
                ((Button) more).setTextColor(colorList);
                more.setBackground(sd);
            }
        }
    }
}
