package de.ixvinix.dsproxy;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Inserts rows into a table in batches. Rows are collected until batchSize rows are pending, then
 * sent at once. The database products change how rows are collected and sent through the template
 * methods doOpen, doAppendRow, doFlush and doClose; here one INSERT with a parameter per column is
 * run as a JDBC batch.
 */
public class DsProxyBatch {

	/** The numeric java.sql.Types. */
	public static final Set<Integer> SQL_NUMBER = Set.of(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
			Types.DECIMAL, Types.NUMERIC, Types.FLOAT, Types.DOUBLE, Types.REAL);

	private final DsProxyConnection dsProxyConnection;
	private final Connection physicalConnection;
	private final String schemaName;
	private final String tableName;
	private final String[] columnNames;
	private final int batchSize;
	private final boolean useBulk;
	private DsProxyPreparedStatement dsProxyPreparedStatement;
	private final List<DsProxyClob> clobs = new ArrayList<>();
	private int pendingRows = 0;

	/**
	 * @param dsProxyConnection  Dsproxy connection
	 * @param physicalConnection Physical connection
	 * @param schemaName         Schema name, null for the current schema
	 * @param tableName          Table name
	 * @param columnNames        Column names
	 * @param batchSize          Maximum number of entries to be sent at once
	 * @param useBulk            Use the bulk mechanism of the database product
	 */
	public DsProxyBatch(DsProxyConnection dsProxyConnection, Connection physicalConnection, String schemaName,
			String tableName, String[] columnNames, int batchSize, boolean useBulk) throws SQLException {
		this.dsProxyConnection = dsProxyConnection;
		this.physicalConnection = physicalConnection;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.batchSize = batchSize;
		this.useBulk = useBulk;
	}

	public void open() throws SQLException {
		doOpen();
	}

	/**
	 * Appends a row, its values in the order of the column names; sends the pending rows when
	 * batchSize rows are pending.
	 */
	public void appendRow(Object[] content) throws SQLException {
		pendingRows += doAppendRow(content);
		if (pendingRows >= batchSize) {
			flush(false);
		}
	}

	/**
	 * Sends the pending rows and commits them, unless the connection commits by itself.
	 */
	public void commit() throws SQLException {
		flush(false);
		if (!physicalConnection.getAutoCommit()) {
			physicalConnection.commit();
		}
	}

	/**
	 * Drops the pending rows and rolls back what was sent, unless the connection commits by
	 * itself.
	 */
	public void rollback() throws SQLException {
		if (!isEmpty()) {
			dsProxyPreparedStatement.clearBatch();
		}
		freeClobs();
		setEmpty();
		if (!physicalConnection.getAutoCommit()) {
			physicalConnection.rollback();
		}
	}

	/**
	 * Sends the pending rows and closes the batch.
	 */
	public void close() throws SQLException {
		try {
			flush(true);
		} finally {
			doClose();
		}
	}

	private void flush(boolean isClose) throws SQLException {
		doFlush(isClose);
		freeClobs();
		setEmpty();
	}

	private void freeClobs() throws SQLException {
		for (DsProxyClob clob : clobs) {
			clob.free();
		}
		clobs.clear();
	}

	protected void doOpen() throws SQLException {
		StringBuilder columns = new StringBuilder();
		StringBuilder parameters = new StringBuilder();
		for (int index = 0; index < columnNames.length; index++) {
			columns.append(index == 0 ? "" : ", ").append(dsProxyConnection.identifierToQuoted(columnNames[index]));
			parameters.append(index == 0 ? "?" : ", ?");
		}
		String table = (schemaName == null ? "" : dsProxyConnection.identifierToQuoted(schemaName) + ".")
				+ dsProxyConnection.identifierToQuoted(tableName);
		setDsProxyPreparedStatement(dsProxyConnection.prepareStatement(
				"INSERT INTO " + table + " (" + columns + ") VALUES (" + parameters + ")"));
	}

	/**
	 * @return Number of rows appended
	 */
	protected int doAppendRow(Object[] content) throws SQLException {
		for (int index = 0; index < content.length; index++) {
			dsProxyPreparedStatement.setObject(index + 1, content[index]);
		}
		dsProxyPreparedStatement.addBatch();
		return 1;
	}

	protected void doFlush(boolean isClose) throws SQLException {
		if (!isEmpty()) {
			dsProxyPreparedStatement.executeBatch();
		}
	}

	protected void doClose() throws SQLException {
		if (dsProxyPreparedStatement != null) {
			dsProxyPreparedStatement.close();
		}
	}

	/**
	 * Keeps a clob that was made for a pending row until the row is sent.
	 */
	protected void addClob(DsProxyClob clob) {
		clobs.add(clob);
	}

	public boolean isEmpty() {
		return pendingRows == 0;
	}

	protected void setEmpty() {
		pendingRows = 0;
	}

	public boolean isUseBulk() {
		return useBulk;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public DsProxyConnection getDsProxyConnection() {
		return dsProxyConnection;
	}

	public Connection getPhysicalConnection() {
		return physicalConnection;
	}

	public DsProxyPreparedStatement getDsProxyPreparedStatement() {
		return dsProxyPreparedStatement;
	}

	public void setDsProxyPreparedStatement(DsProxyPreparedStatement dsProxyPreparedStatement) {
		this.dsProxyPreparedStatement = dsProxyPreparedStatement;
	}
}
