package org.videolan.libvlc;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the video engine (the engine and its renderer are not rebuilt here): a player is
 * made for a stream or file and set playing, but nothing is fetched or drawn.
 */
public class VlcEngine {
    private static int networkCache = 1000;

    public boolean isPlay;
    private MediaPlayer mediaPlayer;

    public VlcEngine(Context context) {
    }

    /** Plays location (a stream URL or a file) on the surface; rtsp tells a live RTSP stream. */
    public void createPlayer(String location, SurfaceHolder holder, boolean rtsp, Handler handler, SurfaceView surfaceView) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.play();
        isPlay = true;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Stops the player; it stays there, stopped, until the next createPlayer. */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        isPlay = false;
    }

    public void setAndroidWindowChroma(String chroma) {
    }

    /** Whether the engine should keep its stream alive: returns keepAlive. */
    public static boolean getAlive(boolean keepAlive) {
        return keepAlive;
    }

    public static int getNetwork_cache() {
        return networkCache;
    }

    public static void setNetwork_cache(int milliseconds) {
        networkCache = milliseconds;
    }

    public static void setVideoAspectRatio(int ratio) {
    }
}
