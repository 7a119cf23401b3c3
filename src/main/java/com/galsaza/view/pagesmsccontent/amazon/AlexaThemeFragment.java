/*
 * Restyles a page view for the Alexa theme. It sets the root background to either a plain
 * ThemeColors color or a launch image, chosen by AppConfig.useColorBackground. It colors the
 * device name and replaces the back and setting icons with drawables passed through SkinStrings
 * filters built from ThemeColors. Each child is looked up by id and skipped when absent, so
 * layouts that lack some of these views still work. The lifecycle overrides only delegate to
 * PresetFragment.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.PresetFragment;

import config.AppConfig;
import config.ThemeColors;

/**
 * Applies the Alexa theme: background, device name color and tinted back and setting buttons.
 */
public class AlexaThemeFragment extends PresetFragment {

	 @Override
	 public void initPageView(View pager)
	 {
		 // A null page leaves everything untouched, since every later step dereferences it.
		 if (pager == null)
			 return;
		 
		 Drawable drawableBG = null;
			
		if(AppConfig.useColorBackground)
		{
			drawableBG = new ColorDrawable(ThemeColors.backgroundColor);
		}
		else
		{
			drawableBG = WAApplication.instance.getResources().getDrawable( R.drawable.launchflow_launchimage_001_an);
		}
		// Only a non-null drawable replaces the page background; otherwise the layout's own
		// background stays.
		if(drawableBG != null)
		{
			pager.setBackground(drawableBG);        		
		}
		TextView deviceNameView = (TextView)pager.findViewById(R.id.device_name);
		if(deviceNameView != null)
		{
			deviceNameView.setTextColor(ThemeColors.primaryTextColor);
		}
		
		ImageView btnBack = (ImageView)pager.findViewById(R.id.alexa_back);
		if(btnBack != null)
		{
			Drawable leftImage = WAApplication.instance.getResources().getDrawable(
					R.drawable.select_icon_menu_back);
			// The back icon is tinted from iconColor and pressedColor, while the setting icon
			// below uses primaryTextColor and secondaryTextColor, so the two buttons can differ in
			// tint.
			btnBack.setImageDrawable(SkinStrings.applyFilter(
					SkinStrings.copyDrawable(leftImage), 
					SkinStrings.colorFilter( ThemeColors.iconColor,ThemeColors.pressedColor)));
			
		}
		ImageView btnAlexaSetting = (ImageView)pager.findViewById(R.id.alexa_setting);
		if(btnAlexaSetting != null)
		{
			Drawable leftImage = WAApplication.instance.getResources().getDrawable(
					R.drawable.select_icon_dev_setting);
			btnAlexaSetting.setImageDrawable(SkinStrings.applyFilter(
					SkinStrings.copyDrawable(leftImage), 
					SkinStrings.colorFilter( ThemeColors.primaryTextColor,ThemeColors.secondaryTextColor)));
			
		}
	 }
	 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
        
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
