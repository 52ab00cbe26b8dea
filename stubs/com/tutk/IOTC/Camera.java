package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.P2PCameraStandIn;

/**
 * Stand-in for the P2P SDK's Camera: the app's end of a session with one device, found by its UID, and of the
 * AV channels opened on it. Requests run in order on the camera's own thread and every callback comes from a
 * thread of the SDK, as with the real one; stop and disconnect act at once. The device at the other end is the
 * in-process standin.P2PCameraStandIn.
 */
public class Camera {

    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    public static final int DEFAULT_AV_CHANNEL = 0;

    /** Size of the last frame shown, 0 until one is. */
    public static int view_Width;
    public static int view_Height;

    private static final int FRAME_MS = 100;
    private static final AtomicInteger nextSID = new AtomicInteger(1);
    private static final Map<Integer, Camera> sessions = new ConcurrentHashMap<Integer, Camera>();

    public String mUID;
    public boolean mEnableDither;

    private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private final List<IRegisterOTAListener> mOTAListeners = new CopyOnWriteArrayList<IRegisterOTAListener>();
    private final ExecutorService mThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "IOTC-camera");
        t.setDaemon(true);
        return t;
    });
    private final Set<Integer> mChannels = ConcurrentHashMap.newKeySet();
    private final Set<Integer> mListening = ConcurrentHashMap.newKeySet();
    private final Map<Integer, ShowThread> mShows = new ConcurrentHashMap<Integer, ShowThread>();
    private final Map<Integer, Bitmap> mLastFrames = new ConcurrentHashMap<Integer, Bitmap>();
    private volatile Session mSession;
    private volatile int mGeneration;
    private volatile CameraListener mCameraListener;
    private volatile Thread mOTAThread;
    private String mPassword;
    private LargeDownloadManager mLargeDownloadManager;

    /** One session with the device: its replies reach the listeners while it is the camera's session. */
    private class Session implements P2PCameraStandIn.Link {
        final P2PCameraStandIn device;
        final int sid = nextSID.getAndIncrement();

        Session(P2PCameraStandIn device) {
            this.device = device;
        }

        @Override
        public void ioCtrl(int avChannel, int type, byte[] data) {
            mThread.execute(() -> {
                if (mSession == this)
                    for (IRegisterIOTCListener l : mListeners)
                        l.receiveIOCtrlData(Camera.this, avChannel, type, data);
            });
        }

        @Override
        public void lost() {
            mThread.execute(() -> {
                if (mSession == this) {
                    close();
                    for (IRegisterIOTCListener l : mListeners)
                        l.receiveSessionInfo(Camera.this, CONNECTION_STATE_DISCONNECTED);
                }
            });
        }
    }

    /** Starts the SDK; the stand-in also switches on the camera the system properties name, if any. */
    public static void init() {
        P2PCameraStandIn.startFromProperties();
    }

    public static void uninit() {
    }

    /** The devices on the phone's network, or null when there is none. */
    public static st_LanSearchInfo[] SearchLAN() {
        List<P2PCameraStandIn> found = P2PCameraStandIn.onLan();
        if (found.isEmpty())
            return null;
        st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new st_LanSearchInfo(found.get(i).uid.getBytes(StandardCharsets.US_ASCII),
                    "127.0.0.2".getBytes(StandardCharsets.US_ASCII), 0);
        return result;
    }

    static P2PCameraStandIn deviceOf(int sid) {
        Camera camera = sessions.get(sid);
        Session session = camera == null ? null : camera.mSession;
        return session != null && session.sid == sid ? session.device : null;
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        mListeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public String getUID() {
        return mUID;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /** The session's id, or -1 without one. */
    public int getMSID() {
        Session session = mSession;
        return session == null ? -1 : session.sid;
    }

    public boolean isSessionConnected() {
        return mSession != null;
    }

    public boolean isChannelConnected(int avChannel) {
        return mSession != null && mChannels.contains(avChannel);
    }

    /** Opens a session with the device: CONNECTING, then CONNECTED, or TIMEOUT when it can't be reached. */
    public void connect(String uid) {
        mUID = uid;
        run(() -> {
            if (mSession != null)
                return;
            session(CONNECTION_STATE_CONNECTING);
            P2PCameraStandIn device = P2PCameraStandIn.reach(uid);
            if (device == null) {
                session(CONNECTION_STATE_TIMEOUT);
                return;
            }
            Session session = new Session(device);
            device.open(session);
            sessions.put(session.sid, this);
            mSession = session;
            session(CONNECTION_STATE_CONNECTED);
        });
    }

    /** Opens an AV channel with the view account: CONNECTED, or WRONG_PASSWORD. */
    public void start(int avChannel, String account, String password) {
        mPassword = password;
        run(() -> {
            Session session = mSession;
            if (session == null)
                return;
            if (!session.device.login(account, password)) {
                channel(avChannel, CONNECTION_STATE_WRONG_PASSWORD);
                return;
            }
            mChannels.add(avChannel);
            channel(avChannel, CONNECTION_STATE_CONNECTED);
        });
    }

    public void stop(int avChannel) {
        stopShow(avChannel);
        mListening.remove(avChannel);
        mChannels.remove(avChannel);
    }

    public void disconnect() {
        mGeneration++;
        close();
    }

    private void close() {
        for (Integer avChannel : mShows.keySet())
            stopShow(avChannel);
        mChannels.clear();
        mListening.clear();
        Session session = mSession;
        mSession = null;
        if (session != null) {
            sessions.remove(session.sid);
            session.device.close(session);
        }
    }

    /** Sends an IO-control on an open channel; the device's replies come to receiveIOCtrlData. */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        run(() -> {
            Session session = mSession;
            if (session != null && mChannels.contains(avChannel))
                session.device.ioCtrl(session, avChannel, type, data);
        });
    }

    /** Shows a channel's video: its frames go to receiveFrameData while the channel is open. */
    public void startShow(int avChannel, boolean avNoClearBuf, boolean softwareDecode, boolean mediaCodec) {
        if (!mShows.containsKey(avChannel)) {
            ShowThread show = new ShowThread(avChannel);
            mShows.put(avChannel, show);
            show.start();
        }
    }

    public void stopShow(int avChannel) {
        ShowThread show = mShows.remove(avChannel);
        if (show != null)
            show.running = false;
    }

    /** Plays a channel's audio; the stand-in has none to play. */
    public void startListening(int avChannel, boolean recording) {
        mListening.add(avChannel);
    }

    public void stopListening(int avChannel) {
        mListening.remove(avChannel);
    }

    /** Writes the channel's current picture to filePath as a JPEG, then tells the CameraListener. */
    public void setSnapshot(Context context, int avChannel, String filePath) {
        run(() -> {
            Session session = mSession;
            if (session == null)
                return;
            Bitmap frame = mLastFrames.get(avChannel);
            if (frame == null)
                frame = session.device.frame(avChannel);
            try (OutputStream out = new FileOutputStream(filePath)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return;
            }
            CameraListener listener = mCameraListener;
            if (listener != null)
                listener.OnSnapshotComplete(filePath);
        });
    }

    public boolean getMultiStreamSupported(int avChannel) {
        Session session = mSession;
        return session != null && session.device.multiStream;
    }

    public boolean getPlaybackSupported(int avChannel) {
        Session session = mSession;
        return session != null && session.device.playback;
    }

    public boolean getSDCardFormatSupported(int avChannel) {
        Session session = mSession;
        return session != null && session.device.formatCard;
    }

    public boolean getDeviceInfoSupport(int avChannel) {
        Session session = mSession;
        return session != null && session.device.deviceInfo;
    }

    /** The device's video streams: the stand-in device has one, on channel 0. */
    public List<AVIOCTRLDEFs.SStreamDef> getSupportedStream() {
        List<AVIOCTRLDEFs.SStreamDef> streams = new ArrayList<AVIOCTRLDEFs.SStreamDef>();
        if (mSession != null)
            streams.add(new AVIOCTRLDEFs.SStreamDef(0, 0));
        return streams;
    }

    public void initLargeDownloadManager(int avChannel) {
        mLargeDownloadManager = new LargeDownloadManager(this, avChannel);
    }

    public void StartLargeDownload(int avChannel, LargeDownloadListener listener) {
        mLargeDownloadManager.startDownload(avChannel, listener);
    }

    public void StopLargeDownload() {
        if (mLargeDownloadManager != null)
            mLargeDownloadManager.stopDownload();
    }

    public void unregisterLargeDownload(LargeDownloadListener listener) {
        if (mLargeDownloadManager != null)
            mLargeDownloadManager.unregisterLargeDownload(listener);
    }

    public void registerOTAListener(IRegisterOTAListener listener) {
        if (!mOTAListeners.contains(listener))
            mOTAListeners.add(listener);
    }

    public void unregisterOTAListener(IRegisterOTAListener listener) {
        mOTAListeners.remove(listener);
    }

    /**
     * Sends a firmware file to the device in 64 KB parts, telling the OTA listeners after each the bytes that part
     * completed and the file's length; the device answers with an IO-control when it has the whole image.
     */
    public void startOTAUpgrade(int avChannel, String filePath) {
        Session session = mSession;
        Thread thread = new Thread(() -> {
            try {
                byte[] image = Files.readAllBytes(new File(filePath).toPath());
                for (int sent = 0; sent < image.length; ) {
                    if (Thread.currentThread() != mOTAThread)
                        return;
                    int part = Math.min(64 * 1024, image.length - sent);
                    sent += part;
                    for (IRegisterOTAListener l : mOTAListeners)
                        l.sendOTADataProcess(part, image.length);
                }
                if (session != null && mSession == session)
                    session.device.firmware(session, image);
            } catch (IOException e) {
                for (IRegisterOTAListener l : mOTAListeners)
                    l.OTAErrror(-1);
            }
        }, "IOTC-ota");
        mOTAThread = thread;
        thread.start();
    }

    public void stoptOTAUpgrade() {
        mOTAThread = null;
    }

    /** Runs a request on the camera's thread, unless a disconnect comes first. */
    private void run(Runnable request) {
        int generation = mGeneration;
        mThread.execute(() -> {
            if (generation == mGeneration)
                request.run();
        });
    }

    private void session(int state) {
        for (IRegisterIOTCListener l : mListeners)
            l.receiveSessionInfo(this, state);
    }

    private void channel(int avChannel, int state) {
        for (IRegisterIOTCListener l : mListeners)
            l.receiveChannelInfo(this, avChannel, state);
    }

    /** Receives and decodes a channel's video, FRAME_MS apart, and hands each frame on. */
    private class ShowThread extends Thread {
        final int avChannel;
        volatile boolean running = true;

        ShowThread(int avChannel) {
            super("IOTC-show");
            setDaemon(true);
            this.avChannel = avChannel;
        }

        @Override
        public void run() {
            int frames = 0;
            boolean first = true;
            while (running) {
                Session session = mSession;
                if (session != null && mChannels.contains(avChannel)) {
                    Bitmap frame = session.device.frame(avChannel);
                    mLastFrames.put(avChannel, frame);
                    view_Width = frame.getWidth();
                    view_Height = frame.getHeight();
                    for (IRegisterIOTCListener l : mListeners)
                        l.receiveFrameData(Camera.this, avChannel, frame, first);
                    first = false;
                    if (++frames % (1000 / FRAME_MS) == 0)
                        for (IRegisterIOTCListener l : mListeners)
                            l.receiveFrameInfo(Camera.this, avChannel, 2048, 1000 / FRAME_MS, 1, frames, 0);
                }
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
