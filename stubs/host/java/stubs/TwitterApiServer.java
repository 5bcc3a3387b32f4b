/*
 * Stand-in for the Twitter API, which can't be had here: a small HTTP server on localhost serving
 * what twitter4j 4.0.7 calls. Its sign-in part is a plain stand-in: oauth/request_token issues a
 * request token, oauth/authorize approves at once and redirects to the token's oauth_callback with
 * oauth_token and oauth_verifier, oauth/access_token trades both for an access token (signatures
 * are not checked). 1.1/account/verify_credentials.json and 1.1/statuses/home_timeline.json answer
 * only access tokens it issued, others get 401. The timeline is read from the tweets file it is
 * given, one tweet a line "name<TAB>screen name<TAB>text", newest first, and honours count; each
 * author's profile_image_url (profile/NAME.png) is served as a small PNG. The port is that of the
 * system property twitter4j.restBaseURL (8090 without it); pom.xml points twitter4j here.
 * Run: java stubs.TwitterApiServer FILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TwitterApiServer {

    private static final String JSON = "application/json;charset=UTF-8";

    private final HttpServer server;
    private final String base;
    /** request token -> {secret, callback, verifier}; handlers run one at a time on the server thread. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** access token -> secret */
    private final Map<String, String> accessTokens = new HashMap<>();

    public TwitterApiServer(final File tweets) throws IOException {
        int port = new URL(System.getProperty("twitter4j.restBaseURL", "http://localhost:8090/1.1/")).getPort();
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/oauth/request_token", ex -> {
            String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
            requestTokens.put(token, new String[] {secret, params(ex).get("oauth_callback"), null});
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        });
        server.createContext("/oauth/authorize", ex -> {
            String token = params(ex).get("oauth_token");
            String[] request = requestTokens.get(token);
            if (request == null || request[1] == null) {
                send(ex, 401, "text/plain", "unknown request token");
                return;
            }
            request[2] = UUID.randomUUID().toString();
            ex.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
            send(ex, 302, "text/plain", "");
        });
        server.createContext("/oauth/access_token", ex -> {
            Map<String, String> p = params(ex);
            String[] request = requestTokens.get(p.get("oauth_token"));
            if (request == null || request[2] == null || !request[2].equals(p.get("oauth_verifier"))) {
                send(ex, 401, "text/plain", "invalid request token or verifier");
                return;
            }
            requestTokens.remove(p.get("oauth_token"));
            String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
            accessTokens.put(token, secret);
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=owner");
        });
        server.createContext("/1.1/account/verify_credentials.json", ex -> {
            if (authorized(ex)) {
                send(ex, 200, JSON, user("owner", "owner"));
            }
        });
        server.createContext("/1.1/statuses/home_timeline.json", ex -> {
            if (!authorized(ex)) {
                return;
            }
            String count = params(ex).get("count");
            int max = count == null ? 20 : Integer.parseInt(count), n = 0;
            StringBuilder json = new StringBuilder("[");
            for (String line : tweets.isFile() ? Files.readAllLines(tweets.toPath(), StandardCharsets.UTF_8) : new java.util.ArrayList<String>()) {
                String[] f = line.split("\t", 3);
                if (f.length == 3 && n < max) {
                    json.append(n++ > 0 ? "," : "").append("{\"id\":").append(n).append(",\"text\":").append(quote(f[2]))
                            .append(",\"user\":").append(user(f[0], f[1])).append('}');
                }
            }
            send(ex, 200, JSON, json.append(']').toString());
        });
        server.createContext("/profile/", ex -> {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = ex.getRequestURI().getPath().hashCode() & 0xFFFFFF;
            for (int i = 0; i < 32 * 32; i++) {
                image.setRGB(i % 32, i / 32, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String user(String name, String screenName) {
        return "{\"id\":" + (screenName.hashCode() & 0x7FFFFFFF) + ",\"name\":" + quote(name) + ",\"screen_name\":" + quote(screenName)
                + ",\"profile_image_url\":" + quote(base + "/profile/" + screenName + ".png") + "}";
    }

    /** True for an access token it issued; otherwise answers 401. */
    private boolean authorized(HttpExchange ex) throws IOException {
        if (accessTokens.containsKey(params(ex).get("oauth_token"))) {
            return true;
        }
        send(ex, 401, JSON, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        return false;
    }

    /** The query's, the form body's and the OAuth Authorization header's parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String all = (query == null ? "" : query) + "&" + body + "&"
                + (auth == null ? "" : auth.replaceFirst("^OAuth ", "").replace("\"", "").replace(", ", "&").replace(',', '&'));
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int len; (len = ex.getRequestBody().read(buf)) > 0;) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            q.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return q.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        new TwitterApiServer(new File(args[0]));
        System.out.println("Twitter API stand-in serving " + args[0]);
    }
}
