/*
 * Presents a driver's JDBC ResultSet behind the proxy's own types, so callers never hold the
 * driver object directly. Nearly every call is passed straight to physicalResultSet with the same
 * arguments and its result returned untouched. CLOB reads and the six updateClob overloads instead
 * go to the clob provider, fetched from the owning connection on each call and handed the driver
 * result set plus the column. getStatement gives back the proxy statement rather than the
 * driver's. close shuts the driver result set first and then, only if setCloseStatementOnClose was
 * called, the proxy statement.
 */
package de.ixvinix.dsproxy;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver ResultSet. Almost every call is forwarded unchanged; CLOB values are read and
 * updated through the connection's clob provider. Without a physical result set it is empty.
 */
public class DsProxyResultSet implements ResultSet {

	/**
	 * Read only to reach the clob provider. The provider is looked up again on every clob call
	 * rather than cached, so whatever provider the connection reports at that moment is used.
	 */
	private final DsProxyConnection dsProxyConnection;
	/**
	 * Returned unchanged by getStatement and closed by close when the flag is set; close checks it
	 * for null before use.
	 */
	private final DsProxyStatement dsProxyStatement;
	/**
	 * Protected so subclasses can reach the driver object. Only next and close check it for null;
	 * every other method dereferences it directly.
	 */
	protected final ResultSet physicalResultSet;
	/**
	 * Starts false, and the only setter turns it on, so once set it stays set for the life of this
	 * object.
	 */
	private boolean closeStatementOnClose = false;

	/**
	 * No argument is checked here. A null connection only shows up as a NullPointerException at
	 * the first clob call, and a null physical result set makes next return false.
	 */
	public DsProxyResultSet(DsProxyConnection connection, DsProxyStatement statement, ResultSet physicalResultSet) {
		this.dsProxyConnection = connection;
		this.dsProxyStatement = statement;
		this.physicalResultSet = physicalResultSet;
	}

	/**
	 * close closes the statement as well.
	 */
	public void setCloseStatementOnClose() {
		// One-way switch; there is no way to turn it back off, so set it only when the statement
		// should end with this result set.
		this.closeStatementOnClose = true;
	}

	@Override
	public boolean next() throws SQLException {
		// Short-circuits on a null driver result set, so a loop such as while (rs.next()) runs
		// zero times without touching the driver. Otherwise the driver's cursor advance is
		// returned as is.
		return this.physicalResultSet != null && this.physicalResultSet.next();
	}

	@Override
	public void close() throws SQLException {
		// Guarded so an empty wrapper, built with no physical result set, can still be closed.
		if (this.physicalResultSet != null) {
			this.physicalResultSet.close();
		}
		// Runs after the driver result set is closed. If that close throws, the exception leaves
		// the method and the statement stays open.
		if (this.closeStatementOnClose && this.dsProxyStatement != null) {
			this.dsProxyStatement.close();
		}
	}

	@Override
	public DsProxyStatement getStatement() throws SQLException {
		// Hands back the proxy statement, not the driver's, so code that closes or reuses the
		// statement keeps going through the proxy layer. May be null if the wrapper was built
		// without one.
		return this.dsProxyStatement;
	}

	@Override
	public DsProxyClob getClob(int columnIndex) throws SQLException {
		// The provider receives the driver result set and the 1-based index and builds the value
		// from it; the return type is DsProxyClob, so callers get the proxy's clob rather than the
		// driver's.
		return this.dsProxyConnection.getDsProxyClobProvider().getClob(this.physicalResultSet, columnIndex);
	}

	@Override
	public DsProxyClob getClob(String columnLabel) throws SQLException {
		// Same as the index form but the provider resolves the column by its label against the
		// driver result set.
		return this.dsProxyConnection.getDsProxyClobProvider().getClob(this.physicalResultSet, columnLabel);
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		// The provider applies the new value to the current row of the driver result set; as with
		// other update calls, the row itself is written only by updateRow or insertRow.
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnIndex, x);
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnLabel, x);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		// The length is passed on unchanged; how many characters are taken from the reader is up
		// to the provider.
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnIndex, reader, length);
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnLabel, reader, length);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		// No length is given, so the provider decides how far to read the reader.
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnIndex, reader);
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		this.dsProxyConnection.getDsProxyClobProvider().updateClob(this.physicalResultSet, columnLabel, reader);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only the driver result set is asked, so the request never matches this wrapper's own
		// class; the object returned comes from the driver.
		return this.physicalResultSet.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answered by the driver alone, consistent with unwrap above.
		return this.physicalResultSet.isWrapperFor(iface);
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Reports the driver's state for the last getter called on the driver result set, so call
		// it right after the getter whose value it is meant to check.
		return this.physicalResultSet.wasNull();
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// Read straight from the driver even when the column is a CLOB; only getClob passes
		// through the clob provider.
		return this.physicalResultSet.getString(columnIndex);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		return this.physicalResultSet.getBoolean(columnIndex);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return this.physicalResultSet.getByte(columnIndex);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return this.physicalResultSet.getShort(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return this.physicalResultSet.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return this.physicalResultSet.getLong(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return this.physicalResultSet.getFloat(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return this.physicalResultSet.getDouble(columnIndex);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// Kept only because the interface requires it; the scale argument is passed through to the
		// driver as given.
		return this.physicalResultSet.getBigDecimal(columnIndex, scale);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return this.physicalResultSet.getBytes(columnIndex);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return this.physicalResultSet.getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return this.physicalResultSet.getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return this.physicalResultSet.getTimestamp(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return this.physicalResultSet.getAsciiStream(columnIndex);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// Passed through like the other stream getters; the stream belongs to the driver and is
		// tied to the current row.
		return this.physicalResultSet.getUnicodeStream(columnIndex);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return this.physicalResultSet.getBinaryStream(columnIndex);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return this.physicalResultSet.getString(columnLabel);
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return this.physicalResultSet.getBoolean(columnLabel);
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return this.physicalResultSet.getByte(columnLabel);
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return this.physicalResultSet.getShort(columnLabel);
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return this.physicalResultSet.getInt(columnLabel);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return this.physicalResultSet.getLong(columnLabel);
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return this.physicalResultSet.getFloat(columnLabel);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return this.physicalResultSet.getDouble(columnLabel);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return this.physicalResultSet.getBigDecimal(columnLabel, scale);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return this.physicalResultSet.getBytes(columnLabel);
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return this.physicalResultSet.getDate(columnLabel);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return this.physicalResultSet.getTime(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return this.physicalResultSet.getTimestamp(columnLabel);
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return this.physicalResultSet.getAsciiStream(columnLabel);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return this.physicalResultSet.getUnicodeStream(columnLabel);
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return this.physicalResultSet.getBinaryStream(columnLabel);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// Warnings come from the driver result set only; none are added by this wrapper.
		return this.physicalResultSet.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		// Clears the driver's warning chain, so a later getWarnings returns null until the driver
		// records a new one.
		this.physicalResultSet.clearWarnings();
	}

	@Override
	public String getCursorName() throws SQLException {
		return this.physicalResultSet.getCursorName();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// The metadata object is the driver's, so column types and counts are reported exactly as
		// the driver sees them.
		return this.physicalResultSet.getMetaData();
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// A CLOB column fetched this way comes from the driver as is and does not pass through the
		// clob provider.
		return this.physicalResultSet.getObject(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return this.physicalResultSet.getObject(columnLabel);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// The returned index is 1-based and can be fed to any index overload here, including
		// getClob and updateClob.
		return this.physicalResultSet.findColumn(columnLabel);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Returns the driver's reader directly; the clob provider is not involved even for CLOB
		// columns.
		return this.physicalResultSet.getCharacterStream(columnIndex);
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return this.physicalResultSet.getCharacterStream(columnLabel);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return this.physicalResultSet.getBigDecimal(columnIndex);
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return this.physicalResultSet.getBigDecimal(columnLabel);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		// This and the other cursor-position queries below are answered by the driver; whether
		// they are allowed depends on the result set type that getType reports.
		return this.physicalResultSet.isBeforeFirst();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return this.physicalResultSet.isAfterLast();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return this.physicalResultSet.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		return this.physicalResultSet.isLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		// Moving the cursor backwards or to an absolute position needs a scrollable driver result
		// set; a forward-only one refuses such calls.
		this.physicalResultSet.beforeFirst();
	}

	@Override
	public void afterLast() throws SQLException {
		this.physicalResultSet.afterLast();
	}

	@Override
	public boolean first() throws SQLException {
		return this.physicalResultSet.first();
	}

	@Override
	public boolean last() throws SQLException {
		return this.physicalResultSet.last();
	}

	@Override
	public int getRow() throws SQLException {
		// The driver's row number: 1 for the first row, 0 when there is no current row.
		return this.physicalResultSet.getRow();
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Under JDBC a negative row counts from the end, so absolute(-1) moves to the last row and
		// absolute(-2) to the one before it.
		return this.physicalResultSet.absolute(row);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		// Moves relative to the current row; relative(0) leaves the cursor where it is and
		// relative(-1) works like previous.
		return this.physicalResultSet.relative(rows);
	}

	@Override
	public boolean previous() throws SQLException {
		return this.physicalResultSet.previous();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Only a hint to the driver about the order rows will be read in; the cursor itself is not
		// moved.
		this.physicalResultSet.setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return this.physicalResultSet.getFetchDirection();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// Also a hint: it tells the driver how many rows to fetch from the database per round
		// trip.
		this.physicalResultSet.setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return this.physicalResultSet.getFetchSize();
	}

	@Override
	public int getType() throws SQLException {
		return this.physicalResultSet.getType();
	}

	@Override
	public int getConcurrency() throws SQLException {
		// Update calls only work when this reports an updatable concurrency; otherwise the driver
		// refuses them.
		return this.physicalResultSet.getConcurrency();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		// These row-state checks reflect only changes the driver itself can detect on the current
		// row.
		return this.physicalResultSet.rowUpdated();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return this.physicalResultSet.rowInserted();
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return this.physicalResultSet.rowDeleted();
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		// Like every direct update call, this stages a value in the driver result set for the
		// current or insert row; nothing reaches the database until updateRow or insertRow.
		this.physicalResultSet.updateNull(columnIndex);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		this.physicalResultSet.updateBoolean(columnIndex, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		this.physicalResultSet.updateByte(columnIndex, x);
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		this.physicalResultSet.updateShort(columnIndex, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		this.physicalResultSet.updateInt(columnIndex, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		this.physicalResultSet.updateLong(columnIndex, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		this.physicalResultSet.updateFloat(columnIndex, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		this.physicalResultSet.updateDouble(columnIndex, x);
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		this.physicalResultSet.updateBigDecimal(columnIndex, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		this.physicalResultSet.updateString(columnIndex, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		this.physicalResultSet.updateBytes(columnIndex, x);
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		this.physicalResultSet.updateDate(columnIndex, x);
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		this.physicalResultSet.updateTime(columnIndex, x);
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		this.physicalResultSet.updateTimestamp(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		// The int-length stream overloads and the long-length ones further down all go straight to
		// the driver, each with its length unchanged.
		this.physicalResultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		// For numeric types scaleOrLength is the number of digits after the decimal point; for
		// stream and reader values it is their length.
		this.physicalResultSet.updateObject(columnIndex, x, scaleOrLength);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.physicalResultSet.updateObject(columnIndex, x);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		this.physicalResultSet.updateNull(columnLabel);
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		this.physicalResultSet.updateBoolean(columnLabel, x);
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		this.physicalResultSet.updateByte(columnLabel, x);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		this.physicalResultSet.updateShort(columnLabel, x);
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		this.physicalResultSet.updateInt(columnLabel, x);
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		this.physicalResultSet.updateLong(columnLabel, x);
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		this.physicalResultSet.updateFloat(columnLabel, x);
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		this.physicalResultSet.updateDouble(columnLabel, x);
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		this.physicalResultSet.updateBigDecimal(columnLabel, x);
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		this.physicalResultSet.updateString(columnLabel, x);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		this.physicalResultSet.updateBytes(columnLabel, x);
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		this.physicalResultSet.updateDate(columnLabel, x);
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		this.physicalResultSet.updateTime(columnLabel, x);
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		this.physicalResultSet.updateTimestamp(columnLabel, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		this.physicalResultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		this.physicalResultSet.updateObject(columnLabel, x, scaleOrLength);
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		this.physicalResultSet.updateObject(columnLabel, x);
	}

	@Override
	public void insertRow() throws SQLException {
		// Writes the values staged on the insert row, so moveToInsertRow and the update calls must
		// come first.
		this.physicalResultSet.insertRow();
	}

	@Override
	public void updateRow() throws SQLException {
		// Sends the values staged on the current row to the database; values staged by the direct
		// update calls are held in the driver result set until this call.
		this.physicalResultSet.updateRow();
	}

	@Override
	public void deleteRow() throws SQLException {
		// Deletes the current row in both the driver result set and the database.
		this.physicalResultSet.deleteRow();
	}

	@Override
	public void refreshRow() throws SQLException {
		// Reloads the current row from the database, discarding any staged update that updateRow
		// has not yet sent.
		this.physicalResultSet.refreshRow();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		// Drops the values staged on the current row; it has no effect once updateRow has run.
		this.physicalResultSet.cancelRowUpdates();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		// Update calls made after this target the insert row until moveToCurrentRow is called.
		this.physicalResultSet.moveToInsertRow();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		// Returns the cursor to the row it was on before moveToInsertRow.
		this.physicalResultSet.moveToCurrentRow();
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// The type map goes to the driver unchanged and decides how user-defined SQL types are
		// turned into Java objects.
		return this.physicalResultSet.getObject(columnIndex, map);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		return this.physicalResultSet.getRef(columnIndex);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		// Binary large objects are not routed through the clob provider and come straight from the
		// driver.
		return this.physicalResultSet.getBlob(columnIndex);
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		return this.physicalResultSet.getArray(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return this.physicalResultSet.getObject(columnLabel, map);
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return this.physicalResultSet.getRef(columnLabel);
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return this.physicalResultSet.getBlob(columnLabel);
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return this.physicalResultSet.getArray(columnLabel);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar supplies the time zone used to build the value when the database column
		// carries none; the driver applies it.
		return this.physicalResultSet.getDate(columnIndex, cal);
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return this.physicalResultSet.getDate(columnLabel, cal);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return this.physicalResultSet.getTime(columnIndex, cal);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return this.physicalResultSet.getTime(columnLabel, cal);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return this.physicalResultSet.getTimestamp(columnIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return this.physicalResultSet.getTimestamp(columnLabel, cal);
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException {
		// The URL object is built by the driver from the column value.
		return this.physicalResultSet.getURL(columnIndex);
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException {
		return this.physicalResultSet.getURL(columnLabel);
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		this.physicalResultSet.updateRef(columnIndex, x);
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		this.physicalResultSet.updateRef(columnLabel, x);
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		this.physicalResultSet.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		this.physicalResultSet.updateBlob(columnLabel, x);
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		this.physicalResultSet.updateArray(columnIndex, x);
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		this.physicalResultSet.updateArray(columnLabel, x);
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		// The row id is the driver's own object and is meaningful only to the same driver and
		// database.
		return this.physicalResultSet.getRowId(columnIndex);
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return this.physicalResultSet.getRowId(columnLabel);
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		this.physicalResultSet.updateRowId(columnIndex, x);
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		this.physicalResultSet.updateRowId(columnLabel, x);
	}

	@Override
	public int getHoldability() throws SQLException {
		// Holdability decides whether the driver keeps the cursor open across a commit.
		return this.physicalResultSet.getHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reports only the driver result set; it says nothing about whether the proxy statement
		// was also closed.
		return this.physicalResultSet.isClosed();
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		this.physicalResultSet.updateNString(columnIndex, nString);
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException {
		this.physicalResultSet.updateNString(columnLabel, nString);
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		// NClob is a kind of Clob, yet this and the other NClob methods go straight to the driver
		// and bypass the clob provider.
		this.physicalResultSet.updateNClob(columnIndex, nClob);
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		this.physicalResultSet.updateNClob(columnLabel, nClob);
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		// The driver's NClob is returned as is, never wrapped in a DsProxyClob.
		return this.physicalResultSet.getNClob(columnIndex);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return this.physicalResultSet.getNClob(columnLabel);
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		// The SQLXML object comes from the driver and is tied to the driver result set it was read
		// from.
		return this.physicalResultSet.getSQLXML(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return this.physicalResultSet.getSQLXML(columnLabel);
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		this.physicalResultSet.updateSQLXML(columnIndex, xmlObject);
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		this.physicalResultSet.updateSQLXML(columnLabel, xmlObject);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		// National character strings are read directly from the driver, just like getString.
		return this.physicalResultSet.getNString(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return this.physicalResultSet.getNString(columnLabel);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return this.physicalResultSet.getNCharacterStream(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return this.physicalResultSet.getNCharacterStream(columnLabel);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		// The length is passed unchanged; the driver reads from the reader when it applies the
		// update.
		this.physicalResultSet.updateNCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		this.physicalResultSet.updateNCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		this.physicalResultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		this.physicalResultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		// The length is passed unchanged; the driver takes the bytes from the stream.
		this.physicalResultSet.updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		this.physicalResultSet.updateBlob(columnLabel, inputStream, length);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		this.physicalResultSet.updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		this.physicalResultSet.updateNClob(columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		this.physicalResultSet.updateNCharacterStream(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		this.physicalResultSet.updateNCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		this.physicalResultSet.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		this.physicalResultSet.updateAsciiStream(columnLabel, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		this.physicalResultSet.updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		this.physicalResultSet.updateCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		// With no length given, the driver reads the stream until it ends.
		this.physicalResultSet.updateBlob(columnIndex, inputStream);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		this.physicalResultSet.updateBlob(columnLabel, inputStream);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		// Like the other NClob updates, this goes straight to the driver rather than through the
		// clob provider.
		this.physicalResultSet.updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		this.physicalResultSet.updateNClob(columnLabel, reader);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// Asking here for Clob.class yields whatever the driver returns, not the DsProxyClob that
		// getClob produces.
		return this.physicalResultSet.getObject(columnIndex, type);
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		// Same as the index form: the conversion is done by the driver alone.
		return this.physicalResultSet.getObject(columnLabel, type);
	}
}
