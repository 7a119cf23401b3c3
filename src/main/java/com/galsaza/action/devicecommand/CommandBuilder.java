/*
 * Builds the request URLs for the speaker's HTTP command interface as plain strings; nothing here
 * sends a request. Almost every method appends a fixed command name to HttpClient.buildUrlPrefix
 * for the given DeviceInfoParam, sometimes followed by colon-separated arguments. The two "At"
 * methods instead start from HttpClient.buildSlaveUrlPrefix with a second address argument and add
 * their own leading colon. getSysLogUrl skips the command prefix and names a file path on the
 * device host. Arguments are joined in verbatim, so any escaping is left to the caller, and the
 * class keeps no state.
 */
package com.galsaza.action.devicecommand;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.utils.http.HttpClient;

import config.AppConfig;

public class CommandBuilder
{
  public static String alertGet(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "alertget";
  }

  public static String alertGetAt(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // The leading colon is added here because the command follows the slave prefix, not the
    // ordinary one; an address "X" produces the slave prefix for X plus ":alertget".
    return HttpClient.buildSlaveUrlPrefix(paramDeviceInfoParam, paramString) + ":alertget";
  }

  public static String getBatteryVal(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getbatteryval";
  }

  public static String getEq(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "EQGet";
  }

  public static String getMultiroomSlaveList(DeviceInfoParam paramDeviceInfoParam)
  {
    // The multiroom commands share the "multiroom:" namespace; the slave setters below put the
    // slave's identifier right after their sub-command name.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:getSlaveList";
  }

  public static String getMvRemoteSilenceUpdateTime(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getMvRemoteSilenceUpdateTime";
  }

  public static String getMvRemoteUpdateStart(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getMvRemoteUpdateStart";
  }

  public static String getMvRemoteUpdateStatus(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getMvRemoteUpdateStatus";
  }

  public static String getMvRomBurnPercent(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getMvRomBurnPrecent";
  }

  public static String getMvRomDownloadStatus(DeviceInfoParam paramDeviceInfoParam)
  {
    // AppConfig.romDownloadV2 is read on every call, so changing the flag at runtime changes the
    // next URL built without any other update here.
    String str = AppConfig.romDownloadV2 ? "getMvRomDownloadV2Status" : "getMvRomDownloadStatus";
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + str;
  }

  public static String getNetwork(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getNetwork";
  }

  public static String getShutdown(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getShutdown";
  }

  public static String getStatusEx(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getStatusEx";
  }

  public static String getStatusExWithIp(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getStatusEx:ip:" + paramString;
  }

  public static String getSysLogUrl(DeviceInfoParam paramDeviceInfoParam)
  {
    // Skips buildUrlPrefix: the scheme comes from security, and the path "/data/sys.log" is added
    // straight after the IP, unlike getSyslog, which goes through the command prefix.
    return HttpClient.schemePrefix(paramDeviceInfoParam.security) + paramDeviceInfoParam.IP + "/data/sys.log";
  }

  public static String getSyslog(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getsyslog";
  }

  public static String getSyslogFromIp(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // Same shape as getStatusExWithIp: the given value follows "getsyslog:ip:" with no other
    // processing.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getsyslog:ip:" + paramString;
  }

  public static String getUpdateServer(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "GetUpdateServer";
  }

  public static String getWeatherInfo(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "getWeatherInfo";
  }

  public static String getWlanApList(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "wlanGetApListEx";
  }

  public static String getWlanConnectState(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "wlanGetConnectState";
  }

  public static String kickMultiroomSlave(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // The slave identifier is appended unchanged after "multiroom:SlaveKickout:".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveKickout:" + paramString;
  }

  public static String mcuKeyShortClick(DeviceInfoParam paramDeviceInfoParam, int paramInt)
  {
    // The int is written in decimal, so 3 gives "MCUKeyShortClick:3" and -1 gives
    // "MCUKeyShortClick:-1"; no range is checked.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "MCUKeyShortClick:" + paramInt;
  }

  public static String reboot(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "reboot";
  }

  public static String restoreToDefault(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "restoreToDefault";
  }

  public static String sendRawCommand(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // The string goes right after the prefix with no separator, so it must be the whole command
    // text, such as "getStatus".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + paramString;
  }

  public static String sendRawMessage(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // Gives exactly the URL that sendRawCommand builds for the same arguments.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + paramString;
  }

  public static String sendRawRequest(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // Also identical in output to sendRawCommand; the three raw methods differ only in name.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + paramString;
  }

  public static String setAlarmTone(DeviceInfoParam paramDeviceInfoParam, int paramInt)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "talksetAlarmTone:" + paramInt;
  }

  public static String setAlarmToneAt(DeviceInfoParam paramDeviceInfoParam, String paramString, int paramInt)
  {
    // The slave form of setAlarmTone: the address picks the slave prefix, and the tone number
    // follows ":talksetAlarmTone:".
    return HttpClient.buildSlaveUrlPrefix(paramDeviceInfoParam, paramString) + ":talksetAlarmTone:" + paramInt;
  }

  public static String setAutoPlay(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "AutoPlaySet:" + paramString;
  }

  public static String setDeviceName(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setDeviceName:" + paramString;
  }

  public static String setEqBass(DeviceInfoParam paramDeviceInfoParam, int paramInt)
  {
    // The level goes after "EQSet:Bass:", so 4 gives "EQSet:Bass:4"; the treble setter below uses
    // the same pattern with "EQSet:Treble:".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "EQSet:Bass:" + paramInt;
  }

  public static String setEqEnabled(DeviceInfoParam paramDeviceInfoParam, boolean paramBoolean)
  {
    // true selects "EQEnable" and false selects "EQDisable"; nothing is appended after either
    // name.
    String str = paramBoolean ? "EQEnable" : "EQDisable";
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + str;
  }

  public static String setEqTreble(DeviceInfoParam paramDeviceInfoParam, int paramInt)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "EQSet:Treble:" + paramInt;
  }

  public static String setGroupName(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setGroupName:" + paramString;
  }

  public static String setHexDeviceName(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // The value goes under its own command name with no conversion here; setDeviceName above sends
    // its argument under "setDeviceName:".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setHexDeviceName:" + paramString;
  }

  public static String setHideSsid(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setHideSSID:" + paramString;
  }

  public static String setLanguage(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setLanguage:" + paramString;
  }

  public static String setMultiroomSlaveChannel(DeviceInfoParam paramDeviceInfoParam, String paramString, int paramInt)
  {
    // Two values joined by a colon: ("X", 2) gives "multiroom:SlaveChannel:X:2".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveChannel:" + paramString + ":" + paramInt;
  }

  public static String setMultiroomSlaveMask(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveMask:" + paramString;
  }

  public static String setMultiroomSlaveName(DeviceInfoParam paramDeviceInfoParam, String paramString1, String paramString2)
  {
    // ("X", "Room") gives "multiroom:SlaveDeviceName:X:Room"; spaces or colons in the name reach
    // the URL as they are.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveDeviceName:" + paramString1 + ":" + paramString2;
  }

  public static String setMultiroomSlaveUnmask(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveUnMask:" + paramString;
  }

  public static String setMultiroomSlaveVolume(DeviceInfoParam paramDeviceInfoParam, String paramString, int paramInt)
  {
    // Same layout as SlaveChannel: ("X", 30) gives "multiroom:SlaveVolume:X:30".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:SlaveVolume:" + paramString + ":" + paramInt;
  }

  public static String setMvRemoteSilenceOtaTime(DeviceInfoParam paramDeviceInfoParam)
  {
    // The result ends in "setMvRemoteSilenceOTATime:" with nothing after the colon.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setMvRemoteSilenceOTATime:";
  }

  public static String setMvRemoteSilenceUpdateTime(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setMvRemoteSilenceUpdateTime:" + paramString;
  }

  public static String setMvRemoteSilenceUpdateWindow(DeviceInfoParam paramDeviceInfoParam, String paramString1, String paramString2)
  {
    // Uses the same command as setMvRemoteSilenceUpdateTime but joins its two values with an
    // underscore: ("a", "b") gives "setMvRemoteSilenceUpdateTime:a_b".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setMvRemoteSilenceUpdateTime:" + paramString1 + "_" + paramString2;
  }

  public static String setNetwork(DeviceInfoParam paramDeviceInfoParam, int paramInt, String paramString)
  {
    // The int comes first: (1, "x") gives "setNetwork:1:x".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setNetwork:" + paramInt + ":" + paramString;
  }

  public static String setPlayerPlay(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // Both player methods build on "setPlayerCmd:"; this one adds "play:" and then the argument,
    // and setPlayerSwitchMode adds "switchmode:".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setPlayerCmd:play:" + paramString;
  }

  public static String setPlayerSwitchMode(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setPlayerCmd:switchmode:" + paramString;
  }

  public static String setShutdown(DeviceInfoParam paramDeviceInfoParam, int paramInt)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setShutdown:" + paramInt;
  }

  public static String setSsid(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setSSID:" + paramString;
  }

  public static String setTimezone(DeviceInfoParam paramDeviceInfoParam, float paramFloat)
  {
    // The float is printed by Java's float-to-string rules, so 5.5f gives "setTimezone:5.5" and 8f
    // gives "setTimezone:8.0".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setTimezone:" + paramFloat;
  }

  public static String setUpdateServer(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "SetUpdateServer:" + paramString;
  }

  public static String setWeatherLocation(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // A colon is added after the location as well, so "X" gives "setWeatherLocation:X:".
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "setWeatherLocation:" + paramString + ":";
  }

  public static String setYamahaData(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "YAMAHA_DATA_SET:" + paramString;
  }

  public static String startCheck(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "StartCheck";
  }

  public static String syncTime(DeviceInfoParam paramDeviceInfoParam, String paramString)
  {
    // The argument follows "timeSync:" unchanged; this method does not format any time value
    // itself.
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "timeSync:" + paramString;
  }

  public static String ungroupMultiroom(DeviceInfoParam paramDeviceInfoParam)
  {
    return HttpClient.buildUrlPrefix(paramDeviceInfoParam) + "multiroom:Ungroup";
  }
}
