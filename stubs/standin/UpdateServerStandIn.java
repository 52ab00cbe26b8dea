package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for the firmware update server, an outside server not had here. A small HTTP server on
 * a loopback address that offers the firmware file in its folder: a path naming that file serves
 * it, any other path gives the JSON both flavours read (UpdateChecker from dvr.update.urls,
 * OTAHelper from dvr.ota.url): {@code {"productmodel":{android_Version, description, summary, url,
 * version, updateDate, file_size}}}. The version is the file name's part after its last "_",
 * e.g. FW55WIFI_1.0.3.bin is version 1.0.3.
 */
public class UpdateServerStandIn {

    /** The oldest Android the firmware's app side needs, as the server states it. */
    public String androidVersion = "4.0";

    private final String host;
    private final int port;
    private final File folder;
    private HttpServer server;

    /** Port 0 takes a free port; {@link #url()} tells it. */
    public UpdateServerStandIn(String host, int port, File folder) {
        this.host = host;
        this.port = port;
        this.folder = folder;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 8);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address of its firmware JSON, the value for dvr.update.urls and dvr.ota.url. */
    public String url() {
        return "http://" + host + ":" + server.getAddress().getPort() + "/firmware.json";
    }

    /** The firmware file it offers: the first .bin file of its folder by name, or null. */
    public File firmware() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".bin"));
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files[0];
    }

    /** The version of a firmware file, from its name. */
    public static String version(File firmware) {
        String name = firmware.getName().substring(0, firmware.getName().length() - ".bin".length());
        return name.substring(name.lastIndexOf('_') + 1);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            File firmware = firmware();
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            byte[] body;
            if (firmware != null && path.equals("/" + firmware.getName())) {
                body = Files.readAllBytes(firmware.toPath());
            } else if (firmware != null) {
                body = json(firmware).getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private String json(File firmware) {
        String version = version(firmware);
        return "{\"productmodel\":{"
                + field("android_Version", androidVersion) + ","
                + field("description", "Firmware " + version + " for the dash camera") + ","
                + field("summary", firmware.getName()) + ","
                + field("url", "http://" + host + ":" + server.getAddress().getPort() + "/" + firmware.getName()) + ","
                + field("version", version) + ","
                + field("updateDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(firmware.lastModified()))) + ","
                + field("file_size", String.valueOf(firmware.length())) + "}}";
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
