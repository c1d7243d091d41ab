package de.ixvinix.dsproxy.oracle;

import de.ixvinix.dsproxy.DsProxyBatch;
import de.ixvinix.dsproxy.DsProxyClob;
import de.ixvinix.dsproxy.DsProxyColumn;
import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.DsProxyStatement;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;

/**
 * DsProxy Oracle Batch.
 *
 * In bulk mode, rows are collected as Oracle object structures and inserted
 * at once through a temporary table type.
 *
 */
public class DsProxyOracleBatch extends DsProxyBatch {

	private static final String TYPEBASENAME = "DS";
	private static final String CREATE_OBJECT_TYPE = """
			CREATE OR REPLACE TYPE %s AS OBJECT(
			%s\t)""";
	private static final String CREATE_TABLE_TYPE = """
			CREATE OR REPLACE TYPE %s AS TABLE OF %s""";

	private String objectTypeName, tableTypeName;
	private List<Object> structTableData = null;
	private String[] columnTypes;
	private int[] columnSqlTypes;

	/**
	 * Create DsProxyOracleBatch object.
	 * 
	 * @param dsProxyConnection Dsproxy connection
	 * @param physicalConnection Physical connection
	 * @param schemaName          Schema name
	 * @param tableName           Table name
	 * @param columnNames         Column names
	 * @param batchSize           Maximum number of entries to be sent at once
	 * @param useBulk             Use bulk mechanism
	 * @throws SQLException Unexpected error
	 */
	public DsProxyOracleBatch(DsProxyConnection dsProxyConnection, Connection physicalConnection, String schemaName,
			String tableName, String[] columnNames, int batchSize, boolean useBulk) throws SQLException {
		super(dsProxyConnection, physicalConnection, schemaName, tableName, columnNames, batchSize, useBulk);
	}

	@Override
	protected void doOpen() throws SQLException {
		if (!isUseBulk()) {
			super.doOpen();
			return;
		}
		
		// Must run first: it fills columnTypes, which the type definition below reads by index.
		readTableMetadata();

		String[] columnNames = getColumnNames();

		StringBuilder colDefinition = new StringBuilder();
		StringBuilder colList = new StringBuilder();

		// for each entry in table definition
		for (int index=0; index < columnNames.length; index++) {
			String colName = getDsProxyConnection().identifierToQuoted(columnNames[index]);
			// append this column name
			colDefinition.append((index==0?"\t  ":"\t, ") + colName + " " + columnTypes[index] + "\n");
			// append the column name to the list for insert statement at the end
			colList.append((index==0?"":", ") + colName);
		}
		
		// Each suffix is a separate clock read, so the two names may differ in number. doClose
		// drops the types by these stored fields, not by rebuilding the names.
		objectTypeName = "TO_" + TYPEBASENAME + "_" + System.currentTimeMillis();
		tableTypeName = "TT_" + TYPEBASENAME + "_" + System.currentTimeMillis();
		
		// The object type must exist before the table type that is declared as a table of it.
		try (DsProxyStatement dsProxyStatement = getDsProxyConnection().createStatement()) {
			// object type (single structures)
			String stmt = String.format(CREATE_OBJECT_TYPE, objectTypeName, colDefinition.toString());
			dsProxyStatement.executeUpdate(stmt);
			// table type (array of structures)
			stmt = String.format(CREATE_TABLE_TYPE, tableTypeName, objectTypeName);
			dsProxyStatement.executeUpdate(stmt);
		}

		// The explicit column list maps SELECT * from the object type, built in the same column
		// order, onto named table columns regardless of the table's own column order.
		String stmt = "INSERT INTO "
				+ getDsProxyConnection().identifierToQuoted(getSchemaName())
				+ "."
				+ getDsProxyConnection().identifierToQuoted(getTableName())
				+ "(" + colList.toString() + ")"
				+ " SELECT * FROM TABLE (CAST (? AS " + tableTypeName + "))";
		// Kept on the batch and reused by every bulk flush; each flush binds the whole collected
		// array to the single ?.
		DsProxyPreparedStatement dsProxyPreparedStatement = getDsProxyConnection().prepareStatement(stmt);
		setDsProxyPreparedStatement(dsProxyPreparedStatement);
	}

	@Override
	protected void doClose() throws SQLException {
		if (!isUseBulk()) {
			super.doClose();
			return;
		}
		
		// The table type is dropped first because it depends on the object type.
		try (DsProxyStatement dsProxyStatement = getDsProxyConnection().createStatement()) {
			String stmt = "DROP TYPE " + tableTypeName;
			dsProxyStatement.executeUpdate(stmt);
			stmt = "DROP TYPE " + objectTypeName;
			dsProxyStatement.executeUpdate(stmt);
		}
	}

	@Override
	protected int doAppendRow(Object[] content) throws SQLException {
		if (!isUseBulk()) {
			return super.doAppendRow(content);
		}
		
		// Values are replaced in the caller's array. A CLOB value is swapped for a tracked
		// physical Clob, and a numeric string is parsed, so createStruct receives values matching
		// the column types.
		for (int index = 0; index < content.length; index++) {
			Object o = content[index];
			int sqlType = columnSqlTypes[index];
			if (o != null && (sqlType == Types.CLOB || sqlType == Types.NCLOB)) {
				// make CLOB tracking data
				DsProxyClob clob = getDsProxyConnection().createClob();
				addClob(clob);
				clob.setString(1, o.toString());
				// replace with the physical Clob instance to be used on insert
				content[index] = clob.getPhysicalClob();
			} else if (o instanceof String && SQL_NUMBER.contains(sqlType)) {
				// convert numeric strings to native numbers for numeric columns
				content[index] = getNumericValue((String) o, sqlType);
			}
		}

		// Create internal store for data just appended
		if (isEmpty()) {
			// The list is created only while the batch reports empty. Later rows are added to it
			// until doFlush or rollback sets it to null.
			structTableData = new ArrayList<>();
		}
		structTableData.add(getPhysicalConnection().createStruct(objectTypeName, content));
		return 1;
	}

	@Override
	protected void doFlush(boolean isClose) throws SQLException {
		if (!isUseBulk()) {
			super.doFlush(isClose);
			return;
		}
		
		// All structs collected since the last flush are sent in one execute as a single Oracle
		// array. The list is cleared only after the execute succeeds.
		if (!isEmpty()) {
			DsProxyPreparedStatement dsProxyPreparedStatement = getDsProxyPreparedStatement();
			Array arrayTableData = ((OracleConnection) getPhysicalConnection()).createOracleArray(tableTypeName,
					structTableData.toArray());
			try {
				dsProxyPreparedStatement.setObject(1, arrayTableData);
				dsProxyPreparedStatement.execute();
			} finally {
				arrayTableData.free();
			}
			structTableData = null;
		}
	}

	@Override
	public void commit() throws SQLException {
		// In bulk mode this only sends pending rows; no physical commit is issued here.
		if (!isUseBulk()) {
			super.commit();
			return;
		}
		// send the collected rows
		doFlush(false);
		setEmpty();
	}

	@Override
	public void rollback() throws SQLException {
		if (!isUseBulk()) {
			super.rollback();
			return;
		}
		
		// Drops only rows not yet flushed; rows already sent by doFlush are not undone here.
		structTableData = null;
		setEmpty();
	}

	/**
	 * Load column types for specified columns.
	 * 
	 * @throws SQLException Unexpected error
	 */
	private void readTableMetadata() throws SQLException {
		String[] columnNames = getColumnNames();
		List<String> columns = new ArrayList<>();
		for (int index=0; index < columnNames.length; index++) {
			// translate column names to provider specific format, if required
			columns.add(getDsProxyConnection().identifierToMetadata(columnNames[index]));
		}
		columnTypes = new String[columnNames.length];
		columnSqlTypes = new int[columnNames.length];

		List<DsProxyColumn> columnDefList = getDsProxyConnection().loadColumnInfo(getSchemaName(), getTableName());
		// The first matching definition wins, and a definition named "?" matches any column. A
		// name that is not found leaves columnTypes null and columnSqlTypes 0.
		for (int index = 0; index < columnNames.length; index++) {
			String columnName = getDsProxyConnection().identifierToMetadata(columnNames[index]);
			for (DsProxyColumn cd : columnDefList) {
				if (cd.getColumnName().equals(columnName)
						|| cd.getColumnName().equals("?")) {
					columnTypes[index] = cd.getCompleteType();
					columnSqlTypes[index] = cd.getSqlType();
					break;
				}
			}
		}
	}

	/**
	 * Return value object as number to feed into a numeric column.
	 * 
	 * @param value  String representation of value
	 * @param sqlType SQL type contained in this value object
	 * @return Numeric Java type
	 * @throws SQLException Type cannot be converted
	 */
	private static Object getNumericValue(String value, int sqlType) throws SQLException {
		// Null, empty or whitespace-only input gives null, and other input is trimmed before
		// parsing. For example " 42 " becomes Integer 42 for INTEGER, while "1.5" for INTEGER or
		// "300" for TINYINT raises SQLException with state DP101 and code 10002. Types without a
		// case return the trimmed string.
		if (value != null) {
			value = value.trim();
		}
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			switch (sqlType) {
			case Types.TINYINT:
				return Byte.parseByte(value);
			case Types.SMALLINT:
				return Short.parseShort(value);
			case Types.INTEGER:
				return Integer.parseInt(value);
			case Types.BIGINT:
				return Long.parseLong(value);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(value);
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.parseDouble(value);
			case Types.REAL:
				return Float.parseFloat(value);
			}
		} catch (Exception e) {
			throw new SQLException("Dsproxy number conversion error: " + e.getMessage(), "DP101",
					10002, e);
		}
		// other types are returned unchanged
		return value;
	}
}
