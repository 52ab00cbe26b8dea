/*
 * Runnable that passes a stored port number to PostListener.onPost on whichever thread runs it.
 */
package com.tools.SocketCallback;

public class SocketPostCallback implements Runnable {
	int post;
	PostListener postListener;

	SocketPostCallback(int post, PostListener postListener) {
		this.post = post;
		this.postListener = postListener;
	}

	@Override
	public void run() {
		postListener.onPost(post);
	}
}
