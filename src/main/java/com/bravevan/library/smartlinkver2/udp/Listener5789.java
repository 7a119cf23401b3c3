/*
 * Waits on port 5789 for a `STOP_EZLINK:<ip>` message addressed to this phone's Wi-Fi IP.
 * `openSocket` binds a DatagramIo5789 and runs its loop on the executor. Packets come back through
 * `onPacket` and are handled on pooled threads. A matching message clears `running`, closes the
 * socket, stops EZLink and tells observers to stop. Messages for other IPs are ignored, and the
 * listener keeps waiting.
 */
package com.bravevan.library.smartlinkver2.udp;

import android.content.Context;

import com.wiimu.util.EZLink;
import com.galsaza.action.log.AppLogger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Listener5789 extends Thread {
    private boolean running = true;
    DatagramIo5789 datagramIo;
    ExecutorService executor = Executors.newCachedThreadPool();
    Context context;

    public Listener5789(Context context){
        this.context = context;
    }

    public void openSocket(InetAddress address) {
        datagramIo = new DatagramIo5789();
        try {
            datagramIo.open(address, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receive loop and the packet handlers share one cached pool.
        getExecutor().execute(datagramIo);
    }

    public DatagramIo5789 getDatagramIo() {
        return datagramIo;
    }

    @Override
    public void run() {
        // The only effect of running this thread is to mark it running again.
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
        // Parsing happens off the receive thread so the loop can keep receiving.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String s = new String(packet.getData());
                handleMessage(s);
            }
        });
    }

    private synchronized void handleMessage(String message){
        // Handlers are serialized by `synchronized`. After a match, any queued packets return here
        // without doing anything.
        if (!isRunning())
            return;
        // Trimming removes the unused zero bytes left in the 640-byte buffer, along with
        // surrounding whitespace.
        message = message.trim();
        AppLogger.d("EZLINK","received----for5789---"+message);
        String command = "STOP_EZLINK";
        if(message.startsWith(command)){
            try {
                String[] arr=message.split(":");
                String ip = arr[1].trim();
                String currentIp = NetUtil.getWifiIp(context);
                AppLogger.d("EZLINK", "received-- to compare ip " + ip + "," + currentIp);
                // The IP is compared with this phone's address so that a stop meant for another
                // phone is ignored. A null Wi-Fi IP never matches.
                if (ip.equals(currentIp)){
                    // The flag is set before closing, which makes any remaining handlers no-ops.
                    setRunning(false);
                    closeSocket();
                    AppLogger.event("EZLINK", "设备收到密码，停止发密码 ， EZLink.STOP()");
                    EZLink.stop();
                    EasyLinkNotifier.getInstance().notifyStopEasyLink();
                    AppLogger.d("EZLINK", "received--" + ip + "," + message);
                }
            } catch (Exception e) {
            }

        }
    }

    private ExecutorService getExecutor(){
        return executor;
    }

}
