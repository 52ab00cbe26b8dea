/*
 * Callback for download errors by code, received data chunks with their flags and total, and
 * completion.
 */
package com.tutk.IOTC;

public abstract interface LargeDownloadListener
{
  public abstract void DownloadError(int errCode);

  public abstract void getDownload(byte[] dataBuf, int dataSize, boolean isHdr, boolean isEnd, long total);

  public abstract void getFinish(String filename);
}
