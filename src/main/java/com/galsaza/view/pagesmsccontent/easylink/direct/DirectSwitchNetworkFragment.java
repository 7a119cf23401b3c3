/*
 * Shows the page that asks the user to move the phone back to the network the selected device is
 * joining, and closes the host activity once the phone is on it. The target SSID is decoded from
 * the essid of the host LinkDeviceAddActivity's selected device, and isConnectedToDeviceNetwork
 * compares it with the phone's current SSID. That check, combined with WifiUtils.isConnecting,
 * runs in onResume, onPageShown and the button click. Returning from the system Wi-Fi settings on
 * the right network therefore finishes the activity. The status text embeds the SSID and a
 * tappable Wi-Fi settings link, and prev and next do nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.res.ColorStateList;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class DirectSwitchNetworkFragment extends EasyLinkBaseFragment
{
  private ImageView warnIcon;
  private TextView statusLabel;
  private TextView wifiSettingsButton;

  private View rootView = null;


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppLogger.log("EZLINK", " FragDirectSwitchNetwork_Android_O onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflated only on the first call; the setup below still reruns on every call against the
    // cached view.
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.frag_direct_switch_network_android_o, null);
    }

    bindButtons(rootView);
    setTitleVisible(rootView, true);
    // Both arrows are hidden and their handlers are empty, so the page is left only by finishing
    // the activity.
    setPrevVisible(rootView, false);
    setNextVisible(rootView, false);
    setTitle(rootView, SkinStrings.getString("adddevice_Connect_phone_back_to_router").toUpperCase());
    // loadModels must precede setupClickListeners and applyTheme, which use the views it finds.
    loadModels();
    setupClickListeners();
    applyTheme();
    return rootView;
  }


  public void loadModels()
  {
    warnIcon = rootView.findViewById(R.id.img_warn);

    statusLabel = rootView.findViewById(R.id.vtxt1);
    wifiSettingsButton = rootView.findViewById(R.id.tv_continue);

    String str = SkinStrings.getString("adddevice_Wi_Fi_Settings");
    wifiSettingsButton.setText(str);

    setupStatusText();
  }


  private void setupStatusText()
  {
    // Returns early with no activity or no selected device, leaving statusLabel with the layout's
    // own text.
    if (getActivity() == null) return;

    // Assumes the host is a LinkDeviceAddActivity; any other activity type throws
    // ClassCastException here.
    DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

    if (item == null) return;

    String ssid = SsidUtils.decodeSsid(item.devStatus.essid);

    String str1 = SkinStrings.getString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
    String str2 = SkinStrings.getString("adddevice_Wi_Fi_Settings");
    // The template's format placeholder is filled with the Wi-Fi Settings label, then every YYYY
    // becomes the SSID. Because the name can appear twice, the first and last occurrences are
    // searched separately below.
    String str_final = String.format(str1, str2).replace("YYYY", ssid);

    // If the SSID appears once, indexOf and lastIndexOf agree and two spans cover the same range.
    // An empty SSID is found at 0, which the > 0 tests skip, and so is any match at the very start
    // of the text.
    int index_3 = str_final.indexOf(ssid);
    int index_2 = str_final.lastIndexOf(ssid);
    int index_1 = str_final.indexOf(str2);
    SpannableString spannableString = new SpannableString(str_final);

    // The settings label becomes an underlined link that opens the system Wi-Fi settings.
    if (index_1 > 0)
    {
      ClickableSpan clickableSpan1 = new ClickableSpan()
      {
        @Override
        public void updateDrawState(TextPaint ds)
        {
          super.updateDrawState(ds);
          ds.setColor(ThemeColors.linkColor);
          ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget)
        {
          startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
      };
      spannableString.setSpan(clickableSpan1, index_1, index_1 + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // The SSID spans only recolour the name: no underline and an empty click handler.
    if (index_2 > 0)
    {
      ClickableSpan clickableSpan2 = new ClickableSpan()
      {
        @Override
        public void updateDrawState(TextPaint ds)
        {
          super.updateDrawState(ds);
          ds.setColor(ThemeColors.linkColor);
          ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget)
        {

        }
      };
      spannableString.setSpan(clickableSpan2, index_2, index_2 + ssid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (index_3 > 0)
    {
      ClickableSpan clickableSpan3 = new ClickableSpan()
      {
        @Override
        public void updateDrawState(TextPaint ds)
        {
          super.updateDrawState(ds);
          ds.setColor(ThemeColors.linkColor);
          ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget)
        {

        }
      };
      spannableString.setSpan(clickableSpan3, index_3, index_3 + ssid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    statusLabel.setText(spannableString);
    // LinkMovementMethod makes the spans respond to taps, and the transparent highlight keeps a
    // tapped span from being shaded.
    statusLabel.setHighlightColor(Color.TRANSPARENT);
    statusLabel.setMovementMethod(LinkMovementMethod.getInstance());
  }

  public void setupClickListeners()
  {
    wifiSettingsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (getActivity() == null) return;

        // In any other host activity the click does nothing.
        if (getActivity() instanceof LinkDeviceAddActivity)
        {
          // While still connecting, or while the phone is on a different network, the user is sent
          // to Wi-Fi settings; once on the device's network the whole activity finishes.
          if (WifiUtils.isConnecting() || !isConnectedToDeviceNetwork())
          {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
          }
          else
          {
            getActivity().finish();
          }
        }
      }
    });
  }

  public void applyTheme()
  {
    applyColors();
  }

  private void applyColors()
  {
    statusLabel.setTextColor(ThemeColors.textColor);
    wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);

    // Same tinting as the setup page: the shared button background is tinted for normal and
    // pressed states.
    Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
    Drawable d2 = SkinStrings.wrapDrawable(d1);
    ColorStateList d3 = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
    Drawable d4 = SkinStrings.tintDrawable(d2, d3);
    wifiSettingsButton.setBackground(d4);

    loadWarnIcon();
    applyTheme(rootView);
  }

  private void loadWarnIcon()
  {
    Drawable d1 = SkinStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_alternateaddfail_002");
    Drawable d2 = SkinStrings.tintDrawableWithColor(WAApplication.instance, d1, ThemeColors.iconColor);

    // A missing drawable or icon view leaves the icon as it was.
    if (d2 != null && warnIcon != null)
    {
      warnIcon.setImageDrawable(d2);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (getActivity() == null) return;

    // Coming back from the system settings resumes this fragment, so the network is rechecked here
    // and the activity closes once the phone has joined.
    if (!WifiUtils.isConnecting() && isConnectedToDeviceNetwork())
    {
      getActivity().finish();
    }
  }


  @Override
  public void onPrevClicked()
  {
    // Intentionally blank
  }

  @Override
  public void onNextClicked()
  {
    // Intentionally blank
  }

  @Override
  public void onPageShown()
  {
    super.onPageShown();

    if (getActivity() == null) return;

    // Same check as onResume, for when the flow shows this page without a resume.
    if (!WifiUtils.isConnecting() && isConnectedToDeviceNetwork())
    {
      getActivity().finish();
    }
  }

  private boolean isConnectedToDeviceNetwork()
  {
    boolean isPinged = false;

    if (getActivity() == null) return false;

    DeviceItem discoveredItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();

    if (discoveredItem == null)
    {
      return false;
    }

    String required_ssid = SsidUtils.decodeSsid(discoveredItem.devStatus.essid);
    // Android reports the SSID wrapped in double quotes, which trimQuotes strips before the exact,
    // case-sensitive comparison; for example a required Home matches a reported "Home".
    String actual_ssid = WAApplication.trimQuotes(WifiUtils.getConnectionInfo().getSSID());

    if (required_ssid.equals(actual_ssid))
    {
      isPinged = true;
    }

    return isPinged;
  }
}
