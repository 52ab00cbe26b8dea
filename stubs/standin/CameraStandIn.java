package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wi-Fi dash camera, a device that is not rebuilt here. It is a small HTTP server
 * on a loopback address that answers the app's commands ({@code GET /?custom=1&cmd=N[&par=P|&str=S]},
 * also under {@code /test.htm}) with the {@code <Function>} replies the app parses, computed from
 * its own state: the settings that set-commands change, and a folder that is its memory card
 * (files under {@code CARDV/}), listed in {@code <LIST><ALLFile>} replies and served over HTTP
 * (with {@code ?custom=1&cmd=4001} or {@code 4002} on a file's path, as its thumbnail or screen picture).
 * Its recordings are also listed a page at a time by time range and type (8021), and locking a
 * file moves it into the folder RO beside it (8011), unlocking moves it back.
 * A command it does not know gets status -256, which the app treats as failure. A multipart POST
 * to / after 3026 is a firmware file, which 3013 then flashes. On port 3333 it
 * is the notify socket: it answers each heartbeat line the app writes with "0" and sends the
 * event lines a test gives it. For pairing it tells its serial number (a plain one, which the
 * app's serial check refuses); when it joins the phone's hotspot (after 8020, or when a test calls
 * joinHotspot) it connects back to the phone's announced port and sends its own address.
 */
public class CameraStandIn {

    /** Status the camera gives a command it does not know. */
    public static final String UNKNOWN = "-256";
    /** Status it gives a command it cannot carry out now. */
    public static final String FAIL = "-1";

    /** Setting commands and their values: a command sent with par= sets it. */
    public final Map<Integer, String> settings = new TreeMap<Integer, String>();
    /** Every request the camera received, as "cmd=N", "cmd=N&par=P" or "cmd=N&str=S". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /* The rest of its state, for the kit's commands (NotifyChannel's numbers). */
    /** Text settings sent with str=: Wi-Fi name 3003 and passphrase 3004, date 3005, time 3006, the hotspot to join 3032. */
    public final Map<Integer, String> texts = new TreeMap<Integer, String>();
    /** Its menus: setting command -> the option names, an option's index being its place. */
    public final Map<Integer, List<String>> menus = new TreeMap<Integer, List<String>>();
    public int mode = 1;                   // 0 photo, 1 movie, 2 playback
    public boolean recording;
    public boolean stationMode;
    public boolean sessionOpen = true;     // the app session that 3035 opens and 3036 closes
    public int capability = 0x17;          // TV out, heartbeat, socket heartbeat, G-sensor
    public String firmware = "STANDIN-1.0";
    public String battery = "5";
    public String cardStatus = "1";        // card inserted
    public long cardSize = 32L << 30;
    private long recordingSince;
    private int photoCount;

    /* Pairing (AddDevices): its serial number and address (8015), the phone's port (8020). */
    /** A plain serial number: it does not pass the app's serial checksum, so the app refuses this camera. */
    public String serial = "STANDIN0000000000001";
    public String mac = "02:00:00:00:00:04";
    /** The phone's address and the port it announced with 8020, where the camera connects back once it joins the phone's hotspot. */
    public volatile String phone;
    public volatile int phonePort;

    private final String host;
    private final File card;
    private HttpServer server;
    private ServerSocket notifyServer;
    private final List<Socket> notifyClients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean answerHeartbeats = true;

    public CameraStandIn(String host, File card) {
        this.host = host;
        this.card = card;
        resetSettings();
        texts.put(3003, "DVR-STANDIN");
        texts.put(3004, "12345678");
        menus.put(2002, Arrays.asList("1080P", "720P", "VGA"));
        menus.put(2003, Arrays.asList("OFF", "1MIN", "3MIN", "5MIN", "10MIN"));
        menus.put(2011, Arrays.asList("OFF", "LOW", "MED", "HIGH"));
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
        notifyServer = new ServerSocket();
        notifyServer.setReuseAddress(true);
        notifyServer.bind(new InetSocketAddress(host, 3333));
        new Thread(this::acceptNotifyClients, "CameraStandIn notify").start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (notifyServer != null) {
            close(notifyServer);
            notifyServer = null;
            synchronized (notifyClients) {
                for (Socket client : notifyClients) {
                    close(client);
                }
                notifyClients.clear();
            }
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
            if ("POST".equals(exchange.getRequestMethod())) {  // the firmware file, after 3026
                body = receiveFirmware(exchange).getBytes(StandardCharsets.UTF_8);
            } else if ("4001".equals(args.get("cmd")) || "4002".equals(args.get("cmd"))) {  // a picture of the card file at the path
                body = image(new File(card, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8")), args.get("cmd"));
                if (body == null) {
                    body = reply(Integer.parseInt(args.get("cmd")), FAIL, null, null).getBytes(StandardCharsets.UTF_8);
                }
            } else if (args.containsKey("cmd")) {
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

    /** The reply to one command. */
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
            // the kit's commands (NotifyChannel)
            case 1001: {  // take a photo
                File photo = takePhoto();
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>1001</Cmd>\n<Status>0</Status>\n<File>\n<NAME>"
                        + photo.getName() + "</NAME>\n<FPATH>" + fpath(photo) + "</FPATH>\n</File>\n</Function>\n";
            }
            case 1003:  // photos that still fit, 1 MB each
                return reply(cmd, "0", String.valueOf(freeSpace() >> 20), null);
            case 2001:  // record: par=1 starts, par=0 stops, none reads the state
                if (par == null) {
                    return reply(cmd, "0", recording ? "1" : "0", null);
                }
                recording = "1".equals(par);
                recordingSince = System.currentTimeMillis();
                return reply(cmd, "0", null, null);
            case 2009:  // seconds of movie that still fit, 1 MB a second
                return reply(cmd, "0", String.valueOf(freeSpace() >> 20), null);
            case 2010:  // the live view: MJPEG over HTTP in photo mode, else H.264 over RTSP
                return reply(cmd, "0", mode == 0 ? "MJPG" : "H264", null);
            case 2016:  // seconds recorded so far
                return reply(cmd, "0", String.valueOf(recording ? (System.currentTimeMillis() - recordingSince) / 1000 : 0), null);
            case 2017:  // a photo while recording
                if (!recording) {
                    return reply(cmd, FAIL, null, null);
                }
                takePhoto();
                return reply(cmd, "0", null, null);
            case 3001:  // mode: par= changes it, none reads it
                if (par != null) {
                    mode = Integer.parseInt(par);
                }
                return reply(cmd, "0", par == null ? String.valueOf(mode) : null, null);
            case 3002:
                return reply(cmd, "0", String.valueOf(capability), null);
            case 3003: case 3004: case 3005: case 3006: case 3032:  // str= sets a text
                texts.put(cmd, str);
                return reply(cmd, "0", null, null);
            case 3010: case 4004:  // format the card, delete every file
                deleteAll(new File(card, "CARDV"));
                return reply(cmd, "0", null, null);
            case 3011:  // back to the settings a new camera has
                resetSettings();
                return reply(cmd, "0", null, null);
            case 3012:
                return reply(cmd, "0", firmware, null);
            case 3016:  // heartbeat: -22 while the app session is closed
                return reply(cmd, sessionOpen ? "0" : "-22", null, null);
            case 3017:  // free space in bytes
                return reply(cmd, "0", String.valueOf(freeSpace()), null);
            case 3018: case 3021: case 3034:  // reconnect, save settings, auto test done: nothing to change here
                return reply(cmd, "0", null, null);
            case 3019:
                return reply(cmd, "0", battery, null);
            case 3020:  // station mode (joins the hotspot of 3032) par=1/0
                stationMode = "1".equals(par);
                return reply(cmd, "0", null, null);
            case 3022:
                return reply(cmd, "0", cardStatus, null);
            case 3023:  // its Wi-Fi
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<SSID>" + texts.get(3003)
                        + "</SSID>\n<PASSPHRASE>" + texts.get(3004) + "</PASSPHRASE>\n</LIST>\n";
            case 3030:  // forget the hotspot it was to join
                texts.remove(3032);
                return reply(cmd, "0", null, null);
            case 3033:
                return menuList();
            // live view's firmware update: 3026 readies the upload (the file is then POSTed to /), 3013 flashes it
            case 3026:
                uploadReady = true;
                firmwareUpload = null;
                return reply(cmd, "0", "http://" + host + "/", null);
            case 3013:
                if (firmwareUpload == null) {
                    return reply(cmd, FAIL, null, null);
                }
                flashed = firmwareUpload;
                return reply(cmd, "0", null, null);
            case 3035: case 3036:  // open / close the app session
                sessionOpen = cmd == 3035;
                return reply(cmd, "0", null, null);
            // pairing (AddDevices): serial number, the phone's port and the back-connect
            case 8015:
                return reply(cmd, "0", null, null).replace("</Function>", "<SN>" + serial + "</SN>\n<MacAddr>" + mac + "</MacAddr>\n</Function>");
            case 8020:  // str= the phone's port: the camera connects back to it
                phonePort = Integer.parseInt(str);
                phone = exchange.getRemoteAddress().getAddress().getHostAddress();
                joinHotspot();
                return reply(cmd, "0", null, null);
            case 4003:  // delete the file str=A:\CARDV\...
                return reply(cmd, cardFile(str).delete() ? "0" : FAIL, null, null);
            case 4005: {  // the LIST entry of the file str=A:\CARDV\...
                File file = cardFile(str);
                return fileList(file.lastModified(), file.lastModified(), file.getName());
            }
            // the recordings' list, lock and unlock (EventListActivity, EventPlayback2Activity)
            case 8021:  // str=from-to-most[-type]: a page of the files recorded from..to (s), type 1 videos, 2 photos, none both
                return filePage(str);
            case 8011: {  // lock / unlock the file str=A:\CARDV\...: it moves into / out of the folder RO beside it
                File file = cardFile(str);
                File dir = file.getParentFile();
                File moved = "RO".equals(dir.getName()) ? new File(dir.getParentFile(), file.getName()) : new File(dir, "RO/" + file.getName());
                moved.getParentFile().mkdirs();
                if (!file.isFile() || !file.renameTo(moved)) {
                    return reply(cmd, FAIL, null, null);
                }
                return reply(cmd, "0", null, fpath(moved));
            }
            // the settings screens: device info's total size (format 3010, reset 3011, Wi-Fi password 3004 and the settings' sets are above)
            case 8012:
                return reply(cmd, "0", String.valueOf(cardSize), null);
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

    /**
     * Joins the phone's hotspot: connects from its own address to the phone's port (trying again for
     * a few seconds while the phone is not yet listening), sends its address as a line and reads the
     * phone's "OK" (UTF-16).
     */
    public void joinHotspot() {
        new Thread(() -> {
            for (int tries = 0; tries < 50; tries++) {
                try (Socket socket = new Socket()) {
                    socket.bind(new InetSocketAddress(host, 0));
                    socket.connect(new InetSocketAddress(phone, phonePort), 5000);
                    socket.setSoTimeout(5000);
                    write(socket, host);
                    java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                    in.readChar();
                    in.readChar();
                    return;
                } catch (IOException e) {
                    // the phone is not listening yet
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "CameraStandIn back-connect").start();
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
        return fileList(from, to, null);
    }

    /** The same, only the files named {@code name} when it is not null. */
    protected String fileList(long from, long to, String name) {
        List<File> files = new ArrayList<File>();
        collect(new File(card, "CARDV"), files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files) {
            if (f.lastModified() < from || f.lastModified() > to || (name != null && !name.equals(f.getName()))) {
                continue;
            }
            entry(sb, f, time);
        }
        return sb.append("</LIST>\n").toString();
    }

    /** The {@code <ALLFile>} entry of one card file. */
    private void entry(StringBuilder sb, File f, SimpleDateFormat time) {
        sb.append("<ALLFile>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(fpath(f))
                .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                .append("</TIMECODE>\n<TIME>").append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                .append(f.canWrite() ? 32 : 33).append("</ATTR>\n<FLAG>0</FLAG>\n</ALLFile>\n");
    }

    /* The recordings' list by pages (8021). */
    private String pageQuery;
    private int pageSent;

    /**
     * The next page of an 8021 query: at most {@code most} files, newest first; the same query again
     * gives the files after them, another query starts over. When none are left after the page, an
     * entry with FLAG 1 says so.
     */
    private synchronized String filePage(String str) {
        String[] args = str.split("-");
        long from = Long.parseLong(args[0]) * 1000;
        long to = Long.parseLong(args[1]) * 1000;
        int most = Integer.parseInt(args[2]);
        List<File> files = new ArrayList<File>();
        collect(new File(card, "CARDV"), files);
        files.removeIf(f -> f.lastModified() < from || f.lastModified() > to
                || (args.length > 3 && f.getName().toUpperCase().endsWith(".JPG") != "2".equals(args[3])));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        if (!str.equals(pageQuery)) {
            pageQuery = str;
            pageSent = 0;
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files.subList(Math.min(pageSent, files.size()), Math.min(pageSent + most, files.size()))) {
            entry(sb, f, time);
            pageSent++;
        }
        if (pageSent >= files.size()) {
            sb.append("<ALLFile>\n<FLAG>1</FLAG>\n</ALLFile>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    /** The camera's name of a card file, e.g. A:\\CARDV\\PHOTO\\x.JPG. */
    private String fpath(File f) {
        return "A:\\" + card.toPath().relativize(f.toPath()).toString().replace('/', '\\');
    }

    /** The card file the camera names {@code fpath}. */
    private File cardFile(String fpath) {
        return new File(card, fpath.replaceFirst("^A:", "").replace('\\', '/'));
    }

    private long freeSpace() {
        List<File> files = new ArrayList<File>();
        collect(new File(card, "CARDV"), files);
        long used = 0;
        for (File f : files) {
            used += f.length();
        }
        return cardSize - used;
    }

    private static void deleteAll(File dir) {
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        for (File f : files) {
            f.delete();
        }
    }

    /** Saves a new photo on the card, named after the time as the camera names its files. */
    private File takePhoto() throws IOException {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + String.format("_%03d.JPG", ++photoCount);
        File photo = new File(card, "CARDV/PHOTO/" + name);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg(1920, 1080));
        return photo;
    }

    /**
     * The thumbnail (4001) or screen-size picture (4002) of a card file: a photo is its own
     * picture, another file gets a plain grey frame (no video is decoded). Null when there is no
     * such file, which the camera answers with a failure reply.
     */
    private static byte[] image(File file, String cmd) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        if (file.getName().toUpperCase().endsWith(".JPG")) {
            return Files.readAllBytes(file.toPath());
        }
        return "4001".equals(cmd) ? jpeg(160, 90) : jpeg(640, 360);
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[width * height];
        Arrays.fill(grey, 0x808080);
        picture.setRGB(0, 0, width, height, grey, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    /** Its menus: each setting's options, an option's index being its place. */
    private String menuList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (Map.Entry<Integer, List<String>> menu : menus.entrySet()) {
            sb.append("<Item>\n<Cmd>").append(menu.getKey()).append("</Cmd>\n");
            for (int i = 0; i < menu.getValue().size(); i++) {
                sb.append("<Option><Index>").append(i).append("</Index><Id>").append(menu.getValue().get(i)).append("</Id></Option>\n");
            }
            sb.append("</Item>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    /* Live view (its firmware update and the events it reads). */

    /** The firmware file POSTed after 3026, and the one 3013 then flashed. */
    public volatile byte[] firmwareUpload;
    public volatile byte[] flashed;
    private volatile boolean uploadReady;

    /**
     * Keeps the "uploadfile" part of a multipart POST that follows
     * 3026. Without 3026 first the camera refuses it.
     */
    private String receiveFirmware(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!uploadReady || type == null || !type.contains("boundary=")) {
            return reply(3026, FAIL, null, null);
        }
        uploadReady = false;
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);  // one char a byte, so indexes match
        int part = text.indexOf("name=\"uploadfile\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        if (end < 0) {
            return reply(3026, FAIL, null, null);
        }
        firmwareUpload = Arrays.copyOfRange(body, start + 4, end);
        return reply(3026, "0", null, null);
    }

    /*
     * Events the camera sends on its own as live view reads them, each sent with sendEvent:
     * "2&<ev>" exposure changed, "6" power-off (powerOff), "8" restart the video, "-1001" or
     * "-1002" a request timed out.
     */

    /** Switched off on the camera: it says "6" on the notify port, then answers nothing more. */
    public void powerOff() throws IOException, InterruptedException {
        sendEvent("6");
        stop();
    }

    /* The notify port (3333): heartbeat answers and event lines. */

    /** Sends an event line (e.g. "2&1") to the app, once it is connected (waits up to 5 s). */
    public void sendEvent(String line) throws IOException, InterruptedException {
        for (int i = 0; i < 100 && notifyClients.isEmpty(); i++) {
            Thread.sleep(50);
        }
        synchronized (notifyClients) {
            for (Socket client : notifyClients) {
                write(client, line);
            }
        }
    }

    /** Whether it answers the app's heartbeats (it does until told otherwise). */
    public void answerHeartbeats(boolean answer) {
        answerHeartbeats = answer;
    }

    private void acceptNotifyClients() {
        ServerSocket listener = notifyServer;
        try {
            while (true) {
                Socket client = listener.accept();
                notifyClients.add(client);
                new Thread(() -> readHeartbeats(client), "CameraStandIn heartbeat").start();
            }
        } catch (IOException e) {
            // the port was closed by stop()
        }
    }

    private void readHeartbeats(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            while (in.readLine() != null) {
                if (answerHeartbeats) {
                    write(client, "0");
                }
            }
        } catch (IOException e) {
            // the app or stop() closed the connection
        }
        notifyClients.remove(client);
        close(client);
    }

    private static void write(Socket client, String line) throws IOException {
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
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
