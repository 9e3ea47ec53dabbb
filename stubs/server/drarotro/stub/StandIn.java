/*
 * Stand-in for the app's server, not the real one: what tests and the start command use. start()
 * runs one Server per JVM on 127.0.0.1 (port 443 unless -Dstandin.port) with the data of
 * stubs/server/data.json (or -Dstandin.data); the app reaches it by the names server.example and
 * api.service.example through a hosts file (stubs/server/hosts, -Djdk.net.hosts.file). The calls below are
 * the ones only a test makes: they stand for the SMS service, the billing service and the message sender.
 */
package drarotro.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StandIn {

    private static StandIn instance;

    private final Method call;

    private StandIn(Method call) {
        this.call = call;
    }

    /**
     * Starts the stand-in unless it already runs in this JVM, and makes the JVM's default trust store
     * accept its certificate (call it before the app builds an OkHttp client, e.g. in @BeforeClass).
     */
    public static synchronized StandIn start() {
        if (instance == null) {
            try {
                // The server lives in the system class loader, so every Robolectric sandbox shares it and port 443.
                ClassLoader loader = ClassLoader.getSystemClassLoader();
                Class<?> server;
                try {
                    server = Class.forName("drarotro.stub.Server", true, loader);
                } catch (ClassNotFoundException e) {
                    server = Server.class;
                }
                instance = new StandIn(server.getMethod("call", String.class, Object[].class));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
        instance.call("start", "127.0.0.1", Integer.getInteger("standin.port", 443));
        return instance;
    }

    /** Reloads the data file: users, contents, payments... as at start; issued tokens and codes are dropped. */
    public void reset() {
        call("reset");
    }

    /** The last verification code the stand-in sent (by "SMS" or "email"). */
    public String lastCode() {
        return (String) call("lastCode");
    }

    /** The code waiting for this phone number or email, or null. */
    public String code(String phoneOrEmail) {
        return (String) call("code", phoneOrEmail);
    }

    /** The id of the last payment created through payment/create (the gateway address ends with it). */
    public String lastPayment() {
        return (String) call("lastPayment");
    }

    /**
     * What the billing service does when the user pays at the gateway: the payment becomes paid, a charge
     * grows the wallet and a purchase opens its content. Returns the address the gateway sends the app
     * back to (drarotro://success).
     */
    public String settlePayment(String paymentId) {
        return (String) call("settlePayment", paymentId);
    }

    /** Credits a wallet, recorded as a paid charge; user is a user id, phone number or email. */
    public void fillWallet(String user, double amount) {
        call("fillWallet", user, amount);
    }

    /**
     * Puts a message in the user's inbox and sends it over the user's open message sockets (again on
     * each connect until the app acknowledges it); returns the message id.
     */
    public String sendMessage(String user, String title, String body, String type) {
        return (String) call("sendMessage", user, title, body, type);
    }

    /** The versions setting/getRepo answers; the app offers an update when last > 2240 (forced when forceFrom >= 2240). */
    public void setVersion(int last, int forceFrom) {
        call("setVersion", last, forceFrom);
    }

    /** The flag message/delivery-config answers. */
    public void setWebSocketEnabled(boolean enabled) {
        call("setWebSocketEnabled", enabled);
    }

    /** Makes the media file of that name (e.g. "session-5.wav") a tone of this many seconds, until reset(). */
    public void setMediaSeconds(String name, int seconds) {
        call("setMediaSeconds", name, seconds);
    }

    /** Sends the media files at this many bytes a second (0: at once), until reset(). */
    public void setMediaRate(int bytesPerSecond) {
        call("setMediaRate", bytesPerSecond);
    }

    private Object call(String name, Object... args) {
        try {
            return call.invoke(null, name, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone: StandIn [port [address]], by default 443 on 127.0.0.1. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 443);
        Server.call("start", args.length > 1 ? args[1] : "127.0.0.1", port);
        Thread.currentThread().join();
    }
}
