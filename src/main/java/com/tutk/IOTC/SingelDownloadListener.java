package com.tutk.IOTC;

/**
 * Receives each data frame SingleDownloadManager reads.
 */
public interface SingelDownloadListener
{
  void getDownload(byte[] dataBuf, int dataSize);
}
