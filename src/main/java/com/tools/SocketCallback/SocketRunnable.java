/*
 * Binds a server socket on a worker thread and reports its port, then waits for a client that
 * sends its own address and reports that address. Ports 7777 and 9999 are tried before any free
 * port. Both results reach the main thread through Handler posts: the port goes to the
 * PostListener, then the verified ip or null goes through SocketCallback to the
 * FinishScanListener.
 */
package com.tools.SocketCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tortetec.util.FinishScanListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketRunnable implements Runnable {

    private String TAG = "shen Socket";
    /**
     * Stays null unless a client sends its own address; SocketCallback reads it after run
     * finishes.
     */
    public String ip;
    private int[] ports = {7777, 9999};
    private Context mContext;
    /**
     * Accept timeout in milliseconds; divided by 12000, it also gives the retry budget.
     */
    private int timeOut;
    private FinishScanListener finishScanListener;
    private PostListener postListener;

    public SocketRunnable(Context mContext, int timeOut, FinishScanListener finishScanListener, PostListener postListener) {
        this.mContext = mContext;
        this.timeOut = timeOut;
        this.finishScanListener = finishScanListener;
        this.postListener = postListener;
        Log.d(TAG, " set timeOut 3 = " + timeOut);
    }

    @Override
    public void run() {
        boolean isServerSocketCreated = false;
        ServerSocket server = null;
        int postIndex = 0;
        // Loops until a bind succeeds, with no other exit, sleeping one second after each failure.
        while (!isServerSocketCreated) {
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                if (postIndex > 1) {
                    // all fixed ports failed, let the system pick one
                    server.bind(null);
                } else {
                    Log.d(TAG, " set post = " + ports[postIndex]);
                    // The index advances before bind runs, so a failed bind on 7777 makes the next
                    // pass try 9999.
                    server.bind(new InetSocketAddress(ports[postIndex++]));
                }
                server.setSoTimeout(timeOut);
                Log.d(TAG, " set timeOut 4 = " + timeOut);
                isServerSocketCreated = true;
                Handler obj = new Handler(mContext.getMainLooper());
                // Posts the port that was actually bound, which matters when the system chose it.
                obj.post(new SocketPostCallback(server.getLocalPort(), postListener));
            } catch (IOException e) {
                e.printStackTrace();
                if (server != null) {
                    try {
                        server.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // With timeOut 60000 and 7777 bound, times is 5 and count starts at 1, so the timeouts at
        // counts 1 to 4 retry and the fifth gives up; any timeOut under 12000 gives up on the
        // first timeout.
        int times = timeOut / 12000;
        // the retry count continues from the number of bind attempts
        int count = postIndex;
        // Wait for connections.
        boolean isGetSocket = false;
        while (!isGetSocket) {
            Log.i(TAG, "Waiting for client connection...");

            // Accept a client connection
            Socket s = null;
            try {
                // Throws SocketTimeoutException, an IOException, when no client arrives within
                // timeOut.
                s = server.accept();
            } catch (IOException e) {
                e.printStackTrace();
                // Once the budget is spent, execution falls through with s null, which ends the
                // outer loop.
                if (times > count++) {
                    Log.i(TAG, " timeOut...");
                    continue;
                }
            }

            Log.i(TAG, "Waiting for client ok...");
            try {
                Log.i(TAG, "socket " + s);
                // Check if connected
                if (s == null) {
                    // A null socket means the retries ran out; stopping here leaves ip null.
                    isGetSocket = true;
                    continue;
                }
                // The client must send exactly this text as a line to be accepted.
                String clientIp = s.getInetAddress().getHostAddress();

                Log.i(TAG, "Accepted connection from " + s.getInetAddress().getHostAddress());
                InputStream inputStream = s.getInputStream();
                OutputStream outputStream = s.getOutputStream();
                DataInputStream in = new DataInputStream(inputStream);
                DataOutputStream out = new DataOutputStream(outputStream);
                boolean ipRight = false;
                // read lines until the client sends its own address
                while (!ipRight && !s.isClosed()) {
                    String str = in.readLine();

                    Log.i(TAG, "Read client socket=[" + str + "]");
                    if (str == null) {
                        // The stream ended without a match, so the outer loop accepts again
                        // without using up a retry.
                        break;
                    }
                    if (str.equals(clientIp)) {
                        Log.i(TAG, "ip right!");
                        ip = clientIp;
                        ipRight = true;
                        isGetSocket = true;
                        out.writeChars("OK");
                    }
                }

                in.close();
                outputStream.close();
                inputStream.close();
                Log.i(TAG, "Read data from client ok. Close connection from " + s.getInetAddress().getHostAddress());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    Log.d(TAG, "socket close!");
                    if (s != null) {
                        s.close();
                    }
                    Log.d(TAG, "socket close!");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        try {
            server.close();  // frees the port for the next check
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ip holds the verified client's address, or null if no client was verified.
        Handler obj = new Handler(mContext.getMainLooper());
        // Posted after the server socket is closed, so the listener runs once the port is
        // released.
        obj.post(new SocketCallback(this, finishScanListener));
    }

}
