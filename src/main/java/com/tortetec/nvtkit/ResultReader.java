package com.tortetec.nvtkit;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Typed getters for a single current value. The date and time getters return java.sql types, not
 * java.util.Date.
 */
public abstract interface ResultReader
{
  /**
   * Returns a Blob, which is the type ParameterSetter.setBlob accepts.
   */
  public abstract Blob getBlobHandle()
    throws ProtocolException;
  
  public abstract String getString()
    throws ProtocolException;
  
  public abstract boolean getBoolean()
    throws ProtocolException;
  
  public abstract byte getByte()
    throws ProtocolException;
  
  public abstract short getShort()
    throws ProtocolException;
  
  public abstract int getInt()
    throws ProtocolException;
  
  public abstract long getLong()
    throws ProtocolException;
  
  public abstract float getFloat()
    throws ProtocolException;
  
  public abstract double getDouble()
    throws ProtocolException;
  
  public abstract BigDecimal getBigDecimal()
    throws ProtocolException;
  
  public abstract byte[] getBytes()
    throws ProtocolException;
  
  public abstract Date getDate()
    throws ProtocolException;
  
  public abstract Time getTime()
    throws ProtocolException;
  
  public abstract Timestamp getTimestamp()
    throws ProtocolException;

  public abstract Reader getCharacterStream()
    throws ProtocolException;

  public abstract InputStream getAsciiStream()
    throws ProtocolException;

  public abstract InputStream getUnicodeStream()
    throws ProtocolException;

  public abstract Object getObject()
    throws ProtocolException;

  public abstract Ref getRef()
    throws ProtocolException;

  /**
   * Returns a BinaryStore, which is the type ParameterSetter.setClob takes.
   */
  public abstract BinaryStore getBlob()
    throws ProtocolException;

  /**
   * Returns an ArrayValue, which matches ParameterSetter.setNClob, not setClob.
   */
  public abstract ArrayValue getClob()
    throws ProtocolException;

  public abstract ObjectAccessor getArray()
    throws ProtocolException;

  /**
   * Primitive getters such as getInt cannot return null. A caller that must tell a missing value
   * from 0 or false checks this after the read.
   */
  public abstract boolean wasNull()
    throws ProtocolException;

  public abstract URL getURL()
    throws ProtocolException;

  public abstract RowId getRowId()
    throws ProtocolException;

  public abstract String getNString()
    throws ProtocolException;

  public abstract SQLXML getSQLXML()
    throws ProtocolException;
}
