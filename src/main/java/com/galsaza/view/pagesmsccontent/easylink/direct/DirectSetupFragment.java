/*
 * Drives the direct-connection setup page: it inflates the layout once, looks up its views, fills
 * the texts and top bar, then applies fonts and colours and wires the shared base-class buttons.
 * The labels and tip area follow config flags. With the WPS tip enabled, both labels show tips
 * that include the device name. Otherwise a WPS instruction chosen by addDeviceTitle is shown, and
 * a selected model's setup tip, when configured, replaces label1 last. Images from channelList
 * illustrate the WPS step, and the continue button pops this page and opens the system Wi-Fi
 * settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ImageFrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class DirectSetupFragment extends EasyLinkBaseFragment
{
  private Resources resources;
  TextView label1, label2;
  LinearLayout tipLayout;
  /**
   * Target of the WPS illustration; it may be null when the layout has no vimg_wps, which
   * setupWpsAnimation checks before using it.
   */
  private ImageView wpsImage;


  private View rootView = null;
  private Button continueButton = null;

  private AnimationDrawable wpsAnimation = null;

  String deviceName = "";
  View numberView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppLogger.log("EZLINK", "FragDirectSetup_Android_O onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only the first call inflates; later calls reuse the same view, but the lookups, listeners
    // and theming below run again each time, so they must tolerate being repeated on the same
    // views.
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.frag_direct_setup_android_o, null);
    }

    resources = WAApplication.instance.getResources();

    // loadModels has to run first because setupContinueButton and applyTheme dereference the views
    // it looks up, and continueButton would still be null otherwise.
    loadModels();
    setupContinueButton();
    applyTheme();
    bindButtons(rootView);
    return rootView;
  }


  public void loadModels()
  {
    label1 = rootView.findViewById(R.id.txt_lable1);
    label2 = rootView.findViewById(R.id.txt_lable2);
    tipLayout = rootView.findViewById(R.id.rl_tip2);
    wpsImage = rootView.findViewById(R.id.vimg_wps);
    continueButton = rootView.findViewById(R.id.btn_continue);
    numberView = rootView.findViewById(R.id.txt_num1);

    // txt_num1 is optional in the layout; when it exists it is hidden.
    if(numberView != null){
      numberView.setVisibility(View.GONE);
    }

    continueButton.setText(SkinStrings.getString("adddevice_Continue"));

    // top bar
    setTitle(rootView, SkinStrings.getString("adddevice_setup").toUpperCase());
    // Both top-bar arrows are hidden, so leaving the page goes through the continue button, which
    // calls onPrevClicked.
    setNextVisibleOrInvisible(rootView, false);
    setPrevVisibleOrInvisible(rootView, false);
    setupWpsAnimation();
  }

  //设置WPS图片动画
  private void setupWpsAnimation()
  {
    // channelList is inherited and holds drawable resource ids; a null or empty list leaves the
    // image as the layout defines it.
    List<Integer> channels = channelList;

    if (channels == null || channels.size() <= 0)
    {
      return;
    }

    if (wpsImage == null) return;

    // A single id is shown as a still image; two or more are handed to ImageFrameAnimator as
    // frames and started.
    if (channels.size() == 1)
    {
      wpsImage.setImageResource(channels.get(0));
    }
    else
    {
      final ImageFrameAnimator animator = new ImageFrameAnimator();
      animator.setFrames(wpsImage, channels);
      animator.start(true, 600);
      // Detaching the image from its window is what stops the animator; the empty attach callback
      // does not restart it.
      wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
        @Override
        public void onViewAttachedToWindow(View view)
        {

        }

        @Override
        public void onViewDetachedFromWindow(View view)
        {
          animator.stop();
        }
      });
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    if(wpsAnimation != null)
    {
      wpsAnimation.stop();
      wpsAnimation = null;
      System.gc();
    }
  }

  public void setupContinueButton()
  {
    // onPrevClicked runs first, so this page is popped from the back stack before the Wi-Fi
    // settings screen opens.
    continueButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onPrevClicked();
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
      }
    });
  }

  public void applyTheme()
  {
    applyFonts();
    applyColors();
  }

  private void applyFonts()
  {
    // Only with custom fonts enabled; the labels get the content typeface and the button gets the
    // button typeface, otherwise the layout's fonts stay.
    if(AppConfig.customFontEnabled)
    {
      if (label1 != null)
      {
        FontManager.getInstance().applyTypeface(label1, FontConfig.getInstance().getContentTypeface());
      }

      if (label2 != null)
      {
        FontManager.getInstance().applyTypeface(label2, FontConfig.getInstance().getContentTypeface());
      }

      if (continueButton != null)
      {
        FontManager.getInstance().applyTypeface(continueButton, FontConfig.getInstance().getButtonTypeface());
      }
    }
  }

  private void applyColors()
  {
    setBottomBarBackground(rootView, new ColorDrawable(ThemeColors.backgroundColor));
    applyTheme(rootView);
    // Unlike applyFonts, these lines assume label1, label2, continueButton and tipLayout all exist
    // in the layout; a missing one throws NullPointerException.
    label1.setTextColor(ThemeColors.textColor);
    label2.setTextColor(ThemeColors.textColor);

    continueButton.setTextColor(ThemeColors.buttonTextColor);
    // The shared button background is wrapped and tinted with a normal/pressed colour list, so the
    // button follows the theme in both states.
    Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
    Drawable d2 = SkinStrings.wrapDrawable(d1);
    ColorStateList d3 = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
    Drawable d4 = SkinStrings.tintDrawable(d2, d3);

    continueButton.setBackground(d4);

    // With the WPS tip enabled, both labels get the tip texts with "Zentalia" replaced by
    // deviceNameHeader; otherwise the tip layout is hidden and only label1 is set.
    if (isWpsRequired())
    {
      tipLayout.setVisibility(View.VISIBLE);

      if (label2 != null)
      {
        String str = SkinStrings.getString("adddevice_2__If_you_forget_the_Zentalia_XXXX_password_please_restore_factory_settings_and_try_again_");
        str = str.replaceAll("Zentalia", deviceNameHeader);
        label2.setText(str);
      }

      if (label1 != null)
      {
        String str = SkinStrings.getString("adddevice_1__If_you_could_not_find_Zentalia_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_");
        str = str.replaceAll("Zentalia", deviceNameHeader);
        label1.setText(str);
      }
    }
    else
    {
      tipLayout.setVisibility(View.GONE);
      updateTipText();
    }

    // Runs after the branch above, so when both flags are on and selectedModel has a setupTipKey,
    // its text replaces whatever label1 was just given.
    if (AppConfig.modelSelectionEnabled && AppConfig.modelTipEnabled)
    {
      if ((selectedModel != null && !TextUtils.isEmpty(selectedModel.setupTipKey)) && label1 != null)
        label1.setText(SkinStrings.getString(selectedModel.setupTipKey));
    }
  }

  private void updateTipText(){
    if(label1 == null)
      return;

    // addDeviceTitle must be non-null here; only the exact title "QAS 400" gets the press-and-hold
    // text, and any other title gets the press-the-WPS-key text.
    if(!addDeviceTitle.equals("QAS 400")){
      label1.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    }else{
      label1.setText(SkinStrings.getString("adddevice_Press_and_hold_the_WPS_button_on_your_device_as_show_below_to_enter_into_setup_mode_"));
    }
  }

  @Override
  public void onPrevClicked()
  {
    super.onPrevClicked();
    // Leaves the page by popping the host activity's fragment back stack after the base-class
    // handling.
    FragmentNavigator.popBackStack(getActivity());
  }

  @Override
  public void onNextClicked()
  {
    super.onNextClicked();
  }

  private boolean isWpsRequired()
  {
    // Read on each call, so a change to AppConfig.wpsTipEnabled takes effect the next time colours
    // are applied.
    return AppConfig.wpsTipEnabled;
  }

  @Override
  protected boolean shouldTranslateHeader()
  {
    return false;
  }
}
