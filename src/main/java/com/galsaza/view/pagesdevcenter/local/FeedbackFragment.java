/*
 * Shows the feedback menu page and sends each tap to the matching page. onCreateView inflates the
 * layout once and keeps it in rootView. It then runs findViews, setListener and setColors in that
 * order on every view creation, because the last two use the views that findViews looks up.
 * AppConfig.showSubmitRequest decides which of the two rows is visible. One shared click listener
 * either goes back through FragmentNavigator or opens FeedbackNewFragment or FeedbackFragment2 in
 * the R.id.vcontent container, and header, text and back-button colors come from ThemeColors.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FeedbackFragment extends Fragment {

	private View rootView;
    private TextView titleText, submitText, feedbackLabel;
    private Button backButton, moreButton;
    private RelativeLayout submitRow, debugLogRow;
    private Resources resources = null;
    private View headerView;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a fragment that comes back from the back
        // stack keeps its layout and is only rewired and recolored below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_feedback, null);
        }
		findViews();
		setListener();
		setColors();
		return rootView;
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Looks up the views and sets the localized texts. It must run before setListener and
	 * setColors, which call methods on the buttons and rows stored here without null checks.
	 */
	public void findViews() {
        resources = WAApplication.instance.getResources();
        submitRow = (RelativeLayout) rootView.findViewById(R.id.rl_submit_request);
        submitText = (TextView)rootView.findViewById(R.id.tv_submit);

        if(submitText != null)
            submitText.setText(SkinStrings.getString("setting_Submit_a_request"));

        debugLogRow = (RelativeLayout) rootView.findViewById(R.id.rl_send_debug_log);
        feedbackLabel = (TextView)rootView.findViewById(R.id.tv_feedback_label);
        if(feedbackLabel != null)
            feedbackLabel.setText(SkinStrings.getString("setting_Send_us_feedback"));

        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        titleText = (TextView)rootView.findViewById(R.id.vtitle);
        headerView = rootView.findViewById(R.id.vheader);
		// INVISIBLE hides the header's right-hand button but, unlike GONE, keeps the space it
		// takes in the layout.
		moreButton.setVisibility(View.INVISIBLE);
        titleText.setText(SkinStrings.getString("setting_Feedback").toUpperCase());

        // Only one of the two rows is shown: the submit-request row when the flag is set,
        // otherwise the debug-log row.
        if (AppConfig.showSubmitRequest) {
            debugLogRow.setVisibility(View.GONE);
            submitRow.setVisibility(View.VISIBLE);
        } else {
            debugLogRow.setVisibility(View.VISIBLE);
            submitRow.setVisibility(View.GONE);
        }
	}
	
	/**
	 * onClickListener is already non-null here, because field initializers run when the fragment
	 * is constructed, before onCreateView can call this.
	 */
	public void setListener() {
        submitRow.setOnClickListener(onClickListener);
        debugLogRow.setOnClickListener(onClickListener);
		backButton.setOnClickListener(onClickListener);
	}
    
	/**
	 * Picks the action by comparing the clicked view by identity with the fields that findViews
	 * filled.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // A tap that arrives after the fragment is detached has no activity to navigate in, so
            // it is dropped.
            if(getActivity() == null) {
                return;
            }
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == submitRow) {
                // Rechecks the flag, so the submit page opens only when the configuration allows
                // it, even though the row is otherwise hidden.
                if(AppConfig.showSubmitRequest) {
                    FeedbackNewFragment fragContent = new FeedbackNewFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vcontent, fragContent, true);
                }
            } else if (v == debugLogRow) {
                FeedbackFragment2 fragContent = new FeedbackFragment2();
                FragmentNavigator.addFragment(getActivity(), R.id.vcontent, fragContent, true);
            }
        }};

	public void setColors() {
	    updateTheme();
	}

    private void setThemeColors() {

        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }
        rootView.setBackgroundColor(ThemeColors.contentBgColor);

        int iTextColor = ThemeColors.contentTextColor;
        if (submitText != null) {
            submitText.setTextColor(iTextColor);
        }

        if (feedbackLabel != null) {
            feedbackLabel.setTextColor(iTextColor);
        }

        Resources resources = WAApplication.instance.getResources();
        // The back icon is wrapped and tinted with a color list built from the header text color
        // and its highlight color, and the button text uses the same list, so icon and text share
        // one set of colors.
        Drawable backDrawable = resources.getDrawable(R.drawable.select_icon_menu_back);
        Drawable backTintDrawable = SkinStrings.wrapDrawable(backDrawable);
        ColorStateList backColor = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextHighlightColor);
        // If the skin helper returns null for either value, the back button keeps the look from
        // its layout.
        if (backColor != null && backTintDrawable != null) {
            Drawable drawable = SkinStrings.tintDrawable(backTintDrawable, backColor);
            backButton.setTextColor(backColor);
            backButton.setBackground(drawable);
        }
    }

    private void updateTheme() {
        setThemeColors();
    }

}
