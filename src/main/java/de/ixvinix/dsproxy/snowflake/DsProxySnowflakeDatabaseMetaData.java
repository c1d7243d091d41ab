/*
 * Snowflake metadata that forwards to the driver's metadata and escapes underscores in table and
 * column name patterns. Column results are cached in a static map shared by all instances, and
 * each call returns a copy. Procedure lookups never reach the driver.
 */
package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyDatabaseMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Snowflake implementation of a <code>java.sql.DatabaseMetaData</code>
 *
 */
public class DsProxySnowflakeDatabaseMetaData extends DsProxyDatabaseMetaData {

	// The rows are kept, and each caller gets its own copy to read and close.
	private static Map<String, CachedRowSet> cachedColumns = new ConcurrentHashMap<>();

	public DsProxySnowflakeDatabaseMetaData(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}

	
	// Replace _ with \_ so underscores match literally in metadata patterns
	private String escapeUnderline(String s) {
		 // In metadata patterns an underscore matches any single character, so MY_T would also
		 // match MYXT; null passes through unchanged.
		 return (s == null ? null : s.replace("_", "\\_"));
	}
	
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		return physicalDatabaseMetaData.getTables(catalog, escapeUnderline(schemaPattern), escapeUnderline(tableNamePattern), types);
	}
	
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		schemaPattern = escapeUnderline(schemaPattern);
		tableNamePattern = escapeUnderline(tableNamePattern);
		columnNamePattern = escapeUnderline(columnNamePattern);
		// Key parts are the escaped patterns, with null as an empty part: catalog DB, schema MY_S,
		// table T and no column pattern give DB_MY\_S_T_.
		String key = (catalog == null ? "" : catalog) + "_" 
				   + (schemaPattern == null ? "" : schemaPattern) + "_" 
				   + (tableNamePattern == null ? "" : tableNamePattern) + "_" 
				   + (columnNamePattern == null ? "" : columnNamePattern);
		CachedRowSet res = cachedColumns.get(key);	
		// On a miss the driver is queried and its rows are copied before its result set closes;
		// nothing in this class removes entries.
		if (res == null) {
			res = RowSetProvider.newFactory().createCachedRowSet();
			try (ResultSet rs = physicalDatabaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern)) {
				res.populate(rs);
			}
			cachedColumns.put(key, res);
		}
		return res.createCopy();
	}
	
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// These arguments are plain names, not patterns, so they are passed on unescaped.
		return physicalDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
	}
	
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// The result comes from the connection's createResultSet with null arguments.
		return getConnection().createResultSet(null, null);	
	}
}
