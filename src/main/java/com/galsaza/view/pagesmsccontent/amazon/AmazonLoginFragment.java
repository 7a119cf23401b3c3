/*
 * Shows the account login page in a WebView and catches the redirect that carries the
 * authorization code. The first onResume calls openArtist, which shows the loading overlay and
 * messages handler15 to build the authorization URL from the profile and load it. With no profile
 * it goes straight to AlexaLoginFailedFragment with null data, which then shows its timeout view.
 * AlexaLoginWebViewClient watches each navigation: a redirect with a code hands it to
 * AlexaLoginFailedFragment for the token step, and an access-denied redirect pops back. The shared
 * loading and reloading flags decide when the overlay hides.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AlexaStatus;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class AmazonLoginFragment extends AlexaThemeFragment {
	public View headerView;

	public View rootView8 = null;

	public Resources resources2 = null;

	private RelativeLayout loadingLayout = null;
	private ImageView loadingImage = null;
	private TextView loadingText = null;
	private WebView webView = null;
	WebSettings webSettings = null;

	Button prevButton, nextButton;

	AlexaStatus tokenInfo = null;
	DataInfo frameInfo = null;
	private boolean linkMode = false;
	private boolean setupMode = false;

	AlexaProfileInfo profile = null;

	public void setFrameInfo(DataInfo info) {
		frameInfo = info;
	}

	public void setLinkMode(boolean linkMode) {
		this.linkMode = linkMode;
	}

	public boolean initDeezerOptions() {
		return linkMode;
	}

	public void setSetupMode(boolean setupMode) {
		this.setupMode = setupMode;
	}

	public boolean initIHeartRadioOptions() {
		return setupMode;
	}

	public void setProfile(AlexaProfileInfo profile) {
		this.profile = profile;
	}

	/**
	 * Only message 1 is handled; openArtist sends it on first resume and on each tap of the
	 * refresh text.
	 */
	private Handler handler15 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				// Without a profile no login URL can be built. The loading dialog is dismissed and
				// the failed page opens with null token and profile, so it shows its timeout view
				// at once.
				if (profile == null) {
					WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);

					AlexaLoginFailedFragment pageFrag = new AlexaLoginFailedFragment();
					pageFrag.setFrameInfo(frameInfo);
					pageFrag.setTokenInfo((AlexaStatus) null);
					pageFrag.setProfile((AlexaProfileInfo) null);
					pageFrag.setLinkMode(initDeezerOptions());
					if (initDeezerOptions())
						((LinkDeviceAddActivity) getActivity()).replaceFragment(pageFrag, true);
					else if (initIHeartRadioOptions())
						FragmentNavigator.replaceFragment(getActivity(), frameInfo.frameId, pageFrag, false);
					else
						FragmentNavigator.replaceFragment(getActivity(), frameInfo.frameId, pageFrag, false);

					return;
				}

				// Asks for a code response for profile.client_id. The percent-encoded scope data
				// carries profile.name as the product id and profile.dsn as the device serial
				// number.
				String url_str = "https://www.amazon.com/ap/oa?" + "client_id=" + profile.client_id
						+ "&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22" + profile.name
						+ "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + profile.dsn + "%22%7D%7D%7D"
						+ "&response_type=code&redirect_uri=";

				// profile.url is decoded and appended as it is. The catch cannot trigger for
				// UTF-8, which every Java platform supports.
				try {
					url_str += URLDecoder.decode(profile.url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				AppLogger.log("AMAZON-ALEXA", "FragAmazonAlexaLogin url:  " + url_str);

				webView.loadUrl(url_str);
			}
		}
	};

	/**
	 * Makes onResume load the page only once; later resumes keep whatever the WebView shows.
	 */
	private boolean firstResume = true;
	/**
	 * loading turns true when openArtist or an onPageStarted shows the overlay, and any later
	 * onPageStarted sets reloading; only then does onPageFinished hide the overlay. Example: after
	 * openArtist the first page start already sees loading true, so it sets reloading, and its
	 * finish hides the overlay.
	 */
	public boolean reloading = false;
	public boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView8 == null) {
			rootView8 = inflater.inflate(R.layout.frag_amazon_login, null);
		}

		getListView();
		getGridView();
		refreshTheme();
		return rootView8;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			openArtist();
			firstResume = false;
		}
	}

	TextView titleView;
	TextView refreshText;

	@Override
	public void getListView() {
		resources2 = WAApplication.instance.getResources();
		headerView = rootView8.findViewById(R.id.id_header);
		loadingLayout = (RelativeLayout) rootView8.findViewById(R.id.vlayout);
		loadingImage = (ImageView) rootView8.findViewById(R.id.iv_loading);
		loadingText = (TextView) rootView8.findViewById(R.id.txt_loading);
		prevButton = (Button) rootView8.findViewById(R.id.veasy_link_prev);
		refreshText = (TextView) rootView8.findViewById(R.id.tv_refresh);

		// The loading image background must be an AnimationDrawable. It loops continuously, and
		// the overlay only shows or hides it.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		webView = (WebView) rootView8.findViewById(R.id.id_webView);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		webView.requestFocus();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new AlexaLoginWebViewClient());

		// Cleared whenever views are rebound, so the next onPageStarted shows the overlay itself.
		reloading = false;
		loading = false;
		// The back button shows only the icon set in applyThemeColors, so its text is cleared;
		// nextButton is hidden on this page.
		SkinViews.setText(prevButton, "", 0);

		nextButton = ((Button) rootView8.findViewById(R.id.veasy_link_next));

		if (nextButton != null) {
			nextButton.setVisibility(View.INVISIBLE);
		}

		loadingText.setText(SkinStrings.getString("content_Please_wait"));

		titleView = (TextView) rootView8.findViewById(R.id.vtxt_title);
		if (titleView != null) {
			SkinViews.setText(titleView, SkinStrings.getString("alexa_Amazon_Login").toUpperCase(), 0);
		}

		initPageView(rootView8);
	}

	@Override
	public void getGridView() {
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentNavigator.popBackStack(getActivity());
			}
		});

		// The refresh text appears after a load error and restarts loading through openArtist.
		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArtist();
			}
		});
	}

	final class AlexaLoginWebViewClient extends WebViewClient {
		String accessDeniedParam = "&error=access_denied";
		String codeParam = "code";
		String scopeParam = "scope";
		boolean loaded = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLogger.log("AMAZON-ALEXA", "onPageStarted");
			// A new page start hides any refresh text left by an earlier error.
			refreshText.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
			if (!loading) {
				loading = true;
				setLoadingVisible(true);
			} else
				reloading = true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AppLogger.log("AMAZON-ALEXA", "onPageFinished");
			if (reloading)
				setLoadingVisible(false);
			AppLogger.log("AMAZON-ALEXA", "onPageFinished   " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			AppLogger.log("AMAZON-ALEXA", "onReceivedError：" + errorCode + ", description: " + description + ", failingUrl : "
					+ failingUrl);

			// The page is not retried on its own; the user must tap the refresh text.
			setLoadingVisible(false);
			refreshText.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the query may carry the authorization code, so it is left out of the log
			AppLogger.log("AMAZON-ALEXA", "shouldOverrideUrlLoading: " + url.split("\\?")[0]);

			// The substring test is only a quick filter, and the loop then requires an exact
			// "code" parameter. Returning true keeps the redirect from loading in the WebView. A
			// URL that passes the filter but has no exact code parameter gets the default
			// handling.
			if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {
				Uri uri = Uri.parse(url);
				Set<String> params = uri.getQueryParameterNames();
				for (String p : params) {
					if (p.equals(codeParam)) {
						String code = uri.getQueryParameter(codeParam);
						handleAuthCode(code);
						return true;
					}
				}
			} else if (url.contains(accessDeniedParam)) {
				// access denied: leave the login page
				openAlbum();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Called from onResume and from refresh taps. It does nothing until setFrameInfo supplies a
	 * device, and handler15 handles the message later on its looper.
	 */
	private synchronized void openArtist() {
		if (frameInfo == null || frameInfo.deviceItem == null)
			return;

		loading = true;
		setLoadingVisible(true);
		Message msg = new Message();
		msg.what = 1;
		handler15.sendMessage(msg);
	}

	/**
	 * Wraps the code in a new AlexaStatus that has no tokens yet, so that AlexaLoginFailedFragment
	 * can exchange it. In link mode the activity swaps pages with true as its flag; setup and
	 * normal modes both replace the frame page with false.
	 */
	private void handleAuthCode(String code) {
		AppLogger.log("AMAZON-ALEXA", "FragAmazonAlexaLogin setCode code received");
		if (getActivity() == null)
			return;

		tokenInfo = new AlexaStatus();
		tokenInfo.code = code;

		AlexaLoginFailedFragment fragment = new AlexaLoginFailedFragment();
		fragment.setFrameInfo(frameInfo);
		fragment.setTokenInfo(tokenInfo);
		fragment.setProfile(profile);
		fragment.setLinkMode(initDeezerOptions());

		if (initDeezerOptions())
			((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
		else if (initIHeartRadioOptions())
			FragmentNavigator.replaceFragment(getActivity(), frameInfo.frameId, fragment, false);
		else
			FragmentNavigator.replaceFragment(getActivity(), frameInfo.frameId, fragment, false);
	}

	/**
	 * Used when access is denied; returns to the page that opened this one.
	 */
	private void openAlbum() {
		FragmentNavigator.popBackStack(getActivity());
	}

	private void setLoadingVisible(boolean visible) {
		loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refreshTheme() {
		applyThemeColors();
	}

	/**
	 * Colours the header, title and page background from the theme. The back icon is tinted with
	 * headerTextColor and pressedColor and set as the back button's left drawable.
	 */
	private void applyThemeColors() {
		if (headerView != null) {
			headerView.setBackgroundColor(config.ThemeColors.headerBackground);
		}

		if (titleView != null)
			titleView.setTextColor(config.ThemeColors.headerTextColor);

		rootView8.setBackgroundColor(config.ThemeColors.pageBackground);

		Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		normalDrawable = SkinStrings.wrapDrawable(normalDrawable);

		Drawable menuD = SkinStrings.tintDrawable(normalDrawable,
				SkinStrings.createColorStateList(config.ThemeColors.headerTextColor, config.ThemeColors.pressedColor));
		if (prevButton != null)
			prevButton.setCompoundDrawablesWithIntrinsicBounds(menuD, null, null, null);
	}

}
