package org.videolan.libvlc;

/**
 * Stand-in for the video engine's media player (the engine is not rebuilt here): it renders
 * nothing and only keeps the play state, the position and the rate, the position running on
 * with the clock while it plays.
 */
public class MediaPlayer {
    private boolean playing;
    private long time;
    private long playingSince;
    private float rate = 1;

    public synchronized void play() {
        if (!playing) {
            playing = true;
            playingSince = System.currentTimeMillis();
        }
    }

    public synchronized void pause() {
        time = getTime();
        playing = false;
    }

    public synchronized void stop() {
        playing = false;
        time = 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** The position in milliseconds. */
    public synchronized long getTime() {
        return playing ? time + (long) ((System.currentTimeMillis() - playingSince) * rate) : time;
    }

    public synchronized void setTime(long position) {
        time = position;
        playingSince = System.currentTimeMillis();
    }

    public synchronized void setRate(float rate) {
        time = getTime();
        playingSince = System.currentTimeMillis();
        this.rate = rate;
    }

    /** The length in milliseconds: 0, as for a live stream, since nothing is decoded. */
    public long getLength() {
        return 0;
    }
}
