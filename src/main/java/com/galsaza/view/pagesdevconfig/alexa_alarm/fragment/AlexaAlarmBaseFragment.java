/*
 * Applies the theme colors from ThemeColors to a page: the page background, the header bar, the
 * header title's text, and the back and search buttons. initPageView stops early when the page or
 * its header view is missing. Each button is themed only when it exists, is a Button, and both its
 * icon drawable and its color list are non-null.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import config.ThemeColors;

public class AlexaAlarmBaseFragment extends PresetFragment {
    public View rootView;

    @Override
    public void initPageView(View pageView) {
        if (pageView == null) {
            return;
        }

        pageView.setBackgroundColor(ThemeColors.backgroundColor);

        View v = pageView.findViewById(R.id.vheader);
        // Without the header no child view can be reached, so the title and the buttons keep their
        // layout colors.
        if (v == null) {
            return;
        }

        v.setBackgroundColor(ThemeColors.headerColor);

        View back = v.findViewById(R.id.vback);
        if (back != null && back instanceof Button) {
            Drawable drawable = SkinStrings.getDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
            // The color list is built from the text and accent colors. It sets the button's text
            // color and also tints its background icon.
            ColorStateList stateList = SkinStrings.getColorList(ThemeColors.textColor, ThemeColors.accentColor);
            if (stateList != null && drawable != null) {
                ((Button) back).setTextColor(stateList);
                back.setBackground(SkinStrings.tintDrawable(drawable, stateList));
            }
        }

        View title = v.findViewById(R.id.vtitle);
        if (title != null && title instanceof TextView) {
            ((TextView) title).setTextColor(ThemeColors.textColor);
        }

        View more = v.findViewById(R.id.vmore);
        if (more != null && more instanceof Button) {
            // The search button gets the same treatment as the back button, but its icon is tinted
            // before it is applied.
            Drawable drawable = SkinStrings.getDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_navigation_search));
            ColorStateList stateList = SkinStrings.getColorList(ThemeColors.textColor, ThemeColors.accentColor);
            if (stateList != null && drawable != null) {
                drawable = SkinStrings.tintDrawable(drawable, stateList);
                ((Button) more).setTextColor(stateList);
                more.setBackground(drawable);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
