/*
 * Base class for the direct-link setup pages that keeps the product details they all share in
 * static fields. A static initializer loads the WPS device ids and, when the speaker list is
 * enabled and its asset exists, the list of speaker profiles. selectDevice records a found device
 * and picks the matching profile. selectModel then copies that profile's SSID prefix, name, hint
 * image and WPS ids into the shared fields, which later pages read; the help page, for example,
 * uses the device name.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.os.Bundle;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wps.WpsAnimation;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.speakerlist.SpeakerProfile;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class EasyLinkBaseFragment extends BaseLinkFragment {

    /**
     * Static, so a change made through selectModel is seen by every page of the flow that reads
     * it.
     */
    public static String  deviceNameHeader = SkinStrings.get("Device_name_header");
    public static String  addDeviceTitle =SkinStrings.get("title_dev_add");
    public static String  launchFlowHint = "launchflow_devicesearchfail_fabriq_001_1";
    public static String directConnectHint = "deviceaddflow_directlyconnecthint_001";
    /**
     * Starts as the loaded WPS device ids and is replaced by the selected profile's WPS list.
     */
    public static List<Integer> channelList = null;

    public static SpeakerProfile selectedModel;

    /**
     * Stays null when the speaker list is disabled or its asset is missing; every use below checks
     * for that.
     */
    protected static List<SpeakerProfile> modelList = null;

    static{
        new ArrayList<>();
        channelList = WpsAnimation.loadWpsDeviceIds();
        loadModels();

    }

    public String goToWifiHint = SkinStrings.get("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("EZLINK", getFragmentName()+"onCreate");

    }

    private static void loadModels() {
        if(AppConfig.speakerListEnabled) {
            if (SpeakerProfile.hasSpeakerListAsset()) {
                modelList = SpeakerProfile.loadSpeakers();
            }
        }
    }

    /**
     * index must lie within modelList, since get throws for an index out of range; with a null
     * modelList nothing changes.
     */
    protected void selectModel(int index) {
        if(modelList != null && modelList.get(index) != null) {
            selectedModel = modelList.get(index);
        }
        applyDeviceName(index);
        applyTitle(index);
        applyDirectHint(index);
        applyChannels(index);
    }

    protected void applyDeviceName(int index) {
        if(modelList != null && modelList.get(index) != null) {
            deviceNameHeader = modelList.get(index).productSsid;
        }
    }

    protected void applyTitle(int index) {
        if(modelList != null && modelList.get(index) != null) {
            addDeviceTitle = modelList.get(index).productName;
        }
    }

    protected void applyDirectHint(int index) {
        if(modelList != null && modelList.get(index) != null) {
            directConnectHint = modelList.get(index).productSsidImage;
        }
    }

    protected void applyChannels(int index) {
        if(modelList != null && modelList.get(index) != null) {
            channelList = modelList.get(index).productWps;
        }
    }


    /**
     * Returns false only when the first master device is present and its netstat is not 2. The
     * earlier exits all return true: Wi-Fi neither enabled nor connected, no master devices, or a
     * null first device. In both of the last two outcomes the first device is selected.
     */
    protected boolean checkDeviceStatus() {
        if (!WifiUtils.isWifiEnabled() && !WifiUtils.isWifiConnected())
            return true;

        List<DeviceItem> devList = DeviceRegistry.getInstance().getMasterDevices();
        if (devList == null || devList.size() == 0)
            return true;

        DeviceItem dev = devList.get(0);
        if (dev == null) {
            return true;
        }

        String ssids = "";
        for (DeviceItem item : devList) {
            ssids += item.ssidName + ":" + item.devStatus.netstat + ",    ";
        }

        if (dev.devStatus.netstat != 2) {
            selectDevice(dev);
            return false;
        }
        selectDevice(dev);

        return true;

    }


    /**
     * Null input is ignored; otherwise the device becomes the application's last device and its
     * SSID name goes into the setup activity's pending fields.
     */
    protected void selectDevice(DeviceItem deviceItem) {
        if(deviceItem == null)
            return;

        WAApplication.instance.lastDevice = deviceItem;
        LinkDeviceAddActivity.pendingSsid= deviceItem.ssidName;
        LinkDeviceAddActivity.pendingPassword= deviceItem.ssidName;
        String project = deviceItem.project;

        // With no profiles loaded, the shared product fields keep their current values.
        if(modelList != null && modelList.size() > 0) {
            int position = -1;
            for(int i=0;i<modelList.size();i++) {
                SpeakerProfile profile = modelList.get(i);
                // the hyphenated project id is listed without the hyphen
                if(project.startsWith("ZX-1708")) project = "ZX1708";

                // The first profile whose project id is a prefix of the device's project wins.
                // Example: project "ZX-1708B" is rewritten to "ZX1708", which then matches a
                // profile that lists "ZX1708".
                if(profile.productProject != null && project.startsWith(profile.productProject)) {
                    position = i;
                    break;
                }
            }

            // With no match, the first profile is used.
            if(position < 0) position =0;
            selectModel(position);
        }else{
            return;
        }

    }

}
