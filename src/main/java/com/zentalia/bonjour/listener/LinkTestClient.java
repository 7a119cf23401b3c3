/*
 * Tests whether a TCP connection can be opened to a host and port, once per start call. start
 * hands the work to a shared thread pool, where runClient opens a non-blocking channel, registers
 * it with a selector and loops over select2, selectedKeys and handleKeys while the run's flag
 * stays true. The first completed connect reports success or an error through the SearchCallback.
 * stopAndClose then clears the flag and closes the selector and channel, which ends the loop.
 * Error codes passed to onError are 1 for setup, 2 for select and 3 for finishConnect.
 */
package com.zentalia.bonjour.listener;

import com.zentalia.bonjour.logging.Logger2;
import com.zentalia.bonjour.logging.ThreadUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*
利用TCP连接IP和端口测试连通性
 */
public class LinkTestClient {

    /**
     * Shared by all instances; the first constructor that finds it null creates it.
     */
    private static ExecutorService executor;

    private String host = "";
    private int port = 8899;
    SearchCallback  listener = null;
    public LinkTestClient(String host, int port, SearchCallback listener ) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        if (executor == null) executor = Executors.newCachedThreadPool();
    }

    /**
     * Builds the "host:port" text that prefixes each log line.
     */
    private String address() {
        return host + ":" + port;
    }
    /**
     * TCP Client
     */
    public void start() {
        // A null or empty host returns before any thread is used, so the listener is never called
        // for it.
        if (host == null || host.length() <= 0) {
            Logger2.log("LinkTestPresenter", "IP不正确:"+null);
            return;
        }
        executor.execute(new Runnable(){
            @Override
            public void run() {
                // Each run gets a new flag, and runClient checks only the flag it was given, so
                // stopping one run cannot affect another.
                running = new AtomicBoolean(true);
                runClient(running);
            }
        });
    }
    private SocketChannel channel;
    private Selector     selector;
    private AtomicBoolean running;

    /**
     * On a non-blocking channel, connect usually returns before the handshake finishes. The
     * outcome arrives later as an OP_CONNECT key in handleKeys.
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
            Logger2.log("LinkTestPresenter", address() + "  initClient IOException: " + e.getLocalizedMessage());
            if (listener != null) listener.onError(e, 1); // TCP连接错误:1
            return;
        } catch (UnresolvedAddressException e) {
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", address() + "  initClient UnresolvedAddressException: " + e.getLocalizedMessage());
            stopAndClose(thisRunning);
            if (listener != null) listener.onError(new IOException(e), 1); // TCP连接错误:1
            return;
        }
        // The loop exits once stopAndClose clears the flag, or once closeSocket has closed the
        // selector or set it to null.
        while (thisRunning.get()) {
            if (!thisRunning.get() || selector == null || !selector.isOpen()) {
                Logger2.log("LinkTestPresenter", address() + "  1111111111111111111, break.");
                break;
            }
            // Zero means the 2-second select timed out, or the flag was already down; the loop
            // pauses 50 ms and checks again.
            int wait = select2(thisRunning);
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
        Logger2.log("LinkTestPresenter", address() + "  TCP finished. " + thisRunning.get());
    }

    private synchronized Set<SelectionKey> selectedKeys(AtomicBoolean thisRunning) {
        if (thisRunning.get() && selector != null) {
            return selector.selectedKeys();
        }
        return null;
    }

    /**
     * Returns the number of ready keys, or 0 when the flag is down, the selector is gone or select
     * threw. Because it is synchronized and holds the lock for up to 2000 ms, stopAndClose from
     * another thread waits until select returns.
     */
    private synchronized int select2(AtomicBoolean thisRunning) {
        int wait = 0;
        try {
            if (thisRunning.get() && selector != null) {
                wait = selector.select(2 * 1000);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) listener.onError(e, 2); // TCP连接中断:2
            stopAndClose(thisRunning);
        }
        return wait;
    }

    /**
     * Each key is removed as it is taken because the selector does not clear its selected set, and
     * a key left there would be handled again.
     */
    private synchronized void handleKeys(AtomicBoolean thisRunning, Set<SelectionKey> nextReady) {
        Iterator<SelectionKey> keyiterator = nextReady.iterator();
        while (thisRunning.get() && keyiterator.hasNext()) {
            SelectionKey myKey = keyiterator.next();
            keyiterator.remove();
            SocketChannel client = (SocketChannel) myKey.channel();
            // Keys that are not a pending connect, such as readable ones, only cause a 50 ms
            // pause.
            if (thisRunning.get() && myKey.isConnectable()) {
                if (client.isConnectionPending()) {
                    try {
                        // Reaching the next line without an exception counts as success. A refused
                        // or failed connection throws and is reported with code 3; either way the
                        // one-shot run then stops.
                        client.finishConnect();
                        Logger2.log("LinkTestPresenter", address() + "  connectionSuccessful");
                        if (listener != null) listener.onResult(this);
                        stopAndClose(thisRunning); // 一次性客户端,TCP连接成功,直接退出.
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) listener.onError(e, 3); // TCP连接错误:3
                        Logger2.log("LinkTestPresenter", address() + "  finishConnect IOException:" + e.getLocalizedMessage());
                        stopAndClose(thisRunning); // 一次性客户端
                    }
                } else {
                    ThreadUtils.sleep(50);
                }
            } else {
                ThreadUtils.sleep(50);
            }
        }
    }

    /**
     * 关闭通道
     */
    private void closeSocket() {
        // Closes the selector first, then shuts down the socket's input and output before closing
        // it and the channel. Each field is set to null, so the loop and helpers see it as gone.
        // The finally block retries both closes for any field still non-null after the first
        // attempt threw; errors there are only logged.
        Logger2.log("LinkTestPresenter", address() + "  closeSocket");
        try {
            if (selector != null) {
                selector.close();
                selector = null;
            }
            if (channel != null) {
                Socket socket = channel.socket();
                if (socket != null) {
                    if (!socket.isInputShutdown()) socket.shutdownInput();
                    if (!socket.isOutputShutdown()) socket.shutdownOutput();
                    socket.close();
                }
                channel.close();
                channel = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", address() + "  closeSocket IOException:" + e.getLocalizedMessage());
        } finally {
            System.gc();
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", address() + "  finally selector.close() IOException:" + e.getLocalizedMessage());
                }
            }
            if (channel != null) {
                try {
                    Socket socket = channel.socket();
                    if (socket != null) {
                        if (!socket.isInputShutdown()) socket.shutdownInput();
                        if (!socket.isOutputShutdown()) socket.shutdownOutput();
                        socket.close();
                    }
                    channel.close();
                    channel = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", address() + "  finally socketChannel.close() IOException:" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * compareAndSet makes a second call leave the flag unchanged. Calls from inside select2 or
     * handleKeys already hold the re-entrant lock, so they close at once.
     */
    private synchronized void stopAndClose(AtomicBoolean thisRunning) {
        if (thisRunning != null) thisRunning.compareAndSet(true, false);
        closeSocket();
    }

}
