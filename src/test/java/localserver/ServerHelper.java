/*
 * Reaches LocalServer's static start and received methods by reflection through the system class
 * loader, and rethrows any failure, including one raised inside the server, as an
 * IllegalStateException naming the method.
 */
package localserver;

import java.util.List;

/**
 * Starts the local server (stubs/localserver/LocalServer.java) once per JVM. It is loaded by the
 * system class loader, so every Robolectric sandbox reaches the one server and what it received.
 */
public final class ServerHelper {

    private ServerHelper() {
    }

    /** Starts the server on 127.0.0.1:443 and :80 unless it already runs. */
    public static void ensureStarted() {
        call("start");
    }

    /** The entries the server kept from the requests on a path, e.g. "/cloud/apps". */
    @SuppressWarnings("unchecked")
    public static List<String> received(String path) {
        return (List<String>) call("received", path);
    }

    private static Object call(String method, String... args) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("localserver.LocalServer");
            Class<?>[] types = new Class<?>[args.length];
            // Every parameter type is String, so no arguments find start() and one argument finds
            // received(String).
            java.util.Arrays.fill(types, String.class);
            // Calling received before start fails inside LocalServer, because no server is running
            // yet, and that failure arrives here wrapped.
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (Exception e) {
            throw new IllegalStateException("local server: " + method, e);
        }
    }
}
