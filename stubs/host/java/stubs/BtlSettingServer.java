/*
 * Stand-in for the Bluetooth-ringtone settings server, which can't be had here. It serves a
 * "model,type" file it is given on localhost, at the port and paths of the URLs it is given
 * (string url_btl_setting and url_btl_setting_debug). A missing file answers 404.
 * Run: java stubs.BtlSettingServer FILE URL [URL...]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class BtlSettingServer {

    private final HttpServer server;

    public BtlSettingServer(final File file, String... urls) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", new URL(urls[0]).getPort()), 0);
        for (String url : urls) {
            server.createContext(new URL(url).getPath(), exchange -> {
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new BtlSettingServer(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("settings stand-in serving " + args[0]);
    }
}
