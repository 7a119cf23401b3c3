/*
 * Singleton that turns a resolved ZentaLiaService into an OnlineResolvedServiceInfoItem and then
 * announces that item to the app's UPnP stack. The announcement is a synthetic SSDP search
 * response built from the item. It is parsed as a datagram and fed to the UPnP Router as if it had
 * arrived from the device's IP. The send runs on a new thread. The shared ReentrantLock is held
 * while an item is built and while that thread is started.
 */
package com.galsaza.service.online_service.util;

import com.zentalia.bonjour.model.ZentaLiaService;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.UpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class OnlineServiceManager {
    private static OnlineServiceManager instance;
    private ReentrantLock lock = new ReentrantLock();

    private OnlineServiceManager() {
    }

    public static OnlineServiceManager getInstance() {
        if (instance == null)
            instance = new OnlineServiceManager();
        return instance;
    }

    /**
     * Copies the service's IP into apc_ip, its port as a decimal string into bind_port, and its
     * uuid into ServiceName. Returns null only for a null service.
     */
    public OnlineResolvedServiceInfoItem resolveServiceInfo(ZentaLiaService zentaLiaService) {
        if(zentaLiaService == null) return null;
        lock.lock();
        OnlineResolvedServiceInfoItem item = new OnlineResolvedServiceInfoItem();
        item.nsdTxtRecordItem.apc_ip = zentaLiaService.getIp();
        item.nsdTxtRecordItem.bind_port = String.valueOf(zentaLiaService.getPort() );
        item.ServiceName = zentaLiaService.getUuid();
        lock.unlock();
        return item;
    }

    private String buildSearchResponse(OnlineResolvedServiceInfoItem item){
        StringBuffer str = new StringBuffer();
        str.append("HTTP/1.1 200 OK\r\n");
        str.append("CACHE-CONTROL: max-age=1800\r\n");
        str.append("LOCATION: http://"+item.nsdTxtRecordItem.apc_ip+":"+item.nsdTxtRecordItem.bind_port +"/description.xml\r\n");
        str.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
        str.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
        str.append("USN: " + item.ServiceName + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");

        str.append("\r\n");
        return str.toString();
    }

    // 把构造的SSDP响应交给本地UPnP处理，让设备上线
    public void sendOnlineNotify(OnlineResolvedServiceInfoItem item){
        lock.lock();
        new Thread(new Runnable() {

            public void run() {
                if(WAApplication.instance.upnpService == null){
                    return;
                }
                UpnpService upnpService = WAApplication.instance.upnpService.getUpnpService();
                if(upnpService == null) {
                    return;
                }

                Router transport = upnpService.getRouter();
                if(transport == null) {
                    return;
                }
                byte[] data = buildSearchResponse(item).getBytes();

                DatagramPacket msg = new DatagramPacket(data, data.length);

                DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
                try {
                    // Any parse or host-lookup failure, including an AssertionError, is only
                    // printed, so the notify is dropped without telling the caller.
                    transport.received(datagramProcessor.read(InetAddress.getByName(item.nsdTxtRecordItem.apc_ip), msg));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (AssertionError ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
        lock.unlock();
    }
}
