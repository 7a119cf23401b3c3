/*
 * Waits for a device's reply on port 18983 and reacts to the first reply that parses as valid.
 * `openSocket` creates and binds a DatagramIo18983 and runs its receive loop on the executor. Each
 * packet is handed back through `onPacket` and processed on a pooled thread. `handleMessage` turns
 * the reply into a map with ResponseParser. It then clears the `running` flag so later replies are
 * ignored, sends the stop command to the device's IP, and notifies observers that the device is
 * online.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import android.content.Context;

import com.bravevan.library.smartlinkver2.udp.EasyLinkNotifier;
import com.galsaza.action.command.DeviceCommand;
import com.galsaza.action.log.AppLogger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Listener18983 extends Thread {
    private boolean running = true;
    DatagramIo18983 datagramIo;
    /**
     * One pool runs both the receive loop and the per-packet handlers.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    Context context;

    public Listener18983(Context context){
        this.context = context;
    }

    public void openSocket(InetAddress address) {
        datagramIo = new DatagramIo18983();
        try {
            datagramIo.open(address, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures in `open` are only printed before the loop is submitted.
        getExecutor().execute(datagramIo);
    }

    public DatagramIo18983 getDatagramIo() {
        return datagramIo;
    }

    @Override
    public void run() {
        super.run();
        markRunning();
    }

    public void closeSocket() {
        getDatagramIo().close();
    }

    public void markRunning(){
        setRunning(true);
    }

    public synchronized void setRunning(boolean running){
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void onPacket(DatagramPacket packet) {
        // Handling is moved off the receive thread so the loop can return to `receive` at once.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String s = new String(packet.getData());
                handleMessage(s);
            }
        });
    }

    private synchronized void handleMessage(String message){
        // `handleMessage` is synchronized, so handlers run one at a time. Once a reply has been
        // accepted, every later packet is dropped here.
        if (!isRunning())
            return;
        AppLogger.d("EZLINK","received--"+message);
        Map map = ResponseParser.parse(message);
        if (map != null){
            // The flag is cleared before notifying so that duplicate replies from the device do
            // not trigger a second stop command.
            setRunning(false);
            String ip = map.get("IP").toString();
            AppLogger.event("EZLINK", "获得设备IP,  通知设备 command=EasyLinkResponseStop");
            DeviceCommand.sendEasyLinkResponseStop(ip, map.get("SECURITY_MODE").toString());
            EasyLinkNotifier.getInstance().notifyDeviceOnLine(map);
        }
    }

    private ExecutorService getExecutor(){
        return executor;
    }

}
