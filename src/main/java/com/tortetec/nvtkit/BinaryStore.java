package com.tortetec.nvtkit;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface BinaryStore
{
  public abstract int readInto(long position, byte[] bytes)
    throws ProtocolException;
  
  public abstract int readInto(long position, byte[] bytes, int offset, int length)
    throws ProtocolException;
  
  public abstract long length()
    throws ProtocolException;
  
  public abstract long copyTo(BinaryStore other, long position)
    throws ProtocolException;
  
  public abstract long writeFrom(byte[] bytes, long position)
    throws ProtocolException;
  
  public abstract InputStream openStream(long position, long length)
    throws ProtocolException;
  
  public abstract OutputStream openOutputStream(long position)
    throws ProtocolException;
  
  public abstract byte[] getBytes(long position, int length)
    throws ProtocolException;
  
  public abstract InputStream getBinaryStream()
    throws ProtocolException;
  
  public abstract void truncate(long length)
    throws ProtocolException;
  
  public abstract void free()
    throws ProtocolException;
}
