/*
 * Stores Deezer account data for each speaker in Android SharedPreferences, keyed by the selected
 * device's UUID. A singleton forwards every call to the private static DeezerPrefs helper.
 * DeezerPrefs opens one of two private preference files named from that UUID: the UUID plus
 * "deezer" holds the full user record, and the UUID plus "DEEZER_USER_LOGIN_INFO" holds only a
 * user name and password. Methods that take no UUID read WAApplication.instance.selectedDevice
 * when they run, so the file they touch follows whichever device is selected at that moment. With
 * no device or an empty UUID they skip the write or return null.
 */
package com.galsaza.action.deezer;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils2;

public class DeezerLoginStore
{
  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance.
   */
  private static final DeezerLoginStore instance = new DeezerLoginStore();

  private DeezerLoginStore()
  {
  }

  public static DeezerLoginStore getInstance()
  {
    return instance;
  }

  public void saveUserInfo(DeezerUserInfoItem paramDeezerUserInfoItem, String paramString)
  {
    // Writes under the UUID the caller passes, whatever device is selected, and replaces the whole
    // stored record (see DeezerPrefs.saveUserInfo).
    DeezerLoginStore.DeezerPrefs.saveUserInfo(paramDeezerUserInfoItem, paramString);
  }

  public void saveUserInfoForDevice(DeezerUserInfoItem paramDeezerUserInfoItem)
  {
    DeviceItem localDeviceItem = WAApplication.instance.selectedDevice;
    // With no selected device, or a null or empty UUID, the save is skipped silently, so the
    // caller gets no sign that nothing was written.
    if (localDeviceItem == null)
      return;
    String str = localDeviceItem.devInfoExt.getDeviceUUID();
    if ((str != null) && (str.length() != 0))
      saveUserInfo(paramDeezerUserInfoItem, str);
  }

  public DeezerUserInfoItem loadUserInfoForDevice()
  {
    DeviceItem localDeviceItem = WAApplication.instance.selectedDevice;
    // Returns null when there is no device or UUID; otherwise the result is never null, because
    // loadUserInfo builds an item even for an empty file.
    if (localDeviceItem == null)
      return null;
    String str = localDeviceItem.devInfoExt.getDeviceUUID();
    if ((str != null) && (str.length() != 0))
      return loadUserInfo(str);
    return null;
  }

  public DeezerUserInfoItem loadUserInfo(String paramString)
  {
    // Accepts any key; a key that was never saved yields an item whose fields are all empty
    // strings, not null.
    return DeezerLoginStore.DeezerPrefs.loadUserInfo(paramString);
  }

  public DeezerUserInfoItem loadDeviceLogin()
  {
    return DeezerLoginStore.DeezerPrefs.loadDeviceLogin();
  }

  public void saveDeviceLogin(String paramString1, String paramString2)
  {
    // Only the user name and password go into the separate login file of the selected device; the
    // full record kept by saveUserInfo is left as it is.
    DeezerLoginStore.DeezerPrefs.saveDeviceLogin(paramString1, paramString2);
  }

  private static class DeezerPrefs
  {
    /**
     * Holds the preferences that the last method below opened; each method assigns it again before
     * use, so its value between calls carries no meaning.
     */
    private static SharedPreferences prefs;

    // Returns the stored login only when both user name and password are set.
    public static DeezerUserInfoItem loadDeviceLogin()
    {
      DeviceItem localDeviceItem = WAApplication.instance.selectedDevice;
      if (localDeviceItem == null)
        return null;
      String str1 = localDeviceItem.devInfoExt.getDeviceUUID();
      if ((str1 == null) || (str1.length() == 0))
        return null;
      // Mode 0 is Context.MODE_PRIVATE; for a UUID "abc" this file is "abcDEEZER_USER_LOGIN_INFO",
      // separate from the "abcdeezer" record file.
      prefs = WAApplication.instance.getSharedPreferences(str1 + "DEEZER_USER_LOGIN_INFO", 0);
      String str2 = prefs.getString("user_name", "");
      String str3 = prefs.getString("user_password", "");
      if ((StringUtils2.isEmpty(str2)) || (StringUtils2.isEmpty(str3)))
        return null;
      DeezerUserInfoItem localDeezerUserInfoItem = new DeezerUserInfoItem();
      localDeezerUserInfoItem.user_name = str2;
      localDeezerUserInfoItem.user_password = str3;
      return localDeezerUserInfoItem;
    }

    public static DeezerUserInfoItem loadUserInfo(String paramString)
    {
      // For UUID "abc" this opens "abcdeezer"; every missing key falls back to "", so a device
      // that was never saved reads back as eight empty strings.
      SharedPreferences localSharedPreferences = WAApplication.instance.getSharedPreferences(paramString + "deezer", 0);
      prefs = localSharedPreferences;
      DeezerUserInfoItem localDeezerUserInfoItem = new DeezerUserInfoItem();
      localDeezerUserInfoItem.user_name = prefs.getString("user_name", "");
      localDeezerUserInfoItem.user_password = prefs.getString("user_password", "");
      localDeezerUserInfoItem.access_token = prefs.getString("access_token", "");
      localDeezerUserInfoItem.time = prefs.getString("time", "");
      localDeezerUserInfoItem.fw_cur_time = prefs.getString("fw_cur_time", "");
      localDeezerUserInfoItem.offset_time = prefs.getString("offset_time", "");
      localDeezerUserInfoItem.list_url = prefs.getString("list_url", "");
      localDeezerUserInfoItem.deezer_secret = prefs.getString("deezer_secret", "");
      return localDeezerUserInfoItem;
    }

    public static void saveDeviceLogin(String paramString1, String paramString2)
    {
      DeviceItem localDeviceItem = WAApplication.instance.selectedDevice;
      if (localDeviceItem == null)
        return;
      String str = localDeviceItem.devInfoExt.getDeviceUUID();
      if ((str == null) || (str.length() == 0))
        return;
      // Builds the same file name as loadDeviceLogin, so a login saved here is what that method
      // reads back for the same selected device.
      SharedPreferences localSharedPreferences = WAApplication.instance.getSharedPreferences(str + "DEEZER_USER_LOGIN_INFO", 0);
      prefs = localSharedPreferences;
      SharedPreferences.Editor localEditor = prefs.edit();
      localEditor.putString("user_name", paramString1);
      localEditor.putString("user_password", paramString2);
      localEditor.commit();
    }

    public static void saveUserInfo(DeezerUserInfoItem paramDeezerUserInfoItem, String paramString)
    {
      SharedPreferences localSharedPreferences = WAApplication.instance.getSharedPreferences(paramString + "deezer", 0);
      prefs = localSharedPreferences;
      SharedPreferences.Editor localEditor = prefs.edit();
      // Android applies clear() first at commit, before these puts, so any other keys in the file
      // are dropped and only these eight entries remain.
      localEditor.clear();
      localEditor.putString("user_name", paramDeezerUserInfoItem.user_name);
      localEditor.putString("user_password", paramDeezerUserInfoItem.user_password);
      localEditor.putString("access_token", paramDeezerUserInfoItem.access_token);
      localEditor.putString("time", paramDeezerUserInfoItem.time);
      localEditor.putString("fw_cur_time", paramDeezerUserInfoItem.fw_cur_time);
      localEditor.putString("offset_time", paramDeezerUserInfoItem.offset_time);
      localEditor.putString("list_url", paramDeezerUserInfoItem.list_url);
      localEditor.putString("deezer_secret", paramDeezerUserInfoItem.deezer_secret);
      // commit() writes synchronously, and its boolean result is ignored, so a failed write is not
      // reported to the caller.
      localEditor.commit();
    }
  }
}
