/*
 * Shows the Alexa-ready screen after sign-in: the device name, a prompt to press the Alexa button,
 * a device illustration and a themed Next button that opens AlexaOptionFragment. onCreateView
 * inflates the layout once, then runs getListView, getGridView and refreshTheme in that order.
 * getListView looks up the views, fills the texts and picks the illustration, which is either a
 * GIF in a GifView or three separate device images. onResume schedules thirdImage to become
 * visible two seconds later. deviceInfo and the easylink flag come from setters and are read both
 * when the view is built and when buttons are clicked.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AlexaLoginSuccessFragment extends BaseAlexaFragment {
    private View rootView10 = null;
    public static WeakReference<Object> instanceRef;
    private static HashMap<Integer, Integer> resourceMap;

    private Resources resources4 = null;

    private ImageView extraImage = null;


    private Button nextButton = null;
    private Button backButton = null;
    private TextView titleText;
    TextView subtitleText;
    private TextView deviceNameText=null;
    private ImageView settingsIcon;
    Animation bounceAnimation =null;
    Animation fadeOutAnimation=null;
    Animation slideAnimation =null;
    private ImageView firstImage =null;
    private ImageView secondImage=null;

    private ImageView thirdImage=null;

    DataInfo deviceInfo=null;
    private boolean fromEasylink = false;
    private final int layoutMode = 1;
    private final int farFieldMode = 2;
    /**
     * When the animation it listens to ends, starts slideAnimation on thirdImage, chaining one
     * image's motion after another's.
     */
    private Animation.AnimationListener pulseEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
         thirdImage.startAnimation(slideAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Restarts bounceAnimation on secondImage whenever the watched animation ends. Attached to
     * bounceAnimation itself, this gives an endless bounce.
     */
    private Animation.AnimationListener bounceEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(bounceAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Follows the end of the watched animation by fading secondImage out with fadeOutAnimation.
     */
    private Animation.AnimationListener fadeEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(fadeOutAnimation);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public void setFromEasylink(boolean isFromEasylink){
        this.fromEasylink=isFromEasylink;
    }

    public boolean initDeezerOptions() {
        return fromEasylink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // viewJustCreated is raised only on the first inflation. Nothing in this class lowers it
        // again, so it stays true from then on.
        if (rootView10 == null) {
            viewJustCreated = true;
            rootView10 = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);
        }

        getListView();
        getGridView();
        refreshTheme();
        return rootView10;
    }


    /**
     * Gates the two named GIF lookups in getListView. As an instance field it is initialised in
     * the constructor, before onCreateView runs, so the true set there is not overwritten.
     */
    private boolean viewJustCreated = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // After 2000 ms, thirdImage is made visible on the UI thread. The task does nothing if the
        // fragment has no activity by then, or if thirdImage was never looked up.
        if (delayHandler != null) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thirdImage == null) {
                                    return;
                                }
                                thirdImage.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }, 2000);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void getListView() {
        resources4 = WAApplication.instance.getResources();
        // titleText is used below without a null check, so the layout must contain vtxt1.
        titleText = (TextView) rootView10.findViewById(R.id.vtxt1);

        firstImage = (ImageView) rootView10.findViewById(R.id.vimg1);

        secondImage = (ImageView) rootView10.findViewById(R.id.vimg2);

        thirdImage = (ImageView) rootView10.findViewById(R.id.vimg3);

        subtitleText = (TextView) rootView10.findViewById(R.id.vtxt2);
        settingsIcon = (ImageView) rootView10.findViewById(R.id.alexa_setting);

        extraImage = (ImageView) rootView10.findViewById(R.id.vimg4);
        deviceNameText = (TextView) rootView10.findViewById(R.id.device_name);
        // Uses the same fallback as the other Alexa pages: ssidName replaces an empty Name, and
        // nothing is shown without a deviceItem.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String name = deviceInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(name)) {
                name = deviceInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null) {
                SkinViews.setText(deviceNameText, name, 0);
            }
        }
        titleText.setText(SkinStrings.getString("alexa_Alexa_is_ready"));
        nextButton = (Button) rootView10.findViewById(R.id.vbtn1);
        SkinViews.setText(nextButton, SkinStrings.getString("alexa_Next"), 0);
        if (subtitleText != null) {
            SkinViews.setText(subtitleText, SkinStrings.getString(
                    "alexa_Please_press_the_Alexa_button_to_start_talking_to_Alexa_"), 0);
        }
        initPageView(rootView10);
        // Prefer an animated GIF; otherwise fall back to the device's image sequence.
        int fimgResId = WAApplication.instance.getResources().getIdentifier("alexa_anim_near", "drawable", WAApplication.instance.getPackageName());
        // getIdentifier returns 0 when no drawable with that name exists in the package, so the
        // checks fall through in order. They try alexa_anim_near, then amazon_alexa_001, then a
        // device-specific GIF, and only when all three give 0 do they use the still images. The
        // two named lookups also require viewJustCreated.
        if (fimgResId != 0 && viewJustCreated) {
            showGifAnimation(fimgResId);
            return;
        }
        int resourceId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
        if (resourceId != 0 && viewJustCreated) {
            showGifAnimation(resourceId);
            return;
        }
        // The device-specific lookup does not depend on viewJustCreated but does need deviceInfo.
        // openAlbum below reads deviceInfo.deviceItem, so the still-image path also needs
        // deviceInfo set.
        if (deviceInfo != null) {
            int id = AlexaDeviceImages.getGifResource(deviceInfo.deviceItem);
            if (id != 0) {
                showGifAnimation(id);
                return;
            }
        }

        openAlbum();
    }

    /**
     * Hides the three still-image slots and plays the given resource in the GifView. The delayed
     * task from onResume still makes vimg3 visible two seconds later, on this path as well.
     */
    private void showGifAnimation(int resourceId) {
        rootView10.findViewById(R.id.vimg1).setVisibility(View.GONE);
        rootView10.findViewById(R.id.vimg2).setVisibility(View.GONE);
        rootView10.findViewById(R.id.vimg3).setVisibility(View.GONE);
        GifView gif = (GifView) rootView10.findViewById(R.id.gif);
        gif.setVisibility(View.VISIBLE);
        gif.setMovieResource(resourceId);
    }

    @Override
    public void getGridView() {

        // Uses the same routing as the far-field page, but the next page is AlexaOptionFragment.
        // The easylink flow replaces the page in LinkDeviceAddActivity; otherwise the page is
        // added into deviceInfo.frameId.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (initDeezerOptions()) {
                    AlexaOptionFragment fragDeezerOptions = new AlexaOptionFragment();
                    fragDeezerOptions.setDeviceInfo(deviceInfo);
                    fragDeezerOptions.setFromEasylink(initDeezerOptions());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDeezerOptions, false);
                } else {
                    AlexaOptionFragment fragDeezerOptions = new AlexaOptionFragment();
                    fragDeezerOptions.setDeviceInfo(deviceInfo);
                    fragDeezerOptions.setFromEasylink(initDeezerOptions());
                    FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, fragDeezerOptions, false);
                }
            }
        });
        // In the easylink flow, back finishes the host and tells AlbumInfoNotifier to slide to the
        // device list. Otherwise a MusicContentPagersActivity host shows its device list, and any
        // other host finishes.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (initDeezerOptions()) {
                        getActivity().finish();
                        AlbumInfoNotifier.getInstance().notifySlideToDeviceList();
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        // deviceItem is passed through the static setter because the intent carries no extras.
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
                }
            });
        }
    }

    @Override
    public void refreshTheme() {
        openArtist();
    }

    private void openArtist() {
        applyThemeColors();
    }

    /**
     * Lets AlexaDeviceImages fill the three ImageViews from the device item. This is reached only
     * when no GIF resource was found.
     */
    private void openAlbum() {
        AlexaDeviceImages.showDeviceImages(deviceInfo.deviceItem, firstImage, secondImage, thirdImage);
    }

    /**
     * Gives both texts the theme's content color and tints the shared button drawable with the
     * normal and pressed button colors. nextButton is dereferenced directly, so getListView must
     * have run first.
     */
    private void applyThemeColors() {
        if (subtitleText != null) {
            subtitleText.setTextColor(ThemeColors.contentTextColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.contentTextColor);
        }

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinStrings.wrapDrawable(drawable);
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }


    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment.
     * onResume uses it only through postDelayed.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (thirdImage == null) {
                return;
            }
            thirdImage.setVisibility(View.VISIBLE);
        }
    };
}
