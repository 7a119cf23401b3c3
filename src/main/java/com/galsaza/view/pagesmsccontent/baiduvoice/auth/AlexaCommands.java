package com.galsaza.view.pagesmsccontent.baiduvoice.auth;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

import config.AppConfig;

public class AlexaCommands {

  /**
   * Returns the command url for the Alexa profile.
   *
   */
  public static String getProfileCommand(DeviceItem deviceItem) {
    // The DuerOS profile is read through the device's Alexa profile command.
    return HttpClient.buildUrlPrefix(deviceItem) + "getAlexaProfile";
  }

  /**
   * Return the command url for setting the access token.
   *
   */
  public static String getTokenCommand(DeviceItem deviceItem,
                                       String accessToken,
                                       String refreshToken) {
    // The values are appended unencoded, and ":" is the separator, so a token containing ":" or
    // URL-reserved characters would change the command.
    return HttpClient.buildUrlPrefix(deviceItem) +
        "setAmazonAccessToken:" +
        accessToken +
        ":" +
        refreshToken;
  }

  /**
   * Return the integer associated with the alexa speech mode.
   *
   */
  public static int getSpeechMode(DeviceItem deviceItem) {
    // The default is 2, and V2 keeps it; only V1 without V2 gives 4. V2 takes precedence when both
    // flags are set.
    int mode = 2;

    if (AppConfig.alexaV2Enabled) {
      mode = 2;
    } else if (AppConfig.alexaV1Enabled) {
      mode = 4;
    }

    return mode;
  }
}
