/*
 * Declares one setter per value type. Unlike JDBC's PreparedStatement setters, none takes a
 * parameter index, so every call supplies only the value.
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
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One setter per value type, each able to fail with SQLException. Date, Time and Timestamp
 * are the java.sql classes.
 */
public abstract interface ParameterSetter {
	public abstract void setByte(byte value) throws SQLException;

	public abstract void setDouble(double value) throws SQLException;

	public abstract void setFloat(float value) throws SQLException;

	public abstract void setInt(int value) throws SQLException;

	public abstract void setLong(long value) throws SQLException;

	/**
	 * Takes the Blob that ResultReader.getBlobHandle returns, not the BinaryStore from
	 * getBlob.
	 */
	public abstract void setBlob(Blob value) throws SQLException;

	public abstract void setStruct(Struct value) throws SQLException;

	public abstract void setSQLXML(SQLXML value) throws SQLException;

	/**
	 * Takes ObjectAccessor, the type ResultReader.getArray returns, rather than java.sql.Array.
	 */
	public abstract void setArray(ObjectAccessor value) throws SQLException;

	/**
	 * No getter in ResultReader returns SQLData.
	 */
	public abstract void setSqlData(SQLData value) throws SQLException;

	/**
	 * Takes BinaryStore, which is what ResultReader.getBlob returns, so a value read with getBlob
	 * goes back through this method.
	 */
	public abstract void setClob(BinaryStore value) throws SQLException;

	/**
	 * Takes ArrayValue, the type ResultReader.getClob returns, so a value from getClob is written
	 * with setNClob.
	 */
	public abstract void setNClob(ArrayValue value) throws SQLException;

	public abstract void setRowId(RowId value) throws SQLException;

	public abstract void setRef(Ref value) throws SQLException;

	/**
	 * setBinaryStream and setAsciiStream both take an InputStream with no length argument; only
	 * the method chosen distinguishes them.
	 */
	public abstract void setBinaryStream(InputStream value)
			throws SQLException;

	public abstract void setCharacterStream(Reader value)
			throws SQLException;

	public abstract void setString(String value) throws SQLException;

	public abstract void setBigDecimal(BigDecimal value)
			throws SQLException;

	public abstract void setURL(URL value) throws SQLException;

	public abstract void setDate(Date value) throws SQLException;

	public abstract void setTime(Time value) throws SQLException;

	public abstract void setTimestamp(Timestamp value) throws SQLException;

	public abstract void setShort(short value) throws SQLException;

	public abstract void setBoolean(boolean value) throws SQLException;

	public abstract void setBytes(byte[] value) throws SQLException;

	public abstract void setAsciiStream(InputStream value)
			throws SQLException;

	/**
	 * Same String parameter as setString; only the method chosen distinguishes the two.
	 */
	public abstract void setNString(String value) throws SQLException;
}
