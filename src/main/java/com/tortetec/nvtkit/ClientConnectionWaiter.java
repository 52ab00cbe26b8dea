/*
 * Waits on TCP port 7777 for a client that sends a text line equal to its own IP address as the
 * server sees it, answers "OK", and reports that address through ConnectNotifier on the main
 * thread. Connections are taken one at a time, and a non-matching one is dropped once the client
 * closes it. An accept timeout or an I/O error ends the wait with clientAddress left null.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.util.Log;

import com.tortetec.util.FinishScanListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

class ClientConnectionWaiter implements Runnable {
	String clientAddress;
	
	private final int acceptTimeout;
	private final FinishScanListener listener;

	ClientConnectionWaiter(int acceptTimeout, FinishScanListener listener) {
		this.acceptTimeout = acceptTimeout;
		this.listener = listener;
	}

	public void run() {
		boolean isClosed = false;
		ServerSocket serverSocket = null;
		Socket socket = null;
	
		try {
			serverSocket = new ServerSocket(7777);
			// accept throws a SocketTimeoutException, caught below as an IOException, once no
			// client arrives within acceptTimeout milliseconds; a value of 0 waits without limit.
			serverSocket.setSoTimeout(acceptTimeout);
			
			 //wait for client to connect.
			while (!isClosed) {
				Log.i("socket test", "Waiting for client connection...");
				socket = serverSocket.accept();
				String address = socket.getInetAddress().getHostAddress();
				
				Log.i("socket test", "Accepted connection from "
						+ socket.getInetAddress().getHostAddress());

				// receive data from client.
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();

				DataInputStream socketIn = new DataInputStream(in);
				DataOutputStream socketOut = new DataOutputStream(out);

				while (!socket.isClosed()) {
					String str = socketIn.readLine();
					Log.i("socket test", "Read client socket=[" + str + "]");

					if (str == null) {
						break;
					} else if (str.equals(address)) { 
						Log.i("socket test", "ip right!");
						clientAddress = address;
						// writeChars sends each char as two bytes, so the reply is four bytes
						// long.
						socketOut.writeChars("OK");
						isClosed = true;
						break;
					}
				}
				socketIn.close();
				out.close();
				in.close();
				Log.i("socket test", "Read data from client ok. Close connection from " + socket.getInetAddress().getHostAddress());
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		new Handler(AppContextHolder.context.getMainLooper()).post(new ConnectNotifier(this, listener ));
	}
}
