package com.tortetec.nvtkit;

public abstract interface FinishScanListener
{
  /**
   * Receives the whole result as one string.
   */
  public abstract void onDeviceConnect(String results);
}
