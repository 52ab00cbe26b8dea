package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Stand-in for the P2P SDK's hardware-decoding monitor: a surface that draws the frames of one channel, stretched
 * to its size, and knows the size of the video; a tap is reported to the click listener.
 */
public class MediaCodecMonitor extends SurfaceView implements IMonitor {

    private Camera mCamera;
    private int mChannel;
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;
    private int mBackground = Color.BLACK;
    private MonitorClickListener mClickListener;
    private MediaCodecListener mCodecListener;

    private final IRegisterIOTCListener mFrames = new IRegisterIOTCListener() {
        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean attachImage) {
            if (avChannel != mChannel || bmp == null)
                return;
            boolean first = mVideoWidth == 0;
            mVideoWidth = bmp.getWidth();
            mVideoHeight = bmp.getHeight();
            if (getHolder().getSurface().isValid()) {
                Canvas canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(mBackground);
                    canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
            MediaCodecListener listener = mCodecListener;
            if (first && listener != null)
                listener.monitorIsReady();
        }

        // The encoded frames are ignored in this stub, which only draws the decoded bitmaps of
        // receiveFrameData. The SDK's hardware monitor instead feeds these raw frames to Android's
        // MediaCodec decoder.
        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
                byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        }

        @Override
        public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                int frameCount, int incompleteFrameCount) {
        }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        }
    };

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mClickListener != null)
            mClickListener.OnClick();
        return true;
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        deattachCamera();
        mCamera = camera;
        mChannel = avChannel;
        camera.registerIOTCListener(mFrames);
    }

    @Override
    public void deattachCamera() {
        if (mCamera != null)
            mCamera.unregisterIOTCListener(mFrames);
        mCamera = null;
    }

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
        mCodecListener = listener;
    }

    @Override
    public void setMaxZoom(float value) {
    }

    @Override
    public void enableDither(boolean dither) {
    }

    @Override
    public void cleanFrameQueue() {
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        mBackground = color;
    }

    @Override
    public void callSurfaceChange() {
        requestLayout();
    }
}
