/*
 * Declares a query contract on top of DeviceBase: one count plus a set of lookups that each take
 * an int and return a boolean, int or String, with three state constants.
 */
package com.tortetec.nvtkit;

import java.sql.SQLException;

/**
 * Queries on entries addressed by an int parameter. Every call declares SQLException, so any
 * query can fail.
 */
public abstract interface DeviceControl
  extends DeviceBase
{
  /**
   * State codes 0, 1 and 2, declared as plain ints; no method signature here refers to them.
   */
  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  public static final int STATE_UNKNOWN = 2;
  /**
   * The only query with no argument; every other method takes the int parameter.
   */
  public abstract int getEntryCount()
    throws SQLException;
  
  public abstract boolean isEnabledAt(int paramInt)
    throws SQLException;
  
  public abstract boolean isSupported(int paramInt)
    throws SQLException;
  
  public abstract boolean isActive(int paramInt)
    throws SQLException;
  
  public abstract boolean isReady(int paramInt)
    throws SQLException;
  
  public abstract int getIntValue(int paramInt)
    throws SQLException;
  
  public abstract boolean isSet(int paramInt)
    throws SQLException;
  
  public abstract int getCount(int paramInt)
    throws SQLException;
  
  /**
   * getText and getTextAt share a signature, int in and String out, so only the name tells them
   * apart to a caller.
   */
  public abstract String getText(int paramInt)
    throws SQLException;
  
  public abstract String getTextAt(int paramInt)
    throws SQLException;
  
  public abstract String getLabel(int paramInt)
    throws SQLException;
  
  public abstract int getSize(int paramInt)
    throws SQLException;
  
  public abstract int getLimit(int paramInt)
    throws SQLException;
  
  public abstract String getName(int paramInt)
    throws SQLException;
  
  public abstract String getValue(int paramInt)
    throws SQLException;
  
  public abstract int getMode(int paramInt)
    throws SQLException;
  
  public abstract String getDescription(int paramInt)
    throws SQLException;
  
  public abstract boolean isAvailable(int paramInt)
    throws SQLException;
  
  public abstract boolean isEnabled(int paramInt)
    throws SQLException;
  
  public abstract boolean isVisible(int paramInt)
    throws SQLException;
  
  public abstract String getDetail(int paramInt)
    throws SQLException;
}
