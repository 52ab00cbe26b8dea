package org.videolan.libvlc;

/**
 * Stand-in for the video engine's size callback (the engine is not rebuilt here): a screen that
 * shows video takes the picture's size through it.
 */
public interface VideoInterface {
    void setSize(int width, int height);
}
