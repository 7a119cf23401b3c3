/*
 * Keeps a TCP connection to a host and port, echoes each received chunk back to the sender, and
 * drops the link when no data has arrived for about 15 seconds. start runs runClient on a shared
 * thread pool; it opens a non-blocking channel and loops over select3, selectedKeys and handleKeys
 * while the run's flag is true. Once the connect completes, the listener's onConnected runs and a
 * Timer checks the time of the last stored message every 2 seconds. stop, end of stream, the
 * heartbeat timeout and a failed finishConnect all call stopAndClose, which ends the loop and the
 * timer. onError codes are 1 setup, 2 select, 3 connect and 4 read.
 */
package com.zentalia.bonjour.listener;

import com.zentalia.bonjour.logging.Logger2;
import com.zentalia.bonjour.logging.ThreadUtils;
import com.zentalia.bonjour.model.Heartbeat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*
利用TCP连接指定主机地址和端口,并且利用TCP进行收发串口数据
 */
public class UartClient {

    /**
     * Shared by all instances; the first constructor that finds it null creates it.
     */
    private static  ExecutorService executor;

    private String host = "";
    private int port = 8899;
    ServiceCallback listener = null;
    public UartClient(String host, int port, ServiceCallback listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        if (executor == null) executor = Executors.newCachedThreadPool();
    }

    private String address() {
        return host + ":" + port;
    }
    /**
     * 自定义发送数据方法
     */
    public synchronized void sendCommand(String commandString) {
        // The string is encoded with the platform default charset.
        byte[]     bytes  = commandString.getBytes();
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, bytes.length);
        if (channel == null) {
            return;
        }
        // Sending is skipped before the handshake completes and after stopAndClose. running is
        // already set whenever channel is non-null, because start assigns the flag before
        // runClient opens the channel.
        if (!running.get() || !channel.isOpen() || !channel.isConnected()) return;
        try {
            channel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", "sendCommand IOException:" + e.getLocalizedMessage());
        }
        buffer.clear();
    }

    public void start() {
        if (host == null || host.length() <= 0) {
            Logger2.log("UartPresenter", "IP不正确:"+null);
            return;
        }
        executor.execute(new Runnable(){
            @Override
            public void run() {
                // Each run gets a new flag, and stop() acts on the newest one. runClient checks
                // only the flag it was passed.
                running = new AtomicBoolean(true);
                runClient(running);
            }
        });
    }

    private SocketChannel channel;
    private Selector     selector;
    private AtomicBoolean running;

    /**
     * connect on a non-blocking channel usually returns before the handshake finishes. Completion
     * is handled later as an OP_CONNECT key in handleKeys.
     */
    private void runClient(final AtomicBoolean thisRunning) {
        try {
            channel = SocketChannel.open();    //获取一个socket通道
            channel.configureBlocking(false);    //通道为非阻塞
            // 连接连接服务器(目标机)
            channel.connect(new InetSocketAddress(host, port));
            //打开一个选择器
            selector = Selector.open();
            //将上面的socket通道在 把选择器上面注册一个连接通道事件(目标机准备好连接)
            channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_CONNECT);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", address() + "  initClient IOException: " + e.getLocalizedMessage());
            if (listener != null) listener.onError(e, 1); // TCP连接错误:1
            // onFailure has an empty body, so after a setup IOException the method just returns
            // with the flag still true and no loop runs.
            onFailure(thisRunning);
            return;
        } catch (UnresolvedAddressException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", address() + "  initClient UnresolvedAddressException: " + e.getLocalizedMessage());
            stopAndClose(thisRunning);
            if (listener != null) listener.onError(new IOException(e), 1); // TCP连接错误:1
            return;
        }
        while (thisRunning.get()) {
            if (!thisRunning.get() || selector == null || !selector.isOpen()) {
                Logger2.log("UartPresenter", address() + "  1111111111111111111, break.");
                break;
            }
            // Zero means the 2-second select timed out or the flag is down; the loop waits 50 ms
            // and retries.
            int wait = select3(thisRunning);
            if (wait <= 0) {
                ThreadUtils.sleep(50);
                continue;
            }
            Set<SelectionKey> nextReady = selectedKeys(thisRunning);
            if (nextReady == null) {
                ThreadUtils.sleep(50);
                continue;
            }
            handleKeys(thisRunning, nextReady);
        }
        Logger2.log("UartPresenter", address() + "  TCP finished. " + thisRunning.get());
    }

    private synchronized Set<SelectionKey> selectedKeys(AtomicBoolean thisRunning) {
        if (thisRunning.get() && selector != null) {
            return selector.selectedKeys();
        }
        return null;
    }
    /**
     * select3 is synchronized and blocks for up to 2000 ms, so sendCommand or stop called from
     * another thread can wait that long for the lock.
     */
    private synchronized int select3(AtomicBoolean thisRunning) {
        int wait = 0;
        try {
            if (thisRunning.get() && selector != null) {
                wait = selector.select(2 * 1000);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) listener.onError(e, 2); // TCP连接中断:2
            onFailure(thisRunning);
        }
        return wait;
    }

    /**
     * Keys are removed as they are taken because the selector never clears its selected set
     * itself.
     */
    private synchronized void handleKeys(AtomicBoolean thisRunning, Set<SelectionKey> nextReady) {
        Iterator<SelectionKey> keyiterator = nextReady.iterator();
        while (thisRunning.get() && keyiterator.hasNext()) {
            SelectionKey myKey = keyiterator.next();
            keyiterator.remove();
            SocketChannel client = (SocketChannel) myKey.channel();
            if (thisRunning.get() && myKey.isConnectable()) {
                if (client.isConnectionPending()) {
                    try {
                        client.finishConnect();
                        Logger2.log("UartPresenter", address() + "  connectionSuccessful");
                        if (listener != null) listener.onConnected(this);
                        // startHeartbeat resets the stored timestamp, so the 15-second window
                        // counts from the connection rather than from an earlier message.
                        startHeartbeat(thisRunning);
                    } catch (IOException e) {
                        if (listener != null) listener.onError(e, 3); // TCP连接错误:3
                        Logger2.log("UartPresenter", address() + "  finishConnect IOException:" + e.getLocalizedMessage());
                        stopAndClose(thisRunning);
                    }
                } else {
                    ThreadUtils.sleep(50);
                }
            }else if(thisRunning.get() && myKey.isReadable()) { //是否可读

                // At most 256 bytes are read per ready event. A longer transmission arrives as
                // several chunks, and each chunk is saved, echoed and reported as its own message.
                byte[]     bytes  = new byte[256];
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                int length;
                try {
                    length = client.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("UartPresenter", address() + "  read() IOException:" + e.getLocalizedMessage());
                    if (listener != null) listener.onError(e, 4); // TCP连接中断:4
                    // onFailure has an empty body, so the flag stays up and the loop keeps
                    // selecting after code 4 is reported.
                    onFailure(thisRunning);
                    return;
                }
                // A return of -1 at end of stream is treated as a close, as after a heartbeat timeout.
                if (length < 0) {
                    Logger2.log("UartPresenter", address() + "  end of stream");
                    stopAndClose(thisRunning);
                    // onStart is called after the run has already been closed, here and in the
                    // heartbeat timeout alike.
                    if (listener != null)  listener.onStart();
                    return;
                }
                if (length > 0) {
                    // The chunk becomes the latest heartbeat record and is then written straight
                    // back to the peer through sendCommand. That call re-enters the lock this
                    // thread already holds. Finally the chunk is logged with an HH:mm:ss time and
                    // passed to onMessage.
                    String message = new String(bytes, 0, length);
                    saveRecord(message, System.currentTimeMillis());
                    sendCommand(message);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    String           time             = simpleDateFormat.format(System.currentTimeMillis());
                    Logger2.log("UartPresenter", address() + "  " + message + "  " + time);
                    if (listener != null) listener.onMessage(message);
                }
                buffer.clear();
            }
        }
    }

    /**
     * A Timer runs its task on its own thread, so a timeout closes the connection from outside the
     * selector thread.
     */
    Timer heartbeatTimer = null;
    Heartbeat heartbeat = new Heartbeat();
    /**
     * Overwrites the single shared record in place with the latest message and its arrival time.
     */
    private void saveRecord(String message, long time) {
        if (heartbeat == null) {
            heartbeat = new Heartbeat().setType(message).setTimestamp(time);
        }
        heartbeat.setType(message).setTimestamp(time);
    }
    private Heartbeat getRecord() {return heartbeat;}
    /**
     * Cancels any earlier timer so only one runs. The first check runs after 500 ms, then every
     * 2000 ms. The check fires only when the stored type is non-empty and more than 15000 ms have
     * passed. For example, with the last data at t=0, the check at t=14500 passes it over and the
     * one at t=16500 closes. The actual close therefore comes between 15 and 17 seconds after the
     * last data.
     */
    private void startHeartbeat(final AtomicBoolean thisRunning) {
        if (heartbeatTimer != null) {heartbeatTimer.cancel(); heartbeatTimer = null; }
        if (heartbeat != null) heartbeat.setTimestamp(System.currentTimeMillis());
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Heartbeat record = getRecord();
                if (record != null && record.getType().length() > 0 && (System.currentTimeMillis() - record.getTimestamp()) > (15 * 1000)) { // 15秒没数据
                    Logger2.log("UartPresenter", address() + "  heartbeatTimeout");
                    stopAndClose(thisRunning);
                    if (listener != null)  listener.onStart();
                }
            }
        }, 500, 2 * 1000);
    }
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {heartbeatTimer.cancel(); heartbeatTimer = null; }
    }
    /**
     * 关闭通道
     */
    private void closeSocket() {
        // Same close sequence as a one-shot client, but the shutdown and close steps are skipped
        // for a socket that is already closed. The finally block retries any field left non-null.
        Logger2.log("UartPresenter", address() + "  closeSocket");
        try {
            if (selector != null) {
                selector.close();
                selector = null;
            }
            if (channel != null) {
                Socket socket = channel.socket();
                if (socket != null && !socket.isClosed()) {
                    if (!socket.isInputShutdown()) socket.shutdownInput();
                    if (!socket.isOutputShutdown()) socket.shutdownOutput();
                    socket.close();
                }
                channel.close();
                channel = null;
            }
        } catch (IOException e) {
            Logger2.log("UartPresenter", address() + "  closeSocket IOException:" + e.getLocalizedMessage());
        } finally {
            System.gc();
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("UartPresenter", address() + "  finally selector.close() IOException:" + e.getLocalizedMessage());
                }
            }
            if (channel != null) {
                try {
                    Socket socket = channel.socket();
                    if (socket != null && !socket.isClosed()) {
                        if (!socket.isInputShutdown()) socket.shutdownInput();
                        if (!socket.isOutputShutdown()) socket.shutdownOutput();
                        if (!socket.isClosed()) socket.close();
                    }
                    channel.close();
                    channel = null;
                } catch (IOException e) {
                    Logger2.log("UartPresenter", address() + "  finally socketChannel.close() IOException:" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Order matters: the flag is cleared first so the loop and the heartbeat stop acting, then the
     * timer is cancelled before the selector and channel are closed.
     */
    private synchronized void stopAndClose(AtomicBoolean thisRunning) {
        if (thisRunning != null) thisRunning.compareAndSet(true, false);
        stopHeartbeat();
        closeSocket();
    }

    /**
     * If the worker has not yet set running, the flag is null. stopAndClose then skips it but
     * still cancels the timer and closes whatever is open.
     */
    public synchronized void stop() {
        stopAndClose(running);
    }

    // 失败时不做额外处理
    private void onFailure(AtomicBoolean thisRunning) {
    }
}
