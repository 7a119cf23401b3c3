/*
 * Listens for UDP datagrams on port 18983 and passes each one to a Listener18983, which reads them
 * as device replies. A caller runs `open`, then submits the object as a Runnable, and later calls
 * `close`. The `running` flag and the socket are shared between the receive thread and the thread
 * that calls `close`. `send` uses the same socket for outgoing packets.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.galsaza.action.log.AppLogger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class DatagramIo18983 implements Runnable {
    
    private Listener18983 listener;
    protected MulticastSocket socket;
    protected InetSocketAddress localAddress;
    /**
     * The port is fixed. Two instances in one process would both try to bind it.
     */
    protected final int port=18983;
    
    public synchronized void open(InetAddress address,Listener18983 listener) {
        this.listener = listener;
        this.running = true;
        try {
            AppLogger.d("EZLINK","Creating bound socket (for datagram input/output) on: " + address);
            AppLogger.trace("UPNP-SEARCH", "DatagramIOImpl18983 init");
            // The wildcard address binds every local interface. The `address` argument is only
            // logged.
            this.localAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), port);
            // The socket is created unbound so options can be set before `bind`. Options set after
            // binding may not apply.
            this.socket = new MulticastSocket(null);
            // Broadcast is enabled so that `send` can reach broadcast addresses.
            this.socket.setBroadcast(true);
            this.socket.bind(localAddress);
            AppLogger.d("EZLINK","18983 , open success :"+socket.getBroadcast());

        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }

    boolean running = true;
    
    public synchronized void close() {
        this.running = false;
        if (this.socket != null && !this.socket.isClosed()) {
        	this.socket.close();

        }
        AppLogger.d("EZLINK"," UDP datagram 18983 stop");
    }
    
    Listener18983 getListener() {
		return listener;
	}

	@Override
    public void run() {
        AppLogger.d("EZLINK"," Entering blocking receiving loop, 18983 listening for UDP datagrams on: " + this.socket.getLocalAddress()+this.socket.isConnected());
        
        // `receive` blocks here. `close` from another thread makes it throw SocketException, which
        // ends the loop.
        while (this.running) {
            try {
                // Each packet gets a new buffer because the listener reads the data later on
                // another thread. Reusing one buffer would overwrite data that has not been read
                // yet. Datagrams longer than 640 bytes are cut off.
                byte[] receiveData = new byte[640];
                DatagramPacket datagramPacket = new DatagramPacket(receiveData, receiveData.length);

                this.socket.receive(datagramPacket);

                String ss = new String(datagramPacket.getData());
                AppLogger.d("EZLINK"," UDP datagram 18983 received from: " + datagramPacket.getAddress().getHostAddress() + ":" + datagramPacket.getPort() + " on: " + localAddress);
                
                // Handle the reply in a separate thread!
                getListener().onPacket(datagramPacket);
            } catch (SocketException ex) {
            	// This is the normal exit after `close` shuts the socket.
            	AppLogger.d("EZLINK","DatagramIOImpl18983 Socket closed: " + ex.getMessage());
                break;
            } catch (Exception e) {
                // Any other failure ends the receive task by throwing out of `run`.
                throw new RuntimeException(e);
            }

        }

        try {
            // This covers the case where the loop ended because `running` was cleared but the
            // socket was still open.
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
            // Send failures are only printed, so callers never see an exception.
            this.socket.send(datagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
