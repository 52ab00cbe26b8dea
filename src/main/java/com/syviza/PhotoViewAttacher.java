package com.syviza;

import android.widget.ImageView;

/**
 * PhotoView's zoom handler; its OnPhotoTapListener is the one PhotoView.setOnPhotoTapListener takes.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
