/*
 * Shows a web page of voice skills in an embedded WebView, loading a themed store address once per
 * fragment and covering it with a loading overlay until a page finishes. The web client's
 * callbacks share the loadStarted and redirecting flags to decide when to hide the overlay, and
 * they record each finished address in currentUrl. Pauses, visibility changes, back presses,
 * closing and page finishes all recompute a shared static flag on RUDY_ViewPagerCompat from that
 * address.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import config.ThemeColors;

@SuppressWarnings("deprecation")
public class DuerosSkillsFragment extends DuerosBaseFragment {

    TextView titleView;
    Button backButton, closeButton;
    private WebView webView;
    private View rootView16;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    WebSettings webSettings = null;
    private boolean keepOpen = false;

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView16 = inflater.inflate(R.layout.frag_dueros_skills, container,
                false);
        // Order matters: getListView assigns backButton and closeButton, and getGridView
        // dereferences them, so swapping the calls would throw a NullPointerException.
        getListView();
        getGridView();
        refreshTheme();
        return rootView16;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume requests the store page; later resumes keep whatever page the user
        // reached. firstLoad is cleared even when openAlbum returned early for missing device
        // data, so the load is not retried.
        if (firstLoad) {
            openAlbum();
            firstLoad = false;
        }
        // Runs on every resume so the WebView regains focus and keeps receiving the hardware back
        // key.
        openArtist();
    }

    private void openArtist() {
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setOnKeyListener((view, i, keyEvent) ->
                onWebKey(view, i, keyEvent));
    }

    /**
     * Consumes only the back key's ACTION_DOWN: it steps back through page history, and once none
     * is left it closes the page. The matching ACTION_UP and all other keys return false and pass
     * on.
     */
    private boolean onWebKey(View view, int i, KeyEvent keyEvent) {

        // Check if the key event was the Back button and if there's history
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_BACK)) {
            // Sets the flag to true before navigating; onPageFinished recomputes it from the new
            // address.
            updateScrollLock(true);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // No web page history left: close the page
            closePage();
            return true;
        }
        return false;
    }

    /**
     * Needs dataInfo with a deviceItem, otherwise nothing loads. Setting loadStarted before
     * loadUrl makes the first onPageStarted mark a redirect, so the matching onPageFinished hides
     * the overlay.
     */
    private synchronized void openAlbum() {
        if (dataInfo == null || dataInfo.deviceItem == null) return;
        loadStarted = true;
        String url = SkinStrings.getString("dueros_skills_store_url");
        AppLogger.log("DUEROS_TAG", "Dueros skills url:  " + url);
        webView.loadUrl(url);
        setLoadingVisible(true);
    }

    private boolean firstLoad = true;

    @Override
    public void getListView() {
        webView = (WebView) rootView16.findViewById(R.id.id_webView);
        loadingLayout = (RelativeLayout) rootView16.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView16.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView16.findViewById(R.id.txt_loading);
        titleView = (TextView) rootView16.findViewById(R.id.vtitle);
        backButton = (Button) rootView16.findViewById(R.id.vback);
        closeButton = (Button) rootView16.findViewById(R.id.vclose);

        loadingText.setText(SkinStrings.getString("adddevice_Please_wait"));

        // The loading image's background must be an AnimationDrawable or this cast throws; the
        // spinner loops without end.
        AnimationDrawable spinner = (AnimationDrawable) loadingImage.getBackground();
        spinner.setOneShot(false);
        spinner.start();
        redirecting = false;
        loadStarted = false;

        initPageView(rootView16);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new DuerosWebClient());
        this.initIHeartRadioOptions();
    }

    public void initIHeartRadioOptions() {

        // The close icon is tinted with the theme's normal and pressed colors for the back button;
        // if the drawable or color list is null, the button keeps its layout background. Only the
        // back button is shown.
        Drawable d = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_close));
        ColorStateList sl = SkinStrings.createColorStateList(ThemeColors.normalColor, ThemeColors.pressedColor);
        if (sl != null && d != null) {
            Drawable ld = SkinStrings.tintDrawable(d, sl);
            backButton.setBackground(ld);
        }
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        if (titleView != null)
            SkinViews.applyTextStyle(titleView, SkinStrings.getString("dueros_skills_store"), 0);
    }

    @Override
    public void getGridView() {
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                closePage();
            } else if (view == closeButton) {
                closePage();
            }
        }
    };

    /**
     * Sets the flag to true, then chooses how to exit from dataInfo.fromAddr. Example: fromAddr 0
     * inside MusicContentPagersActivity shows its left page; fromAddr 0 in any other activity does
     * nothing; any other value finishes the activity.
     */
    private void closePage() {
        updateScrollLock(true);
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Without dataInfo the host decides: the main screen shows its left page, any other
        // host is finished.
        if (dataInfo == null ? activity instanceof MusicContentPagersActivity : dataInfo.fromAddr == 0) {
            if (activity instanceof MusicContentPagersActivity)
                ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else if (dataInfo != null && dataInfo.fromAddr == 1) {
            activity.finish();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateScrollLock(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden fragment always sets the flag to true; becoming visible clears it only under
        // the address rule in updateScrollLock.
        updateScrollLock(!isVisibleToUser);
    }

    /**
     * redirecting is set by every page start after loadStarted and cleared by
     * shouldOverrideUrlLoading before its load. A finish hides the overlay only while redirecting
     * is set, so after the reset in getListView the first finished page leaves the overlay shown.
     */
    public boolean redirecting = false;
    public boolean loadStarted = false;
    private String currentUrl = "";

    /**
     * The flag is false only when unlocking with a currentUrl that contains both the store address
     * and "#/?_k=". Example: the store address plus "#/?_k=abc" with bLock false gives false; the
     * same page with bLock true, an empty address, or a page without the marker gives true.
     */
    private void updateScrollLock(boolean bLock) {
        String urlAll = SkinStrings.getString("dueros_skills_store_url");
        if (bLock || StringUtils2.isEmpty(currentUrl) || !currentUrl.contains(urlAll) || !currentUrl.contains("#/?_k=")) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }
    }

    private void setLoadingVisible(boolean bvisible) {
        loadingLayout.setVisibility(bvisible ? View.VISIBLE : View.GONE);
    }

    final class DuerosWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (!loadStarted) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                redirecting = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (redirecting) {
                setLoadingVisible(false);
            }
            currentUrl = url;
            updateScrollLock(!getUserVisibleHint());
            super.onPageFinished(view, url);
        }

        // Tell the user about a certificate error; the load does not continue
        @SuppressWarnings("deprecation")
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(SkinStrings.getString("Need_to_verify_certificate_information"));

            builder.setPositiveButton(SkinStrings.getString("Continue"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();

                        }
                    });
            builder.setNegativeButton(SkinStrings.getString("content_Cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.log("DUEROS_TAG", "Dueros onReceivedError:");
            setLoadingVisible(false);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every requested address in this same WebView and returns true to claim the
            // navigation; clearing redirecting here lets the next onPageStarted set it again.
            view.loadUrl(url);
            redirecting = false;
            //keep going
            return true;
        }
    }
}
