/*
 * Receives the LOCAL_ONLINE_NOTIFY_DEVICE broadcast and makes the named device show up by feeding
 * a synthetic SSDP search response into the app's UPnP stack. When ip, uuid, statUUID and mac are
 * all present, the device's properties are fetched first and the response uses what the device
 * reports. Otherwise the intent values are used directly. The response is handed to the UPnP
 * router on a new thread.
 */
package com.galsaza.service.online_service.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.ipscan.model.IpScanTarget;
import com.galsaza.service.ipscan.util.IpScanUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.UpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class LocalOnlineBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("MUZO-UI", "LocalOnlineBroadcastReceiver receive++");
        if(intent == null || intent.getAction() == null) {
            return;
        }
        // Each extra defaults to an empty string when it is absent, so the checks below treat
        // missing and blank values alike.
        if(intent.getAction().equals("LOCAL_ONLINE_NOTIFY_DEVICE")) {
            String ip = "";
            if(intent.hasExtra("ip")) {
                ip = intent.getStringExtra("ip");
            }
            String uuid = "";
            if(intent.hasExtra("uuid")) {
                uuid = intent.getStringExtra("uuid");
            }
            String statUUID = "";
            if(intent.hasExtra("statUUID")) {
                statUUID = intent.getStringExtra("statUUID");
            }
            String mac = "";
            if(intent.hasExtra("mac")) {
                mac = intent.getStringExtra("mac");
            }

            // Otherwise the target keeps only ip and uuid and is sent without any property check;
            // sendSearchResponse still drops it if uuid is empty.
            if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(statUUID) && !TextUtils.isEmpty(mac)){
                final IpScanTarget target = new IpScanTarget(ip, uuid, statUUID, mac);
                checkAndNotify(target);
            }else{
                final IpScanTarget target = new IpScanTarget(ip, uuid, "");
            	sendSearchResponse(target);
            }
        }
    }

    private void checkAndNotify(final IpScanTarget target){
        if(TextUtils.isEmpty(target.getIp())){return;}

        // Rejects excluded projects, devices without upnp_uuid and devices that DeviceRegistry
        // already holds under that id, so a registered device is not announced again. The intent's
        // uuid is replaced by the reported upnp_uuid.
        DeviceCommands.fetchPropertyWithProtocol(target.getIp(), true, new DeviceCommands.PropertyCallback() {
            @Override
            public void onResult(String ip, DeviceProperty property) {
                if (IpScanUtils.isExcludedProject(property.project)) {
                    return;
                }
                if (TextUtils.isEmpty(property.upnp_uuid)){
                    return;
                }
                if(DeviceRegistry.getInstance().findDevice(property.upnp_uuid) != null){
                    return;
                }
                target.setUuid(property.upnp_uuid);
                target.setDeviceUuid(property.uuid);
                target.setMac(property.mac);

                sendSearchResponse(target);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    // 把构造的SSDP响应交给本地UPnP处理，让设备上线
    private void sendSearchResponse(final IpScanTarget target){
        // Without a uuid there is no USN, and without the service or its router there is nowhere
        // to deliver the response; each of these cases ends silently.
        if(TextUtils.isEmpty(target.getUuid())) return;

        if(WAApplication.instance.upnpService == null){
            return;
        }
        new Thread(new Runnable() {

            public void run() {
                UpnpService upnpService = WAApplication.instance.upnpService.getUpnpService();
                if(upnpService == null) {
                    return;
                }

                Router transport = upnpService.getRouter();
                if(transport == null) {
                    return;
                }
                byte[] data = buildSearchResponse(target).getBytes();

                DatagramPacket msg = new DatagramPacket(data, data.length);

                DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
                try {
                    AppLogger.log("UPNP-SEARCH", "makeDeviceOnline: " + target.getIp() + " " + target.getUuid());
                    // The bytes are parsed as if they were received from the target's IP. Failures
                    // are only printed, and the announcement is lost.
                    transport.received(datagramProcessor.read(InetAddress.getByName(target.getIp()), msg));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (AssertionError ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * LOCATION points to description.xml on port 59152 of the target's IP. USN joins the uuid with
     * the MediaRenderer type, e.g. uuid U gives U::urn:schemas-upnp-org:device:MediaRenderer:1.
     * MAC is added, upper-cased, only when it is set. The trailing blank line ends the headers.
     */
    private String buildSearchResponse(IpScanTarget target){
        StringBuffer str = new StringBuffer();
        str.append("HTTP/1.1 200 OK\r\n");
        str.append("CACHE-CONTROL: max-age=1800\r\n");
        str.append("LOCATION: http://"+target.getIp()+":59152/description.xml\r\n");
        str.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
        str.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
        if(!TextUtils.isEmpty(target.getMac())){
            str.append("MAC: " + target.getMac().toUpperCase() + "\r\n");
        }
        str.append("USN: " + target.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");

        str.append("\r\n");
        return str.toString();
    }
}
