package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for the Vitamio player engine (a native video engine that can't be had): a playback
 * clock for the file or URL set, whose length it reads with MediaMetadataRetriever. It decodes no
 * picture or sound.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private String path;
    private long duration;
    /** Position in ms when last started, paused or sought; playback runs on from there. */
    private long position;
    private long startedAt;
    private boolean playing;
    private float speed = 1.0f;

    public MediaPlayer(Context context) {
    }

    public synchronized void setDataSource(String path) {
        this.path = path;
        duration = 0;
        position = 0;
        playing = false;
    }

    /**
     * Reads the media's length; it blocks while a URL is fetched. Fails when the media can't be
     * opened.
     */
    public void prepare() throws IOException {
        String source;
        synchronized (this) {
            source = path;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.contains("://"))
                retriever.setDataSource(source, new HashMap<String, String>());
            else
                retriever.setDataSource(source);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            synchronized (this) {
                duration = length == null ? 0 : Long.parseLong(length);
            }
        } catch (RuntimeException e) {
            throw new IOException("cannot open " + source, e);
        } finally {
            retriever.release();
        }
    }

    public synchronized void start() {
        if (!playing) {
            startedAt = System.currentTimeMillis();
            playing = true;
        }
    }

    public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public synchronized void stop() {
        position = 0;
        playing = false;
    }

    public synchronized void seekTo(long msec) {
        position = msec;
        startedAt = System.currentTimeMillis();
    }

    /**
     * Stops the clock at the end of the media, so isPlaying turns false there.
     */
    public synchronized boolean isPlaying() {
        if (playing && duration > 0 && getCurrentPosition() >= duration) {
            position = duration;
            playing = false;
        }
        return playing;
    }

    public synchronized long getCurrentPosition() {
        if (!playing)
            return position;
        long now = position + (long) ((System.currentTimeMillis() - startedAt) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        startedAt = System.currentTimeMillis();
        this.speed = speed;
    }
}
