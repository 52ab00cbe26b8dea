/*
 * Declares typed, column-based reads and writes on top of ValueReader, in the manner of
 * java.sql.ResultSet. Getters take a column as an int index or a String label, and setters mostly
 * take a label plus the new value. Large values are exchanged as this package's BinaryStore,
 * ArrayValue and ObjectAccessor rather than the java.sql types, while getScalar and setScalar use
 * java.sql.Blob. Every method declares SQLException, so each read or write must be called where
 * that checked exception is handled or rethrown.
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
import java.util.Calendar;
import java.util.Map;

public abstract interface ValueResultSet extends ValueReader
{

    /**
     * The Class<T> argument fixes the return type at compile time, so getAs(2, String.class)
     * yields a String without a cast. The label overload below has the same shape for named
     * columns.
     */
    public abstract <T> T getAs(int columnIndex, Class<T> type)
            throws SQLException;

    /**
     * Takes a per-call Map<String, Class<?>> type map. getObject(int) and getObject(String)
     * further down take none, so a caller passes a map only by choosing this overload or its label
     * twin.
     */
    public abstract Object getObject(int columnIndex, Map<String, Class<?>> typeMap)
            throws SQLException;

    public abstract <T> T getAs(String columnLabel, Class<T> type)
            throws SQLException;

    public abstract Object getObject(String columnLabel, Map<String, Class<?>> typeMap)
            throws SQLException;

    public abstract String getString(int columnIndex)
            throws SQLException;

    public abstract String getString(String columnLabel)
            throws SQLException;

    /**
     * Date, Time and Timestamp throughout are the java.sql types, per the imports, not
     * java.util.Date. The Calendar overloads of getDate, getTime, getTimestamp and their setters
     * sit beside forms without one, and which form runs depends only on whether a Calendar is
     * passed.
     */
    public abstract Date getDate(int columnIndex, Calendar cal)
            throws SQLException;

    public abstract Date getDate(String columnLabel, Calendar cal)
            throws SQLException;

    /**
     * One of only three setters addressed by column index; all the others take a label. A call
     * such as setInt(2, 5) resolves here, while setInt("qty", 5) resolves to the label form
     * further down.
     */
    public abstract void setInt(int columnIndex, int x)
            throws SQLException;

    /**
     * The third int is named length; setInt(2, 5, 4) picks this overload over the two-argument one
     * by arity alone.
     */
    public abstract void setInt(int columnIndex, int x, int length)
            throws SQLException;

    /**
     * The parameter order is column, int x, then a String named length, the same shape as
     * setString(String, int, String) and setString2. Only setString(String, String) takes the text
     * alone.
     */
    public abstract void setString(int columnIndex, int x, String length)
            throws SQLException;

    public abstract void setByte(String columnLabel, byte b)
            throws SQLException;

    public abstract void setDouble(String columnLabel, double x)
            throws SQLException;

    public abstract void setFloat(String columnLabel, float x)
            throws SQLException;

    public abstract void setInt(String columnLabel, int x)
            throws SQLException;

    public abstract void setInt(String columnLabel, int x, int length)
            throws SQLException;

    public abstract void setString(String columnLabel, int x, String length)
            throws SQLException;

    public abstract void setLong(String columnLabel, long x)
            throws SQLException;

    /**
     * setScalar takes a java.sql.Blob, while setBlob below takes this package's BinaryStore, so a
     * caller holding one kind must pick the matching method. getScalar and getBlob split the same
     * way on the read side.
     */
    public abstract void setScalar(String columnLabel, Blob x)
            throws SQLException;

    public abstract void setXml(String columnLabel, SQLXML x)
            throws SQLException;

    public abstract void setBlob(String columnLabel, BinaryStore x)
            throws SQLException;

    /**
     * ArrayValue is the array type this interface uses in place of java.sql.Array, both here and
     * in getArray.
     */
    public abstract void setArray(String columnLabel, ArrayValue x)
            throws SQLException;

    public abstract void setRowId(String columnLabel, RowId x)
            throws SQLException;

    /**
     * Binary, character and ASCII streams each come in three forms: no length, an int length and a
     * long length. Java picks the overload by the static type of the last argument, so
     * setBinaryStream("img", in, 1024) binds to the int form and 1024L binds to the long form.
     */
    public abstract void setBinaryStream(String columnLabel, InputStream x)
            throws SQLException;

    public abstract void setBinaryStream(String columnLabel, InputStream x, int length)
            throws SQLException;

    public abstract void setBinaryStream(String columnLabel, InputStream x, long length)
            throws SQLException;

    public abstract void setCharacterStream(String columnLabel, Reader reader)
            throws SQLException;

    public abstract void setCharacterStream(String columnLabel, Reader reader, int length)
            throws SQLException;

    public abstract void setCharacterStream(String columnLabel, Reader reader, long length)
            throws SQLException;

    /**
     * The three setObject overloads add, in turn, an int targetSqlType and a fourth int named x2;
     * setObject("n", v) with no type goes to the two-argument form.
     */
    public abstract void setObject(String columnLabel, Object x)
            throws SQLException;

    public abstract void setObject(String columnLabel, Object x, int targetSqlType)
            throws SQLException;

    public abstract void setObject(String columnLabel, Object x, int targetSqlType, int x2)
            throws SQLException;

    public abstract void setString(String columnLabel, String x)
            throws SQLException;

    public abstract void setBigDecimal(String columnLabel, BigDecimal x)
            throws SQLException;

    public abstract void setURL(String columnLabel, URL x)
            throws SQLException;

    public abstract void setDate(String columnLabel, Date x)
            throws SQLException;

    public abstract void setDate(String columnLabel, Date x, Calendar cal)
            throws SQLException;

    public abstract void setTime(String columnLabel, Time x)
            throws SQLException;

    public abstract void setTime(String columnLabel, Time x, Calendar cal)
            throws SQLException;

    public abstract void setTimestamp(String columnLabel, Timestamp x)
            throws SQLException;

    public abstract void setTimestamp(String columnLabel, Timestamp x, Calendar cal)
            throws SQLException;

    public abstract void setShort(String columnLabel, short x)
            throws SQLException;

    public abstract void setBoolean(String columnLabel, boolean x)
            throws SQLException;

    public abstract void setBytes(String columnLabel, byte[] x)
            throws SQLException;

    public abstract boolean wasNull()
            throws SQLException;

    /**
     * This is the only getBigDecimal with a scale argument, and it exists just for the index form.
     * A caller using a label must call getBigDecimal(String) and adjust the scale itself, for
     * instance with BigDecimal.setScale.
     */
    public abstract BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException;

    public abstract Time getTime(int columnIndex, Calendar cal)
            throws SQLException;

    public abstract Time getTime(String columnLabel, Calendar cal)
            throws SQLException;

    /**
     * setInt2 and setString2 share their parameter lists with setInt(String, int) and
     * setString(String, int, String). Callers therefore choose between them by method name, never
     * by argument types.
     */
    public abstract void setInt2(String columnLabel, int x)
            throws SQLException;

    public abstract void setString2(String columnLabel, int x, String length)
            throws SQLException;

    public abstract void setAsciiStream(String columnLabel, InputStream x)
            throws SQLException;

    public abstract void setAsciiStream(String columnLabel, InputStream x, int length)
            throws SQLException;

    public abstract void setAsciiStream(String columnLabel, InputStream x, long length)
            throws SQLException;

    /**
     * Unlike setCharacterStream, NCharacterStream offers only the no-length and long-length forms,
     * so an int length passed here widens to long.
     */
    public abstract void setNCharacterStream(String columnLabel, Reader reader)
            throws SQLException;

    public abstract void setNCharacterStream(String columnLabel, Reader reader, long length)
            throws SQLException;

    public abstract void setNString(String columnLabel, String x)
            throws SQLException;

    public abstract boolean getBoolean(int columnIndex)
            throws SQLException;

    public abstract boolean getBoolean(String columnLabel)
            throws SQLException;

    public abstract byte getByte(int columnIndex)
            throws SQLException;

    public abstract byte getByte(String columnLabel)
            throws SQLException;

    public abstract Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException;

    public abstract Timestamp getTimestamp(String columnLabel, Calendar cal)
            throws SQLException;

    public abstract void setLength(String columnLabel, int length)
            throws SQLException;

    /**
     * Each of the blob, clob and nclob stream setters has only a no-length form and a long-length
     * form, and an int given as the length widens to long.
     */
    public abstract void setBlobStream(String columnLabel, InputStream x)
            throws SQLException;

    public abstract void setBlobStream(String columnLabel, InputStream x, long length)
            throws SQLException;

    public abstract void setClobStream(String columnLabel, Reader reader)
            throws SQLException;

    public abstract void setClobStream(String columnLabel, Reader reader, long length)
            throws SQLException;

    public abstract short getShort(int columnIndex)
            throws SQLException;

    public abstract short getShort(String columnLabel)
            throws SQLException;

    public abstract void setNClobStream(String columnLabel, Reader reader)
            throws SQLException;

    public abstract void setNClobStream(String columnLabel, Reader reader, long length)
            throws SQLException;

    public abstract int getInt(int columnIndex)
            throws SQLException;

    public abstract int getInt(String columnLabel)
            throws SQLException;

    public abstract long getLong(int columnIndex)
            throws SQLException;

    public abstract long getLong(String columnLabel)
            throws SQLException;

    public abstract float getFloat(int columnIndex)
            throws SQLException;

    public abstract float getFloat(String columnLabel)
            throws SQLException;

    public abstract double getDouble(int columnIndex)
            throws SQLException;

    public abstract double getDouble(String columnLabel)
            throws SQLException;

    public abstract byte[] getBytes(int columnIndex)
            throws SQLException;

    public abstract byte[] getBytes(String columnLabel)
            throws SQLException;

    public abstract Date getDate(int columnIndex)
            throws SQLException;

    public abstract Date getDate(String columnLabel)
            throws SQLException;

    public abstract Time getTime(int columnIndex)
            throws SQLException;

    public abstract Time getTime(String columnLabel)
            throws SQLException;

    public abstract Timestamp getTimestamp(int columnIndex)
            throws SQLException;

    public abstract Timestamp getTimestamp(String columnLabel)
            throws SQLException;

    public abstract Object getObject(int columnIndex)
            throws SQLException;

    public abstract Object getObject(String columnLabel)
            throws SQLException;

    public abstract BigDecimal getBigDecimal(int columnIndex)
            throws SQLException;

    public abstract BigDecimal getBigDecimal(String columnLabel)
            throws SQLException;

    public abstract Ref getRef(int columnIndex)
            throws SQLException;

    public abstract Ref getRef(String columnLabel)
            throws SQLException;

    /**
     * Returns this package's BinaryStore rather than java.sql.Blob; getScalar further down is the
     * java.sql.Blob reader.
     */
    public abstract BinaryStore getBlob(int columnIndex)
            throws SQLException;

    public abstract BinaryStore getBlob(String columnLabel)
            throws SQLException;

    public abstract ArrayValue getArray(int columnIndex)
            throws SQLException;

    public abstract ArrayValue getArray(String columnLabel)
            throws SQLException;

    /**
     * Returns an ObjectAccessor, whose getObject and getCursor overloads read the value whole or
     * from an index for a count.
     */
    public abstract ObjectAccessor getObjectAccessor(int columnIndex)
            throws SQLException;

    public abstract ObjectAccessor getObjectAccessor(String columnLabel)
            throws SQLException;

    public abstract URL getURL(int columnIndex)
            throws SQLException;

    public abstract URL getURL(String columnLabel)
            throws SQLException;

    public abstract Blob getScalar(int columnIndex)
            throws SQLException;

    public abstract Blob getScalar(String columnLabel)
            throws SQLException;

    public abstract RowId getRowId(int columnIndex)
            throws SQLException;

    public abstract RowId getRowId(String columnLabel)
            throws SQLException;

    /**
     * XML columns are read as java.sql.SQLXML here and written through setXml.
     */
    public abstract SQLXML getXml(int columnIndex)
            throws SQLException;

    public abstract SQLXML getXml(String columnLabel)
            throws SQLException;

    public abstract String getNString(int columnIndex)
            throws SQLException;

    public abstract String getNString(String columnLabel)
            throws SQLException;

    public abstract Reader getCharacterStream(int columnIndex)
            throws SQLException;

    public abstract Reader getCharacterStream(String columnLabel)
            throws SQLException;

    public abstract Reader getNCharacterStream(int columnIndex)
            throws SQLException;

    public abstract Reader getNCharacterStream(String columnLabel)
            throws SQLException;
}
