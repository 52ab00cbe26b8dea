package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the dash camera that the second flavour reaches through the P2P SDK (a device, not rebuilt here).
 * It lives in this process: while it is switched on ({@link #start()}) the SDK stand-in com.tutk.IOTC.Camera
 * reaches it by UID and LAN searches find it. It checks the login, gives the frames a monitor shows, and answers
 * each IO-control with the reply layout the app's screens parse, computed from its own state: its password and
 * settings, the Wi-Fi it was told to join, its clock, its recordings.
 *
 * Each IO-control type has a {@link Handler} (see the constructor); a handler reads the request, changes the
 * state and sends zero or more replies through the session's {@link Link}.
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
    /** Seconds the phone set, -1 until it does. */
    public volatile long clock = -1;
    public volatile String wifiSsid;
    public volatile String wifiPassword;
    /** Size of the last firmware image received, -1 before one is. */
    public volatile int firmwareReceived = -1;

    // the settings screens: a camera without an HDR sensor says no to HDR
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
            from.ioCtrl(ch, 1799, le(8).putInt(ch).putInt(0).array());
        });
        // all settings: channel, then audio, G-sensor, HDR, recording mode, audio resolution
        on(1826, (from, ch, req) -> from.ioCtrl(ch, 1827, le(12).putInt(ch)
                .put(audiofrq).put(gsensor).put(hdr).put(recordMode).put(audiores).array()));
        on(1844, (from, ch, req) -> recording = true);
        on(1845, (from, ch, req) -> recording = false);
        on(1856, (from, ch, req) -> phoneType = req[4]);

        // the settings screens: gets answer channel, then the value at 4; sets answer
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

        // its recordings: list, lock/unlock, download and playback
        // list: channel, start and end STimeDay at 4 and 12; replies of at most 15 records: channel, total,
        // page, end flag at 9, count at 10, then 64 bytes each: size in MB, name[48], STimeDay, event, lock
        on(1816, (from, ch, req) -> {
            List<File> found = new ArrayList<File>();
            for (File f : recordingFiles())
                if (f.lastModified() / 1000 * 1000 >= millis(req, 4) && f.lastModified() / 1000 * 1000 <= millis(req, 12))
                    found.add(f);
            for (int page = 0; page == 0 || page * 15 < found.size(); page++) {
                List<File> records = found.subList(page * 15, Math.min(found.size(), page * 15 + 15));
                ByteBuffer reply = le(12 + 64 * records.size()).putInt(ch).putInt(found.size()).put((byte) page)
                        .put((byte) ((page + 1) * 15 >= found.size() ? 1 : 0)).put((byte) records.size()).put((byte) 0);
                for (File f : records)
                    reply.putInt((int) ((f.length() + (1 << 20) - 1) >> 20)).put(text(f.getName(), 48))
                            .put(timeDay(f.lastModified())).put((byte) 0x13).put((byte) (isLocked(f) ? 1 : 0)).putShort((short) 0);
                from.ioCtrl(ch, 1817, reply.array());
            }
        });
        // lock (0) or unlock (1) at 12 the recording at the STimeDay at 4: it moves into or out of the folder RO
        on(1848, (from, ch, req) -> {
            File f = recording(millis(req, 4));
            boolean done = f != null && f.renameTo(new File(req[12] == 0 ? new File(recordings, "RO") : recordings, f.getName()));
            from.ioCtrl(ch, 1849, le(8).putInt(done ? 0 : -1).array());
        });
        // download: start (16) or stop (1) at 4, HD (1) or SD (0) at 8, the recording's STimeDay at 12; it answers
        // 16 and the AV channel whose frames carry the file, or 33 without the file; a stop answers 1
        on(1808, (from, ch, req) -> {
            for (Integer t : downloads)
                avQueue(t).clear();
            downloads.clear();
            File f = recording(millis(req, 12));
            if (f != null && req[8] == 0)
                f = new File(new File(recordings, "SD"), f.getName());
            if (req[4] != 16) {
                from.ioCtrl(ch, 1809, le(8).putInt(1).putInt(0).array());
            } else if (f == null || !f.isFile()) {
                from.ioCtrl(ch, 1809, le(8).putInt(16).putInt(33).array());
            } else {
                int t = freeChannel();
                downloads.add(t);
                try {
                    byte[] file = Files.readAllBytes(f.toPath());
                    // frame info: last-frame flag at 2, the file's length as 64 KB units at 8 and the rest at 12
                    for (int at = 0; at < file.length; at += 64 * 1024)
                        sendAv(t, Arrays.copyOfRange(file, at, Math.min(file.length, at + 64 * 1024)), le(16).put(2,
                                (byte) (at + 64 * 1024 >= file.length ? 1 : 0)).putInt(8, file.length >>> 16).putInt(12, file.length & 0xFFFF).array());
                } catch (IOException e) {
                    return;
                }
                from.ioCtrl(ch, 1809, le(8).putInt(16).putInt(t).array());
            }
        });
        // playback control: channel, command at 4, parameter, the recording's STimeDay at 12; it answers the command
        // and a result: for a start the AV channel that shows the recording (-1 without it)
        on(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ, (from, ch, req) -> {
            int command = ByteBuffer.wrap(req, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            from.ioCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP,
                    le(8).putInt(command).putInt(play(from, ch, command, recording(millis(req, 12)))).array());
        });
    }

    /** A set request of the settings screens: applies the change if the camera takes the value, and answers. */
    private static void set(Link from, int ch, int reply, boolean takes, Runnable change) {
        if (takes)
            change.run();
        from.ioCtrl(ch, reply, le(8).putInt(takes ? 0 : -1).array());
    }

    // its recordings
    /**
     * Its card: each file in this folder (and in the folder RO inside it, where locked ones lie) is a recording,
     * made at the file's last-modified time; a recording's SD copy has its name in the folder SD inside it.
     */
    public volatile File recordings;
    /** How long a recording plays, in seconds. */
    public volatile int playSeconds = 60;
    /** The login of the AV server it opens on a channel granted for a download: its firmware's own, not the view login. */
    private static final String DOWNLOAD_ACCOUNT = "admin";
    private static final String DOWNLOAD_PASSWORD = "888888";
    private final Set<Integer> downloads = ConcurrentHashMap.newKeySet();
    private static final ScheduledExecutorService PLAY_CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-playback");
        t.setDaemon(true);
        return t;
    });
    private File playing;
    private boolean playPaused;
    private int playChannel = -1;
    private long playLeftMs;
    private long playFrom;
    private ScheduledFuture<?> playEnd;

    /** An AV client's login: the view login, but on a channel granted for a download that server's own. */
    public boolean avLogin(int avChannel, String account, String password) {
        if (downloads.contains(avChannel))
            return DOWNLOAD_ACCOUNT.equals(account) && DOWNLOAD_PASSWORD.equals(password);
        return login(account, password);
    }

    private List<File> recordingFiles() {
        List<File> files = new ArrayList<File>();
        for (File folder : new File[] {recordings, new File(recordings, "RO")}) {
            File[] list = recordings == null ? null : folder.listFiles(File::isFile);
            if (list != null)
                files.addAll(Arrays.asList(list));
        }
        return files;
    }

    private static boolean isLocked(File recording) {
        return "RO".equals(recording.getParentFile().getName());
    }

    /** The recording made in the second of time, or null. */
    private File recording(long time) {
        for (File f : recordingFiles())
            if (f.lastModified() / 1000 * 1000 == time)
                return f;
        return null;
    }

    private int freeChannel() {
        int t = 1;
        while (downloads.contains(t) || t == playChannel)
            t++;
        return t;
    }

    /**
     * Plays a recording on an AV channel of its own for playSeconds: a pause holds it or goes on, a start after a
     * pause goes on where it was, a stop ends it, and at its end it tells AVIOCTRL_RECORD_PLAY_END.
     */
    private synchronized int play(Link from, int ch, int command, File recording) {
        switch (command) {
        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
            if (recording == null)
                return -1;
            if (!recording.equals(playing) || !playPaused) {
                playing = recording;
                playLeftMs = playSeconds * 1000L;
                if (playChannel < 0)
                    playChannel = freeChannel();
            }
            playOn(from, ch);
            return playChannel;
        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
            if (playing == null)
                return -1;
            if (playPaused) {
                playOn(from, ch);
            } else {
                playEnd.cancel(false);
                playLeftMs -= System.currentTimeMillis() - playFrom;
                playPaused = true;
            }
            return 0;
        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
            playStop();
            return 0;
        default:
            return -1;
        }
    }

    private void playOn(Link from, int ch) {
        if (playEnd != null)
            playEnd.cancel(false);
        playPaused = false;
        playFrom = System.currentTimeMillis();
        File recording = playing;
        playEnd = PLAY_CLOCK.schedule(() -> {
            synchronized (this) {
                if (playing != recording || playPaused)
                    return;
                playStop();
            }
            from.ioCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP,
                    le(8).putInt(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END).putInt(0).array());
        }, playLeftMs, TimeUnit.MILLISECONDS);
    }

    private void playStop() {
        if (playEnd != null)
            playEnd.cancel(false);
        playing = null;
        playPaused = false;
        playChannel = -1;
    }

    /** The GMT time in an STimeDay at from: little-endian year, month, day, weekday, hour, minute, second. */
    private static long millis(byte[] data, int from) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(ByteBuffer.wrap(data, from, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(), data[from + 2] - 1,
                data[from + 3], data[from + 5], data[from + 6], data[from + 7]);
        return c.getTimeInMillis();
    }

    private static byte[] timeDay(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(millis);
        return le(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) c.get(Calendar.DAY_OF_WEEK))
                .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND)).array();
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
