package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Stand-in for the P2P SDK's soft monitor: a view that draws the decoded frames of one channel, fitted and
 * zoomed by a pinch up to the maximum zoom; a tap is reported to the click listener.
 */
public class Monitor extends View implements IMonitor {

    private Camera mCamera;
    private int mChannel;
    private volatile Bitmap mFrame;
    private MonitorClickListener mClickListener;
    private MediaCodecListener mCodecListener;
    private float mMaxZoom = 1f;
    private float mScale = 1f;
    private int mBackground = Color.BLACK;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    private final GestureDetector mTaps;
    private final ScaleGestureDetector mPinch;

    private final IRegisterIOTCListener mFrames = new IRegisterIOTCListener() {
        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean attachImage) {
            if (avChannel != mChannel || bmp == null)
                return;
            boolean first = mFrame == null;
            mFrame = bmp;
            postInvalidate();
            MediaCodecListener listener = mCodecListener;
            if (first && listener != null)
                listener.monitorIsReady();
        }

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

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTaps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mClickListener != null)
                    mClickListener.OnClick();
                return true;
            }
        });
        mPinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(mMaxZoom, mScale * detector.getScaleFactor()));
                invalidate();
                if (mClickListener != null)
                    mClickListener.ReturnScaleLevel(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mPinch.onTouchEvent(event);
        mTaps.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackground);
        Bitmap frame = mFrame;
        if (frame == null || frame.getWidth() == 0 || getWidth() == 0)
            return;
        float fit = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight()) * mScale;
        float w = frame.getWidth() * fit;
        float h = frame.getHeight() * fit;
        mRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(frame, null, mRect, mPaint);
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
        mMaxZoom = value;
    }

    @Override
    public void enableDither(boolean dither) {
        mPaint.setDither(dither);
    }

    @Override
    public void cleanFrameQueue() {
        mFrame = null;
        postInvalidate();
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        mBackground = color;
        postInvalidate();
    }

    @Override
    public void callSurfaceChange() {
        postInvalidate();
    }
}
