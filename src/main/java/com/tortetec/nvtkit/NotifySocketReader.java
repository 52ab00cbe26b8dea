/*
 * Keeps a TCP connection to port 3333 on the device and forwards each received chunk as a Message
 * with what 1 to NotifyChannel.handler. State lives in NotifyChannel's static fields: notifySocket
 * holds the connection, and running keeps the read loop alive. Chunks containing the word AutoTest
 * go through parseAutoTestStatus and others through parseNotification. When the loop ends, the
 * socket is shut down and closed.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class NotifySocketReader implements Runnable
{
  public void run()
  {
    String inMsg = "";
    byte[] b = new byte[1024];
    ParseResult cliRtnObj = null;
    String status = "";
    int count = 0;
    try
    {
      // If connecting fails, the handler, when one is set, gets "qwer HB init fail"; running is
      // then cleared and run returns at once.
      NotifyChannel.notifySocket = new Socket("" + Util.getDeciceIP(), Integer.valueOf(Integer.parseInt("3333")).intValue());
    }
    catch (IOException eIO) {
      if (NotifyChannel.handler != null) {
        Message msg = NotifyChannel.handler.obtainMessage(1, "qwer HB init fail");
        NotifyChannel.handler.sendMessage(msg);
      }
      eIO.printStackTrace();
      NotifyChannel.running = false;
      return;
    }
    try {
      NotifyChannel.notifySocket.setSendBufferSize(20);
    }
    catch (SocketException e) {
      e.printStackTrace();
      // Clearing running keeps the read loop from starting, yet run still goes on to shut down and
      // close the socket.
      NotifyChannel.running = false;
    }
    
    try
    {
      InputStream is = NotifyChannel.notifySocket.getInputStream();
      
      while (NotifyChannel.running)
        if (is.available() > 0)
        {
          // Each read takes at most 1024 bytes, so a longer notification is parsed piece by piece;
          // the bytes are decoded with the platform default charset.
          int len = is.read(b);
          inMsg = new String(b, 0, len);
          
          if (NotifyChannel.handler != null) {
            if (Util.isContainExactWord(inMsg, "AutoTest")) {
              count++;
              status = NotifyChannel.parseAutoTestStatus(inMsg);
              Message msg = NotifyChannel.handler.obtainMessage(1, status);
              NotifyChannel.handler.sendMessage(msg);
            }
            else {
              cliRtnObj = NotifyChannel.parseNotification(inMsg);
              
              // A chunk that parses to null or has no status ends the loop. When no handler is
              // set, chunks are read and dropped.
              if ((cliRtnObj != null) && (cliRtnObj.getStatus() != null))
              {
                Message msg = NotifyChannel.handler.obtainMessage(1, cliRtnObj.getStatus());
                NotifyChannel.handler.sendMessage(msg);
              }
              else
              {
                break;
              }
            }
          }
        }
    } catch (IOException e1) {
      e1.printStackTrace();
      NotifyChannel.running = false;
    }

    try
    {
      InputStream is = NotifyChannel.notifySocket.getInputStream();
      OutputStream os = NotifyChannel.notifySocket.getOutputStream();
      NotifyChannel.notifySocket.shutdownInput();
      NotifyChannel.notifySocket.shutdownOutput();
      is.close();
      os.close();
      NotifyChannel.notifySocket.close();
    } catch (IOException e1) {
      e1.printStackTrace();
      NotifyChannel.running = false;
    }
    Log.e("NotifySocket", " NotifySocket closed: " + NotifyChannel.notifySocket.isClosed());
    NotifyChannel.running = false;
  }
}
