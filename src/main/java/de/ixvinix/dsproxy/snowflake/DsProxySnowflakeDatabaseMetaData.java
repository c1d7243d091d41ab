package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyDatabaseMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Snowflake implementation of a <code>java.sql.DatabaseMetaData</code>
 *
 */
public class DsProxySnowflakeDatabaseMetaData extends DsProxyDatabaseMetaData {

	private static Map<String, ResultSet> cachedColumns = new HashMap<>();

	public DsProxySnowflakeDatabaseMetaData(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}

	
	// Replace _ with \_ so underscores match literally in metadata patterns
	private String escapeUnderline(String s) {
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
		String key = (catalog == null ? "" : catalog) + "_" 
				   + (schemaPattern == null ? "" : schemaPattern) + "_" 
				   + (tableNamePattern == null ? "" : tableNamePattern) + "_" 
				   + (columnNamePattern == null ? "" : columnNamePattern);
		ResultSet res = cachedColumns.get(key);	
		if (res == null) {
			res =  physicalDatabaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		}
		cachedColumns.put(key, res);
		return res;
	}
	
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return physicalDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
	}
	
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return getConnection().createResultSet(null, null);	
	}
}
