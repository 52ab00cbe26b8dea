/*
 * An SQLException that also carries an optional int array of indices. Each constructor ends in one
 * of the two full forms, which store a copy of the array, and getIndices returns a fresh copy.
 * Neither the caller's array nor a returned one can change the stored values, and a null array
 * stays null.
 */
package com.tortetec.nvtkit;

import java.sql.SQLException;
import java.util.Arrays;

public class IndexedProtocolException extends SQLException
{
  private static final long SERIAL_VERSION_ID = 5977529877145521757L;
  private final int[] indices;
  
  /**
   * Leaves the message, SQLState and indices null and the vendor code 0.
   */
  public IndexedProtocolException()
  {
    this(null, null, 0, null);
  }
  
  public IndexedProtocolException(String text, String state, int vendorCode, int[] indices)
  {
    super(text, state, vendorCode);
    this.indices = (indices == null ? null : (int[])Arrays.copyOf(indices, indices.length));
  }
  
  public IndexedProtocolException(String text, String state, int vendorCode, int[] indices, Throwable cause)
  {
    super(text, state, vendorCode, cause);
    this.indices = (indices == null ? null : (int[])Arrays.copyOf(indices, indices.length));
  }
  
  public IndexedProtocolException(String text, String state, int[] indices)
  {
    this(text, state, 0, indices);
  }
  
  public IndexedProtocolException(String text, String state, int[] indices, Throwable cause)
  {
    this(text, state, 0, indices, cause);
  }
  
  public IndexedProtocolException(String text, int[] indices)
  {
    this(text, null, 0, indices);
  }
  
  public IndexedProtocolException(String text, int[] indices, Throwable cause)
  {
    this(text, null, 0, indices, cause);
  }
  
  /**
   * The message becomes cause.toString(), or null for a null cause; SQLState stays null and the
   * vendor code 0, as in the other short forms.
   */
  public IndexedProtocolException(Throwable cause)
  {
    this(cause == null ? null : cause.toString(), null, 0, null, cause);
  }
  
  public IndexedProtocolException(int[] indices)
  {
    this(null, null, 0, indices);
  }
  
  public IndexedProtocolException(int[] indices, Throwable cause)
  {
    this(cause == null ? null : cause.toString(), null, 0, indices, cause);
  }
  
  public int[] getIndices()
  {
    return this.indices == null ? null : (int[])Arrays.copyOf(this.indices, this.indices.length);
  }
}
