/*
 * Shows a help web page inside the add-device flow, with the top bar titled Help and only the prev
 * arrow visible. The view and its setup are built once and reused. The page URL comes from a skin
 * string and is loaded on the first onResume only, guarded by loaded. Prev pops this page off the
 * back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class WifiConnectHelperFragment extends EasyLinkBaseFragment {
  Resources resources;
  View rootView = null;

  WebView helpWebView;
  boolean loaded = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLogger.log("EZLINK", "FragWiFiConnectHelperH5 onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    resources = WAApplication.instance.getResources();

    // Setup runs only when the view is first inflated, so later calls return the same configured
    // view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_wificonnect_helperh5, null);
      loadModels();
      setupListeners();
      bindButtons(rootView);
      setupActions();
    }

    return rootView;
  }


  public void loadModels() {
    helpWebView = (WebView) rootView.findViewById(R.id.webview_help);
    setTitle(rootView, SkinStrings.getString("adddevice_Help").toUpperCase());
    setNextVisibleOrInvisible(rootView, false);
    setPrevVisibleOrInvisible(rootView, true);
  }

  public void setupListeners() {

  }

  public void setupActions() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // loaded stays true for the fragment's lifetime, so resuming again does not reload the page.
    if (!loaded) {
      loaded = true;
      loadHelpPage();
    }
  }

  @Override
  public void onPrevClicked() {
    super.onPrevClicked();

    // Without an attached activity there is no back stack to pop.
    if (getActivity() == null) {
      return;
    }

    FragmentNavigator.popBackStack(getActivity());
  }

  private void loadHelpPage() {
    String url = SkinStrings.getString("http_wifi_connect_helper");
    // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    helpWebView.setWebViewClient(new WebViewClient());
    helpWebView.loadUrl(url);
  }

}
