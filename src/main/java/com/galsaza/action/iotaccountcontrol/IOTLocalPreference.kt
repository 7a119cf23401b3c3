/*
 * Keeps the IoT account's username, access token, refresh token and the time the access token last
 * changed in a private SharedPreferences file, through static save and get calls. Each save
 * applies asynchronously. Each getter returns an empty string or 0 when nothing is stored, so
 * callers compare against empty rather than null.
 */
package com.galsaza.action.iotaccountcontrol

import android.content.Context
import android.text.TextUtils
import com.galsaza.app.WAApplication
import java.io.Serializable

class IOTLocalPreference : Serializable {
    companion object {
        private var IOT_LOCAL_ACCOUNT_DATA_SHARED = "iot_local_account_data_shared"
        /**
         * The preferences are opened once, when the companion is first used, so
         * WAApplication.instance must already be set by then.
         */
        private val pref = WAApplication.instance.getSharedPreferences(IOT_LOCAL_ACCOUNT_DATA_SHARED, Context.MODE_PRIVATE)
        private var IOT_ACCOUNT_USERNAME = "iot_account_username"
        private var IOT_ACCOUNT_ACCESS_TOKEN = "iot_account_access_token"
        private const val IOT_ACCOUNT_ID_TOKEN = "iot_account_id_token"
        private var IOT_ACCOUNT_REFRESH_TOKEN = "iot_account_refresh_token"
        private var IOT_ACCOUNT_SAVE_TIME = "iot_account_save_time"
        private var IOT_REGISTERED = "iot_registered"
        private var IOT_MQTT_CONNECT = "iot_mqtt_connect"
        private var IOT_REGISTERED_DEVICE = "iot_registered_device"

        fun saveUsername(username: String) {
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_USERNAME, username)
            editor.apply()
        }

        /**
         * The save time is reset only when the new token differs from the stored one. Storing the
         * same token again keeps the old timestamp that the age check in the service reads.
         */
        fun saveAccessToken(newAccessToken: String) {
            val oldAccessToken = getAccessToken()
            if (!TextUtils.equals(newAccessToken, oldAccessToken)) {
                val currentTimeMillis = System.currentTimeMillis()
                saveSaveTime(currentTimeMillis)
            }
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_ACCESS_TOKEN, newAccessToken)
            editor.apply()
        }

        fun saveRefreshToken(refreshToken: String) {
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_REFRESH_TOKEN, refreshToken)
            editor.apply()
        }

        fun saveSaveTime(saveTime: Long) {
            val editor = pref.edit()
            editor.putLong(IOT_ACCOUNT_SAVE_TIME, saveTime)
            editor.apply()
        }

        fun getUsername(): String {
            return pref.getString(IOT_ACCOUNT_USERNAME, "") ?: ""
        }

        fun getRefreshToken(): String {
            return pref.getString(IOT_ACCOUNT_REFRESH_TOKEN, "") ?: ""
        }

        fun getAccessToken(): String {
            return pref.getString(IOT_ACCOUNT_ACCESS_TOKEN, "") ?: ""
        }

        /**
         * Returns 0 when no save time was ever stored, which makes the 60-minute age check treat
         * the token as expired.
         */
        fun getSaveTime(): Long {
            return pref.getLong(IOT_ACCOUNT_SAVE_TIME, 0)
        }

    }
}
