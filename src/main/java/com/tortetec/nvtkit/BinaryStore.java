/*
 * Declares random access to a stored run of bytes, mirroring java.sql.Blob: reads into arrays or
 * streams from a position, writes from a position, copying into another BinaryStore, length,
 * truncation and release. Every method reports failure as a checked SQLException, so callers must
 * handle or rethrow it.
 */
package com.tortetec.nvtkit;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract interface BinaryStore
{
  public abstract int readInto(long position, byte[] bytes)
    throws SQLException;
  
  public abstract int readInto(long position, byte[] bytes, int offset, int length)
    throws SQLException;
  
  public abstract long length()
    throws SQLException;
  
  public abstract long copyTo(BinaryStore other, long position)
    throws SQLException;
  
  public abstract long writeFrom(byte[] bytes, long position)
    throws SQLException;
  
  public abstract InputStream openStream(long position, long length)
    throws SQLException;
  
  public abstract OutputStream openOutputStream(long position)
    throws SQLException;
  
  public abstract byte[] getBytes(long position, int length)
    throws SQLException;
  
  public abstract InputStream getBinaryStream()
    throws SQLException;
  
  public abstract void truncate(long length)
    throws SQLException;
  
  public abstract void free()
    throws SQLException;
}
