/*
 * Runs SocketThread against a loopback ServerSocket that plays the speaker. The first test waits
 * for onConnected and sends the equalizer get command. It then reads the framed bytes off the
 * accepted socket, checks header bytes and the text after byte 20, and writes a bass reply that
 * must reach onData and parse as 7. The second test connects to a port that was just closed, so
 * the connection is refused and onError must be called. Latches wait up to 5 s for each listener
 * call, since these come from other threads.
 */
package com.zentalia.uart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqualizerCommand;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The speaker's MCU channel: a command goes out framed behind the 20-byte header, and the
 * speaker's reply comes back to the listener and reads as a level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketThreadTest {

    @Test
    public void commandIsFramedAndReplyReachesListener() throws Exception {
        // Port 0 takes any free port; a backlog of 1 is enough for the single connection.
        ServerSocket speaker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch replied = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the reply back to the test thread.
        final String[] reply = new String[1];
        SocketThread thread = new SocketThread("127.0.0.1", speaker.getLocalPort(), new SocketListener() {
            @Override
            public void onConnected(SocketThread socket) {
                connected.countDown();
            }

            @Override
            public void onError(Exception e, int code) {
            }

            @Override
            public void onData(byte[] data) {
                // trim drops whitespace and control bytes at either end of the received data.
                reply[0] = new String(data).trim();
                replied.countDown();
            }
        });
        thread.start();
        Socket client = speaker.accept();
        // The read timeout stops readFully from blocking forever if no command arrives.
        client.setSoTimeout(5000);
        assertTrue(connected.await(5, TimeUnit.SECONDS));

        String command = EqualizerCommand.buildGetCommand();
        thread.sendCommand(command);
        // The 20-byte header plus the command text.
        byte[] packet = new byte[20 + command.length()];
        new DataInputStream(client.getInputStream()).readFully(packet);
        assertEquals(0x18, packet[0] & 0xff);
        assertEquals(0x20, packet[3] & 0xff);
        // The signed byte is compared, so this check holds only for commands shorter than 128
        // bytes.
        assertEquals(command.length(), packet[4]);
        assertEquals(command, new String(packet, 20, command.length()));

        OutputStream out = client.getOutputStream();
        out.write("MCU+PAS+EQ:bass:07&".getBytes());
        out.flush();
        assertTrue(replied.await(5, TimeUnit.SECONDS));
        // The "07" in the reply parses as level 7.
        assertEquals(7, EqualizerCommand.parseBassValue(reply[0]));

        thread.closeSocket();
        thread.quitSafely();
        client.close();
        speaker.close();
    }

    @Test
    public void aRefusedConnectionReachesListener() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closed at once, so nothing listens on that port and the connection is refused.
        closed.close();
        final CountDownLatch failed = new CountDownLatch(1);
        SocketThread thread = new SocketThread("127.0.0.1", closed.getLocalPort(), new SocketListener() {
            @Override
            public void onConnected(SocketThread socket) {
            }

            @Override
            public void onError(Exception e, int code) {
                failed.countDown();
            }

            @Override
            public void onData(byte[] data) {
            }
        });
        thread.start();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        thread.quitSafely();
    }
}
