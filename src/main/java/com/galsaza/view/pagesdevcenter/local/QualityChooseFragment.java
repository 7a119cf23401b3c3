/*
 * Lets the user pick one of three playback quality levels and save it. findViews reads the stored
 * EQuality through QualityPreference and maps it to the int held in selectedQuality. The three
 * quality buttons only change selectedQuality and redraw the check icons through
 * refreshCheckState, so nothing is stored until Done. Done calls saveQuality, which sets
 * QualityConfig.currentQuality and persists the same value, and then pops the page. Back pops
 * without saving, which leaves the earlier choice in place.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.action.quality.QualityPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.model.EQuality;
import org.teleal.cling.support.playqueue.callback.quality.QualityConfig;

public class QualityChooseFragment extends Fragment{
	View rootView;
	Button backButton, doneButton;
	Button superButton, hdButton, fdButton;
	TextView titleText, sdaText, hdaText, fdaText;
    /**
     * Selection codes held in selectedQuality; 0 means none of the three is selected.
     */
    final int superDefinition = 1;
    final int hdDefinition = 2;
    final int fdDefinition = 3;
    /**
     * Stays 0 when the stored quality matches none of the three branches in findViews. In that
     * case no button shows a check and Done stores nothing.
     */
    int selectedQuality = 0;
    private Resources resources = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ls_qualitychoose, null);
    	} else {
    		// A View can have only one parent, so the cached root is removed from its previous
    		// container before it is returned again.
    		if (rootView.getParent() != null) {
	    		ViewGroup vg = (ViewGroup)rootView.getParent();
	    		vg.removeView(rootView);
    		}
    	}
    	findViews();
		setListener();
		setColors();	
		return rootView;
	}
    
	public void findViews() {
	    resources = WAApplication.instance.getResources();
		backButton = (Button) rootView.findViewById(R.id.vback);
		doneButton = (Button) rootView.findViewById(R.id.vmore);
		superButton = (Button) rootView.findViewById(R.id.vquality_sd);
		hdButton = (Button) rootView.findViewById(R.id.vquality_hd);
		fdButton = (Button) rootView.findViewById(R.id.vquality_fd);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        sdaText = (TextView) rootView.findViewById(R.id.vquality_sda);
        hdaText = (TextView) rootView.findViewById(R.id.vquality_hda);
        fdaText = (TextView) rootView.findViewById(R.id.vquality_fda);

		superButton.setText(SkinStrings.getString("setting_Super_quality"));
		sdaText.setText(SkinStrings.getString("setting_320kbps_SQ_"));
		hdButton.setText(SkinStrings.getString("setting_High_quality"));
		hdaText.setText(SkinStrings.getString("setting_128kbps_HQ_Recommend"));
		fdButton.setText(SkinStrings.getString("setting_Low_quality"));
		fdaText.setText(SkinStrings.getString("setting_64kbps"));
		// The title key is the second entry of the list_setting array, so that array must hold at
		// least two entries.
		String strings[] = SkinStrings.getStringArray("list_setting");
		    
	    titleText.setText(SkinStrings.getString(strings[1]).toUpperCase());

		setupDoneButton();

        // Example: a stored HIGH_DEFINITION sets selectedQuality to 2, and refreshCheckState then
        // checks hdButton and clears the other two buttons.
        EQuality quality = QualityPreference.getQuality(WAApplication.instance);
        if(quality == EQuality.SUPER_DEFINITION){
            selectedQuality = superDefinition;
        } else if (quality == EQuality.HIGH_DEFINITION){
            selectedQuality = hdDefinition;
        } else if(quality == EQuality.FLUENCY_DEFINITION) {
            selectedQuality = fdDefinition;
        }
        refreshCheckState();
	}
	
	public void setListener() {
		// Returning true consumes every touch on the root, so taps on empty areas never reach
		// views lying behind this fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.popBackStack(getActivity());
			}
		});
		fdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = fdDefinition;
                refreshCheckState();
            }
        });
		hdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = hdDefinition;
                refreshCheckState();
            }
        });
		superButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = superDefinition;
                refreshCheckState();
            }
        });
		// This is the only place the choice is committed: it is saved first, then the page is
		// popped.
		doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuality(selectedQuality);
                FragmentNavigator.popBackStack(getActivity());
            }
        });
	}

	public void setColors()
    {
		setThemeColors();
    }

    /**
     * Uses fixed resource colors rather than ThemeColors. resources must already be set by
     * findViews, which runs before setColors in onCreateView.
     */
    private void setThemeColors() {
        superButton.setTextColor(resources.getColor(R.color.white));
        hdButton.setTextColor(resources.getColor(R.color.white));
        fdButton.setTextColor(resources.getColor(R.color.white));
        TextView sd = (TextView) rootView.findViewById(R.id.vquality_sda);
        sd.setTextColor(resources.getColor(R.color.white));
        TextView hd = (TextView) rootView.findViewById(R.id.vquality_hda);
        hd.setTextColor(resources.getColor(R.color.white));
        TextView fd = (TextView) rootView.findViewById(R.id.vquality_fda);
        fd.setTextColor(resources.getColor(R.color.white));
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    private void setupDoneButton(){
        doneButton.setText(SkinStrings.getString("setting_Done"));
        doneButton.setTextColor(Color.WHITE);
        doneButton.setPadding(10, 0, 10, 0);
        // With the background cleared, Done shows as plain white text with 10-pixel padding on
        // each side.
        doneButton.setBackgroundDrawable(null);
        doneButton.setVisibility(View.VISIBLE);
    }

    private void refreshCheckState(){
        updateCheckIcons();
    }

    /**
     * One button gets icon_check and the other two get icon_check_false; for any other value the
     * icons are left as they are.
     */
    private void updateCheckIcons(){
        if(selectedQuality == superDefinition){
            setCheckIcon(superButton, R.drawable.icon_check);
            setCheckIcon(hdButton, R.drawable.icon_check_false);
            setCheckIcon(fdButton, R.drawable.icon_check_false);
        } else if(selectedQuality == hdDefinition){
            setCheckIcon(superButton, R.drawable.icon_check_false);
            setCheckIcon(hdButton, R.drawable.icon_check);
            setCheckIcon(fdButton, R.drawable.icon_check_false);
        } else if(selectedQuality == fdDefinition){
            setCheckIcon(superButton, R.drawable.icon_check_false);
            setCheckIcon(hdButton, R.drawable.icon_check_false);
            setCheckIcon(fdButton, R.drawable.icon_check);
        }
    }

    /**
     * Reads the field selectedQuality rather than its argument. It writes the matching EQuality to
     * QualityConfig.currentQuality for the running session and through QualityPreference, which
     * findViews reads back on the next visit.
     */
    private void saveQuality(int i){
        if(selectedQuality == superDefinition){
            QualityConfig.currentQuality = EQuality.SUPER_DEFINITION;
            QualityPreference.saveQuality(WAApplication.instance, EQuality.SUPER_DEFINITION);
        } else if(selectedQuality == hdDefinition){
            QualityConfig.currentQuality = EQuality.HIGH_DEFINITION;
            QualityPreference.saveQuality(WAApplication.instance, EQuality.HIGH_DEFINITION);
        } else if(selectedQuality == fdDefinition){
            QualityConfig.currentQuality = EQuality.FLUENCY_DEFINITION;
            QualityPreference.saveQuality(WAApplication.instance, EQuality.FLUENCY_DEFINITION);
        }
    }

    private void setCheckIcon(Button button, int icon){
        // The icon goes to the left of the button text; the zeros mean no drawable on the top,
        // right and bottom.
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }
}
