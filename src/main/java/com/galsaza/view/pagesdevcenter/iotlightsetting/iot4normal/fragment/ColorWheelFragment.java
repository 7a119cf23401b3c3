/*
 * Sends colors picked on a color disk view to the last-used device as color commands, throttled to
 * one command per 150 ms. initViews resolves the device and the disk before bindListeners attaches
 * the touch callback, so that call order matters. Each send looks up the device's service by uuid
 * and then its socket thread, and silently drops the color if any link is missing.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.uart.SocketThread;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.view.custom_view.ColorFullDiskView;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightSettingModel;
import com.galsaza.view.pagesmsccontent.PresetFragment;

public class ColorWheelFragment extends PresetFragment {


    ColorFullDiskView colorDisk;
    DeviceItem device;

    IotLightSettingModel colorModel;
    /**
     * Time of the last color that passed the throttle; it starts at 0, so the first pick is always
     * sent.
     */
    private long lastSentTime = 0L;
    private long currentTime = 0L;

    public void setColorModel (IotLightSettingModel colorModel){
        this.colorModel = colorModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, and it must be detached from its old parent because a view
        // cannot be added to two parents.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_iot4normal_color, null);
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        initViews();
        bindListeners();
        applyTheme();
        return contentView;
    }

    @Override
    public void initViews() {
        device = WAApplication.instance.lastDevice;
        colorDisk = (ColorFullDiskView) contentView.findViewById(R.id.vimg_color);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            onPageVisible();
        }
    }

    @Override
    public void bindListeners(){
        colorDisk.setImageTouchListener(new ColorFullDiskView.ImageTouchListener() {
            @Override
            public void onColorChanged(int color) {
                onColorPicked(color);
            }
        });

    }

    private void onColorPicked(int color) {
        // throttle color commands to one per 150 ms
        currentTime = System.currentTimeMillis();
        // Example: picks at 1000, 1100 and 1160 ms send only the first and third, since 100 is
        // under 150 and 160 is not. The timestamp is stored before the device checks, so even a
        // dropped send blocks picks for the next 150 ms.
        if (currentTime-lastSentTime < 150){
            return;
        }
        lastSentTime = currentTime;

        if (device == null){
            return;
        }
        DeviceService deviceService = CallbackRegistry.getInstance().get(device.uuid);
        if (deviceService == null){
            return;
        }
        SocketThread socketThread = deviceService.getSocketThread();
        if (socketThread != null){
            socketThread.sendCommand(IOT4NormalCommands.buildColor(color));
        }
    }


    private void onPageVisible(){

    }

    @Override
    public void applyTheme(){

    }

}
