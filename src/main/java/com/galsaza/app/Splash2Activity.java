/*
 * Shows the launch screen, then after a fixed delay opens the main music content screen, closes
 * itself and starts the device-linking screen. onCreate sizes and skins the views and records
 * screen dimensions in WAApplication. When enabled in AppConfig, it also refreshes the stored IoT
 * access token and starts TokenService. The search and sign-up paths hang on two methods that
 * always return false, so the timed path set in setupSearchButton is the one that runs. All timed
 * and posted work shares one Handler, which onDestroy clears so a closed splash does not navigate
 * later.
 */
package com.galsaza.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.service.TokenService;
import com.sytetix.drawermenu.library.MenuDrawer;
import com.skin.SkinDrawableFactory;
import com.skin.SkinStateProvider;
import com.skin.SkinStrings;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.registration.IotResponseParser;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import com.galsaza.action.log.AppLogger;

import config.AppConfig;
import config.ThemeColors;

/**
 * Splash screen shown at launch.
 */

public class Splash2Activity extends Activity {


    /**
     * Request code recognised by onActivityResult.
     */
    private final int overlayRequestCode = 1234;
    private RelativeLayout signUpLayout;
    private Button signInButton;
    private TextView signUpText;
    private TextView appVersionText;
    private Button searchButton;
    private Button actionButton;
    /**
     * Created with the activity on the main thread, so posted runnables run there; shared by the
     * delayed launch and postNavigateToMain.
     */
    private Handler handler = new Handler();
    /**
     * Set to this at the start of onCreate and used to build intents, including from the
     * background thread in launchMusicContent.
     */
    private Context context;
    private ImageView logoView = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.instance.log("MUZO-UI", "Splash 2 on destroy");
        if (null != handler) {
            // Removing every pending message cancels the 2.5 second launch if the splash is
            // destroyed first, so a closed splash cannot open the main screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars need API 19 or later; older versions keep the
        // default window.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View rootView = View.inflate(this, R.layout.act_splash, null);
        setContentView(rootView);

        ImageView imageView = (ImageView) findViewById(R.id.vsplash);
        // Screen width is stored twice, in unusedCounter and drawerTop, and height in
        // drawerBottom, all in pixels.
        WAApplication.instance.unusedCounter = MenuDrawer.ScreenSize.getScreenWidth(this);
        WAApplication.instance.drawerTop = MenuDrawer.ScreenSize.getScreenWidth((Context) this);
        WAApplication.instance.drawerBottom = MenuDrawer.ScreenSize.getScreenHeight(this);
        Drawable drawable1 = SkinStrings.getDrawable("launchflow_launchimage");
        if (imageView != null) {
            imageView.setImageDrawable(drawable1);
        }

        // On screens taller than 1920 pixels the launch image is cropped to fill. For example, a
        // 1080x2340 screen uses CENTER_CROP while 1080x1920 keeps the layout's scale type.
        if (WAApplication.instance.drawerBottom > 1920) {
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        appVersionText = (TextView) findViewById(R.id.vapp_version);
        searchButton = (Button) findViewById(R.id.vsplash_search);
        logoView = findViewById(R.id.vsplash_logo);

        // Runs only when sign-up is enabled; otherwise signUpLayout, signInButton and signUpText
        // stay null, which setupClickListeners checks for.
        if (isSignUpEnabled()) {
            signUpLayout = findViewById(R.id.layout_sign_up);
            signInButton = findViewById(R.id.btn_sign_in);
            signUpText = findViewById(R.id.txt_sign_up);

            String signUpString = (String) signUpText.getText();
            int index = signUpString.indexOf("Sign up");
            SpannableString string = new SpannableString(signUpString);
            // The span only colours and underlines the words; its onClick is empty, and taps are
            // handled by the TextView listener from setupClickListeners.
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(true);
                }
            };
            string.setSpan(span, index, index + "Sign up".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight stops the span from flashing a colour when tapped.
            signUpText.setHighlightColor(Color.TRANSPARENT);
            signUpText.setText(string);
        }

        /**
         * Set Version number
         */
        String versionRawString = WAApplication.instance.getAppVersionName();
        // Drops the last dot-separated part of the version name, e.g. "2.4.17" is shown as "2.4".
        String versionString = versionRawString.substring(0, versionRawString.lastIndexOf("."));
        appVersionText.setText(versionString);

        applySkin();
        setupSearchButton();
        // The logo starts invisible; the centering below changes only its position.
        logoView.setVisibility(View.INVISIBLE);

        // CENTER_IN_PARENT is added to the existing rules, so other rules from the layout stay in
        // force.
        if (AppConfig.centerLogo && (null != logoView)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            if (null != params) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                logoView.setLayoutParams(params);
            }
        }

        setupClickListeners();
        // Token refresh and the TokenService start run only when their AppConfig flags are set,
        // and they are independent of the timed launch.
        if (AppConfig.alexaEnabled) {
            refreshIotToken();
        }
        if (AppConfig.tokenServiceEnabled) {
            startTokenService();
        }

    }

    /**
     * Refreshes the stored IoT access token only when both the account name (token) and its refresh
     * token (secret) were saved; otherwise no request is made.
     */
    private void refreshIotToken() {
        String token = IOTLocalPreference.Companion.getUsername();
        String secret = IOTLocalPreference.Companion.getRefreshToken();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            IotAccountService.Companion.getInstance().refreshToken(token, secret, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (null == result) {
                        return;
                    }
                    // A non-null result is cast to HttpResult, whose message holds the JSON reply
                    // that is parsed into LoginCallBack.
                    HttpResult rep = (HttpResult) result;
                    LoginCallBack loginResponse = IotResponseParser.parse(rep.message, LoginCallBack.class);
                    if (null == loginResponse || StringUtils2.isEmpty(loginResponse.getCode())) {
                        return;
                    }
                    // Only code "0" saves the new access token; any other code, a missing code or
                    // a null result leaves the stored token unchanged.
                    if (loginResponse.getCode().equals("0")) {
                        IOTLocalPreference.Companion.saveAccessToken(
                                loginResponse.getResult().getAccessToken()
                        );
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    // Failures are only logged, and the splash goes on to the main screen either
                    // way.
                    AppLogger.instance.error("IOT_SERVICE", "iotRefreshToken onFailure: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Starts TokenService with no extras; a started service runs apart from this activity's
     * lifecycle.
     */
    private void startTokenService() {
        Intent intent = new Intent(this, TokenService.class);
        startService(intent);
    }

    /**
     * Posts the launch to the handler instead of running it now, so it runs after the current
     * click handling; with no handler nothing happens.
     */
    private void postNavigateToMain() {
        if (null == handler) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                launchMusicContent();
            }
        });

    }

    /**
     * Always false, so the search button is hidden and the timed launch is used.
     */
    private boolean isSearchEnabled() {
        return false;
    }

    /**
     * Always false, so showSignUpOrContinue always launches the main screen and the sign-up views
     * are never looked up.
     */
    private boolean isSignUpEnabled() {
        return false;
    }

    private void setupSearchButton() {
        if (isSearchEnabled()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(view -> onSearchClick(view));
        } else {
            // Hiding the button also starts the 2500 ms timer to showSignUpOrContinue, which
            // onDestroy cancels if the splash goes away first.
            searchButton.setVisibility(View.GONE);
            // delay for 2.5 seconds
            handler.postDelayed(() -> showSignUpOrContinue(), 2500);
        }
    }

    private void onSearchClick(View view) {
        postNavigateToMain();
    }

    private void showSignUpOrContinue() {
        if (isSignUpEnabled()) {
            signUpLayout.setVisibility(View.VISIBLE);
        } else {
            launchMusicContent();
        }
    }

    @SuppressLint("CheckResult")
    private void launchMusicContent() {
        // The main screen is opened and the splash finished before the link screen starts, so back
        // from the main screen does not return here. The link-device screen is then started from a
        // new thread, using the finished splash's context.
        startActivity(new Intent(context, MusicContentPagersActivity.class));
        finish();
        new Thread(() -> {
            startLinkDeviceAdd();
        }).start();
    }

    private void startLinkDeviceAdd() {
        // Wi-Fi is checked when the link screen is started, not when the splash was created, so
        // the extra reflects the state at that moment.
        Intent linkdeviceaddIntent = new Intent(context, LinkDeviceAddActivity.class);
        if (!isNetworkConnected()) {
            linkdeviceaddIntent.putExtra("LinkLoader", "no wifi");
        } else {
            linkdeviceaddIntent.putExtra("LinkLoader", "home oncreated");
        }
        startActivity(linkdeviceaddIntent);
    }


    /**
     * Styles the search button only when search is enabled; the version text gets the theme title
     * colour in every case.
     */
    public void applySkin() {

        if (isSearchEnabled()) {
            searchButton.setText(SkinStrings.getString("content_Search"));

            SkinDrawableFactory drawableFactory = SkinDrawableFactory.forContext(getApplicationContext());
            // The state drawable pairs the default and highlighted button images for the current
            // skin state; if it cannot be made, the button keeps its layout background.
            StateListDrawable drawable2 = drawableFactory.createStateDrawable(getResources(), SkinStateProvider.currentState(), "global_button_default", "global_button_highlighted");

            if (drawable2 != null && searchButton != null) {
                searchButton.setBackgroundDrawable(drawable2);
            }
        }

        if (null != appVersionText) {
            appVersionText.setTextColor(ThemeColors.titleTextColor);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the app to the home screen instead of closing the splash. Skipping super
        // keeps the default back handling from running, so the pending timed launch is not
        // cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backHome = new Intent("android.intent.action.MAIN");
            backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            backHome.addCategory("android.intent.category.HOME");
            startActivity(backHome);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request code is handled. On API 23 and later the app exits if drawing
        // over other apps is still not allowed; on older versions nothing happens.
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(Splash2Activity.this)) {
                    WAApplication.instance.exitApplication();
                }
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network is checked, so a device on mobile data counts as not connected.
        return wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Sign-in and sign-up listeners are set only when Alexa is enabled and the views were found,
     * which happens only when sign-up is enabled.
     */
    private void setupClickListeners() {
        if (AppConfig.alexaEnabled) {
            if (signInButton != null) {
                signInButton.setOnClickListener(view -> openSignIn(view));
            }
            if (signUpText != null) {
                signUpText.setOnClickListener(view -> openSignUp(view));
            }
        }
        if (null != actionButton) {
            actionButton.setOnClickListener(view -> onActionClick(view));
        }
    }

    /**
     * Sign-in and sign-up both open AccountLoginActivity and differ only in the FRAGMENT_TAG
     * extra.
     */
    private void openSignIn(View view) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SIGN IN");
        startActivity(intent);
    }

    private void openSignUp(View view) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SIGN UP");
        startActivity(intent);
    }

    private void onActionClick(View view) { }
}
