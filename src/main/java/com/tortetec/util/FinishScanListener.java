package com.tortetec.util;

import java.util.ArrayList;

public abstract interface FinishScanListener
{
  /**
   * Receives the clients found by a scan.
   */
  public abstract void onFinishScan(ArrayList<ClientScanResult> results);


  /**
   * Receives the whole result as one string.
   */
  public abstract void onDeviceConnect(String results);
}
