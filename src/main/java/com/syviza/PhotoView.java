package com.syviza;

import android.content.Context;

/**
 * The zoomable image view of the photo viewers, served by PhotoView (uk.co.senab.photoview).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}
}
