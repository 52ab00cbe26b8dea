/*
 * Downloads data from a camera over AV clients in two modes. Both modes share the listener list
 * and the camera registration. DownloadThread opens a client on the channel given to startDownload
 * and passes frames to the listeners until a frame marks the end or the thread is stopped. It then
 * waits on mDownloadLock until startDownload is called again. MultiDownloadThread drains
 * mRequestQuene, one entry at a time: it sends a download request, waits on mResponseLock until
 * receiveIOCtrlData records the camera's reply, then receives the frames from the reply's session
 * index and writes them to the entry's store path. stopDownload stops both threads, drops them so
 * the next start creates new ones, and unregisters from the camera.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.Logger.Glog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class LargeDownloadManager implements IRegisterIOTCListener {
    private static String TAG = "LargeDownloadManager";
    /**
     * Listeners notified by both threads; startDownload and startMultiDownload add a listener only
     * if it is not already present.
     */
    private ArrayList<LargeDownloadListener> mListeners = new ArrayList<LargeDownloadListener>();
    /**
     * Public queue served by MultiDownloadThread. Entries added while that thread is parked on
     * mMultiDownloadLock are picked up only after startMultiDownload notifies it.
     */
    public RequestQuene mRequestQuene = new RequestQuene();

    private Camera mCamera;
    private DownloadThread mDownloadThread;
    private MultiDownloadThread mMultiDownloadThread;

    /**
     * mDownloadLock parks DownloadThread between downloads. mResponseLock guards the reply flags
     * below. mMultiDownloadLock parks MultiDownloadThread while the queue is empty.
     */
    private final Object mDownloadLock = new Object();
    private final Object mResponseLock = new Object();
    private final Object mMultiDownloadLock = new Object();
    /**
     * Becomes true once MultiDownloadThread has an open client, so later queue entries reuse that
     * client instead of starting another. MultiDownloadThread's stopRunning clears it.
     */
    private boolean mConnected = false;
    /**
     * These two flags hand the camera's reply to MultiDownloadThread. The thread clears the ready
     * flag before each request. receiveIOCtrlData then sets it, and sets the accepted flag to
     * whether the purpose code was 0.
     */
    private boolean mResponseReady = false;
    private boolean mResponseAccepted = false;
    private boolean mRegistered = false;
    private ArrayList<String> mPendingItems = new ArrayList<String>();

    /**
     * Channel given to the constructor and sent in every download request; DownloadThread uses its
     * own channel, passed to startDownload.
     */
    private int mChannel = -1;

    /**
     * FIFO of request and store path pairs; each method is synchronized on the queue, so callers
     * and MultiDownloadThread can use it from different threads.
     */
    public class RequestQuene {
        LinkedList<DownloadInfo> mQueue = new LinkedList<DownloadInfo>();

        public class DownloadInfo {
            public String req_path;
            public String store_path;

            public DownloadInfo(String req_path, String store_path) {
                this.req_path = req_path;
                this.store_path = store_path;
            }
        }

        /**
         * Returns null instead of throwing when the queue is empty.
         */
        public synchronized DownloadInfo Dequeue() {
            return mQueue.isEmpty() ? null : mQueue.removeFirst();
        }

        public synchronized void Enqueue(String req_path, String store_path) {
            mQueue.addLast(new DownloadInfo(req_path, store_path));
        }

        public synchronized boolean isEmpty() {
            return mQueue.isEmpty();
        }

        /**
         * Drops pending entries only; an entry MultiDownloadThread has already dequeued keeps
         * being processed.
         */
        public synchronized void removeAll() {
            if (!mQueue.isEmpty()) {
                mQueue.clear();
            }
        }
    }

    public void addItem(String itemName) {
        mPendingItems.add(itemName);
    }

    /**
     * The camera is used to send requests, to supply the session id for client starts, and to
     * match incoming replies in receiveIOCtrlData.
     */
    public LargeDownloadManager(Camera camera, int channel) {
        mCamera = camera;
        this.mChannel = channel;
        // Registration happens here, and startMultiDownload restores it after stopDownload.
        mCamera.registerIOTCListener(this);
        mRegistered = true;
    }

    /**
     * Removing a listener that is not in the list does nothing.
     */
    public void unregisterLargeDownload(LargeDownloadListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Passes one channel's data straight to the listeners without writing files. Between downloads
     * it waits on mDownloadLock, so the same thread is reused.
     */
    private class DownloadThread extends Thread {
        private int mChannel = -1;
        private int mClientIndex = -1;
        private int[] mResendCount = new int[1];
        private int[] mSessionBuffer = new int[1];
        private boolean mRunning = false;
        private long mTotal = 0;
        private boolean mEndReached = false;

        public DownloadThread(int channel) {
            mChannel = channel;
        }

        /**
         * Clearing mRunning ends both loops at their next check. stopDownload also interrupts the
         * thread, which breaks a sleep or a wait on mDownloadLock.
         */
        public void stopRunning() {
            mRunning = false;
            if (mClientIndex >= 0) {
                Glog.I(TAG, "avClientStop( " + mClientIndex + ")");
                AVAPIs.avClientStop(mClientIndex);
            }
        }

        @Override
        public void run() {
            mRunning = true;
            mEndReached = false;
            Log.i("ThreadDownload", "ch  " + mChannel);
            // With a negative channel, run returns at once and no client is started.
            if (mChannel >= 0) {

                // The client is started once per thread, and every later download after a wake-up
                // reuses this index.
                mClientIndex = AVAPIs.avClientStart2(mCamera.getMSID(), "admin", "888888", 30, mSessionBuffer,
                        mChannel, mResendCount);
                Log.i("ThreadDownload", "avIndex  " + mClientIndex);
                for (LargeDownloadListener listener : mListeners) {
                    listener.DownloadError(0);
                }
                while (mRunning && !mEndReached) {
                    if (mClientIndex >= 0) {
                        // Buffers are allocated anew for each download round. frameData holds up
                        // to 262,144 bytes per frame, and frameInfo holds the 16-byte frame info
                        // that the bytes below are read from.
                        byte[] frameInfo = new byte[16];
                        byte[] frameData = new byte[256 * 1024];
                        int[] actualFrameSize = new int[1];
                        int[] expectedFrameSize = new int[1];
                        int[] frameIndex = new int[1];
                        int[] outBufSize = new int[1];
                        int nReadSize = -1;
                        while (mRunning && !mEndReached) {
                            // A result of 0 or less delivers nothing; the loop sleeps and polls
                            // again.
                            nReadSize = AVAPIs.avRecvFrameData2(mClientIndex, frameData, frameData.length,
                                    outBufSize, expectedFrameSize, frameInfo, frameInfo.length, actualFrameSize,
                                    frameIndex);
                            if (nReadSize > 0) {
                                // Byte 2 of the frame info marks the last frame. The flag is set
                                // before the listeners are called, so they receive isEnd true on
                                // that same frame.
                                if (frameInfo[2] == 1)
                                    mEndReached = true;
                                // The file's total length joins two little-endian ints from offsets 8
                                // and 12 as high * 65536 + low. For example, 3 and 100 give 196,708. The
                                // 65536L keeps the product in long.
                                mTotal = Packet.byteArrayToInt_Little(frameInfo, 8) * 65536L
                                        + Packet.byteArrayToInt_Little(frameInfo, 12);
                                if (mListeners.size() > 0)
                                    for (LargeDownloadListener listener : new ArrayList<LargeDownloadListener>(mListeners)) {
                                        listener.getDownload(frameData, nReadSize, false,
                                                mEndReached, mTotal);
                                    }
                            }
                            try {
                                // A 200 ms pause follows every read, with or without data, which
                                // sets the poll rate. An interrupt from stopDownload lands here,
                                // and the loop then finds mRunning false.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failed client start is reported with its negative index as the error
                        // code, and the thread then waits for the next startDownload.
                        for (LargeDownloadListener listener : mListeners) {
                            listener.DownloadError(mClientIndex);
                        }
                    }

                    synchronized (mDownloadLock) {
                        try {
                            // Waits until startDownload notifies or stopDownload interrupts.
                            // mEndReached is reset only after a normal wake-up, so the next round
                            // reads again. After an interrupt, mRunning is already false and the
                            // loop ends.
                            mDownloadLock.wait();
                            mEndReached = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Serves mRequestQuene one entry at a time and writes each file to disk; it parks on
     * mMultiDownloadLock whenever the queue is empty.
     */
    private class MultiDownloadThread extends Thread {
        private int mSessionIndex = -1;
        private int mClientIndex = -1;

        private int[] mResendCount = new int[1];
        private int[] mSessionBuffer = new int[1];
        private boolean mRunning = false;
        private RequestQuene.DownloadInfo mCurrentInfo;
        private String mStorePath;
        /**
         * mIdle is true while a file is being written and turns false once its end frame arrives.
         * Together with mStorePath, this lets stopRunning delete a partly written file but keep a
         * finished one.
         */
        private boolean mIdle = true;


        public void stopRunning() {
            mRunning = false;
            if (mClientIndex >= 0) {
                Glog.I(TAG, "avClientStop( " + mClientIndex + ")");
                AVAPIs.avClientStop(mClientIndex);
            }
            // Clearing mConnected makes the next thread start its own client instead of reusing
            // the stopped one.
            mConnected = false;
            if (mIdle && mStorePath != null) {
                File file = new File(mStorePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        /**
         * receiveIOCtrlData calls this before it sets the reply flags, so the index is in place
         * when the thread wakes from mResponseLock.
         */
        public void setSessionIndex(int sessionIndex) {
            mSessionIndex = sessionIndex;
        }

        @Override
        public void run() {
            mRunning = true;
            while (mRunning) {
                if (!mRequestQuene.isEmpty()) {
                    mCurrentInfo = mRequestQuene.Dequeue();
                    synchronized (mResponseLock) {
                        // The ready flag is cleared before sending, so a reply left over from an
                        // earlier request is not taken as this one's.
                        mResponseReady = false;
                    }
                    // download request
                    mCamera.sendIOCtrl(0, 2130706436,
                            AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(mChannel, mCurrentInfo.req_path, (byte) 0));
                    boolean accepted;
                    synchronized (mResponseLock) {
                        try {
                            // The loop guards against spurious wake-ups. The interrupt from
                            // stopDownload ends the wait, and mRunning is false by then.
                            while (!mResponseReady && mRunning) {
                                mResponseLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A request counts only if a reply arrived and its purpose code was 0. A
                        // rejected or missing reply moves on to the next queue entry.
                        accepted = mResponseReady && mResponseAccepted;
                    }
                    if (!accepted) {
                        continue;
                    }

                    // A client is opened only when none is connected; later accepted files reuse
                    // mClientIndex while mConnected stays true.
                    if (!mConnected && mSessionIndex >= 0) {
                        mClientIndex = AVAPIs.avClientStart2(mCamera.getMSID(), "admin", "888888", 30, mSessionBuffer,
                                mSessionIndex, mResendCount);
                    }

                    // If the client start failed, the entry is dropped without any listener call.
                    if (mClientIndex >= 0) {
                        mConnected = true;
                        // client ready to receive
                        mCamera.sendIOCtrl(0, 2130706434,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(mSessionIndex));

                        byte[] frameInfo = new byte[16];
                        byte[] frameData = new byte[256 * 1024];
                        int[] actualFrameSize = new int[1];
                        int[] expectedFrameSize = new int[1];
                        int[] frameIndex = new int[1];
                        int[] outBufSize = new int[1];

                        boolean isHeader = false;
                        boolean isEndReached = false;
                        mIdle = true;
                        // The store path is recorded before the file is opened, so a stop from
                        // this point on deletes the partial file. Opening a FileOutputStream
                        // replaces any existing file at that path.
                        mStorePath = mCurrentInfo.store_path;
                        File file = new File(mStorePath);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file.getPath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        while (!isEndReached && mRunning) {
                            int nReadSize = AVAPIs.avRecvFrameData2(mClientIndex, frameData, frameData.length,
                                    outBufSize, expectedFrameSize, frameInfo, frameInfo.length, actualFrameSize,
                                    frameIndex);
                            Glog.I(TAG, "nReadSize = " + nReadSize);
                            if (nReadSize > 0) {
                                // In this mode, bytes 12 and 13 of the frame info flag a file's
                                // first and last frames, which differs from DownloadThread's use
                                // of byte 2.
                                int START = frameInfo[12];
                                int END = frameInfo[13];
                                Glog.I(TAG, "END = " + END + "START = " + START + " " + frameIndex[0]);
                                // Frames before the first start frame are discarded, so writing
                                // never begins mid-file. The continue also skips the sleep below.
                                if (!isHeader && START != 1) {
                                    continue;
                                } else {
                                    isHeader = true;
                                }

                                try {
                                    // the first frame starts with a 72-byte header
                                    if (START == 1) {
                                        // The first 72 bytes are logged as text and left out of
                                        // the file. For example, a 1,000-byte start frame writes
                                        // 928 bytes.
                                        String header = new String(frameData, 0, 72);
                                        Glog.I(TAG, "path = " + header);
                                        out.write(frameData,
                                                72,
                                                nReadSize
                                                        - 72);
                                    } else {
                                        out.write(frameData, 0, nReadSize);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The end frame's data has already been written at this point.
                                // Listeners get the request path, not the store path, and the file
                                // is closed only after the loop.
                                if (END == 1) {
                                    isEndReached = true;
                                    mIdle = false;
                                    if (out != null && mListeners.size() > 0)
                                        for (LargeDownloadListener listener : mListeners) {
                                            listener.getFinish(mCurrentInfo.req_path);
                                        }
                                }
                            }

                            try {
                                // A 200 ms pause between reads sets the poll rate; frames skipped
                                // by the continue above do not pause.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The stream is closed after the loop, whether the loop ended on an
                            // end frame or because mRunning was cleared.
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    synchronized (mMultiDownloadLock) {
                        try {
                            // Parked until startMultiDownload notifies; an interrupt from
                            // stopDownload also wakes it, and the while test then sees mRunning
                            // false.
                            mMultiDownloadLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * num sets the channel only on the first call. Later calls wake the existing thread, which
     * keeps its first channel.
     */
    public void startDownload(int num, LargeDownloadListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);

        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread(num);
            mDownloadThread.start();
        } else {
            synchronized (mDownloadLock) {
                mDownloadLock.notifyAll();
            }
        }
    }

    /**
     * Re-registers after stopDownload, then either starts the worker or wakes it so it sees new
     * queue entries.
     */
    public void startMultiDownload(LargeDownloadListener listener) {
        if (!mRegistered) {
            mCamera.registerIOTCListener(this);
            mRegistered = true;
        }
        if (mMultiDownloadThread == null) {
            mMultiDownloadThread = new MultiDownloadThread();
            mMultiDownloadThread.start();
        } else {
            synchronized (mMultiDownloadLock) {
                mMultiDownloadLock.notifyAll();
            }
        }

        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Interrupting wakes the threads from wait and sleep. Clearing the references makes the next
     * start create new threads. startMultiDownload restores registration afterwards.
     */
    public void stopDownload() {
        if (mDownloadThread != null) {
            // stopRunning runs before interrupt, so the woken thread finds mRunning false and
            // leaves its loops.
            mDownloadThread.stopRunning();
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }

        if (mMultiDownloadThread != null) {
            mMultiDownloadThread.stopRunning();
            mMultiDownloadThread.interrupt();
            mMultiDownloadThread = null;
        }

        mCamera.unregisterIOTCListener(this);
        mRegistered = false;
    }

    /**
     * Only IOCtrl replies matter to this manager; the other listener callbacks are left empty.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Only replies from this manager's camera are handled, and of those only the download
        // response type.
        if (mCamera == camera) {
            switch (avIOCtrlMsgType) {
                // download file response
                case 2130706437:
                    // The session index is the little-endian int at offset 4. Byte 8 is a purpose
                    // code; only 0 starts a download, and any other code skips the request.
                    int sessionIndex = Packet.byteArrayToInt_Little(data, 4);
                    Glog.I(TAG, "DOWNLOAD_FILE_RESP " + sessionIndex + " perpose " + data[8]);

                    switch (data[8]) {
                        case 0:
                            // Without a multi-download thread the session index is dropped, but
                            // the reply flags are still set.
                            if (mMultiDownloadThread != null) {
                                mMultiDownloadThread.setSessionIndex(sessionIndex);
                            }
                            // Both flags change under mResponseLock, and notifyAll wakes the
                            // waiting thread, which reads them together under the same lock.
                            synchronized (mResponseLock) {
                                mResponseAccepted = true;
                                mResponseReady = true;
                                mResponseLock.notifyAll();
                            }
                            break;
                        default:
                            // A rejected reply still sets the ready flag, so the waiting thread
                            // wakes and skips the entry instead of waiting on.
                            synchronized (mResponseLock) {
                                mResponseAccepted = false;
                                mResponseReady = true;
                                mResponseLock.notifyAll();
                            }
                            break;
                    }
                    break;
            }
        }
    }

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
