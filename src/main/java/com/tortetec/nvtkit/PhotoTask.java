/*
 * Runnable that, when run, has the shared NVTKitModel video engine open a player on the camera's
 * photo-mode URL, drawing into the given surface and reporting through the given handler.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.Util;

/**
 * Starts the camera's photo-mode stream (Util.photo_url) in the kit's video engine.
 */
class PhotoTask implements Runnable {
	private final SurfaceHolder surfaceHolder;
	private final Handler handler;
	private final SurfaceView surfaceView;

	PhotoTask(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView) {
		this.surfaceHolder = surfaceHolder;
		this.handler = handler;
		this.surfaceView = surfaceView;
	}

	public void run() {
		// Util.photo_url is read only when run() executes, so a setDeciceIP call made before that
		// changes the target.
		NVTKitModel.mVlcEngine.createPlayer(Util.photo_url, surfaceHolder, false, handler, surfaceView);
	}
}
