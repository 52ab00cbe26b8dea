/*
 * Declares read access shaped like java.sql.Array. getObject and getCursor return the elements
 * whole or from an index for a count, as an Object or a ResultSet, optionally with a Map<String,
 * Class<?>> type map. getText, getCount, getValue, getResultSet and close sit alongside them, and
 * every method declares SQLException.
 */
package com.tortetec.nvtkit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public abstract interface ObjectAccessor
{
  public abstract Object getObject(long index, int count)
    throws SQLException;
  
  public abstract Object getObject(long index, int count, Map<String, Class<?>> map)
    throws SQLException;
  
  public abstract Object getObject(Map<String, Class<?>> map)
    throws SQLException;
  
  public abstract String getText()
    throws SQLException;
  
  public abstract int getCount()
    throws SQLException;
  
  public abstract ResultSet getCursor(long index, int count)
    throws SQLException;
  
  public abstract ResultSet getCursor(long index, int count, Map<String, Class<?>> map)
    throws SQLException;
  
  public abstract ResultSet getCursor(Map<String, Class<?>> map)
    throws SQLException;
  
  public abstract Object getValue()
    throws SQLException;
  
  public abstract ResultSet getResultSet()
    throws SQLException;
  
  public abstract void close()
    throws SQLException;
}
