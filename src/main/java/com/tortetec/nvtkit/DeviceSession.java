/*
 * Declares a session contract that mixes connection setup (host, password, timeout, channel,
 * level), keyed reads and writes of int and String arrays, and iterator-like access to DeviceItem
 * values through hasNext and getNext. The declarations fix no call order; nothing here says which
 * setters must precede isOpen or isConnected.
 */
package com.tortetec.nvtkit;

import java.sql.SQLException;

/**
 * Extends AutoCloseable, so a session works in try-with-resources. Every method, setters included,
 * can throw SQLException.
 */
public abstract interface DeviceSession
  extends DeviceBase, AutoCloseable
{
  /**
   * Seven plain int constants: modes 1 to 3, two negative error codes and two flags. FLAG_F and
   * FLAG_G are 1 and 2, which occupy separate bits.
   */
  public static final int MODE_A = 1;
  public static final int MODE_B = 2;
  public static final int MODE_C = 3;
  public static final int ERROR_CODE_D = -2;
  public static final int ERROR_CODE_E = -3;
  public static final int FLAG_F = 1;
  public static final int FLAG_G = 2;
  public abstract int findIndexByName(String key)
    throws SQLException;
  public abstract void setIndex(int value)
    throws SQLException;
  public abstract boolean isOpen()
    throws SQLException;
  public abstract void setTimeout(int value)
    throws SQLException;
  public abstract void setHost(String value)
    throws SQLException;
  public abstract boolean isConnected()
    throws SQLException;
  public abstract void reset()
    throws SQLException;
  public abstract void setLevel(int value)
    throws SQLException;
  public abstract boolean isMatching(String value)
    throws SQLException;
  
 
  public abstract void setChannel(int value)
    throws SQLException;
  
 
  public abstract void setPassword(String value)
    throws SQLException;
 
  public abstract boolean isLocked()
    throws SQLException;

  public abstract boolean isSupportedMode(int value)
    throws SQLException;
  /**
   * Reads take a caller-supplied array and return an int, while writeIntArray and writeStringArray
   * return boolean, so the two directions report their results differently.
   */
  public abstract int readIntArray(String key, int[] buffer)
    throws SQLException;
  
 
  public abstract int readStringArray(String key, String[] buffer)
    throws SQLException;
  
  public abstract void setEnabled(boolean value)
    throws SQLException;
  
 
  public abstract void setVerbose(boolean value)
    throws SQLException;
  
 
  public abstract boolean writeIntArray(String key, int[] value)
    throws SQLException;
  
  public abstract boolean writeStringArray(String key, String[] value)
    throws SQLException;
  
 
  /**
   * Narrows the Exception of AutoCloseable.close to SQLException. A try-with-resources on a
   * DeviceSession then only has to handle SQLException.
   */
  @Override
  public abstract void close()
    throws SQLException;
  
 
  public abstract int readIntValue(String key, int defval)
    throws SQLException;
  
  public abstract boolean checkIntValue(String key, int mode)
    throws SQLException;
  /**
   * getCount, getSize and getLimit reuse names from DeviceControl, where they take an int; here
   * they take no argument.
   */
  public abstract int getCount()
    throws SQLException;
  public abstract int getPosition()
    throws SQLException;
  
  public abstract int getLength()
    throws SQLException;
  public abstract void clearBuffer()
    throws SQLException;
  public abstract DeviceResult getHeader()
    throws SQLException;
  public abstract void flush()
    throws SQLException;
  /**
   * getNext, getParent and getChild all return DeviceItem; getChild is the only one that looks an
   * item up by a String key.
   */
  public abstract DeviceItem getNext()
    throws SQLException;
  public abstract int getStatus()
    throws SQLException;
  public abstract boolean hasNext()
    throws SQLException;
  public abstract int getCode()
    throws SQLException;
  public abstract int getSize()
    throws SQLException;
  public abstract int getLimit()
    throws SQLException;
  public abstract int getMax()
    throws SQLException;
  public abstract void reconnect()
    throws SQLException;
  public abstract int[] getValues()
    throws SQLException;
  
  /**
   * Together with getHeader's DeviceResult and the DeviceItem getters, this gives a session three
   * result types besides primitives, Strings and arrays.
   */
  public abstract DeviceInfo2 getInfo()
    throws SQLException;
  public abstract DeviceItem getParent()
    throws SQLException;
  
  public abstract int getKind()
    throws SQLException;
  public abstract DeviceItem getChild(String key)
    throws SQLException;
  public abstract void setKind(int value)
    throws SQLException;
}
