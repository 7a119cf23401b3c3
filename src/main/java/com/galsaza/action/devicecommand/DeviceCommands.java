/*
 * Turns a DeviceItem into command URLs for that device's HTTP interface. Most methods copy only
 * the item's IP and devStatus.security into a fresh DeviceInfoParam and pass it to the
 * CommandBuilder method of the same name. The URL text is therefore defined there, and this class
 * only adapts the argument type. A few build strings themselves: buildDebugInfoUrl and
 * buildStatusExUrl take a bare host and a TLS flag, buildJsonObject makes a one-entry JSON object,
 * setTimezoneEx formats its URL from HttpClient's DeviceItem prefix, and getStatus reuses
 * sendRawCommand. No state is kept, and the returned strings are not sent anywhere.
 */
package com.galsaza.action.devicecommand;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommands
{
  public static String alertGet(DeviceItem paramDeviceItem)
  {
    // Only IP and security are carried over. paramDeviceItem and its devStatus must be non-null,
    // or these reads throw NullPointerException before any URL exists, and the same holds for each
    // wrapper below that copies these two fields.
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.alertGet(localDeviceInfoParam);
  }

  public static String alertGetAt(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The extra string becomes the second argument of buildSlaveUrlPrefix inside CommandBuilder,
    // which then adds ":alertget".
    return CommandBuilder.alertGetAt(localDeviceInfoParam, paramString);
  }

  public static String buildDebugInfoUrl(String paramString, boolean paramBoolean)
  {
    String str = paramBoolean ? "https://" : "http://";
    return str + paramString + "/httpapi.asp?command=" + "getDebugInfo";
  }

  public static String buildJsonObject(String paramString1, String paramString2)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      // Makes a single-entry object, so ("a", "b") serializes as {"a":"b"}.
      localJSONObject.put(paramString1, paramString2);
    }
    catch (JSONException localJSONException)
    {
      // On failure the trace is printed and the method still returns the object; it then has no
      // entries and serializes as "{}".
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  public static String buildStatusExUrl(String paramString, boolean paramBoolean)
  {
    String str = paramBoolean ? "https://" : "http://";
    return str + paramString + "/httpapi.asp?command=" + "getStatusEx";
  }

  public static String getBatteryVal(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Resolves to the buildUrlPrefix result followed by "getbatteryval".
    return CommandBuilder.getBatteryVal(localDeviceInfoParam);
  }

  public static String getEq(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Gives the prefix plus "EQGet"; the EQ setters further down use "EQSet:" and the EQEnable or
    // EQDisable pair.
    return CommandBuilder.getEq(localDeviceInfoParam);
  }

  public static String getMultiroomSlaveList(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Appends "multiroom:getSlaveList"; the multiroom setters below address one slave through
    // their first string argument.
    return CommandBuilder.getMultiroomSlaveList(localDeviceInfoParam);
  }

  public static String getMvRemoteSilenceUpdateTime(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The first of three read-only remote update queries; they differ only in the command name
    // CommandBuilder appends.
    return CommandBuilder.getMvRemoteSilenceUpdateTime(localDeviceInfoParam);
  }

  public static String getMvRemoteUpdateStart(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.getMvRemoteUpdateStart(localDeviceInfoParam);
  }

  public static String getMvRemoteUpdateStatus(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Polls with "getMvRemoteUpdateStatus"; the command text lives in CommandBuilder, so renaming
    // it there changes every caller of this wrapper.
    return CommandBuilder.getMvRemoteUpdateStatus(localDeviceInfoParam);
  }

  public static String getMvRomBurnPercent(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The command spelling comes entirely from CommandBuilder, so any change to it belongs there,
    // not here.
    return CommandBuilder.getMvRomBurnPercent(localDeviceInfoParam);
  }

  public static String getMvRomDownloadStatus(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Which of the two download status commands is used depends on AppConfig.romDownloadV2, read
    // inside CommandBuilder when this call runs.
    return CommandBuilder.getMvRomDownloadStatus(localDeviceInfoParam);
  }

  public static String getNetwork(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Builds the prefix plus "getNetwork"; setNetwork below writes with an int and a string.
    return CommandBuilder.getNetwork(localDeviceInfoParam);
  }

  public static String getShutdown(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Reads back with "getShutdown"; setShutdown below sends an int under "setShutdown:".
    return CommandBuilder.getShutdown(localDeviceInfoParam);
  }

  public static String getStatusEx(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Gives the prefix plus "getStatusEx"; when only a host string is at hand, buildStatusExUrl
    // builds a full URL without a DeviceItem.
    return CommandBuilder.getStatusEx(localDeviceInfoParam);
  }

  public static String getStatusExWithIp(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.getStatusExWithIp(localDeviceInfoParam, paramString);
  }

  public static String getUpdateServer(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Returns the prefix plus "GetUpdateServer", with the capital G used by CommandBuilder.
    return CommandBuilder.getUpdateServer(localDeviceInfoParam);
  }

  public static String getWeatherInfo(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.getWeatherInfo(localDeviceInfoParam);
  }

  public static String getWlanApList(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Appends "wlanGetApListEx"; the Ex suffix is part of the command sent.
    return CommandBuilder.getWlanApList(localDeviceInfoParam);
  }

  public static String getWlanConnectState(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.getWlanConnectState(localDeviceInfoParam);
  }

  public static String kickMultiroomSlave(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The slave identifier follows "multiroom:SlaveKickout:" unchanged.
    return CommandBuilder.kickMultiroomSlave(localDeviceInfoParam, paramString);
  }

  public static String mcuKeyShortClick(DeviceItem paramDeviceItem, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The key code is written in decimal, so 3 gives "MCUKeyShortClick:3".
    return CommandBuilder.mcuKeyShortClick(localDeviceInfoParam, paramInt);
  }

  public static String reboot(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Only builds the URL; the device acts once the caller requests it.
    return CommandBuilder.reboot(localDeviceInfoParam);
  }

  public static String restoreToDefault(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.restoreToDefault(localDeviceInfoParam);
  }

  public static String sendRawCommand(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The string is placed right after the prefix with no separator, so it must be the whole
    // command text, such as the "getStatus" used by getStatus below.
    return CommandBuilder.sendRawCommand(localDeviceInfoParam, paramString);
  }

  public static String sendRawMessage(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Produces exactly the URL sendRawCommand would for the same arguments.
    return CommandBuilder.sendRawMessage(localDeviceInfoParam, paramString);
  }

  public static String sendRawRequest(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Also identical in output to sendRawCommand and sendRawMessage.
    return CommandBuilder.sendRawRequest(localDeviceInfoParam, paramString);
  }

  public static String setAlarmTone(DeviceItem paramDeviceItem, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Gives the prefix plus "talksetAlarmTone:" and the int in decimal.
    return CommandBuilder.setAlarmTone(localDeviceInfoParam, paramInt);
  }

  public static String setAlarmToneAt(DeviceItem paramDeviceItem, String paramString, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The slave form: the address picks the slave prefix, and the tone follows
    // ":talksetAlarmTone:".
    return CommandBuilder.setAlarmToneAt(localDeviceInfoParam, paramString, paramInt);
  }

  public static String setAutoPlay(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setAutoPlay(localDeviceInfoParam, paramString);
  }

  public static String setDeviceName(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The name is sent as given under "setDeviceName:", with no escaping here or in
    // CommandBuilder.
    return CommandBuilder.setDeviceName(localDeviceInfoParam, paramString);
  }

  public static String setEqBass(DeviceItem paramDeviceItem, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The level follows "EQSet:Bass:", so 4 gives "EQSet:Bass:4"; no range is checked.
    return CommandBuilder.setEqBass(localDeviceInfoParam, paramInt);
  }

  public static String setEqEnabled(DeviceItem paramDeviceItem, boolean paramBoolean)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // true builds "EQEnable" and false "EQDisable"; no value follows either.
    return CommandBuilder.setEqEnabled(localDeviceInfoParam, paramBoolean);
  }

  public static String setEqTreble(DeviceItem paramDeviceItem, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Same layout as setEqBass with "EQSet:Treble:".
    return CommandBuilder.setEqTreble(localDeviceInfoParam, paramInt);
  }

  public static String setGroupName(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setGroupName(localDeviceInfoParam, paramString);
  }

  public static String setHexDeviceName(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Passes the string under "setHexDeviceName:" with no conversion here.
    return CommandBuilder.setHexDeviceName(localDeviceInfoParam, paramString);
  }

  public static String setHideSsid(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setHideSsid(localDeviceInfoParam, paramString);
  }

  public static String setLanguage(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setLanguage(localDeviceInfoParam, paramString);
  }

  public static String setMultiroomSlaveChannel(DeviceItem paramDeviceItem, String paramString, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Two values joined by a colon: ("X", 2) gives "multiroom:SlaveChannel:X:2".
    return CommandBuilder.setMultiroomSlaveChannel(localDeviceInfoParam, paramString, paramInt);
  }

  public static String setMultiroomSlaveMask(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Mask and unmask share one layout: the slave identifier follows "multiroom:SlaveMask:" or
    // "multiroom:SlaveUnMask:".
    return CommandBuilder.setMultiroomSlaveMask(localDeviceInfoParam, paramString);
  }

  public static String setMultiroomSlaveName(DeviceItem paramDeviceItem, String paramString1, String paramString2)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // ("X", "Room") gives "multiroom:SlaveDeviceName:X:Room"; spaces or colons in the name reach
    // the URL unchanged.
    return CommandBuilder.setMultiroomSlaveName(localDeviceInfoParam, paramString1, paramString2);
  }

  public static String setMultiroomSlaveUnmask(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setMultiroomSlaveUnmask(localDeviceInfoParam, paramString);
  }

  public static String setMultiroomSlaveVolume(DeviceItem paramDeviceItem, String paramString, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // ("X", 30) gives "multiroom:SlaveVolume:X:30".
    return CommandBuilder.setMultiroomSlaveVolume(localDeviceInfoParam, paramString, paramInt);
  }

  public static String setMvRemoteSilenceOtaTime(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The result ends in "setMvRemoteSilenceOTATime:" with nothing after the colon.
    return CommandBuilder.setMvRemoteSilenceOtaTime(localDeviceInfoParam);
  }

  public static String setMvRemoteSilenceUpdateTime(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The value follows "setMvRemoteSilenceUpdateTime:" as a single string.
    return CommandBuilder.setMvRemoteSilenceUpdateTime(localDeviceInfoParam, paramString);
  }

  public static String setMvRemoteSilenceUpdateWindow(DeviceItem paramDeviceItem, String paramString1, String paramString2)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Uses the same command as setMvRemoteSilenceUpdateTime but joins its two values with an
    // underscore: ("a", "b") gives "setMvRemoteSilenceUpdateTime:a_b".
    return CommandBuilder.setMvRemoteSilenceUpdateWindow(localDeviceInfoParam, paramString1, paramString2);
  }

  public static String setNetwork(DeviceItem paramDeviceItem, int paramInt, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The int comes before the string: (1, "x") gives "setNetwork:1:x".
    return CommandBuilder.setNetwork(localDeviceInfoParam, paramInt, paramString);
  }

  public static String setPlayerPlay(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Appends "setPlayerCmd:play:" and the argument; setPlayerSwitchMode below uses
    // "setPlayerCmd:switchmode:".
    return CommandBuilder.setPlayerPlay(localDeviceInfoParam, paramString);
  }

  public static String setPlayerSwitchMode(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setPlayerSwitchMode(localDeviceInfoParam, paramString);
  }

  public static String setShutdown(DeviceItem paramDeviceItem, int paramInt)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The int is printed in decimal after "setShutdown:".
    return CommandBuilder.setShutdown(localDeviceInfoParam, paramInt);
  }

  public static String setSsid(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The name follows "setSSID:" unescaped.
    return CommandBuilder.setSsid(localDeviceInfoParam, paramString);
  }

  public static String setTimezone(DeviceItem paramDeviceItem, float paramFloat)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The float is printed by Java's float-to-string rules, so 5.5f gives "setTimezone:5.5" and 8f
    // gives "setTimezone:8.0".
    return CommandBuilder.setTimezone(localDeviceInfoParam, paramFloat);
  }

  public static String setTimezoneEx(DeviceItem paramDeviceItem, String paramString1, String paramString2, String paramString3)
  {
    Object[] localObject = new Object[4];
    // Unlike the other setters, this passes the DeviceItem straight to HttpClient.buildUrlPrefix
    // instead of a DeviceInfoParam copy.
    localObject[0] = HttpClient.buildUrlPrefix(paramDeviceItem);
    localObject[1] = paramString1;
    localObject[2] = paramString2;
    localObject[3] = paramString3;
    // With "a", "b" and "c" the result is the prefix plus "setTimezoneEx:a:b:c"; String.format
    // prints a null argument as "null".
    return String.format("%ssetTimezoneEx:%s:%s:%s", localObject);
  }

  public static String setUpdateServer(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    return CommandBuilder.setUpdateServer(localDeviceInfoParam, paramString);
  }

  public static String setYamahaData(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The payload follows "YAMAHA_DATA_SET:" as given.
    return CommandBuilder.setYamahaData(localDeviceInfoParam, paramString);
  }

  public static String setWeatherLocation(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // CommandBuilder adds a colon after the location too, so "X" gives "setWeatherLocation:X:".
    return CommandBuilder.setWeatherLocation(localDeviceInfoParam, paramString);
  }

  public static String startCheck(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Gives the prefix plus "StartCheck", with no argument.
    return CommandBuilder.startCheck(localDeviceInfoParam);
  }

  public static String syncTime(DeviceItem paramDeviceItem, String paramString)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // The argument follows "timeSync:" unchanged; no time value is formatted here.
    return CommandBuilder.syncTime(localDeviceInfoParam, paramString);
  }

  public static String ungroupMultiroom(DeviceItem paramDeviceItem)
  {
    DeviceInfoParam localDeviceInfoParam = new DeviceInfoParam();
    localDeviceInfoParam.IP = paramDeviceItem.IP;
    localDeviceInfoParam.security = paramDeviceItem.devStatus.security;
    // Appends "multiroom:Ungroup" with no argument.
    return CommandBuilder.ungroupMultiroom(localDeviceInfoParam);
  }

  /** The device's short status query. */
  public static String getStatus(DeviceItem paramDeviceItem)
  {
    // Goes through sendRawCommand, so the URL is the prefix plus "getStatus", the shorter sibling
    // of the getStatusEx command.
    return sendRawCommand(paramDeviceItem, "getStatus");
  }
}
