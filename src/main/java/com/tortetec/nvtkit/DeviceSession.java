package com.tortetec.nvtkit;

/**
 * Extends AutoCloseable, so a session works in try-with-resources. Every method, setters included,
 * can throw ProtocolException.
 */
public abstract interface DeviceSession
  extends DeviceBase, AutoCloseable
{
  /**
   * The mode values 1 to 3 overlap FLAG_F and FLAG_G, which are 1 and 2. A raw int therefore
   * cannot tell a mode from a flag, so compare only within one group.
   */
  public static final int MODE_A = 1;
  public static final int MODE_B = 2;
  public static final int MODE_C = 3;
  /**
   * The error codes are negative, -2 and -3, so they never equal any mode or flag value.
   */
  public static final int ERROR_CODE_D = -2;
  public static final int ERROR_CODE_E = -3;
  public static final int FLAG_F = 1;
  public static final int FLAG_G = 2;
  public abstract int findIndexByName(String key)
    throws ProtocolException;
  public abstract void setIndex(int value)
    throws ProtocolException;
  public abstract boolean isOpen()
    throws ProtocolException;
  public abstract void setTimeout(int value)
    throws ProtocolException;
  public abstract void setHost(String value)
    throws ProtocolException;
  public abstract boolean isConnected()
    throws ProtocolException;
  public abstract void reset()
    throws ProtocolException;
  public abstract void setLevel(int value)
    throws ProtocolException;
  public abstract boolean isMatching(String value)
    throws ProtocolException;
  
 
  public abstract void setChannel(int value)
    throws ProtocolException;
  
 
  public abstract void setPassword(String value)
    throws ProtocolException;
 
  public abstract boolean isLocked()
    throws ProtocolException;

  public abstract boolean isSupportedMode(int value)
    throws ProtocolException;
  /**
   * The caller supplies the buffer, and an int comes back next to the filled array.
   */
  public abstract int readIntArray(String key, int[] buffer)
    throws ProtocolException;
  
 
  public abstract int readStringArray(String key, String[] buffer)
    throws ProtocolException;
  
  public abstract void setEnabled(boolean value)
    throws ProtocolException;
  
 
  public abstract void setVerbose(boolean value)
    throws ProtocolException;
  
 
  /**
   * The writes report their outcome as a boolean, unlike the int returned by the matching reads.
   */
  public abstract boolean writeIntArray(String key, int[] value)
    throws ProtocolException;
  
  public abstract boolean writeStringArray(String key, String[] value)
    throws ProtocolException;
  
 
  /**
   * Narrows the Exception of AutoCloseable.close to ProtocolException. A try-with-resources on a
   * DeviceSession then only has to handle ProtocolException.
   */
  @Override
  public abstract void close()
    throws ProtocolException;
  
 
  /**
   * defval is passed in with the key on every call.
   */
  public abstract int readIntValue(String key, int defval)
    throws ProtocolException;
  
  /**
   * Takes an int mode alongside the key. Compare it against MODE_A to MODE_C, not the flag values.
   */
  public abstract boolean checkIntValue(String key, int mode)
    throws ProtocolException;
  public abstract int getCount()
    throws ProtocolException;
  public abstract int getPosition()
    throws ProtocolException;
  
  public abstract int getLength()
    throws ProtocolException;
  public abstract void clearBuffer()
    throws ProtocolException;
  public abstract DeviceResult getHeader()
    throws ProtocolException;
  public abstract void flush()
    throws ProtocolException;
  public abstract DeviceItem getNext()
    throws ProtocolException;
  public abstract int getStatus()
    throws ProtocolException;
  public abstract boolean hasNext()
    throws ProtocolException;
  public abstract int getCode()
    throws ProtocolException;
  public abstract int getSize()
    throws ProtocolException;
  public abstract int getLimit()
    throws ProtocolException;
  public abstract int getMax()
    throws ProtocolException;
  public abstract void reconnect()
    throws ProtocolException;
  public abstract int[] getValues()
    throws ProtocolException;
  
  public abstract DeviceInfo2 getInfo()
    throws ProtocolException;
  public abstract DeviceItem getParent()
    throws ProtocolException;
  
  public abstract int getKind()
    throws ProtocolException;
  public abstract DeviceItem getChild(String key)
    throws ProtocolException;
  public abstract void setKind(int value)
    throws ProtocolException;
}
