package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's video view (a native video engine that can't be had): a surface that
 * plays the stand-in MediaPlayer's clock. Setting a path prepares it off the main thread, then
 * tells the prepared or error listener on the main thread; a touch shows or hides the controller,
 * which also hears when playback reaches the end. It draws no picture.
 */
public class VideoView extends SurfaceView {
    private static final long TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaController mediaController;

    /** Watches for the end of playback while playing. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            } else if (player.getDuration() > 0 && player.getCurrentPosition() >= player.getDuration()
                    && mediaController != null) {
                mediaController.playFinished();
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new MediaPlayer(context);
    }

    public void setVideoPath(String path) {
        handler.removeCallbacks(tick);
        player.setDataSource(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.prepare();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (preparedListener != null)
                                preparedListener.onPrepared(player);
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null)
                                errorListener.onError(player, 1, 0);
                        }
                    });
                }
            }
        }).start();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    /**
     * Starts the clock at once, even while prepare is still running on its thread; the library's
     * view, like Android's VideoView, holds a start made before preparing ends until the media is
     * prepared.
     */
    public void start() {
        player.start();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        handler.removeCallbacks(tick);
        player.stop();
    }

    public void seekTo(long msec) {
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down toggles the controller and consumes the touch even before preparing ends;
        // the library's view, like Android's, toggles only once the media is prepared.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mediaController != null) {
            mediaController.toggle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
