/*
 * Owns a UDP socket on port 5789 that receives datagrams and forwards them to a Listener5789. The
 * order of use is `open`, then `run` on a worker thread, then `close`. The receive loop stops when
 * `close` clears `running` and shuts the socket. `send` writes through the same socket.
 */
package com.bravevan.library.smartlinkver2.udp;

import com.galsaza.action.log.AppLogger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class DatagramIo5789 implements Runnable {
    
    private Listener5789 listener;
    protected MulticastSocket socket;
    protected InetSocketAddress localAddress;
    private int port = 5789;
    public synchronized void open(InetAddress bindAddress,Listener5789 listener) {
        this.listener = listener;
        this.running = true;
        try {
            AppLogger.d("EZLINK","Creating bound socket (for datagram input/output) on: " + bindAddress);
            AppLogger.trace("UPNP-SEARCH", "DatagramIOImpl5789 init");
            // The socket binds all interfaces. `bindAddress` is only logged.
            localAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), port);

            this.socket = new MulticastSocket(null);
            // Passing false asks the platform to keep multicast loopback on. A true value here
            // would turn loopback off.
            this.socket.setLoopbackMode(false);
            // Multicast packets sent from this socket may cross at most 4 router hops.
            this.socket.setTimeToLive(4);
            // The larger receive buffer holds bursts that arrive while the loop is busy.
            this.socket.setReceiveBufferSize(32768);
            // Address reuse must be set before `bind`. That is why the socket was created unbound.
            this.socket.setReuseAddress(true);
            this.socket.bind(localAddress);
            AppLogger.d("EZLINK",port+"---open success");
        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }
    
    boolean running = true;
    /**
     * The flag is cleared before the socket closes, so the loop does not go back to `receive`
     * after the resulting SocketException.
     */
    public synchronized void close() {
        this.running = false;
        AppLogger.d("EZLINK",port+" stop  it entry------");
        if (this.socket != null && !this.socket.isClosed()) {
        	this.socket.close();
        	AppLogger.d("EZLINK",port+" stop  it entry------ok");
        }
    }
    
    Listener5789 getListener() {
		return listener;
	}

	@Override
    public void run() {
        AppLogger.d("EZLINK","Entering blocking receiving loop, listening for UDP datagrams on: " + this.socket.getLocalAddress());
        
        while (this.running) {
            try {
                // A fresh buffer is used for each packet because the listener reads it later on
                // another thread. Any data past 640 bytes is lost.
                byte[] receiveData = new byte[640];
                DatagramPacket datagramPacket = new DatagramPacket(receiveData, receiveData.length);

                this.socket.receive(datagramPacket);
                String ss = new String(datagramPacket.getData());
                AppLogger.d("EZLINK","UDP datagram received from: " + datagramPacket.getAddress().getHostAddress() + ":" + datagramPacket.getPort() + " on: " + localAddress);
                getListener().onPacket(datagramPacket);
              
            } catch (SocketException ex) {
            	// This is the normal way out once `close` has shut the socket.
            	AppLogger.d("EZLINK","DatagramIOImpl5789 Socket closed: " + ex.getMessage());
                break;
            } catch (Exception e) {
                // Any other error ends the receive task by propagating out of `run`.
                throw new RuntimeException(e);
            }

        }

        try {
            // This closes the socket if the loop ended only because `running` became false.
            if (!this.socket.isClosed()) {
            	AppLogger.d("EZLINK","Closing unicast socket");
                this.socket.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void send(DatagramPacket datagramPacket) {

        try {
            // Errors are printed and not rethrown.
            this.socket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
