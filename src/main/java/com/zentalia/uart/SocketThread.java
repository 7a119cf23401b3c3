/*
 * Keeps a non-blocking TCP connection to host:port and reports its events through SocketListener.
 * Once the thread is started, its looper thread opens the channel, begins connecting and registers
 * it with a selector. It then hands readLoop to a shared pool thread, which finishes the connect,
 * reads incoming bytes and reports errors. Writes and closes are posted to the looper, so they run
 * one at a time on that thread, and the running flag cleared there stops readLoop on the pool
 * thread. Until start() has prepared the looper, handler is null and writeBuffer and closeSocket
 * do nothing.
 */
package com.zentalia.uart;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.zentalia.util.ByteUtils;
import com.zentalia.util.ThreadUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketThread extends HandlerThread {

    /**
     * Shared by every instance; each connection holds one pool thread for its readLoop until that
     * loop ends.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private Handler handler;

    private String host = "";
    private int port = 8899;
    private SocketChannel socketChannel;
    private Selector selector;

    /**
     * May be null; every callback is guarded by a null check.
     */
    SocketListener listener = null;


    /**
     * Uses the calling thread's id, so log lines show whether they came from the looper thread or
     * the pool thread.
     */
    private String logPrefix() {
        return "[Thread ID " + Thread.currentThread().getId() + "] " + host + ":" + port + "  ";
    }

    /**
     * name is the host to connect to; every instance's thread is given the same fixed thread name.
     */
    public SocketThread(String name, int port, SocketListener listener) {
        super("1111");
        this.host = name;
        this.port = port;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Built here, on the new thread, so everything posted through handler runs on this
        // thread's looper.
        handler = new Handler(Looper.myLooper());

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set before connecting so that readLoop, started below, sees the connection as
                // live.
                setRunning(true);

                try {
                    socketChannel = SocketChannel.open();
                    // Non-blocking mode lets connect return at once; completion then shows up as
                    // OP_CONNECT in readLoop.
                    socketChannel.configureBlocking(false);
                    InetSocketAddress address = new InetSocketAddress(host, port);
                    // InetSocketAddress resolves the name when it is built. An unresolved name
                    // becomes an UnknownHostException, which is an IOException, so it is reported
                    // with code 1 below.
                    if (address.isUnresolved()) {
                        throw new UnknownHostException(host);
                    }
                    socketChannel.connect(address);

                    selector = Selector.open();
                    // Registered for both connect and read, so one selector drives the whole
                    // connection.
                    socketChannel.register(selector, SelectionKey.OP_CONNECT |
                            SelectionKey.OP_READ);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e, 1);
                    }
                    Log.e("UartPresenter", logPrefix() + "initialization IOException: " + e.getLocalizedMessage());

                    // On failure readLoop is never started.
                    return;
                }
                // Reading runs on a pool thread so the looper thread stays free for posted writes
                // and closes.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        readLoop();
                    }
                });
            }
        });
    }

    private boolean running = true;
    private void readLoop() {
        while(isRunning()) {
            try {
                // Waits up to 2000 ms for a ready key; a timeout returns 0, and the loop tries
                // again after a 6 ms pause.
                if(selector.select(2000) <= 0) {
                    ThreadUtils.sleep(6);
                    continue;
                }
                Set<SelectionKey> selectedKeys = selector.selectedKeys();

                if(!isRunning() || selectedKeys == null) {
                    ThreadUtils.sleep(6);
                    continue;
                }
                Iterator<SelectionKey> iterator = selectedKeys.iterator();

                while (isRunning() && iterator.hasNext()) {
                    SelectionKey key = iterator.next();

                    // The selector never removes keys from the selected set itself, so without
                    // this the same key would be handled again after the next select.
                    iterator.remove();
                    SocketChannel socketChannel = (SocketChannel) key.channel();

                    if (!isRunning()) {
                        break;
                    }

                    if (key.isConnectable()) {
                        if (socketChannel.isConnectionPending()) {
                            // Completes the non-blocking connect started on the looper thread
                            // before onConnected is called.
                            socketChannel.finishConnect();
                            Log.i("UartPresenter", logPrefix() + "connectionSuccessful");
                            if (listener != null) {
                                listener.onConnected(SocketThread.this);
                            }
                        }
                        else {
                            Log.e("UartPresenter", logPrefix() + "isConnectionPending = false");
                            // closeSocket is only posted to the looper; this loop keeps running
                            // until that task clears the flag.
                            closeSocket();

                            ThreadUtils.sleep(6);
                        }
                    }
                    else if (isRunning() && key.isReadable()) {
                        // A fresh 256-byte array for each read, so one read delivers at most 256
                        // bytes.
                        ByteBuffer buffer = ByteBuffer.wrap(new byte[256]);

                        // A return of 0 delivers nothing; -1 means the peer closed, so the
                        // socket is closed too.
                        int length = socketChannel.read(buffer);
                        if(length > 0) {
                            if (listener != null) {
                                // The whole backing array is passed: after a 10-byte read, onData
                                // gets 256 bytes whose last 246 are zero.
                                listener.onData(buffer.array());
                            }
                        } else if (length < 0) {
                            Log.i("UartPresenter", logPrefix() + "end of stream");
                            closeSocket();
                            ThreadUtils.sleep(6);
                        }
                        buffer.clear();
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
                // Not reported once running is false, so errors caused by closing do not reach the
                // listener.
                if (listener != null && isRunning()) {
                    listener.onError(e, 1);
                }
                Log.e("UartPresenter", logPrefix() + "read IOException:" + e.getLocalizedMessage());
                closeSocket();

                ThreadUtils.sleep(6);
            } catch(Exception ee) {
                ee.printStackTrace();
                Log.e("UartPresenter", logPrefix() + "read Exception:" + ee.getLocalizedMessage());
                closeSocket();

                ThreadUtils.sleep(6);
            }
        }
        Log.i("UartPresenter", logPrefix() + "finished");
    }

    private void setRunning(boolean run) {
        running = run;
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * Builds a packet in a fixed 256-byte array. Bytes 0-3 hold the constant and bytes 4-7 the
     * command's byte length in the platform default charset, both little-endian. Bytes 8-19 are
     * zero, and the command follows. For "ping" the packet is 24 bytes. A command longer than 236
     * bytes does not fit and throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void sendCommand(String command) {
        int length = command.getBytes().length;
        byte[] pkg = new byte[256];
        // toUnsignedLong followed by the int cast leaves each value's 32 bits unchanged.
        int magic = (int)ByteUtils.toUnsignedLong(0x20189618);
        int pkgLen = (int)ByteUtils.toUnsignedLong(length);
        int magic1 = (int)ByteUtils.toUnsignedLong(0);

        // 20-byte header followed by the command bytes
        ByteUtils.writeInt(pkg, 0, magic);
        ByteUtils.writeInt(pkg, 4, pkgLen);
        ByteUtils.writeInt(pkg, 8, magic1);

        for (int i = 12; i < 20; i++) {
            pkg[i] = 0;
        }

        byte[] bytes = command.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            pkg[i + 20] = bytes[i];
        }

        int hexLen = 20 + bytes.length;
        char char2[] = new char[hexLen];
        for (int i = 0; i < hexLen; i++) {
            char2[i] = (char) pkg[i];
        }

        // Wraps positions 0 to hexLen, so only the header and command are sent, not the rest of
        // the 256-byte array.
        ByteBuffer buffer = ByteBuffer.wrap(pkg, 0, hexLen);

        writeBuffer(buffer);
    }


    /**
     * Posted to the looper thread; the buffer is silently dropped if the connection was closed, is
     * not yet connected or was never opened.
     */
    public void writeBuffer(ByteBuffer buffer) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isRunning()) {
                    return;
                }

                if(selector == null || socketChannel == null || !socketChannel.isConnected()) {
                    return;
                }
                try {
                    socketChannel.write(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("UartPresenter", logPrefix() + "SocketChannel.write() IOException:" + e.getLocalizedMessage());
                } finally {
                    // clear resets position and limit whether or not the write succeeded.
                    buffer.clear();
                }

            }
        });
    }

    /**
     * Runs on the looper thread after any tasks already posted, such as pending writes. Clearing
     * the flag first stops readLoop, and closing the selector also wakes a select that is waiting.
     * Afterwards selector and socketChannel are null, so later writes are dropped. The looper
     * itself keeps running.
     */
    public synchronized void closeSocket() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                setRunning(false);
                Log.i("UartPresenter", logPrefix() + "closeSocket");
                try {
                    if (selector != null) {
                        selector.close();
                        selector = null;
                    }

                    if (socketChannel != null) {
                        Socket tcpSocket = socketChannel.socket();
                        // Only a connected, still-open socket is shut down in both directions
                        // before it is closed.
                        if(tcpSocket != null && !tcpSocket.isClosed() && tcpSocket.isConnected()) {
                            if (!tcpSocket.isInputShutdown()) {
                                tcpSocket.shutdownInput();
                            }
                            if (!tcpSocket.isOutputShutdown()) {
                                tcpSocket.shutdownOutput();
                            }
                            tcpSocket.close();
                        }

                        socketChannel.close();
                        socketChannel = null;
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    Log.e("UartPresenter", logPrefix() + "closeSocket IOException:" + e.getLocalizedMessage());
                }finally {
                    // Repeats the same close steps for anything left non-null, which happens when
                    // an IOException stopped the first pass part way.
                    System.gc();
                    try {
                        if (selector != null) {
                            selector.close();
                            selector = null;
                        }

                        if (socketChannel != null) {
                            Socket tcpSocket = socketChannel.socket();
                            if(tcpSocket != null && !tcpSocket.isClosed() && tcpSocket.isConnected()) {
                                if (!tcpSocket.isInputShutdown()) {
                                    tcpSocket.shutdownInput();
                                }
                                if (!tcpSocket.isOutputShutdown()) {
                                    tcpSocket.shutdownOutput();
                                }
                                if (!tcpSocket.isClosed()) {
                                    tcpSocket.close();
                                }
                            }

                            socketChannel.close();
                            socketChannel = null;
                        }
                    }catch (IOException ee) {
                        Log.e("UartPresenter", logPrefix() + "finally closeSocket IOException:" + ee.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
