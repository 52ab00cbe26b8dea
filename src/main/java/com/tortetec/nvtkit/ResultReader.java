/*
 * Declares typed getters with no column or index argument, each able to throw SQLException. The
 * return type of each decides which ParameterSetter method can take the value back.
 */
package com.tortetec.nvtkit;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

public abstract interface ResultReader
{
  /**
   * Returns a Blob, which is the type ParameterSetter.setBlob accepts.
   */
  public abstract Blob getBlobHandle()
    throws SQLException;
  
  public abstract String getString()
    throws SQLException;
  
  public abstract boolean getBoolean()
    throws SQLException;
  
  public abstract byte getByte()
    throws SQLException;
  
  public abstract short getShort()
    throws SQLException;
  
  public abstract int getInt()
    throws SQLException;
  
  public abstract long getLong()
    throws SQLException;
  
  public abstract float getFloat()
    throws SQLException;
  
  public abstract double getDouble()
    throws SQLException;
  
  public abstract BigDecimal getBigDecimal()
    throws SQLException;
  
  public abstract byte[] getBytes()
    throws SQLException;
  
  public abstract Date getDate()
    throws SQLException;
  
  public abstract Time getTime()
    throws SQLException;
  
  public abstract Timestamp getTimestamp()
    throws SQLException;

  public abstract Reader getCharacterStream()
    throws SQLException;

  /**
   * getAsciiStream and getUnicodeStream both return InputStream; only the method chosen
   * distinguishes them.
   */
  public abstract InputStream getAsciiStream()
    throws SQLException;

  public abstract InputStream getUnicodeStream()
    throws SQLException;

  /**
   * Returns Object, and ParameterSetter has no setter taking Object, so the result needs a cast
   * before it can be written back.
   */
  public abstract Object getObject()
    throws SQLException;

  public abstract Ref getRef()
    throws SQLException;

  /**
   * Returns BinaryStore, not Blob; ParameterSetter.setClob is the setter that accepts it.
   */
  public abstract BinaryStore getBlob()
    throws SQLException;

  /**
   * Returns ArrayValue, which ParameterSetter.setNClob accepts, so this getter has no matching
   * setClob.
   */
  public abstract ArrayValue getClob()
    throws SQLException;

  /**
   * Returns ObjectAccessor, the type ParameterSetter.setArray takes.
   */
  public abstract ObjectAccessor getArray()
    throws SQLException;

  public abstract boolean wasNull()
    throws SQLException;

  public abstract URL getURL()
    throws SQLException;

  public abstract RowId getRowId()
    throws SQLException;

  public abstract String getNString()
    throws SQLException;

  public abstract SQLXML getSQLXML()
    throws SQLException;
}
