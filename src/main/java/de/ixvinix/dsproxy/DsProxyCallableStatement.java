/*
 * Exposes a driver CallableStatement through the proxy layer. One of the three open overloads
 * prepares the call on the physical connection and stores the result in the inherited
 * prepared-statement and statement fields as well. After that, every CallableStatement method
 * reads or writes that single driver object. CLOB OUT values and CLOBs bound by name are handed to
 * the connection's current clob provider together with the physical statement. All other values,
 * including NClob, Blob, SQLXML, streams and readers, pass straight through and come back as the
 * driver returns them. An open call must come before any other method, because each one
 * dereferences the physical statement.
 */
package de.ixvinix.dsproxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver CallableStatement. Almost every call is forwarded unchanged; CLOB parameters go
 * through the connection's clob provider.
 */
public class DsProxyCallableStatement extends DsProxyPreparedStatement implements CallableStatement {

	/** Stays null until one of the open overloads runs. */
	protected CallableStatement physicalCallableStatement;

	/**
	 * Only passes both connections up; no driver statement exists yet. The proxy connection's
	 * prepareCall follows this constructor with open(sql).
	 */
	public DsProxyCallableStatement(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}

	/**
	 * The open overloads mirror Connection.prepareCall; the call is stored in all three statement
	 * fields, so the inherited methods act on it.
	 */
	@Override
	public void open(String sql) throws SQLException {
		// setSql runs first, and prepareCall then reads the field this.sql, so the driver prepares
		// whatever setSql stored there rather than the argument as such. If prepareCall throws,
		// the sql field has already changed, but the three statement fields keep their earlier
		// values because they are assigned only after it returns.
		this.setSql(sql);
		this.physicalCallableStatement = this.physicalConnection.prepareCall(this.sql);
		// Assigning the same object to the prepared-statement and statement fields makes one
		// driver statement answer both the inherited calls and the ones in this class. Leaving
		// either assignment out would leave that field pointing at nothing or at an older
		// statement.
		this.physicalPreparedStatement = this.physicalCallableStatement;
		this.physicalStatement = this.physicalCallableStatement;
	}

	/**
	 * Same three steps as open(String); the result-set type and concurrency are passed on
	 * unchanged and checked only by the driver.
	 */
	@Override
	public void open(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		this.setSql(sql);
		this.physicalCallableStatement = this.physicalConnection.prepareCall(this.sql, resultSetType, resultSetConcurrency);
		this.physicalPreparedStatement = this.physicalCallableStatement;
		this.physicalStatement = this.physicalCallableStatement;
	}

	/**
	 * Adds holdability to the same sequence. Any combination the driver rejects surfaces as its
	 * SQLException, and no field but sql has changed by then.
	 */
	@Override
	public void open(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this.setSql(sql);
		this.physicalCallableStatement = this.physicalConnection.prepareCall(this.sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		this.physicalPreparedStatement = this.physicalCallableStatement;
		this.physicalStatement = this.physicalCallableStatement;
	}

	/**
	 * The provider is fetched from the connection on every call, so a provider installed later
	 * with setDsProxyClobProvider applies to the next read. It receives the physical statement and
	 * the 1-based index and decides how the OUT value becomes a DsProxyClob.
	 */
	@Override
	public DsProxyClob getClob(int parameterIndex) throws SQLException {
		return this.getConnection().getDsProxyClobProvider().getClob(this.physicalCallableStatement, parameterIndex);
	}

	/**
	 * Name-based twin of getClob(int): the same provider lookup, with the parameter name handed
	 * through untouched.
	 */
	@Override
	public DsProxyClob getClob(String parameterName) throws SQLException {
		return this.getConnection().getDsProxyClobProvider().getClob(this.physicalCallableStatement, parameterName);
	}

	/**
	 * Binding a Clob by name is left entirely to the provider, which receives the physical
	 * statement; the provider, not this class, decides what reaches the driver for x.
	 */
	@Override
	public void setClob(String parameterName, Clob x) throws SQLException {
		this.getConnection().getDsProxyClobProvider().setClob(this.physicalCallableStatement, parameterName, x);
	}

	/**
	 * Reader with an explicit length; the length goes to the provider as a long with no check
	 * here.
	 */
	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		this.getConnection().getDsProxyClobProvider().setClob(this.physicalCallableStatement, parameterName, reader, length);
	}

	/**
	 * Reader without a length; the provider decides how much of it is read and when.
	 */
	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException {
		this.getConnection().getDsProxyClobProvider().setClob(this.physicalCallableStatement, parameterName, reader);
	}

	/**
	 * OUT parameters must be registered on the driver statement before execution for the getters
	 * below to return them. This and the other registerOutParameter overloads only forward, so the
	 * driver alone checks sqlType against java.sql.Types.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * Reports whether the last OUT parameter read from the physical statement was SQL NULL. It
	 * stays meaningful because every getter here reads that same statement, so a getInt returning
	 * 0 can be told apart from a NULL.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return this.physicalCallableStatement.wasNull();
	}

	/**
	 * From here the index-based getters forward the 1-based parameter index and return the
	 * driver's value unwrapped. The primitive getters give 0 or false for SQL NULL, which is why
	 * wasNull is needed.
	 */
	@Override
	public String getString(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getString(parameterIndex);
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getBoolean(parameterIndex);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getByte(parameterIndex);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getShort(parameterIndex);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getInt(parameterIndex);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getLong(parameterIndex);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getFloat(parameterIndex);
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getDouble(parameterIndex);
	}

	/**
	 * Deprecated form that takes a scale; only the driver applies it.
	 */
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return this.physicalCallableStatement.getBigDecimal(parameterIndex, scale);
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getBytes(parameterIndex);
	}

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getDate(parameterIndex);
	}

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getTime(parameterIndex);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getTimestamp(parameterIndex);
	}

	/**
	 * getObject returns whatever Java type the driver maps the OUT value to. A Clob obtained this
	 * way does not pass through the provider, unlike one from getClob.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterIndex);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getBigDecimal(parameterIndex);
	}

	/**
	 * The type map is passed as given; the driver uses it for user-defined types.
	 */
	@Override
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterIndex, map);
	}

	/**
	 * Ref, Blob and Array values come back as driver objects, not proxies.
	 */
	@Override
	public Ref getRef(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getRef(parameterIndex);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getBlob(parameterIndex);
	}

	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getArray(parameterIndex);
	}

	/**
	 * The Calendar overloads let the driver build the date, time or timestamp in the calendar's
	 * time zone; cal is forwarded unchanged.
	 */
	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getDate(parameterIndex, cal);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getTime(parameterIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getTimestamp(parameterIndex, cal);
	}

	/**
	 * The typeName overloads serve user-defined and REF types, whose name the driver needs in
	 * addition to the sqlType code.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	/**
	 * Registering by name is forwarded as is; whether names and indexes may be mixed on one
	 * statement is left to the driver.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterName, sqlType);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		this.physicalCallableStatement.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * URL values are built by the driver, and a value it cannot turn into a URL fails there.
	 */
	@Override
	public java.net.URL getURL(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getURL(parameterIndex);
	}

	/**
	 * Parameters set by name go straight to the driver; among the by-name setters, only setClob
	 * takes the provider route.
	 */
	@Override
	public void setURL(String parameterName, java.net.URL val) throws SQLException {
		this.physicalCallableStatement.setURL(parameterName, val);
	}

	/**
	 * setNull by name reaches the driver directly for every sqlType, CLOB types included.
	 */
	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		this.physicalCallableStatement.setNull(parameterName, sqlType);
	}

	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		this.physicalCallableStatement.setBoolean(parameterName, x);
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		this.physicalCallableStatement.setByte(parameterName, x);
	}

	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		this.physicalCallableStatement.setShort(parameterName, x);
	}

	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		this.physicalCallableStatement.setInt(parameterName, x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		this.physicalCallableStatement.setLong(parameterName, x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		this.physicalCallableStatement.setFloat(parameterName, x);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		this.physicalCallableStatement.setDouble(parameterName, x);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		this.physicalCallableStatement.setBigDecimal(parameterName, x);
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		this.physicalCallableStatement.setString(parameterName, x);
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		this.physicalCallableStatement.setBytes(parameterName, x);
	}

	@Override
	public void setDate(String parameterName, Date x) throws SQLException {
		this.physicalCallableStatement.setDate(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, Time x) throws SQLException {
		this.physicalCallableStatement.setTime(parameterName, x);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		this.physicalCallableStatement.setTimestamp(parameterName, x);
	}

	/**
	 * The int-length stream setters and their long-length forms further down all forward the
	 * stream itself. The driver reads it, so it has to stay open until the statement executes.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		this.physicalCallableStatement.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		this.physicalCallableStatement.setBinaryStream(parameterName, x, length);
	}

	/**
	 * targetSqlType is a java.sql.Types code; the driver applies the scale to DECIMAL and NUMERIC
	 * targets.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		this.physicalCallableStatement.setObject(parameterName, x, targetSqlType, scale);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		this.physicalCallableStatement.setObject(parameterName, x, targetSqlType);
	}

	/**
	 * Without a target type, the driver infers the SQL type from the Java class of x.
	 */
	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		this.physicalCallableStatement.setObject(parameterName, x);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		this.physicalCallableStatement.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		this.physicalCallableStatement.setDate(parameterName, x, cal);
	}

	@Override
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		this.physicalCallableStatement.setTime(parameterName, x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		this.physicalCallableStatement.setTimestamp(parameterName, x, cal);
	}

	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		this.physicalCallableStatement.setNull(parameterName, sqlType, typeName);
	}

	/**
	 * The name-based getters mirror the index-based ones above and read from the same physical
	 * statement, so wasNull covers reads of both kinds.
	 */
	@Override
	public String getString(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getString(parameterName);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getBoolean(parameterName);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getByte(parameterName);
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getShort(parameterName);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getInt(parameterName);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getLong(parameterName);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getFloat(parameterName);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getDouble(parameterName);
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getBytes(parameterName);
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getDate(parameterName);
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getTime(parameterName);
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getTimestamp(parameterName);
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getBigDecimal(parameterName);
	}

	@Override
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterName, map);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getRef(parameterName);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getBlob(parameterName);
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getArray(parameterName);
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getDate(parameterName, cal);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getTime(parameterName, cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return this.physicalCallableStatement.getTimestamp(parameterName, cal);
	}

	@Override
	public java.net.URL getURL(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getURL(parameterName);
	}

	/**
	 * RowId values are driver objects, passed through in both directions.
	 */
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getRowId(parameterName);
	}

	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException {
		this.physicalCallableStatement.setRowId(parameterName, x);
	}

	/**
	 * National character values (NString, NCharacterStream, NClob) are forwarded directly and
	 * never reach the clob provider.
	 */
	@Override
	public void setNString(String parameterName, String value) throws SQLException {
		this.physicalCallableStatement.setNString(parameterName, value);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		this.physicalCallableStatement.setNCharacterStream(parameterName, value, length);
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		this.physicalCallableStatement.setNClob(parameterName, value);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		this.physicalCallableStatement.setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		this.physicalCallableStatement.setNClob(parameterName, reader, length);
	}

	/**
	 * getNClob returns the driver's NClob, not a DsProxyClob, even though NClob extends Clob.
	 */
	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getNClob(parameterIndex);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getNClob(parameterName);
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		this.physicalCallableStatement.setSQLXML(parameterName, xmlObject);
	}

	/**
	 * SQLXML objects come from the driver and go to it untouched.
	 */
	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getSQLXML(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getNString(parameterName);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getNCharacterStream(parameterName);
	}

	/**
	 * Character streams of OUT parameters come straight from the driver, so reading a CLOB through
	 * them does not go through the provider.
	 */
	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return this.physicalCallableStatement.getCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return this.physicalCallableStatement.getCharacterStream(parameterName);
	}

	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException {
		this.physicalCallableStatement.setBlob(parameterName, x);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		this.physicalCallableStatement.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		this.physicalCallableStatement.setBinaryStream(parameterName, x, length);
	}

	/**
	 * The long-length and length-free stream setters are forwarded like the int-length ones; the
	 * length-free forms let the driver read to the end of the stream.
	 */
	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		this.physicalCallableStatement.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		this.physicalCallableStatement.setAsciiStream(parameterName, x);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		this.physicalCallableStatement.setBinaryStream(parameterName, x);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		this.physicalCallableStatement.setCharacterStream(parameterName, reader);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		this.physicalCallableStatement.setNCharacterStream(parameterName, value);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		this.physicalCallableStatement.setBlob(parameterName, inputStream);
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		this.physicalCallableStatement.setNClob(parameterName, reader);
	}

	/**
	 * The Class-typed getObject asks the driver to convert the value to type; an unsupported type
	 * fails in the driver with its SQLException.
	 */
	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterIndex, type);
	}

	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return this.physicalCallableStatement.getObject(parameterName, type);
	}
}
