/*
 * Stand-in for the app's server, not the real one: one HTTPS server, with a certificate it makes
 * for itself, that answers for both server.example (the routes of drarotro.Api, media/, gateway/) and
 * api.service.example (message/delivery-config and the message/socket WebSocket). Store.java holds the data
 * and rules; StandIn.java is what tests and the start command use.
 */
package drarotro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class Server extends Dispatcher {

    private static Server running;

    private final MockWebServer web = new MockWebServer();
    private final HeldCertificate authority;
    private final Store store;
    private final Map<String, Set<WebSocket>> sockets = new HashMap<>();

    private Server(String host, int port, Path data) throws IOException {
        authority = new HeldCertificate.Builder().certificateAuthority(0).commonName("drarotro stand-in CA").build();
        HeldCertificate certificate = new HeldCertificate.Builder().commonName("server.example")
                .addSubjectAlternativeName("server.example").addSubjectAlternativeName("api.service.example")
                .addSubjectAlternativeName("localhost").signedBy(authority).build();
        HandshakeCertificates server = new HandshakeCertificates.Builder()
                .heldCertificate(certificate, authority.certificate()).build();
        store = new Store("https://server.example" + (port == 443 ? "" : ":" + port) + "/", data, this::push);
        web.useHttps(server.sslSocketFactory(), false);
        web.setDispatcher(this);
        web.start(InetAddress.getByName(host), port);
    }

    /**
     * Every test-facing call goes through here with JDK types only, so that StandIn, whichever class
     * loader loaded it (Robolectric has one per sandbox), reaches the one server of the JVM, which lives
     * in the system class loader.
     */
    public static synchronized Object call(String name, Object... args) throws IOException {
        if (name.equals("start")) {
            if (running == null) {
                running = new Server((String) args[0], (Integer) args[1],
                        Paths.get(System.getProperty("standin.data", "stubs/server/data.json")));
                System.out.println("[stand-in] serving https://server.example and https://api.service.example on "
                        + args[0] + ":" + args[1] + ", CA certificate " + running.trust());
            }
            return null;
        }
        Store store = running.store;
        switch (name) {
            case "reset":
                store.reset();
                return null;
            case "lastCode":
                return store.lastCode;
            case "code":
                return store.code((String) args[0]);
            case "lastPayment":
                return store.lastPayment;
            case "settlePayment":
                return store.settle((String) args[0]);
            case "fillWallet":
                store.fillWallet((String) args[0], (Double) args[1]);
                return null;
            case "sendMessage":
                return store.message((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
            case "setVersion":
                store.setVersion((Integer) args[0], (Integer) args[1]);
                return null;
            case "setWebSocketEnabled":
                store.setWebSocketEnabled((Boolean) args[0]);
                return null;
            case "setMediaSeconds":
                store.setMediaSeconds((String) args[0], (Integer) args[1]);
                return null;
            case "setMediaRate":
                store.mediaRate = (Integer) args[0];
                return null;
            default:
                throw new IllegalArgumentException(name);
        }
    }

    /**
     * Writes the CA certificate (PEM, to install on a device) and a trust store of the JVM's own CAs plus
     * this one, and makes it this JVM's default trust store, so connections made from now on with the
     * default trust (MessageConnection's OkHttp client, the app's request stack) accept the stand-in.
     * Returns the PEM's path.
     */
    private String trust() throws IOException {
        File dir = Files.createTempDirectory("stand-in").toFile();
        File pem = new File(dir, "stand-in-ca.pem");
        File store = new File(dir, "truststore.p12");
        Files.write(pem.toPath(), authority.certificatePem().getBytes(StandardCharsets.UTF_8));
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            String current = System.getProperty("javax.net.ssl.trustStore",
                    System.getProperty("java.home") + "/lib/security/cacerts");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            try (InputStream in = new FileInputStream(current)) {
                keys.load(in, password);
            } catch (IOException e) {
                keys.load(null, null);
            }
            keys.setCertificateEntry("drarotro-stand-in", authority.certificate());
            try (OutputStream out = new FileOutputStream(store)) {
                keys.store(out, "changeit".toCharArray());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return pem.getPath();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath().substring(1);
        String token = request.getHeader("Authorization");
        try {
            if (path.equals("message/socket")) return socket(store.userId(token));
            if (path.equals("message/delivery-config")) return json(200, store.deliveryConfig(), null);
            if (path.startsWith("media/")) return media(path.substring(6), request.getHeader("Range"));
            if (path.startsWith("gateway/")) return gateway(path.substring(8));
            Store.Reply reply;
            if (path.equals("file/upload")) reply = upload(request, token);
            else {
                String text = request.getBody().readUtf8();
                JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                reply = store.handle(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), token);
            }
            return json(200, reply.body, reply.token);
        } catch (Store.Failure failure) {
            return json(failure.status, failure.body, null);
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, new Store.Failure(500, "error", "خطای سرور").body, null);
        }
    }

    private static MockResponse json(int status, JsonObject body, String token) {
        MockResponse response = new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
        if (token != null) response.setHeader("Authorization", token);
        return response;
    }

    // A Range "bytes=from-[to]" (a download checking or resuming) gets that part of the file, as a file server answers it.
    private MockResponse media(String name, String range) {
        byte[] bytes = store.file(name);
        if (bytes == null) return new MockResponse().setResponseCode(404);
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        MockResponse response = new MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]), to = ends[1].isEmpty() ? bytes.length - 1 : Integer.parseInt(ends[1]);
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            bytes = java.util.Arrays.copyOfRange(bytes, from, to + 1);
        }
        response.setBody(new Buffer().write(bytes));
        return store.mediaRate > 0 ? response.throttleBody(store.mediaRate / 10, 100, TimeUnit.MILLISECONDS) : response;
    }

    // The billing service's page: the payment waits there until a test settles it.
    private MockResponse gateway(String id) {
        JsonObject payment = store.gateway(id);
        if (payment == null) return new MockResponse().setResponseCode(404);
        String state = Store.s(payment, "payment_state").equals("0") ? "waiting to be settled" : "closed";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><p>"
                + "Stand-in gateway: payment " + id + " of " + Store.s(payment, "payment_amount") + " toman, " + state
                + ".</p></body></html>");
    }

    // The first part with a file name is the upload (file/upload is the app's only multipart request).
    private Store.Reply upload(RecordedRequest request, String token) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary != null) {
            try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                    if (disposition.contains("filename="))
                        return store.upload(token, disposition.replaceAll(".*filename=\"?([^\";]*)\"?.*", "$1"),
                                part.body().readByteArray());
                }
            }
        }
        if (store.userId(token) == null) throw new Store.Failure(403, "logout", "نشست شما به پایان رسیده است، دوباره وارد شوید.");
        throw new Store.Failure(400, "error", "فایلی ارسال نشد.");
    }

    /**
     * The message socket of a signed-in user: on open it sends the messages not yet acknowledged, and
     * the app's {"event":"ack"} frames mark them delivered. An unknown token is refused.
     */
    private MockResponse socket(String user) {
        if (user == null) return json(403, new Store.Failure(403, "logout", "unknown token").body, null);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (sockets) {
                    sockets.computeIfAbsent(user, key -> new HashSet<>()).add(socket);
                }
                for (String frame : store.undelivered(user)) socket.send(frame);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                store.received(user, text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
                closed(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                closed(socket);
            }

            private void closed(WebSocket socket) {
                synchronized (sockets) {
                    sockets.getOrDefault(user, new HashSet<>()).remove(socket);
                }
            }
        });
    }

    private void push(String user, String frame) {
        List<WebSocket> open;
        synchronized (sockets) {
            open = new ArrayList<>(sockets.getOrDefault(user, new HashSet<>()));
        }
        for (WebSocket socket : open) socket.send(frame);
    }
}
