/*
 * Callback that reports OTA send progress as completed and total counts, and reports errors by
 * code.
 */
package com.tutk.IOTC;

public abstract interface IRegisterOTAListener
{
  public abstract void sendOTADataProcess(long completed, long total);

  public abstract void OTAErrror(int errCode);
}
