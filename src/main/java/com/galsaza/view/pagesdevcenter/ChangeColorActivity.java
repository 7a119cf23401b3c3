/*
 * Lets the user pick one of three color skins, preview it on this screen and apply it app-wide.
 * Choosing a radio button loads the matching skin package file through SkinLoader; its callback
 * stores the package path, resources and package name in fields and recolors the title, buttons
 * and window background as a preview. Only the Done button persists those values plus the skin
 * type and hands the resources to the application's skin manager before installing. The back
 * button just closes the screen and leaves the saved skin unchanged.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.skin.SkinColorResolver;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinLoader;
import com.galsaza.action.skin.SkinPaths;
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

public class ChangeColorActivity extends Activity {
	
	private TextView titleView = null;
	private Button backButton = null;
	private Button finishButton = null;
	private RadioGroup colorGroup = null;
	private RadioButton blackRadio = null;
	private RadioButton violetRadio = null;
	private RadioButton whiteRadio = null;
	
	// 0 = black, 1 = violet, 2 = white
	private int skinType = SkinColorSessions.getSkinType();
	/**
	 * These three stay null until a skin package has loaded; Done applies nothing while any of
	 * them is null.
	 */
	private String skinResourcePath = null;
	private Resources skinResources = null;
	private String skinPackName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_color_content);
		initViews();
		bindListeners();
		initExtras();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		blackRadio.setEnabled(true);
		violetRadio.setEnabled(true);
		whiteRadio.setEnabled(true);
		// The skin saved in the session is already in use, so its button is disabled to stop it
		// being picked again; values outside 0..2 leave all three buttons enabled.
		if (skinType == 0) 
			blackRadio.setEnabled(false);
		else if (skinType == 1)
			violetRadio.setEnabled(false);
		else if (skinType == 2)
			whiteRadio.setEnabled(false);
		refreshState();
	}
	
    public void initViews()
    {
        titleView = (TextView) this.findViewById(R.id.vtxt_title);
        backButton = (Button) this.findViewById(R.id.vbtn_back);
        finishButton = (Button) this.findViewById(R.id.vbtn_finish);
        colorGroup = (RadioGroup) this.findViewById(R.id.vradiobtn_group);
        blackRadio = (RadioButton) this.findViewById(R.id.vradiobtn_black);
        violetRadio = (RadioButton) this.findViewById(R.id.vradiobtn_violet);
        whiteRadio = (RadioButton) this.findViewById(R.id.vradiobtn_write);
        
		finishButton.setText(SkinStrings.getString("devicelist_Done"));
		SkinViewHelper.applyDrawable(blackRadio, "select_btn_black");
		SkinViewHelper.applyDrawable(violetRadio, "select_btn_violet");
		SkinViewHelper.applyDrawable(whiteRadio, "select_btn_white");
        backButton.setText(SkinStrings.toButtonText(
        		SkinStrings.getString("devicelist_BACK")));
    }

    public void initExtras() {
    }

    public void refreshState()
    {
    }


    public void bindListeners() {
    	colorGroup.setOnCheckedChangeListener(checkedChangeListener);
    	backButton.setOnClickListener(clickListener);
    	finishButton.setOnClickListener(clickListener);
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		if (v == finishButton) {
    			// A completed load is required, so pressing Done before choosing a color, or after
    			// a load that never succeeded, just closes the screen like back.
    			if (skinResourcePath != null && skinResources != null && skinPackName != null) {
    				SkinColorSessions.saveSkinType(skinType);
    				SkinColorSessions.saveSkinResourcePath(skinResourcePath);
    				SkinColorSessions.saveSkinPackName(skinPackName);
    				if((skinResources == null)){
    					return;
    				}
    				
    				// Resources and package name go to the skin manager before install runs.
    				WAApplication.instance.skinManager.setResources(skinResources);
    				WAApplication.instance.skinManager.setPackageName(skinPackName);
					SkinInstaller.getInstance().install();
    			}
    		}
    		// Reached for both buttons, after any saving.
    		finish();
    	}
	};
	
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			String skinPath = null;
			// All three are re-enabled first, so only the newly checked button ends up disabled.
			blackRadio.setEnabled(true);
			violetRadio.setEnabled(true);
			whiteRadio.setEnabled(true);
			if (checkedId == blackRadio.getId()) {
				skinType = 0;
				skinPath = SkinPaths.skinDirectory + "skin_black.apk";
				blackRadio.setEnabled(false);
			} else if (checkedId == violetRadio.getId()) {
				skinType = 1;
				skinPath = SkinPaths.skinDirectory + "skin_violet.apk";
				violetRadio.setEnabled(false);
			} else if (checkedId == whiteRadio.getId()) {
				skinType = 2;
				skinPath = SkinPaths.skinDirectory + "skin_white.apk";
				whiteRadio.setEnabled(false);
			}
			// skinType changes at once, but the resource fields change only when the loader
			// reports success. onLoadStarted and onLoadFailed do nothing, so a failed load keeps
			// any package loaded earlier.
			loadSkinPackage(skinPath);
		}
	};
	
	private void loadSkinPackage(final String skinPath) {
		SkinLoader.load(this, skinPath, new SkinLoader.Callback() {
			@Override
			public void onLoaded(String skinPathResource, Resources res, String pkgName) {
				skinResourcePath = skinPathResource;
				skinResources = res;
				skinPackName = pkgName;
				// Preview only: colors this screen without touching saved settings.
				applySkinColors(res, pkgName);
			}

			@Override
			public void onLoadStarted() {
				
			}
			
			@Override
			public void onLoadFailed() {
				
			}
		});
	}

	/**
	 * Each color is resolved by its resource name in the loaded skin package, with the app's own
	 * color id passed alongside. A null Resources leaves the screen unchanged.
	 */
	public void applySkinColors(Resources extraResources, String pkgName) {
		if (extraResources != null)
		{
			int colorDefaultFont  = SkinColorResolver.resolveColor(getApplication(), 
					R.color.color_font_default,
					extraResources, "color_font_default", pkgName);
			
			int colorContentBg  = SkinColorResolver.resolveColor(getApplication(), 
					R.color.color_content_bg,
					extraResources, "color_content_bg", pkgName);
			
	        titleView.setTextColor(colorDefaultFont);
	        getWindow().setBackgroundDrawable(new ColorDrawable(colorContentBg));
	        backButton.setTextColor(colorDefaultFont);	   
	        finishButton.setTextColor(colorDefaultFont);
		}
	}
}
