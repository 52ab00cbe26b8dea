package com.tortetec.nvtkit;

import java.sql.ResultSet;
import java.util.Map;

public abstract interface ObjectAccessor
{
  public abstract Object getObject(long index, int count)
    throws ProtocolException;
  
  public abstract Object getObject(long index, int count, Map<String, Class<?>> map)
    throws ProtocolException;
  
  public abstract Object getObject(Map<String, Class<?>> map)
    throws ProtocolException;
  
  public abstract String getText()
    throws ProtocolException;
  
  public abstract int getCount()
    throws ProtocolException;
  
  public abstract ResultSet getCursor(long index, int count)
    throws ProtocolException;
  
  public abstract ResultSet getCursor(long index, int count, Map<String, Class<?>> map)
    throws ProtocolException;
  
  public abstract ResultSet getCursor(Map<String, Class<?>> map)
    throws ProtocolException;
  
  public abstract Object getValue()
    throws ProtocolException;
  
  public abstract ResultSet getResultSet()
    throws ProtocolException;
  
  public abstract void close()
    throws ProtocolException;
}
