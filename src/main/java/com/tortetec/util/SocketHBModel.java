package com.tortetec.util;

import android.os.Handler;

import com.tortetec.nvtkit.NVTKitModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The socket heartbeat: once a second it sends a beat on the camera's notify socket, which the
 * camera answers with "0". When MAX_MISSED beats in a row go unanswered it posts what=1
 * "SocketHBModel on" (the link is lost) to its handler, and "SocketHBModel off" at the first
 * answer after that.
 */
public class SocketHBModel {
    private static final long PERIOD_MS = 1000;
    private static final int MAX_MISSED = 3;
    private static SocketHBModel singleton;

    private Handler eventHandler;
    private Timer timer;
    /** True when the camera answered since the last beat. */
    private volatile boolean isHeartBeat;
    private int missed;
    private boolean lost;

    public static synchronized SocketHBModel getSingleton() {
        if (singleton == null) {
            singleton = new SocketHBModel();
        }
        return singleton;
    }

    public void setEventHandler(Handler handler) {
        eventHandler = handler;
    }

    public void setIsHeartBeat(boolean isHeartBeat) {
        this.isHeartBeat = isHeartBeat;
    }

    /** The camera answered a beat. */
    public void onHBReturnH() {
        isHeartBeat = true;
    }

    /** Starts beating, unless it already does; the notify socket hands the answers back. */
    public synchronized void startSocketHB() {
        if (timer != null) {
            return;
        }
        missed = 0;
        lost = false;
        NVTKitModel.setHBCallback(this);
        timer = new Timer("SocketHB", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public synchronized void SocketHBStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void beat() {
        if (isHeartBeat) {
            missed = 0;
            if (lost) {
                lost = false;
                post("SocketHBModel off");
            }
        } else if (++missed >= MAX_MISSED && !lost) {
            lost = true;
            post("SocketHBModel on");
        }
        isHeartBeat = false;
        NVTKitModel.sendSockectHB();
    }

    private void post(String state) {
        Handler handler = eventHandler;
        if (handler != null) {
            handler.obtainMessage(1, state).sendToTarget();
        }
    }
}
