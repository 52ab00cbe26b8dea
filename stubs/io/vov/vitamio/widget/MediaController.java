package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Vitamio's playback controller (part of a native video engine that can't be had): a
 * plain layout view that its VideoView shows and hides, telling the shown and hidden listeners,
 * and that tells the play-finish listener when playback reaches the end. It adds no controls.
 */
public class MediaController extends FrameLayout {

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnPlayFinishListener {
        void onPlayFinish();
    }

    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;
    private OnPlayFinishListener playFinishListener;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The engine's landscape layout switches; the stand-in has one look for all.
     */
    public void setHorizontal(boolean horizontal, boolean fullScreen) {
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    public void setOnPlayFinishListener(OnPlayFinishListener listener) {
        playFinishListener = listener;
    }

    void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (hiddenListener != null)
                hiddenListener.onHidden();
        } else {
            setVisibility(VISIBLE);
            if (shownListener != null)
                shownListener.onShown();
        }
    }

    void playFinished() {
        if (playFinishListener != null)
            playFinishListener.onPlayFinish();
    }
}
