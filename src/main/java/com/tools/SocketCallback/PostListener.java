/*
 * Callback that receives the local port a SocketRunnable's server socket was bound to.
 */
package com.tools.SocketCallback;

public interface PostListener {
	public void onPost(int post);
}
