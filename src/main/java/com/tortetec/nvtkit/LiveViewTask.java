/*
 * The constructor only stores the surface, handler and view; run passes them to the shared engine
 * in NVTKitModel, so nothing plays until a caller runs the task on the thread it chooses.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.Util;

import org.videolan.libvlc.VlcEngine;

/**
 * Starts the camera's live stream (Util.movie_url) in the kit's video engine.
 */
class LiveViewTask implements Runnable {
	private final SurfaceHolder surfaceHolder;
	private final Handler handler;
	private final SurfaceView surfaceView;

	LiveViewTask(SurfaceHolder surfaceHolder, Handler handler, SurfaceView surfaceView) {
		this.surfaceHolder = surfaceHolder;
		this.handler = handler;
		this.surfaceView = surfaceView;
	}

	public void run() {
		// Util.movie_url is read when run starts, not when the task is built, so a URL changed in
		// between is the one played.
		VlcEngine.getAlive(true);
		NVTKitModel.mVlcEngine.createPlayer(Util.movie_url, surfaceHolder, true, handler, surfaceView);
	}
}
