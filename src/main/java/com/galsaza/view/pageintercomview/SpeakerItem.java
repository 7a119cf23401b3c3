/*
 * Holds one speaker's address, ports, TCP socket and two separate markers: state tracks the
 * connection attempt, while status holds the last reported word. connect opens the socket on the
 * control port in Alexa mode or on the audio port in intercom mode, with a 15-second timeout.
 */
package com.galsaza.view.pageintercomview;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SpeakerItem {
	public Socket socket = null;
	
	public String host = "";
	public String label = "";
	public int audioPort = 19100;
	public int controlPort = 18100;
	public String tag = "";
	public boolean enabled = true;
	
	/**
	 * Starts as FREE; reset sets it to "", so the speaker must report FREE again before sendAudio
	 * writes to it.
	 */
	public String status = SpeakerItem.FREE;
	
	public int state = STATE_NONE;
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_FAILED = 2;
	
	public static final int MODE_INTERCOM = 0;
	public static final int MODE_ALEXA = 1;
	
	public static final String BUSY = "BUSY";
	public static final String FREE = "FREE";
	public static final String NO_MEMORY = "NO MEMORY";
	
	public SpeakerItem(String addr){
		host = addr;
	}
	
	public void reset(){
		state = STATE_NONE;
		status = "";
	}
	
	/**
	 * Reuses an existing socket; any failure marks the item FAILED and discards the socket so the
	 * next call builds a new one. Any other mode value returns with state unchanged.
	 */
	public void connect(int mode){
		try {
			if(socket == null){
				socket = new Socket();
			}
			
			if(!socket.isConnected()) {
				if(mode == MODE_ALEXA){
					socket.connect(new InetSocketAddress(host, controlPort), 15000);
				} else if(mode == MODE_INTERCOM){
					socket.connect(new InetSocketAddress(host, audioPort), 15000);
				}else{
					return;
				}
			}
			
			if (socket.isConnected()) {
				state = SpeakerItem.STATE_CONNECTED;
			} 
		} catch (SocketTimeoutException e) {
			state = SpeakerItem.STATE_FAILED;
			discardSocket();
		} catch (Exception e) {
			e.printStackTrace();
			state = SpeakerItem.STATE_FAILED;
			discardSocket();
		}
	}
	
	private void discardSocket(){
		try {
			if(socket != null) socket.close();
		} catch (Exception ignored) {
		}
		socket = null;
	}
}
