/*
 * Turns a JSON status string into an AlexaAlarmItem holding tone count, tone id, prewake, volume
 * and the list of alarms. parse reads the top-level keys and hands the allAlarm array to
 * parseAlarmList. That method calls parseAlarmStatus for each element, which uses
 * AlarmTimeUtils.formatTime for the time fields. JSON errors are printed and swallowed at each
 * level, so malformed JSON yields partial results rather than exceptions.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.parser;

import android.text.TextUtils;

import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlexaAlarmParser {

    /**
     * Returns null only when jsonString is not a valid JSON object. Once the item exists, a
     * JSONException on a later key stops reading and returns the fields filled so far. A missing
     * or empty key leaves that field at its default.
     */
    public static AlexaAlarmItem parse(String jsonString) {
        AlexaAlarmItem alexaAlarmItem = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            alexaAlarmItem = new AlexaAlarmItem();
            if (jsonObject.has("tonecount")) {
                // getString also accepts a JSON number, so 3 becomes "3". A non-numeric string
                // makes Integer.parseInt throw NumberFormatException, which is not caught here.
                // The same applies to toneid, prewake and volume.
                String tonecount = jsonObject.getString("tonecount");
                if (!TextUtils.isEmpty(tonecount)) {
                    alexaAlarmItem.setTonecount(Integer.parseInt(tonecount));
                }
            }

            if (jsonObject.has("toneid")) {
                String toneid = jsonObject.getString("toneid");
                if (!TextUtils.isEmpty(toneid)) {
                    alexaAlarmItem.setToneid(Integer.parseInt(toneid));
                }
            }

            if (jsonObject.has("prewake")) {
                String prewake = jsonObject.getString("prewake");
                if (!TextUtils.isEmpty(prewake)) {
                    alexaAlarmItem.setPrewake(Integer.parseInt(prewake));
                }
            }

            if (jsonObject.has("volume")) {
                String volume = jsonObject.getString("volume");
                if (!TextUtils.isEmpty(volume)) {
                    alexaAlarmItem.setVolume(Integer.parseInt(volume));
                }
            }

            // An empty allAlarm array stores a null list, not an empty one; AlarmStatusAdapter's
            // getItemCount treats null as zero rows.
            if (jsonObject.has("allAlarm")) {
                JSONArray alarmArray = jsonObject.getJSONArray("allAlarm");
                List<AlarmStatusInfoItem> alarmList = parseAlarmList(alarmArray);
                alexaAlarmItem.setmAlarmsList(alarmList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alexaAlarmItem;
    }

    /**
     * Returns null for a null or empty array. An element that is not a JSON object is skipped, so
     * list positions can fall behind array indices: if the element at index 1 of three is a
     * string, the third alarm ends up at list position 1.
     */
    private static List<AlarmStatusInfoItem> parseAlarmList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        List<AlarmStatusInfoItem> alarmList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AlarmStatusInfoItem info = parseAlarmStatus(jsonObject, i);
                alarmList.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return alarmList;
    }

    /**
     * Builds one alarm from an array element; a JSONException stops reading and returns the fields
     * set so far. ID, status and repeat are set only when non-empty, while type is stored exactly
     * as given, even when empty.
     */
    private static AlarmStatusInfoItem parseAlarmStatus(JSONObject jsonObject, int pos) {
        AlarmStatusInfoItem item = new AlarmStatusInfoItem();
        try {
            if (jsonObject.has("ID")) {
                String id = jsonObject.getString("ID");
                if (!TextUtils.isEmpty(id)) {
                    item.setId(Integer.parseInt(id));
                }
            }

            // Time is stored only in formatted form; if formatTime returns null or empty, the
            // field stays unset.
            if (jsonObject.has("Time")) {
                String time = jsonObject.getString("Time");
                String formatTime = AlarmTimeUtils.formatTime(time);
                if (!StringUtils2.isEmpty(formatTime)) {
                    item.setTime(formatTime);
                }
            }

            if (jsonObject.has("LocalTime")) {
                // The raw LocalTime is stored first and replaced by the formatted text only when
                // formatting succeeds, so an unparsable value still reaches the display as
                // written.
                String localTime = jsonObject.getString("LocalTime");
                item.setLocalTime(localTime);
                String formatTime = AlarmTimeUtils.formatTime(localTime);
                if (!StringUtils2.isEmpty(formatTime)) {
                    item.setLocalTime(formatTime);
                }
            }

            if (jsonObject.has("type")) {
                String type = jsonObject.getString("type");
                item.setType(type);
            }

            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status)) {
                    item.setStatus(status);
                }
            }

            if (jsonObject.has("repeat")) {
                String repeat = jsonObject.getString("repeat");
                if (!TextUtils.isEmpty(repeat)) {
                    item.setRepeat(repeat);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
