/*
 * Applies the theme colors to an alarm page's shared header: the page background, the header bar,
 * the title text, and a back button and a "more" button tinted with a normal/pressed color list.
 * Subclasses call initPageView with their inflated root. Any view it cannot find is skipped, so
 * pages that lack a header or some of its children still work.
 */
package com.galsaza.view.alarm;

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

public class AlarmFragmentBase extends PresetFragment{

	@Override
	public void initPageView(View container){
		// A null container, or a layout without the header view, returns early and leaves every
		// header child untouched.
		if (container == null) {
			return;
		}
		container.setBackgroundColor(ThemeColors.pageBackground);
		View header = container.findViewById(R.id.vheader);
		if (header == null) {
			return;
		}
		header.setBackgroundColor(ThemeColors.headerBackground);
		// 返回 按钮
		View backBtn = header.findViewById(R.id.vback);
		if (backBtn != null && backBtn instanceof Button) {
			Drawable img = WAApplication.instance.getResources().getDrawable(
					R.drawable.select_icon_menu_back);
			img = SkinStrings.wrapDrawable(img);
			ColorStateList cr = SkinStrings.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed);
			// The color list and the wrapped drawable must both be non-null; otherwise the back
			// button keeps its default background and text color.
			if (cr != null && img != null) {
				Drawable dl = SkinStrings.tintDrawable(img, cr);
				((Button) backBtn).setTextColor(cr);
				backBtn.setBackground(dl);
			}
		}
		// title 控件
		View title = header.findViewById(R.id.vtitle);
		if (title != null && title instanceof TextView) {
			((TextView) title).setTextColor(ThemeColors.headerText);
		}
		// more 按钮
		View more = header.findViewById(R.id.vmore);
		// The "more" button is tinted the same way as the back button, but with the search icon as
		// its background.
		if (more != null && more instanceof Button) {
			Drawable img = WAApplication.instance.getResources().getDrawable(
					R.drawable.select_icon_navigation_search);
			img = SkinStrings.wrapDrawable(img);
			ColorStateList cr = SkinStrings.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed);
			if (cr != null && img != null) {
				Drawable dl = SkinStrings.tintDrawable(img, cr);
				((Button) more).setTextColor(cr);
				more.setBackground(dl);
			}
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
