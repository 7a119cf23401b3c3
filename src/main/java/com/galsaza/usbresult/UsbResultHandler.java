/*
 * Listens on a device socket, turns each framed reply into text and applies it to the DeviceItem
 * that DeviceRegistry holds for the device id given to the constructor. onData cuts the payload
 * out of the frame and hands it to handleResult. handleResult matches substrings of the text to
 * record USB and TF card presence, store bass, treble and virtual surround values, and post
 * AlexaDeviceEvent and EqualizerSetting objects on the default EventBus. USB and TF changes for
 * the device currently selected in WAApplication are copied onto that selected object and
 * announced through MenuSlideNotifier.
 */
package com.galsaza.usbresult;

import com.zentalia.uart.SocketListener;
import com.zentalia.uart.SocketThread;
import com.zentalia.util.ByteUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaDeviceEvent;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EqualizerSetting;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqualizerCommand;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightSettingModel;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class UsbResultHandler implements SocketListener {
    /**
     * Every registry lookup uses this id, which only the constructor sets.
     */
    private String deviceId = "";

    /**
     * The registry device always gets the new value when found. When it is also the selected
     * device, matched by uuid, the separate selectedDevice object is updated too. The two menu
     * notifications fire only if that value actually changed, so repeated identical replies do not
     * notify again.
     */
    private void updateUsbMode(boolean usbMode)
    {
        DeviceItem device = DeviceRegistry.getInstance().findDevice(this.deviceId);
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if(device != null && selectedDevice != null){
            if(device.uuid.equals(selectedDevice.uuid)){
                if(selectedDevice.usbMode != usbMode){
                    selectedDevice.usbMode = usbMode;
                    MenuSlideNotifier.getInstance().notifySupportPlmChanged();
                    MenuSlideNotifier.getInstance().notifyLocMusicBars();
                }
            }
            device.usbMode = usbMode;
        }else{
            if(device != null)
                device.usbMode = usbMode;
        }
    }

    /**
     * Same steps as updateUsbMode, applied to tfMode.
     */
    private void updateTfMode(boolean tfmode)
    {
        DeviceItem device = DeviceRegistry.getInstance().findDevice(this.deviceId);
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if(device != null && selectedDevice != null){
            if(device.uuid.equals(selectedDevice.uuid)){
                if(selectedDevice.tfMode != tfmode){
                    selectedDevice.tfMode = tfmode;
                    MenuSlideNotifier.getInstance().notifySupportPlmChanged();
                    MenuSlideNotifier.getInstance().notifyLocMusicBars();
                }
            }
            device.tfMode= tfmode;
        }else{
            if(device != null)
                device.tfMode = tfmode;
        }
    }

    @Override
    public void onConnected(SocketThread thread) {
        if(thread == null )return;
        thread.sendCommand("");
        thread.sendCommand("");

    }

    @Override
    public void onData(byte[] data) {
        // The payload length is read as an int at byte offset 4 of the frame, and a length below 0
        // or above 256 drops the message. Payload bytes start at offset 20, so for a length of 10,
        // data[20..29] become msg[0..9].
        int msgLenth = ByteUtils.readInt(data,4);
        if(msgLenth> 256 || msgLenth < 0 )return;
        byte[] msg = new byte[msgLenth];

        for (int i=0;i<msgLenth;i++){
            // The copy stops before data index 256, so a length of 256 fills only the first 236
            // bytes of msg and leaves the rest zero.
            if(20+i>=256)break;     /////20是数据头
            msg[i] = data[i+20];
        }
        String usbResult = null;
        try {
            usbResult = new String(msg,"");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        handleResult(usbResult);



    }

    @Override
    public void onError(Exception e, int errortype) {
    }

    /**
     * Returns at once when the registry has no device for this id. The first chain, about USB and
     * TF card presence, runs without a selected device. The rest runs only when one is selected,
     * yet still writes to the registry device. Each chain is an if/else-if, so only its first
     * matching branch acts.
     */
    public void handleResult(String usbResult) {
        DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceId);
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }
        if (usbResult.contains("")
                || usbResult.contains("")) {// 有USB
            device.usbResult = usbResult;
            updateUsbMode(true);
            // 有TF卡
        } else if (usbResult.contains("")
                || usbResult.contains("")) {
            device.tfResult = usbResult;
            updateTfMode(true);
            // 没有USB
        } else if (usbResult.contains("")) {
                device.usbResult = usbResult;
                updateUsbMode(false);
            // 没有TF卡
        } else if (usbResult.contains("")) {
                device.tfResult = usbResult;
                updateTfMode(false);
        }

        if (null == selectedDevice) {
            return;
        }
        if (usbResult.contains("")
                || usbResult.contains("")
                || usbResult.contains("")) { // 合并
            // The full reply text is kept before parsing. The current stored value is passed as
            // the fallback, so an unparsable reply leaves that value unchanged.
            device.bass_trebleResult = usbResult;
            if (usbResult.contains("")) {
                int treble = parseBassValue(usbResult,device.trebleVlue);
                device.trebleVlue = treble;

            } else if (usbResult.contains("")) {
                int bass = parseTrebleValue(usbResult,device.bassValue);
                device.bassValue = bass;
            } else if (usbResult.contains("")) { // 虚拟环绕声
                int vsValue = parseVirtualSurroundValue(usbResult,device.vsValue);
                device.vsValue = vsValue;

            }
        } else if (usbResult.contains("")) {
            if (usbResult.contains("")) {

                AlexaDeviceEvent event = new AlexaDeviceEvent("", deviceId);
                EventBus.getDefault().post(event);

            } else if (usbResult.contains("")) {

                AlexaDeviceEvent event = new AlexaDeviceEvent("", deviceId);
                EventBus.getDefault().post(event);

            } else if (usbResult.contains("")) {

                AlexaDeviceEvent event = new AlexaDeviceEvent("", deviceId);
                EventBus.getDefault().post(event);

            } else if (usbResult.contains("")) {

                AlexaDeviceEvent event = new AlexaDeviceEvent("", deviceId);
                EventBus.getDefault().post(event);
            }
        } else if (usbResult.contains("")) {
            if (usbResult.contains("")) {
                // The chained assignment stores the parsed value on the device and uses it for the
                // event in one step, and the event carries deviceId as its tag.
                int bass = device.bassValue = EqualizerCommand
                        .parseBassValue(usbResult);
                EqualizerSetting setting = new EqualizerSetting("", bass);
                setting.setTag(deviceId);
                EventBus.getDefault().post(setting);
            } else if (usbResult.contains("")) {
                int treble = device.trebleVlue = EqualizerCommand
                        .parseTrebleValue(usbResult);
                EqualizerSetting setting = new EqualizerSetting("", treble);
                setting.setTag(deviceId);
                EventBus.getDefault().post(setting);
            }
        } else if (usbResult.contains(""
                + IOT4NormalCommands.RESULT_TAG)) {
            IotLightSettingModel result = new IotLightSettingModel();
            result.setDeviceId(deviceId);
            result.setResult(usbResult);
        }
    }

    public UsbResultHandler(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Removes marker text with one literal replace and two regular-expression replaceAll calls,
     * then parses what remains as an int. A null reply or a non-numeric remainder returns
     * defaultValue, but an empty remainder is treated as "0" and returns 0. For example, a
     * remainder of "5" gives 5 and "x" gives defaultValue.
     */
    private int parseBassValue(String bass_trebleResult,int defaultValue) {

        String bassValue = bass_trebleResult == null ? null : bass_trebleResult
                .replace("", "");
        bassValue = bassValue == null ? null : bassValue.replaceAll("",
                "");
        bassValue = bassValue == null ? null : bassValue.replaceAll("",
                "");
        int bass = 0;
        if (bassValue == null) {
            return defaultValue;
        }
        bassValue = bassValue.length() == 0 ? "0" : bassValue;
        try {
            bass = Integer
                    .parseInt(bassValue);
        } catch (Exception e) {
            return defaultValue;
        }

        return bass;

    }

    /**
     * Same steps and fallbacks as parseBassValue.
     */
    private int parseTrebleValue(String bass_trebleResult,int defaultValue) {

        String trebleValue = bass_trebleResult == null ? null : bass_trebleResult
                .replace("", "");
        trebleValue = trebleValue == null ? null : trebleValue.replaceAll("",
                "");
        trebleValue = trebleValue == null ? null : trebleValue.replaceAll("",
                "");

        int treble = 0;
        if (trebleValue == null) {
            return defaultValue;
        }
        trebleValue = trebleValue.length() == 0 ? "0" : trebleValue;
        try {
            treble = Integer
                    .parseInt(trebleValue);
        } catch (Exception e) {
            return defaultValue;
        }

        return treble;

    }

    /**
     * Same steps and fallbacks as parseBassValue, where only an empty remainder yields 0 instead
     * of defaultValue.
     */
    private int parseVirtualSurroundValue(String bass_trebleResult,int defaultValue) {

        String vsValue = bass_trebleResult == null ? null : bass_trebleResult
                .replace("", "");
        vsValue = vsValue == null ? null : vsValue.replaceAll("",
                "");
        vsValue = vsValue == null ? null : vsValue.replaceAll("",
                "");

        int vs = 0;
        if (vsValue == null) {
            return defaultValue;
        }
        vsValue = vsValue.length() == 0 ? "0" : vsValue;
        try {
            vs = Integer
                    .parseInt(vsValue);
        } catch (Exception e) {
            return defaultValue;
        }

        return vs;
    }
}
