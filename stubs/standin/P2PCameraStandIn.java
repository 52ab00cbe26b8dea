package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the dash camera that the second flavour reaches through the P2P SDK (a device, not rebuilt here).
 * It lives in this process: while it is switched on ({@link #start()}) the SDK stand-in com.tutk.IOTC.Camera
 * reaches it by UID and LAN searches find it. It checks the login, gives the frames a monitor shows, and answers
 * each IO-control with the reply layout the app's screens parse, computed from its own state: its password and
 * settings, the Wi-Fi it was told to join, its clock, its recordings.
 *
 * Each IO-control type has a {@link Handler} (see the constructor); a handler reads the request, changes the
 * state and sends zero or more replies through the session's {@link Link}. More jobs are more handlers.
 */
public class P2PCameraStandIn {

    /** One session's end in the SDK: where the camera sends IO-controls, and hears it has gone. */
    public interface Link {
        void ioCtrl(int avChannel, int type, byte[] data);

        void lost();
    }

    /** What the camera does with one IO-control type. */
    public interface Handler {
        void handle(Link from, int avChannel, byte[] request);
    }

    private static final Map<String, P2PCameraStandIn> SWITCHED_ON = new ConcurrentHashMap<String, P2PCameraStandIn>();

    public final String uid;
    public volatile String account = "admin";
    public volatile String password;
    /** On the phone's network: LAN searches find it and sessions reach it. */
    public volatile boolean onLan = true;

    // what it tells about itself
    public volatile String vendor = "DVR";
    public volatile String model = "P2P DVR";
    /** Firmware version, one byte per part: 0x01000203 is 1.0.2.3. */
    public volatile int firmware = 0x01000203;
    public volatile int cardTotalMB = 30528;
    public volatile int cardFreeMB = 20480;
    public volatile boolean multiStream = true;
    public volatile boolean playback = true;
    public volatile boolean formatCard = true;
    public volatile boolean deviceInfo = true;
    public volatile int width = 640;
    public volatile int height = 360;

    // its settings, one byte each as the settings replies carry them (0 = on for audio and HDR)
    public volatile byte audiofrq = 0;
    public volatile byte gsensor = 2;
    public volatile byte hdr = 1;
    public volatile byte recordMode = 0;
    public volatile byte audiores = 1;
    public volatile byte transquality = 1;
    public volatile int audioCodec = 1;

    // what the phone told it
    public volatile boolean recording = true;
    public volatile int phoneType = -1;
    /** Seconds and zone hours the phone set, -1 until it does. */
    public volatile long clock = -1;
    public volatile int timeZone;
    public volatile String wifiSsid;
    public volatile String wifiPassword;
    /** Size of the last firmware image received, -1 before one is. */
    public volatile int firmwareReceived = -1;

    // the settings screens (issue 12's settings job): a camera without an HDR sensor says no to HDR
    public volatile boolean hdrSensor = true;

    /** Every IO-control type received, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());

    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
    private final Set<Link> links = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Queue<byte[][]>> avFrames = new ConcurrentHashMap<Integer, Queue<byte[][]>>();
    private int frameNo;

    public P2PCameraStandIn(String uid, String password) {
        this.uid = uid;
        this.password = password;

        // device info: vendor[16], model[16], firmware, channel count, card total and free MB
        on(816, (from, ch, req) -> from.ioCtrl(ch, 817, le(56).put(text(vendor, 16)).put(text(model, 16))
                .putInt(firmware).putInt(1).putInt(cardTotalMB).putInt(cardFreeMB).array()));
        // password change: old[32], new[32]; result 0, or -1 for a wrong old password
        on(818, (from, ch, req) -> {
            boolean ok = this.password.equals(string(req, 0, 32));
            if (ok)
                this.password = string(req, 32, 32);
            from.ioCtrl(ch, 819, le(8).putInt(ok ? 0 : -1).array());
        });
        // audio out format: channel, codec
        on(810, (from, ch, req) -> from.ioCtrl(ch, 811, le(8).putInt(ch).putInt(audioCodec).array()));
        // Wi-Fi to join: ssid[32], password[32], then the security bytes; it leaves the phone's network for it
        on(834, (from, ch, req) -> {
            wifiSsid = string(req, 0, 32);
            wifiPassword = string(req, 32, 32);
            from.ioCtrl(ch, 835, le(8).putInt(0).array());
            onLan = false;
        });
        // clock: channel, seconds (8 bytes), zone hours; result at 4
        on(1798, (from, ch, req) -> {
            clock = ByteBuffer.wrap(req, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            timeZone = ByteBuffer.wrap(req, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            from.ioCtrl(ch, 1799, le(8).putInt(ch).putInt(0).array());
        });
        // all settings: channel, then audio, G-sensor, HDR, recording mode, audio resolution
        on(1826, (from, ch, req) -> from.ioCtrl(ch, 1827, le(12).putInt(ch)
                .put(audiofrq).put(gsensor).put(hdr).put(recordMode).put(audiores).array()));
        on(1844, (from, ch, req) -> recording = true);
        on(1845, (from, ch, req) -> recording = false);
        on(1856, (from, ch, req) -> phoneType = req[4]);

        // the settings screens (issue 12's settings job). Gets answer channel, then the value at 4; sets answer
        // 0 at 0, or -1 for a value the camera lacks. Recording mode: rows 0-2 of recording_params; recording
        // resolution: aduio_resolution's row + 1; audio and HDR 0 on, 1 off; G-sensor 0 off, 1-3 sensitivity.
        on(1824, (from, ch, req) -> from.ioCtrl(ch, 1825, le(8).putInt(ch).put(recordMode).array()));
        on(1794, (from, ch, req) -> from.ioCtrl(ch, 1795, le(8).putInt(ch).put(audiores).array()));
        on(1832, (from, ch, req) -> from.ioCtrl(ch, 1833, le(8).putInt(ch).put(transquality).array()));
        on(1792, (from, ch, req) -> set(from, ch, 1793, req[4] >= 0 && req[4] <= 2, () -> recordMode = req[4]));
        on(1796, (from, ch, req) -> set(from, ch, 1797, req[4] >= 1 && req[4] <= 3, () -> audiores = req[4]));
        on(1800, (from, ch, req) -> set(from, ch, 1801, req[4] == 0 || req[4] == 1, () -> audiofrq = req[4]));
        on(1810, (from, ch, req) -> set(from, ch, 1811, req[4] >= 0 && req[4] <= 3, () -> gsensor = req[4]));
        on(1812, (from, ch, req) -> set(from, ch, 1813, hdrSensor && (req[4] == 0 || req[4] == 1), () -> hdr = req[4]));
        // factory reset: back to the settings it was made with
        byte[] made = {audiofrq, gsensor, hdr, recordMode, audiores, transquality};
        on(1840, (from, ch, req) -> set(from, ch, 1841, true, () -> {
            audiofrq = made[0];
            gsensor = made[1];
            hdr = made[2];
            recordMode = made[3];
            audiores = made[4];
            transquality = made[5];
        }));
        // card format: storage, then the result byte at 4 (1 without a card); the whole card is free again
        on(0x380, (from, ch, req) -> {
            boolean card = cardTotalMB > 0;
            if (card)
                cardFreeMB = cardTotalMB;
            from.ioCtrl(ch, 0x381, le(8).put(req, 0, 4).put((byte) (card ? 0 : 1)).array());
        });
        // back to its own access point (before the phone forgets it): it forgets the Wi-Fi it was told to join
        on(1858, (from, ch, req) -> set(from, ch, 1859, true, () -> wifiSsid = wifiPassword = null));
    }

    /** A set request of the settings screens: applies the change if the camera takes the value, and answers. */
    private static void set(Link from, int ch, int reply, boolean takes, Runnable change) {
        if (takes)
            change.run();
        from.ioCtrl(ch, reply, le(8).putInt(takes ? 0 : -1).array());
    }

    /** Sets what the camera does with IO-control type. */
    public void on(int type, Handler handler) {
        handlers.put(type, handler);
    }

    /** Switches the camera on. */
    public P2PCameraStandIn start() {
        SWITCHED_ON.put(uid, this);
        return this;
    }

    /** Switches it off: every session is lost. */
    public void stop() {
        SWITCHED_ON.remove(uid, this);
        for (Link link : links)
            link.lost();
        links.clear();
    }

    /** Switches on the camera that the system properties dvr.p2p.uid and dvr.p2p.password name, if any. */
    public static void startFromProperties() {
        String uid = System.getProperty("dvr.p2p.uid");
        if (uid != null && !SWITCHED_ON.containsKey(uid))
            new P2PCameraStandIn(uid, System.getProperty("dvr.p2p.password", "888888")).start();
    }

    // the hotspot hand-over (live view and add camera)
    /** The phone's hotspot came on: each camera told to join that Wi-Fi (834) does, and is on the phone's network. */
    public static void hotspotOn(String ssid, String password) {
        for (P2PCameraStandIn camera : SWITCHED_ON.values())
            if (ssid != null && ssid.equals(camera.wifiSsid) && String.valueOf(password).equals(camera.wifiPassword))
                camera.onLan = true;
    }

    /** The switched-on camera with this UID on the phone's network, or null. */
    public static P2PCameraStandIn reach(String uid) {
        P2PCameraStandIn camera = uid == null ? null : SWITCHED_ON.get(uid);
        return camera != null && camera.onLan ? camera : null;
    }

    /** The cameras a LAN search finds. */
    public static List<P2PCameraStandIn> onLan() {
        List<P2PCameraStandIn> found = new ArrayList<P2PCameraStandIn>();
        for (P2PCameraStandIn camera : SWITCHED_ON.values())
            if (camera.onLan)
                found.add(camera);
        return found;
    }

    public void open(Link link) {
        links.add(link);
    }

    public void close(Link link) {
        links.remove(link);
    }

    public boolean login(String account, String password) {
        return this.account.equals(account) && this.password.equals(password);
    }

    public void ioCtrl(Link from, int avChannel, int type, byte[] request) {
        received.add(type);
        Handler handler = handlers.get(type);
        if (handler != null)
            handler.handle(from, avChannel, request);
    }

    /** The next frame of a channel's video: the picture of its sensor, a colour that drifts with time. */
    public synchronized Bitmap frame(int avChannel) {
        int n = frameNo++ % 128;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40 + n, 90, 200 - n));
        return frame;
    }

    /** Queues a frame (data and its 16-byte frame info) on an AV channel, for an AV client to receive. */
    public void sendAv(int avChannel, byte[] data, byte[] info) {
        avQueue(avChannel).add(new byte[][] {data, info});
    }

    /** The next frame queued on an AV channel, or null. */
    public byte[][] avFrame(int avChannel) {
        return avQueue(avChannel).poll();
    }

    private Queue<byte[][]> avQueue(int avChannel) {
        return avFrames.computeIfAbsent(avChannel, k -> new ConcurrentLinkedQueue<byte[][]>());
    }

    /** A firmware image the phone sent: the camera keeps its size and says it took it (result at 4). */
    public void firmware(Link from, byte[] image) {
        firmwareReceived = image.length;
        from.ioCtrl(0, 1847, le(8).putInt(0).putInt(0).array());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] text(String s, int size) {
        byte[] field = new byte[size];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, field, 0, Math.min(b.length, size));
        return field;
    }

    private static String string(byte[] data, int from, int size) {
        int end = from;
        while (end < from + size && end < data.length && data[end] != 0)
            end++;
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }
}
