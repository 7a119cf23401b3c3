/*
 * Coordinates the TCP links to a list of speakers for intercom and Alexa audio. checkStatus
 * connects each enabled speaker on its own thread and reads a status word; sendStart sends a start
 * marker to one speaker, sendAudio writes each captured chunk to every enabled, connected speaker
 * whose status is FREE, and sendEnd, sendDrop or closeAll finish the session by closing the
 * sockets. The shared instance keeps the device list and an audio mode that picks the port, the
 * start marker and whether chunks carry a text header. Each write goes through a fresh buffered
 * stream that is flushed at once.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.galsaza.action.log.AppLogger;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SocketManager
{
    /**
     * Shared with whoever calls setDevices: the list reference is kept, not copied.
     */
    List<SpeakerItem> devices = new ArrayList<SpeakerItem>();
    private static SocketManager instance = null;
    
    /**
     * Picks the start marker and the chunk header here, and is passed to connect to choose the
     * port.
     */
    private int audioMode = SpeakerItem.MODE_INTERCOM;

    private SocketManager()
    {
    	
    }

    public static SocketManager getInstance()
    {
        if (instance == null)
        {
            instance = new SocketManager();
        }
        return instance;
    }

    public void setDevices(List<SpeakerItem> devices)
    {
        this.devices = devices;
    }
    
    public void setAudioMode(int mode){
    	this.audioMode = mode;
    }
    
    /**
     * Returns without waiting: each enabled device gets its own thread, and results arrive through
     * the listener on those threads in any order.
     */
    public void checkStatus(final DeviceStatusListener listener){
    	if (devices != null && devices.size() > 0)
        {
            int len = devices.size();

            for (int i = 0; i < len; i++) {
                final SpeakerItem tmpItem = devices.get(i);
                if (tmpItem != null && tmpItem.enabled)
                {
                	tmpItem.reset();
                	Thread t = new Thread(new Runnable(){

						@Override
						public void run() {
							// With either mode constant, one connect call always moves state to
							// CONNECTED or FAILED, so the loop body runs once unless the device is
							// disabled first.
							while(tmpItem.state == SpeakerItem.STATE_NONE){
								if(tmpItem.enabled){
									tmpItem.connect(audioMode);
								} else {
									break;
								}
							}
							
							// A failed connect leaves socket null, so only a live connection gets
							// its status read.
							if (tmpItem.socket != null && tmpItem.socket.isConnected() && !tmpItem.socket.isClosed())
							{
								try {
									DataInputStream dis = new DataInputStream(tmpItem.socket.getInputStream());
									byte[] tmp = new byte[100];
									String str = new String();

									// One read of up to 100 bytes; the speaker is expected to send
									// its status first. End of stream (-1) counts as BUSY.
									int numRead = dis.read(tmp);
									if (numRead <= 0) {
										tmpItem.status = SpeakerItem.BUSY;
										listener.onBusy(tmpItem);
										return;
									}
									
									str = new String(tmp, 0, numRead);
								 
									// FREE is tested first, so a reply containing both FREE and
									// BUSY counts as FREE; a reply matching none leaves status at
									// "" from reset and calls no listener method.
									if (str.contains(SpeakerItem.FREE)){
										tmpItem.status = SpeakerItem.FREE;
										listener.onFree(tmpItem);
									} else if (str.contains(SpeakerItem.BUSY)){
										tmpItem.status = SpeakerItem.BUSY;
										AppLogger.log("MUZO-UI", "strBuff.contains(SoundBoxManage.BUSY)");
										listener.onBusy(tmpItem);
									} else if (str.contains(SpeakerItem.NO_MEMORY)){
										tmpItem.status = SpeakerItem.NO_MEMORY;
										listener.onNoMemory(tmpItem);
									} 
								} catch (Exception e) {
									// A read error is only logged; the listener hears nothing for
									// this device.
									AppLogger.log("MUZO-UI", "tmpItem.mSocket: " + e.getMessage());
									e.printStackTrace();
								}
							}
						}});
                	
                	t.start();
                }
            }
        }
    }
    
    /**
     * Sends the start marker to one speaker: "seq=START&" in intercom mode or "seq=ALEXA&" in
     * Alexa mode. A null or disabled item or a null socket is ignored, and a socket that is not
     * connected is dropped by setting it to null.
     */
    public void sendStart(SpeakerItem item)
    {
        if (item == null || !item.enabled) return;
        if (item.socket == null) return;
        if (!item.socket.isConnected()) {
            item.socket = null;
            return;
        }

        try
        {        	
        	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(item.socket.getOutputStream()));
			int mode = 8000;
			if(audioMode == SpeakerItem.MODE_ALEXA){
				mode = 16000;
			}
			
            int minSize = AudioTrack.getMinBufferSize(mode, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            byte[] writeBuffer = new byte[minSize];
            
            String seq = "seq=START&";
            if(audioMode == SpeakerItem.MODE_ALEXA){
            	seq = "seq=ALEXA&";
            }
            
            byte[] buff = seq.getBytes();
            
            dos.write(buff, 0, buff.length);
            // flush is needed because the bytes sit in the BufferedOutputStream until then.
            dos.flush();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends "seq=END&" to each enabled speaker in STATE_CONNECTED, then shuts down output, closes
     * the socket and resets the item; write errors are printed and the loop continues.
     */
    public void sendEnd()
    {
        if (devices != null && devices.size() > 0)
        {
            int len = devices.size();

            for (int i = 0; i < len; i++)
            {
            	final SpeakerItem tmpItem = devices.get(i);

                if (tmpItem != null && tmpItem.enabled)
                {
                    if (tmpItem.socket == null)
                    {
                        continue;
                    }

                    // A device that is not connected has its socket closed and gets no END; later
                    // devices still get theirs.
                    if (tmpItem.state != SpeakerItem.STATE_CONNECTED) {
                        try {
                            tmpItem.socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tmpItem.socket = null;
                        continue;
                    }

                    try
                    {
                        // If state is CONNECTED but the socket reports not connected, nothing is
                        // sent and the socket is left in place.
                        if (tmpItem.socket.isConnected()){
                        	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(tmpItem.socket.getOutputStream()));
                        	int mode = 8000;
                        	if(audioMode == SpeakerItem.MODE_ALEXA){
                        		mode = 16000;
                        	}
                			
                            int minSize = AudioTrack.getMinBufferSize(mode, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            byte[] writeBuffer = new byte[minSize];

                            byte[] buff = "seq=END&".getBytes();
                            dos.write(buff, 0, buff.length);
                            dos.flush();

                            // shutdownOutput before close lets the speaker see end of stream after
                            // the END marker.
                            tmpItem.socket.shutdownOutput();
                            tmpItem.socket.close();
                            tmpItem.socket = null;

                            tmpItem.reset();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Closes sockets without sending a marker; an unconnected socket is dropped and the loop goes
     * on.
     */
    public void closeAll()
    {
        if (devices != null && devices.size() > 0)
        {
            int len = devices.size();
            for (int i = 0; i < len; i++)
            {
                final SpeakerItem tmpItem = devices.get(i);
                if (tmpItem != null && tmpItem.enabled)
                {
                    if (tmpItem.socket == null)
                    {
                        continue;
                    }
                    
                    if (!tmpItem.socket.isConnected() ) {
                        tmpItem.socket = null;
                        continue;
                    }

                    try
                    {
                        // If this sleep is interrupted, the catch skips closing this device.
                        Thread.sleep(50);
                        tmpItem.socket.shutdownOutput();
                        tmpItem.socket.close();
                        tmpItem.socket = null;
                        tmpItem.reset();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Like sendEnd but sends DROP; an unconnected socket is dropped and the loop goes on.
     */
    public void sendDrop()
    {
        if (devices != null && devices.size() > 0)
        {
            int len = devices.size();
            
            for (int i = 0; i < len; i++)
            {
            	final SpeakerItem tmpItem = devices.get(i);

                if (tmpItem != null && tmpItem.enabled )
                {
                    if (tmpItem.socket == null)
                    {
                        continue;
                    }

                    if (!tmpItem.socket.isConnected()) 
                    {
                        tmpItem.socket = null;
                        continue;
                    }

                    // Unlike sendEnd, the item's state is not checked; any connected socket gets
                    // DROP.
                    try
                    {
                    	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(tmpItem.socket.getOutputStream()));
            			
                    	int mode = 8000;
                    	if(audioMode == SpeakerItem.MODE_ALEXA){
                    		mode = 16000;
                    	}
                        int minSize = AudioTrack.getMinBufferSize(mode, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        byte[] writeBuffer = new byte[minSize];

                        byte[] buff = "seq=DROP&".getBytes();
                        
                        dos.write(buff, 0, buff.length);
                        dos.flush();
                        
                        tmpItem.socket.shutdownOutput();  
                        tmpItem.socket.close();
                        tmpItem.socket = null;
                        
                        tmpItem.reset();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes one chunk to every qualifying speaker. In intercom mode it is prefixed by a text
     * header: i = 7 and size = 640 give "seq=0007&len=00000640&", and an i above 9999 widens the
     * seq field past four digits.
     */
    public void sendAudio(final byte[] buffer, final int size, final int i)
    {
        if (devices != null && devices.size() > 0)
        {
            int len = devices.size();

            for (int j = 0; j < len; j++)
            {
            	final SpeakerItem tmpItem = devices.get(j);

                if (tmpItem != null && tmpItem.enabled )
                {
                    if (tmpItem.socket == null)
                    {
                        continue;
                    }

                    // A device that is not connected is dropped; later devices still get the
                    // audio.
                    if (!tmpItem.socket.isConnected() || !tmpItem.enabled) 
                    {
                        tmpItem.socket = null;
                        continue;
                    }

                    try
                    {
                        if (!tmpItem.socket.isConnected()){
                            return;
                        }
                        
                        // A device whose status is not FREE, including "" after reset, is skipped.
                        if (!tmpItem.status.contains(SpeakerItem.FREE)){
                        	continue;
                        }
                        
                    	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(tmpItem.socket.getOutputStream()));
            			
                        String strSeq = "seq=%04d&len=%08d&";
                        if(audioMode == SpeakerItem.MODE_ALEXA){
                        	strSeq = "seq=9%03d&len=%08d&";
                        }
            			
                        String seq = String.format(strSeq, i, size);
                        int seq_len = seq.length();
                        
                        // the Alexa stream carries raw audio without the header
                        if(audioMode != SpeakerItem.MODE_ALEXA){
                        	dos.write(seq.getBytes(), 0, seq_len);
                        }
                        
                        // Header and audio go into one buffer and leave together on flush.
                        dos.write(buffer, 0, size);
                        
                        dos.flush();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
