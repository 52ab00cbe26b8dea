package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the licence server, an outside server not had here. It ALWAYS REFUSES every request.
 * A small HTTP server on a loopback address: any GET (the app asks {@code <url>/<appCheck>_a_<maj>_<min>_<patch>}
 * with Basic auth {@code serial:MAC}) gets the JSON the app's LicenseJsonParser reads, for the serial
 * and MAC asked about, with permission false and validation status 2, i.e. a refusal.
 */
public class LicenseServerStandIn {

    /** Each request it received, as "path serial:MAC" (the credentials empty when none were sent). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final String host;
    private HttpServer server;

    public LicenseServerStandIn(String host) {
        this.host = host;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, 0), 8);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Its address, the value for dvr.license.url. */
    public String url() {
        return "http://" + host + ":" + server.getAddress().getPort() + "/lav/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String credentials = auth == null || !auth.startsWith("Basic ") ? ""
                    : new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + " " + credentials);
            int colon = credentials.indexOf(':');
            String serial = colon < 0 ? credentials : credentials.substring(0, colon);
            String mac = colon < 0 ? "" : credentials.substring(colon + 1);
            byte[] body = ("{" + field("serialNo", serial) + "," + field("macAddr", mac) + "," + field("licenseType", "")
                    + ",\"permissionStatus\":false," + field("validationStatus", "2") + "," + field("deadline", "") + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
