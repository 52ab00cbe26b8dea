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
import java.util.Calendar;
import java.util.Map;

public abstract interface ValueResultSet extends ValueReader
{

    public abstract <T> T getAs(int columnIndex, Class<T> type)
            throws ProtocolException;

    public abstract Object getObject(int columnIndex, Map<String, Class<?>> typeMap)
            throws ProtocolException;

    public abstract <T> T getAs(String columnLabel, Class<T> type)
            throws ProtocolException;

    public abstract Object getObject(String columnLabel, Map<String, Class<?>> typeMap)
            throws ProtocolException;

    public abstract String getString(int columnIndex)
            throws ProtocolException;

    public abstract String getString(String columnLabel)
            throws ProtocolException;

    public abstract Date getDate(int columnIndex, Calendar cal)
            throws ProtocolException;

    public abstract Date getDate(String columnLabel, Calendar cal)
            throws ProtocolException;

    public abstract void setInt(int columnIndex, int x)
            throws ProtocolException;

    public abstract void setInt(int columnIndex, int x, int length)
            throws ProtocolException;

    public abstract void setString(int columnIndex, int x, String length)
            throws ProtocolException;

    public abstract void setByte(String columnLabel, byte b)
            throws ProtocolException;

    public abstract void setDouble(String columnLabel, double x)
            throws ProtocolException;

    public abstract void setFloat(String columnLabel, float x)
            throws ProtocolException;

    public abstract void setInt(String columnLabel, int x)
            throws ProtocolException;

    public abstract void setInt(String columnLabel, int x, int length)
            throws ProtocolException;

    public abstract void setString(String columnLabel, int x, String length)
            throws ProtocolException;

    public abstract void setLong(String columnLabel, long x)
            throws ProtocolException;

    public abstract void setScalar(String columnLabel, Blob x)
            throws ProtocolException;

    public abstract void setXml(String columnLabel, SQLXML x)
            throws ProtocolException;

    public abstract void setBlob(String columnLabel, BinaryStore x)
            throws ProtocolException;

    public abstract void setArray(String columnLabel, ArrayValue x)
            throws ProtocolException;

    public abstract void setRowId(String columnLabel, RowId x)
            throws ProtocolException;

    public abstract void setBinaryStream(String columnLabel, InputStream x)
            throws ProtocolException;

    public abstract void setBinaryStream(String columnLabel, InputStream x, int length)
            throws ProtocolException;

    public abstract void setBinaryStream(String columnLabel, InputStream x, long length)
            throws ProtocolException;

    public abstract void setCharacterStream(String columnLabel, Reader reader)
            throws ProtocolException;

    public abstract void setCharacterStream(String columnLabel, Reader reader, int length)
            throws ProtocolException;

    public abstract void setCharacterStream(String columnLabel, Reader reader, long length)
            throws ProtocolException;

    public abstract void setObject(String columnLabel, Object x)
            throws ProtocolException;

    public abstract void setObject(String columnLabel, Object x, int targetSqlType)
            throws ProtocolException;

    public abstract void setObject(String columnLabel, Object x, int targetSqlType, int x2)
            throws ProtocolException;

    public abstract void setString(String columnLabel, String x)
            throws ProtocolException;

    public abstract void setBigDecimal(String columnLabel, BigDecimal x)
            throws ProtocolException;

    public abstract void setURL(String columnLabel, URL x)
            throws ProtocolException;

    public abstract void setDate(String columnLabel, Date x)
            throws ProtocolException;

    public abstract void setDate(String columnLabel, Date x, Calendar cal)
            throws ProtocolException;

    public abstract void setTime(String columnLabel, Time x)
            throws ProtocolException;

    public abstract void setTime(String columnLabel, Time x, Calendar cal)
            throws ProtocolException;

    public abstract void setTimestamp(String columnLabel, Timestamp x)
            throws ProtocolException;

    public abstract void setTimestamp(String columnLabel, Timestamp x, Calendar cal)
            throws ProtocolException;

    public abstract void setShort(String columnLabel, short x)
            throws ProtocolException;

    public abstract void setBoolean(String columnLabel, boolean x)
            throws ProtocolException;

    public abstract void setBytes(String columnLabel, byte[] x)
            throws ProtocolException;

    public abstract boolean wasNull()
            throws ProtocolException;

    public abstract BigDecimal getBigDecimal(int columnIndex, int scale)
            throws ProtocolException;

    public abstract Time getTime(int columnIndex, Calendar cal)
            throws ProtocolException;

    public abstract Time getTime(String columnLabel, Calendar cal)
            throws ProtocolException;

    public abstract void setInt2(String columnLabel, int x)
            throws ProtocolException;

    public abstract void setString2(String columnLabel, int x, String length)
            throws ProtocolException;

    public abstract void setAsciiStream(String columnLabel, InputStream x)
            throws ProtocolException;

    public abstract void setAsciiStream(String columnLabel, InputStream x, int length)
            throws ProtocolException;

    public abstract void setAsciiStream(String columnLabel, InputStream x, long length)
            throws ProtocolException;

    public abstract void setNCharacterStream(String columnLabel, Reader reader)
            throws ProtocolException;

    public abstract void setNCharacterStream(String columnLabel, Reader reader, long length)
            throws ProtocolException;

    public abstract void setNString(String columnLabel, String x)
            throws ProtocolException;

    public abstract boolean getBoolean(int columnIndex)
            throws ProtocolException;

    public abstract boolean getBoolean(String columnLabel)
            throws ProtocolException;

    public abstract byte getByte(int columnIndex)
            throws ProtocolException;

    public abstract byte getByte(String columnLabel)
            throws ProtocolException;

    public abstract Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws ProtocolException;

    public abstract Timestamp getTimestamp(String columnLabel, Calendar cal)
            throws ProtocolException;

    public abstract void setLength(String columnLabel, int length)
            throws ProtocolException;

    public abstract void setBlobStream(String columnLabel, InputStream x)
            throws ProtocolException;

    public abstract void setBlobStream(String columnLabel, InputStream x, long length)
            throws ProtocolException;

    public abstract void setClobStream(String columnLabel, Reader reader)
            throws ProtocolException;

    public abstract void setClobStream(String columnLabel, Reader reader, long length)
            throws ProtocolException;

    public abstract short getShort(int columnIndex)
            throws ProtocolException;

    public abstract short getShort(String columnLabel)
            throws ProtocolException;

    public abstract void setNClobStream(String columnLabel, Reader reader)
            throws ProtocolException;

    public abstract void setNClobStream(String columnLabel, Reader reader, long length)
            throws ProtocolException;

    public abstract int getInt(int columnIndex)
            throws ProtocolException;

    public abstract int getInt(String columnLabel)
            throws ProtocolException;

    public abstract long getLong(int columnIndex)
            throws ProtocolException;

    public abstract long getLong(String columnLabel)
            throws ProtocolException;

    public abstract float getFloat(int columnIndex)
            throws ProtocolException;

    public abstract float getFloat(String columnLabel)
            throws ProtocolException;

    public abstract double getDouble(int columnIndex)
            throws ProtocolException;

    public abstract double getDouble(String columnLabel)
            throws ProtocolException;

    public abstract byte[] getBytes(int columnIndex)
            throws ProtocolException;

    public abstract byte[] getBytes(String columnLabel)
            throws ProtocolException;

    public abstract Date getDate(int columnIndex)
            throws ProtocolException;

    public abstract Date getDate(String columnLabel)
            throws ProtocolException;

    public abstract Time getTime(int columnIndex)
            throws ProtocolException;

    public abstract Time getTime(String columnLabel)
            throws ProtocolException;

    public abstract Timestamp getTimestamp(int columnIndex)
            throws ProtocolException;

    public abstract Timestamp getTimestamp(String columnLabel)
            throws ProtocolException;

    public abstract Object getObject(int columnIndex)
            throws ProtocolException;

    public abstract Object getObject(String columnLabel)
            throws ProtocolException;

    public abstract BigDecimal getBigDecimal(int columnIndex)
            throws ProtocolException;

    public abstract BigDecimal getBigDecimal(String columnLabel)
            throws ProtocolException;

    public abstract Ref getRef(int columnIndex)
            throws ProtocolException;

    public abstract Ref getRef(String columnLabel)
            throws ProtocolException;

    public abstract BinaryStore getBlob(int columnIndex)
            throws ProtocolException;

    public abstract BinaryStore getBlob(String columnLabel)
            throws ProtocolException;

    public abstract ArrayValue getArray(int columnIndex)
            throws ProtocolException;

    public abstract ArrayValue getArray(String columnLabel)
            throws ProtocolException;

    public abstract ObjectAccessor getObjectAccessor(int columnIndex)
            throws ProtocolException;

    public abstract ObjectAccessor getObjectAccessor(String columnLabel)
            throws ProtocolException;

    public abstract URL getURL(int columnIndex)
            throws ProtocolException;

    public abstract URL getURL(String columnLabel)
            throws ProtocolException;

    public abstract Blob getScalar(int columnIndex)
            throws ProtocolException;

    public abstract Blob getScalar(String columnLabel)
            throws ProtocolException;

    public abstract RowId getRowId(int columnIndex)
            throws ProtocolException;

    public abstract RowId getRowId(String columnLabel)
            throws ProtocolException;

    public abstract SQLXML getXml(int columnIndex)
            throws ProtocolException;

    public abstract SQLXML getXml(String columnLabel)
            throws ProtocolException;

    public abstract String getNString(int columnIndex)
            throws ProtocolException;

    public abstract String getNString(String columnLabel)
            throws ProtocolException;

    public abstract Reader getCharacterStream(int columnIndex)
            throws ProtocolException;

    public abstract Reader getCharacterStream(String columnLabel)
            throws ProtocolException;

    public abstract Reader getNCharacterStream(int columnIndex)
            throws ProtocolException;

    public abstract Reader getNCharacterStream(String columnLabel)
            throws ProtocolException;
}
