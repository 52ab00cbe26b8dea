package com.tutk.RTSP.P2PCam264.ui.pulltorefresh;

/**
 * Reports which pull directions the implementing view currently allows.
 */
public interface Pullable {
    /**
     * Whether the view can be pulled up.
     *
     * @return true if the view can be pulled up, false otherwise
     */
    boolean canPullUp();

    /**
     * Whether the view can be pulled down.
     *
     * @return true if the view can be pulled down, false otherwise
     */
    boolean canPullDown();
}
