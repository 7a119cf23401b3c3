/*
 * Shows IoT setup help as a web page inside a WebView. onCreateView inflates the layout once,
 * looks up the header and WebView, and applies theme colors. The page itself is loaded from
 * onResume, where the loaded flag makes it load only on the first resume. The URL comes from the
 * skin strings, and a timed loading indicator is shown while the page loads.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import config.ThemeColors;

public class IotInstructionFragment extends BaseIotFragment {
	public IotInstructionFragment()
	{

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// Cached root view, so the lookups and styling run once per fragment instance.
		if (rootView == null) {
			rootView           = inflater.inflate(R.layout.frag_iot_instruction_h5_default, null);
			initViews();
			initListeners();
			setupView();
			bindHeaderButtons(rootView);
		}
		return rootView;
	}


	public void initViews()
	{
		headerLayout = (RelativeLayout)rootView.findViewById(R.id.vheader);
		backButton = (Button)rootView.findViewById(R.id.vback);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);

		contentLayout = (LinearLayout)rootView.findViewById(R.id.content);
		webView = (WebView) rootView.findViewById(R.id.webview_instruction);

		setHeaderTitle(rootView, SkinStrings.getString("iot_HELP"));
	}

	@Override
	public void onMoreAction()
	{
		super.onMoreAction();
	}

	@Override
	public void onBackAction()
	{
		super.onBackAction();
		// Back pops this fragment from the activity's back stack.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	public void initListeners()
	{
	}


	public void setupView()
	{
		applyStyle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag keeps later resumes, such as returning from another screen, from reloading the
		// page.
		if (!loaded) {
			loaded = true;
			loadInstructionPage();
		}
	}
	boolean loaded = false;

	private void loadInstructionPage() {
		String url = SkinStrings.getString("http_iot_general_helpter_h5");
		// The loading indicator is shown for a fixed 10 000 ms and is not tied to the page
		// finishing loading.
		WAApplication.instance.showLoadingForDuration(getActivity(), 10 * 1000, null);
		// A default WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		WebViewClient client = new WebViewClient();
		webView.setWebViewClient(client);
		webView.loadUrl(url);
	}

	private void applyStyle()
	{
		applyThemeColors();
	}

	private void applyThemeColors()
	{
		if (headerLayout != null) headerLayout.setBackgroundColor(ThemeColors.headerBackgroundColor);

		if (titleView != null) titleView.setTextColor(ThemeColors.headerTextColor);

		if (contentLayout != null) contentLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);

		// The back arrow is wrapped, then tinted with a state list built from the header text and
		// secondary colors.
		Drawable btnDrable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		Drawable btnDrable2 = SkinStrings.wrapDrawable(btnDrable);
		Drawable img = SkinStrings.tintDrawable(btnDrable2, SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.secondaryColor));
		if(img !=null) {
			if (backButton != null) backButton.setBackground(img);
		}
	}

	/**
	 * Filled by initViews; all of these stay null until the first onCreateView.
	 */
	private View rootView = null;
	private RelativeLayout headerLayout;
	private LinearLayout contentLayout;
	private Button backButton;
	private TextView titleView;
	private WebView webView;
}
