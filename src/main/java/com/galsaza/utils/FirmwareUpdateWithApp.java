/*
 * Holds three pieces used during a firmware upgrade: a volatile flag that other screens read, a
 * helper that records the device being upgraded and raises that flag, and a minimal HTTP/1.0 file
 * server. The server binds its socket in the constructor and starts a daemon accept thread, which
 * starts one thread per connection. Each connection serves one request and then closes. Calling
 * stop() closes the socket, and that is what ends the accept loop.
 */
package com.galsaza.utils;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The app's side of a firmware upgrade: the state the screens share while one runs, and the small
 * HTTP server through which a speaker fetches firmware files that the phone holds.
 */
public class FirmwareUpdateWithApp {

    /**
     * Set while a speaker is being upgraded, so the device list does not offer set-up while the
     * speaker reboots, and the upgrade prompt is not shown again.
     */
    public static class FirmwareUpdateState {
        /**
         * Volatile, so a write on one thread is seen by readers on other threads.
         */
        public static volatile boolean updating = false;
    }

    public static class FirmwareUpdateHelper {
        /**
         * Marks the device as the one the upgrade page works on, and the upgrade as started.
         */
        public static void setUpgradeDevice(DeviceItem device) {
            if (device == null) {
                return;
            }
            // WAApplication.instance must already exist. lastDevice is set before updating is
            // raised.
            WAApplication.instance.lastDevice = device;
            FirmwareUpdateState.updating = true;
        }
    }

    /**
     * Answers GET requests with the files under its folder, on the given port of every address of
     * the phone, until stop() is called. Missing files get 404.
     */
    public static class FirmwareHttpServer {
        private final File root;
        private final ServerSocket serverSocket;

        public FirmwareHttpServer(int port, File root) throws IOException {
            this.root = root;
            // Binds here, so a port already in use throws IOException from the constructor and no
            // thread is started.
            this.serverSocket = new ServerSocket(port);
            Thread acceptor = new Thread(this::acceptLoop, "firmware-http");
            // A daemon thread does not keep the process alive on its own.
            acceptor.setDaemon(true);
            acceptor.start();
        }

        public void stop() {
            try {
                // Closing makes a blocked accept throw, which ends acceptLoop.
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void acceptLoop() {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket), "firmware-http-conn").start();
                } catch (IOException e) {
                    // A failure after stop() is the normal way out and is not logged. Other
                    // failures are logged, and the loop keeps accepting.
                    if (!serverSocket.isClosed()) {
                        AppLogger.error("FIRMWARE-UPDATE", "accept failed: " + e);
                    }
                }
            }
        }

        private void serve(Socket socket) {
            // try-with-resources closes the socket on every path, including the early 405 and 404
            // replies.
            try (Socket s = socket) {
                // ISO-8859-1 maps each byte to one char, so the request line is read as sent
                // without charset errors.
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = reader.readLine();
                String line;
                // Headers are read up to the blank line and then discarded.
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                OutputStream out = s.getOutputStream();
                String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
                // Only GET and HEAD are served. An empty request, or a request line with no path,
                // gets 405.
                if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                    writeHead(out, "405 Method Not Allowed", 0);
                    return;
                }
                // Example: "GET /fw/update%20v2.bin?x=1 HTTP/1.1" drops the query and decodes to
                // "/fw/update v2.bin" under root. URLDecoder also turns "+" into a space.
                String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
                File file = new File(root, path);
                String rootPath = root.getCanonicalPath() + File.separator;
                // A path that is not a regular file, or whose canonical form leaves root, such as
                // "/../other.bin", gets 404. The trailing separator in rootPath stops a sibling
                // folder whose name starts with root's name from matching.
                if (!file.isFile() || !file.getCanonicalPath().startsWith(rootPath)) {
                    writeHead(out, "404 Not Found", 0);
                    return;
                }
                AppLogger.log("FIRMWARE-UPDATE", "serving " + file);
                // The head goes out first. A HEAD request gets the same length but no body.
                writeHead(out, "200 OK", file.length());
                if ("GET".equals(parts[0])) {
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
                out.flush();
            } catch (IOException e) {
                AppLogger.error("FIRMWARE-UPDATE", "serve failed: " + e);
            }
        }

        /**
         * HTTP/1.0 with Connection: close means the reply ends when the socket closes. Error
         * replies carry a length of 0.
         */
        private static void writeHead(OutputStream out, String status, long length) throws IOException {
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }
}
