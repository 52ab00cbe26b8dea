/*
 * Turns queued path strings into Wi-Fi command requests to the camera and hands received frame
 * data to one listener. RequestThread sends one request per queue entry and waits on mResponseLock
 * after each. receiveIOCtrlData handles the replies. The first reply starts ConnectThread, which
 * opens an AV client on the reply's session index, tells the camera it is ready to receive, wakes
 * RequestThread and starts ReceiveThread. Once connected, each reply repeats the ready message and
 * notifies mResponseLock. ReceiveThread reads frames while download_list is non-empty, and
 * otherwise waits on that same lock. stopDownload stops the threads and unregisters from the
 * camera.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SingleDownloadManager implements IRegisterIOTCListener {
    private static String TAG = "SingleDownloadManager";
    /**
     * The single listener; setting a new one replaces the previous one, and ReceiveThread checks
     * for null before each delivery.
     */
    private SingelDownloadListener mListener;
    /**
     * Public queue of path strings, consumed only by RequestThread, which startDownload creates or
     * wakes.
     */
    public RequestQuene mRequestQuene = new RequestQuene();

    private Camera mCamera;
    private RequestThread mRequestThread;
    private ConnectThread mConnectThread;
    private ReceiveThread mReceiveThread;

    /**
     * mResponseLock paces requests against replies and wakes ReceiveThread; mRequestLock parks
     * RequestThread while the queue is empty.
     */
    private final Object mResponseLock = new Object();
    private final Object mRequestLock = new Object();

    private int mChannel = -1;
    /**
     * Indexes of the open connection. ConnectThread copies them in on success, and ReceiveThread
     * reads them once when it starts.
     */
    private int mSessionIndex = -1;
    private int mAvIndex = -1;

    /**
     * Set by ConnectThread once a client opens. From then on, replies repeat the ready message
     * instead of connecting again.
     */
    private boolean mConnected = false;

    /**
     * Synchronized FIFO of path strings; Dequeue returns null when the queue is empty.
     */
    public class RequestQuene {
        LinkedList<String> mQueue = new LinkedList<String>();

        public synchronized String Dequeue() {
            return mQueue.isEmpty() ? null : mQueue.removeFirst();
        }

        public synchronized void Enqueue(String req_path) {
            mQueue.addLast(req_path);
        }

        public synchronized boolean isEmpty() {
            return mQueue.isEmpty();
        }

        public synchronized void removeAll() {
            if (!mQueue.isEmpty()) {
                mQueue.clear();
            }
        }
    }

    /**
     * Only stopDownload undoes this registration.
     */
    public SingleDownloadManager(Camera camera, int channel) {
        mCamera = camera;
        this.mChannel = channel;
        mCamera.registerIOTCListener(this);
    }

    public void setSingelDownloadListener(SingelDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * After this, ReceiveThread still reads frames but discards them.
     */
    public void unregisterSingleDownload() {
        mListener = null;
    }

    /**
     * Opens one AV client for a session index taken from a reply. Its fields shadow the outer
     * ones, which receive the values only when the start succeeds.
     */
    private class ConnectThread extends Thread {
        private int mSessionIndex = -1;
        private int mAvIndex = -1;

        private int[] mResendCount = new int[1];
        private int[] mSessionBuffer = new int[1];
        private boolean mRunning = false;

        public ConnectThread(int sessionIndex) {
            super();
            mSessionIndex = sessionIndex;
        }

        @Override
        public void run() {
            mRunning = true;
            // Only a session index of 0 or more is used, and only an AV index of 0 or more counts
            // as connected.
            if (mSessionIndex >= 0) {
                mAvIndex = AVAPIs.avClientStart2(mCamera.getMSID(), "admin", "888888", 30, mSessionBuffer,
                        mSessionIndex, mResendCount);
                Glog.I(TAG, "avClientStart2 " + mAvIndex + " resend =  " + mResendCount[0]);

                if (mAvIndex >= 0) {
                    SingleDownloadManager.this.mSessionIndex = mSessionIndex;
                    SingleDownloadManager.this.mAvIndex = mAvIndex;
                    mConnected = true;
                    // client ready to receive
                    mCamera.sendIOCtrl(0, 2130706434,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(mSessionIndex));
                    // Notifying mResponseLock releases RequestThread, which has been waiting for a
                    // reply since its last request, so the next request goes out.
                    synchronized (mResponseLock) {
                        mResponseLock.notifyAll();
                    }
                    // This takes the manager's lock, which stopDownload also takes. If this thread
                    // was replaced or cleared while connecting, the new client is closed instead
                    // of being handed over. A ReceiveThread is started only when mReceiveThread is
                    // null.
                    synchronized (SingleDownloadManager.this) {
                        if (mConnectThread != this) {
                            AVAPIs.avClientStop(mAvIndex);
                        } else if (mReceiveThread == null) {
                            mReceiveThread = new ReceiveThread();
                            mReceiveThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls the open client and passes each chunk to the listener. It copies the indexes when it
     * starts, so it keeps using the connection it began with.
     */
    private class ReceiveThread extends Thread {
        private int mSessionIndex = -1;
        private int mAvIndex = -1;

        private int[] mResendCount = new int[1];
        private int[] mSessionBuffer = new int[1];
        private boolean mRunning = false;

        /**
         * Closes the client whose index this thread copied when it started.
         */
        public void stopRunning() {
            mRunning = false;
            if (mAvIndex >= 0) {
                AVAPIs.avClientStop(mAvIndex);
            }
        }

        @Override
        public void run() {
            mRunning = true;
            mAvIndex = SingleDownloadManager.this.mAvIndex;
            mSessionIndex = SingleDownloadManager.this.mSessionIndex;

            while (mRunning) {
                // With a negative index, the thread only waits on mResponseLock on each round.
                if (mAvIndex >= 0) {
                    // download_list is public, and its size alone decides whether reading
                    // continues; an empty list sends the thread to wait on mResponseLock.
                    while ((download_list.size() > 0) && mRunning) {
                        // Buffers are allocated anew for each read round: up to 262,144 bytes of
                        // data and a 16-byte frame info.
                        byte[] frameInfo = new byte[16];
                        byte[] frameData = new byte[256 * 1024];
                        int[] actualFrameSize = new int[1];
                        int[] expectedFrameSize = new int[1];
                        int[] frameIndex = new int[1];
                        int[] outBufSize = new int[1];
                        int nReadSize = -1;

                        // Polls until a read returns 0 or more, sleeping 200 ms between tries. A
                        // result of 0 ends the round without calling the listener.
                        while ((nReadSize < 0) && mRunning) {
                            nReadSize = AVAPIs.avRecvFrameData2(mAvIndex, frameData, frameData.length,
                                    outBufSize, expectedFrameSize, frameInfo, frameInfo.length, actualFrameSize,
                                    frameIndex);
                            Glog.I(TAG, "nReadSize = " + nReadSize);
                            if (nReadSize > 0 && mListener != null) {
                                mListener.getDownload(frameData, nReadSize);
                            }
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
                // Woken by notifyAll from ConnectThread or receiveIOCtrlData, or by the interrupt
                // from stopDownload after mRunning has been cleared.
                synchronized (mResponseLock) {
                    try {
                        mResponseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private class RequestThread extends Thread {
        private boolean mRunning = false;

        public void stopRunning() {
            mRunning = false;
        }

        @Override
        public void run() {
            mRunning = true;
            while (mRunning) {
                if (!mRequestQuene.isEmpty()) {
                    // Each path becomes a query string with fixed custom and cmd fields. For
                    // example, the path a/b.mp4 gives custom=1&cmd=4001&str=a/b.mp4, and the
                    // string's length is sent with it.
                    String req = "custom=1&cmd=4001&str=" + mRequestQuene.Dequeue();
                    Glog.I(TAG, "send req = " + req);
                    // The request is sent while holding mResponseLock, and wait then releases the
                    // lock. Every notify on this lock happens under it, so a reply cannot be
                    // signalled before this thread is waiting.
                    synchronized (mResponseLock) {
                        // wifi command request
                        mCamera.sendIOCtrl(0, 2130706432,
                                AVIOCTRLDEFs.SMsgAVIoctrlWifiCmdReq.parseContent(mChannel, 0, 0,
                                        4001, 1, 0, req.length(), req));
                        try {
                            // Only a notify on mResponseLock or the interrupt from stopDownload
                            // ends this wait.
                            mResponseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    synchronized (mRequestLock) {
                        try {
                            // Parked until startDownload notifies mRequestLock or stopDownload
                            // interrupts.
                            mRequestLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * ReceiveThread reads only this list's size; callers fill it to keep reading going.
     */
    public List<String> download_list = new ArrayList<String>();

    /**
     * Creates RequestThread once and notifies mRequestLock on every call, so paths enqueued later
     * are picked up.
     */
    public void startDownload() {
        if (mRequestThread == null) {
            mRequestThread = new RequestThread();
            mRequestThread.start();
        }
        synchronized (mRequestLock) {
            mRequestLock.notifyAll();
        }
    }

    /**
     * The connect and receive threads are cleared under the manager's lock, the same lock
     * ConnectThread takes. A connect that finishes late therefore sees that it was cleared and
     * closes its client.
     */
    public void stopDownload() {
        if (mRequestThread != null) {
            mRequestThread.stopRunning();
            mRequestThread.interrupt();
            mRequestThread = null;
        }
        synchronized (this) {
            if (mReceiveThread != null) {
                mReceiveThread.stopRunning();
                mReceiveThread.interrupt();
                mReceiveThread = null;
            }
            if (mConnectThread != null) {
                mConnectThread.interrupt();
                mConnectThread = null;
            }
        }

        mCamera.unregisterIOTCListener(this);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Only Wi-Fi command replies from this manager's camera are handled; other message types
        // are ignored.
        if (mCamera == camera) {
            switch (avIOCtrlMsgType) {
                // wifi command response
                case 2130706433:
                    // The session index sits at offset 8 and the command at offset 12, both
                    // little-endian. Only sessions of 0 or more with command 4001 are handled.
                    int sessionIndex = Packet.byteArrayToInt_Little(data, 8);
                    int CMD = Packet.byteArrayToInt_Little(data, 12);
                    Glog.I(TAG, "WIFICMD RESP " + sessionIndex + " " + CMD);
                    if (sessionIndex >= 0) {
                        switch (CMD) {
                            case 4001:
                                // Without a connection, the first reply starts ConnectThread.
                                // Replies that arrive while it is still connecting are dropped,
                                // because mConnectThread is already set.
                                if (mCamera != null) {
                                    if (!mConnected) {
                                        if (mConnectThread == null) {
                                            mConnectThread = new ConnectThread(sessionIndex);
                                            mConnectThread.start();
                                        }
                                    } else {
                                        // Once connected, each reply repeats the ready message for
                                        // the reply's session index, then wakes RequestThread and
                                        // a waiting ReceiveThread.
                                        mCamera.sendIOCtrl(0, 2130706434,
                                                AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sessionIndex));
                                        synchronized (mResponseLock) {
                                            mResponseLock.notifyAll();
                                        }
                                    }
                                }

                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The remaining callbacks are not used by this manager.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean rotate) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
                                              byte[] sps_pps, int h264Data_len, int nWidth, byte[] pFrmInfoBuf,
                                              boolean isFirstFrm, int nVideoFrmNo) {
    }

}
