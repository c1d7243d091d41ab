/*
 * Implements JDBC Statement by forwarding calls to a driver statement that one of the open
 * overloads creates from the physical connection. The proxy connection is what getConnection
 * returns, and it also wraps the result sets from executeQuery, getResultSet and getGeneratedKeys
 * through its createResultSet. Callers must run an open overload before any forwarded call,
 * because physicalStatement is null until then and each delegate dereferences it. Everything else
 * is passed through as is, including returned update counts, warnings and settings.
 */
package de.ixvinix.dsproxy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a driver Statement. Every call is forwarded unchanged; result sets of queries come back
 * as DsProxyResultSet.
 */
public class DsProxyStatement implements Statement {

	/**
	 * The proxy connection that getConnection hands back and that builds the wrapped result sets;
	 * it is fixed for the life of this statement.
	 */
	protected final DsProxyConnection dsProxyConnection;
	/**
	 * Driver connection from which the open overloads create physicalStatement; it is not used
	 * directly by the forwarded calls.
	 */
	protected Connection physicalConnection;
	/** Stays null until open runs. */
	protected Statement physicalStatement;
	protected String sql;

	/**
	 * Only stores both connections and does not create a driver statement, so a forwarded call
	 * such as executeQuery made before open fails with a NullPointerException.
	 */
	public DsProxyStatement(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		this.dsProxyConnection = connection;
		this.physicalConnection = physicalConnection;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * The open overloads mirror Connection.createStatement.
	 */
	public void open() throws SQLException {
		// A later open call replaces the reference held here, and subsequent calls go to the new
		// driver statement.
		this.physicalStatement = this.physicalConnection.createStatement();
	}

	public void open(int resultSetType, int resultSetConcurrency) throws SQLException {
		this.physicalStatement = this.physicalConnection.createStatement(resultSetType, resultSetConcurrency);
	}

	public void open(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this.physicalStatement = this.physicalConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	/**
	 * Passes this proxy together with the driver result set to the proxy connection, so the proxy
	 * connection decides how the DsProxyResultSet is built.
	 */
	public DsProxyResultSet createResultSet(ResultSet resultSet) {
		return this.dsProxyConnection.createResultSet(this, resultSet);
	}

	@Override
	public DsProxyConnection getConnection() {
		// Returns the proxy rather than physicalConnection, so code that goes from a statement
		// back to its connection stays inside the proxy layer.
		return this.dsProxyConnection;
	}

	@Override
	public DsProxyResultSet executeQuery(String sql) throws SQLException {
		// The driver's result set is never returned bare; it always comes back through
		// createResultSet.
		return this.createResultSet(this.physicalStatement.executeQuery(sql));
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping is answered by the driver statement, so the result depends on the driver's
		// classes and not on this proxy's type.
		return this.physicalStatement.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return this.physicalStatement.isWrapperFor(iface);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		return this.physicalStatement.executeUpdate(sql);
	}

	@Override
	public void close() throws SQLException {
		// Closes only the driver statement; the fields here keep their references, and isClosed
		// then reports the driver's state.
		this.physicalStatement.close();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return this.physicalStatement.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		this.physicalStatement.setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		return this.physicalStatement.getMaxRows();
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		this.physicalStatement.setMaxRows(max);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		this.physicalStatement.setEscapeProcessing(enable);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return this.physicalStatement.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		this.physicalStatement.setQueryTimeout(seconds);
	}

	@Override
	public void cancel() throws SQLException {
		this.physicalStatement.cancel();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return this.physicalStatement.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		this.physicalStatement.clearWarnings();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		this.physicalStatement.setCursorName(name);
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		// The driver's flag is returned unchanged; when it is true, the caller fetches the set
		// through getResultSet, which wraps it.
		return this.physicalStatement.execute(sql);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		ResultSet resultSet = this.physicalStatement.getResultSet();
		// The driver gives null when the current result is an update count or there are no more
		// results, and that null is returned instead of being wrapped.
		return resultSet == null ? null : this.createResultSet(resultSet);
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return this.physicalStatement.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		// This advances the driver statement, so the next getResultSet call wraps the driver's new
		// current result.
		return this.physicalStatement.getMoreResults();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		this.physicalStatement.setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return this.physicalStatement.getFetchDirection();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		this.physicalStatement.setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {
		return this.physicalStatement.getFetchSize();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return this.physicalStatement.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return this.physicalStatement.getResultSetType();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		this.physicalStatement.addBatch(sql);
	}

	@Override
	public void clearBatch() throws SQLException {
		this.physicalStatement.clearBatch();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		return this.physicalStatement.executeBatch();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return this.physicalStatement.getMoreResults(current);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// Generated keys are wrapped through createResultSet in the same way as query results.
		return this.createResultSet(this.physicalStatement.getGeneratedKeys());
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return this.physicalStatement.executeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return this.physicalStatement.executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return this.physicalStatement.executeUpdate(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return this.physicalStatement.execute(sql, autoGeneratedKeys);
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return this.physicalStatement.execute(sql, columnIndexes);
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return this.physicalStatement.execute(sql, columnNames);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return this.physicalStatement.getResultSetHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return this.physicalStatement.isClosed();
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		this.physicalStatement.setPoolable(poolable);
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return this.physicalStatement.isPoolable();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		this.physicalStatement.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return this.physicalStatement.isCloseOnCompletion();
	}
}
