/*
 * Turns light replies from the speaker into power, brightness and mode state and publishes them on
 * the default EventBus. setResult stores a raw reply and passes it to handleMessage. handleMessage
 * strips the framing, picks a branch by keyword and updates fields through private setters. It
 * then posts an IOT4NormalRateItem for alarm times, the model itself, or both.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.StringUtils2;

import org.greenrobot.eventbus.EventBus;

public class IotLightSettingModel {
    String deviceId = "";
    String lastReply = "";
    boolean powerOn = false;    //是否开灯
    int brightness = 0; //灯亮度百分比
    int mode = 0;   //1开关 2percentage 3color

    /**
     * Only messages for the current IOT4NormalCommands.iotIndex are handled. A Getup or Gobed time
     * of FF returns early and skips the final EventBus.getDefault().post(this).
     */
    public void handleMessage(String message) {
        if (StringUtils2.isEmpty(message)) return;

        if (!message.contains("MCU+PAS+IOT" + IOT4NormalCommands.iotIndex)) {
            return;
        }

        // The longer prefix with its "+" is removed before the bare one; in the other order, the
        // bare removal would leave a leading "+". Spaces and "&" are removed too, so
        // "MCU+PAS+IOT1Percentage+45&" becomes "Percentage+45".
        String mstr = message.replace(" ", "").replace("&", "").replace("MCU+PAS+IOT" + IOT4NormalCommands.iotIndex + "+", "").replace("MCU+PAS+IOT" + IOT4NormalCommands.iotIndex, "");
        AppLogger.log("APP-UI", "MCU msg = " + mstr);

        if (mstr.contains("Percentage")) {
            String value = mstr.replace("Percentage", "").replace("+", "");
            int br = 0;
            try {
                br = Integer.parseInt(value);
            }catch (Exception e){
                AppLogger.log("APP-UI", "parseInt error：MCU msg = " + value);
                e.printStackTrace();
            }
            setBrightness(br);
            setMode(2);
        } else if (mstr.contains("Color")) {
            String brightnessColor = mstr.replace("Color", "").replace("+", "");
            setMode(3);
        } else if (mstr.contains("Getup")) {
            String time = mstr.replace("Getup", "").replace("+", "");
            // The remaining text must hold at least four characters. For "Getup+0730+7F" it is
            // "07307F", giving hour "07", minute "30" and day "7F".
            String hour = time.substring(0, 2);
            String min = time.substring(2, 4);
            String day = time.substring(time.length() - 2);
            // FF is tested before parsing because Integer.parseInt reads decimal and would throw
            // on it.
            if (hour.toUpperCase().equals("FF")||min.toUpperCase().equals("FF")){
                return;
            } else {
                IOT4NormalRateItem r = new IOT4NormalRateItem();
                r.setType(3);
                r.setHour(Integer.parseInt(hour));
                r.setMintue(Integer.parseInt(min));
                r.setWeekdayNum(day);
                // The model itself is still posted after this branch, so listeners receive both
                // the rate item and the model.
                EventBus.getDefault().post(r);
            }
        } else if (mstr.contains("Gobed")) {
            String time = mstr.replace("Gobed", "").replace("+", "");

            String hour = time.substring(0, 2);
            String min = time.substring(2, 4);
            String day = time.substring(time.length() - 2);

            if (hour.toUpperCase().equals("FF")||min.toUpperCase().equals("FF")){
                return;
            } else {
                IOT4NormalRateItem r = new IOT4NormalRateItem();
                // Gobed times are tagged type 1 and Getup times type 3.
                r.setType(1);
                r.setHour(Integer.parseInt(hour));
                r.setMintue(Integer.parseInt(min));
                r.setWeekdayNum(day);
                EventBus.getDefault().post(r);
            }

        } else {
            // Any reply without one of the keywords is a power state: only "000", after "+" is
            // removed, means off.
            if (mstr.replace("+", "").equals("000"))
                setPowerOn(false);
            else
                setPowerOn(true);
            setMode(1);
        }
        EventBus.getDefault().post(this);
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    private void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public int getBrightness() {
        return brightness;
    }

    private void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Keeps a reply of the speaker and handles it. */
    public void setResult(String lastReply) {
        this.lastReply = lastReply;
        handleMessage(lastReply);
    }

    public int getMode() {
        return mode;
    }

    private void setMode(int mode) {
        this.mode = mode;
    }
}
