package com.tortetec.nvtkit;

/**
 * Queries on entries addressed by an int parameter. Every call declares ProtocolException, so any
 * query can fail.
 */
public abstract interface DeviceControl
  extends DeviceBase
{
  /**
   * Three state codes, 0 to 2. Compare against these names, not the raw numbers.
   */
  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  public static final int STATE_UNKNOWN = 2;
  /**
   * Count of entries. The other methods here each take a single int argument.
   */
  public abstract int getEntryCount()
    throws ProtocolException;
  
  public abstract boolean isEnabledAt(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isSupported(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isActive(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isReady(int paramInt)
    throws ProtocolException;
  
  public abstract int getIntValue(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isSet(int paramInt)
    throws ProtocolException;
  
  public abstract int getCount(int paramInt)
    throws ProtocolException;
  
  public abstract String getText(int paramInt)
    throws ProtocolException;
  
  public abstract String getTextAt(int paramInt)
    throws ProtocolException;
  
  public abstract String getLabel(int paramInt)
    throws ProtocolException;
  
  public abstract int getSize(int paramInt)
    throws ProtocolException;
  
  public abstract int getLimit(int paramInt)
    throws ProtocolException;
  
  public abstract String getName(int paramInt)
    throws ProtocolException;
  
  public abstract String getValue(int paramInt)
    throws ProtocolException;
  
  public abstract int getMode(int paramInt)
    throws ProtocolException;
  
  public abstract String getDescription(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isAvailable(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isEnabled(int paramInt)
    throws ProtocolException;
  
  public abstract boolean isVisible(int paramInt)
    throws ProtocolException;
  
  public abstract String getDetail(int paramInt)
    throws ProtocolException;
}
