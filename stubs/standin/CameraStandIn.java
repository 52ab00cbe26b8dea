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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Wi-Fi dash camera, a device that is not rebuilt here. It is a small HTTP server
 * on a loopback address that answers the app's commands ({@code GET /?custom=1&cmd=N[&par=P|&str=S]},
 * also under {@code /test.htm}) with the {@code <Function>} replies the app parses, computed from
 * its own state: the settings that set-commands change, and a folder that is its memory card
 * (files under {@code CARDV/}), listed in {@code <LIST><ALLFile>} replies and served over HTTP.
 * A command it does not know gets status -256, which the app treats as failure.
 */
public class CameraStandIn {

    /** Status the camera gives a command it does not know. */
    public static final String UNKNOWN = "-256";

    /** Setting commands and their values: a command sent with par= sets it. */
    public final Map<Integer, String> settings = new TreeMap<Integer, String>();
    /** Every request the camera received, as "cmd=N", "cmd=N&par=P" or "cmd=N&str=S". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final String host;
    private final File card;
    private HttpServer server;

    public CameraStandIn(String host, File card) {
        this.host = host;
        this.card = card;
        resetSettings();
    }

    /** The settings a new camera has. */
    public void resetSettings() {
        settings.clear();
        settings.put(1002, "0");  // photo size
        settings.put(2002, "0");  // movie record size
        settings.put(2003, "1");  // loop recording length
        settings.put(2004, "0");  // HDR
        settings.put(2005, "3");  // exposure
        settings.put(2006, "0");  // motion detection
        settings.put(2007, "1");  // audio
        settings.put(2008, "1");  // date imprint
        settings.put(2011, "1");  // G-sensor sensitivity
        settings.put(2012, "1");  // record on connect
        settings.put(3007, "0");  // power-off time
        settings.put(3008, "0");  // language
        settings.put(3009, "0");  // TV format
    }

    public String host() {
        return host;
    }

    public File card() {
        return card;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, 80), 16);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** True when the camera received this request, e.g. "cmd=2007&par=0". */
    public boolean received(String request) {
        return requests.contains(request);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> args = parse(query);
            byte[] body;
            if (args.containsKey("cmd")) {
                int cmd = Integer.parseInt(args.get("cmd"));
                String par = args.get("par");
                String str = args.get("str");
                requests.add("cmd=" + cmd + (par != null ? "&par=" + par : "") + (str != null ? "&str=" + str : ""));
                body = answer(exchange, cmd, par, str).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(card, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** The reply to one command; later jobs add their commands here. */
    protected String answer(HttpExchange exchange, int cmd, String par, String str) throws IOException {
        switch (cmd) {
            case 3014: {  // the status of every setting
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Integer, String> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + sb + "</Function>\n";
            }
            case 3015:  // every file on the card
                return fileList(0, Long.MAX_VALUE);
            case 8013: {  // files recorded between two times, in seconds: str=from-to
                String[] range = str.split("-");
                return fileList(Long.parseLong(range[0]) * 1000, Long.parseLong(range[1]) * 1000);
            }
            default:
                if (settings.containsKey(cmd)) {
                    if (par == null) {
                        return reply(cmd, "0", settings.get(cmd), null);
                    }
                    settings.put(cmd, par);
                    return reply(cmd, "0", null, null);
                }
                return reply(cmd, UNKNOWN, null, null);
        }
    }

    /** A {@code <Function>} reply; null parts are left out. */
    public static String reply(int cmd, String status, String value, String string) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n"
                + (value != null ? "<Value>" + value + "</Value>\n" : "")
                + (string != null ? "<String>" + string + "</String>\n" : "")
                + "</Function>\n";
    }

    /** The card's files recorded from {@code from} until {@code to} (ms), newest first. */
    protected String fileList(long from, long to) {
        List<File> files = new ArrayList<File>();
        collect(new File(card, "CARDV"), files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files) {
            if (f.lastModified() < from || f.lastModified() > to) {
                continue;
            }
            String path = "A:\\" + card.toPath().relativize(f.toPath()).toString().replace('/', '\\');
            sb.append("<ALLFile>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(path)
                    .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                    .append("</TIMECODE>\n<TIME>").append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                    .append(f.canWrite() ? 32 : 33).append("</ATTR>\n<FLAG>0</FLAG>\n</ALLFile>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> args = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return args;
    }
}
