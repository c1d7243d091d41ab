/*
 * Answers getColumns for OpenEdge from the sysprogress.syscolumns and sysprogress.systables
 * catalog tables, not from the physical driver's metadata. The rows follow the JDBC getColumns
 * column layout. Owner, table and column names are given in lower case, and every pattern is
 * matched without regard to case. The prepared statement is handed back together with its open
 * result set.
 */
package de.ixvinix.dsproxy.openedge;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyDatabaseMetaData;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.DsProxyResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DsProxy OpenEdge DatabaseMetaData.
 *
 */
public class DsProxyOpenEdgeDatabaseMetaData extends DsProxyDatabaseMetaData {

	/**
	 * Create a new {@link DsProxyOpenEdgeDatabaseMetaData} object that uses the
	 * given connection as a backing implementation.
	 * 
	 * @param connection {@link DsProxyConnection} object with extended
	 *                   functionality
	 * @param physicalConnection {@link Connection} to an actual physical database
	 * @throws SQLException Unexpected error
	 */
	public DsProxyOpenEdgeDatabaseMetaData(DsProxyConnection connection, Connection physicalConnection)
			throws SQLException {
		super(connection, physicalConnection);
	}

	/**
	 * CASE turns OpenEdge type names into java.sql.Types codes, for example 'integer' to 4
	 * (INTEGER) and 'timestamp_timezone' to 2014 (TIMESTAMP_WITH_TIMEZONE), and any other name
	 * gives a NULL data_type. The nullflag value 'Y' gives nullable 1 and anything else gives 0.
	 * is_nullable is 'NO' only for 'N'. Tables whose tbltype is 'S' are excluded, and both sides
	 * of each LIKE are lowered.
	 */
	private final String SQL_GET_COLUMNS = """
			SELECT CAST(NULL AS VARCHAR) table_cat
			     , LOWER(cols.owner) table_schem
			     , LOWER(cols.tbl) table_name
			     , LOWER(cols.col) column_name
			     , CASE LOWER(cols.coltype)
			         WHEN 'bigint' THEN -5
			         WHEN 'bit' THEN -7
			         WHEN 'character' THEN 1
			         WHEN 'date' THEN 91
			         WHEN 'float' THEN 6
			         WHEN 'integer' THEN 4
			         WHEN 'lvarbinary' THEN -4
			         WHEN 'lvarchar' THEN -1
			         WHEN 'numeric' THEN 2
			         WHEN 'real' THEN 7
			         WHEN 'smallint' THEN 5
			         WHEN 'time' THEN 92
			         WHEN 'timestamp'THEN 93
			         WHEN 'timestamp_timezone' THEN 2014
			         WHEN 'varbinary' THEN -3
			         WHEN 'varchar' THEN 12
			         ELSE NULL
			       END data_type
			     , cols.coltype type_name
			     , cols.width column_size
			     , CAST (NULL AS INTEGER) buffer_length
			     , cols.scale decimal_digits
			     , 10 num_prec_radix
			     , CASE WHEN cols.nullflag = 'Y' THEN 1 ELSE 0 END nullable
			     , CAST (NULL AS VARCHAR) remarks
			     , CAST (NULL AS VARCHAR) column_def
			     , CAST (NULL AS INTEGER) sql_data_type
			     , CAST (NULL AS INTEGER) sql_datetime_sub
			     , CAST (NULL AS INTEGER) char_octet_length
			     , cols.id ordinal_position
			     , CASE WHEN cols.nullflag = 'N' THEN 'NO' ELSE 'YES' END is_nullable
			     , CAST (NULL AS VARCHAR) scope_catalog
			     , CAST (NULL AS VARCHAR) scope_schema
			     , CAST (NULL AS VARCHAR) scope_table
			     , CAST (NULL AS INTEGER) source_data_type
			     , CAST (NULL AS VARCHAR) is_autoincrement
			     , CAST (NULL AS VARCHAR) is_generatedcolumn
			  FROM sysprogress.syscolumns cols
			 INNER JOIN sysprogress.systables tabs
			         ON cols.owner = tabs.owner
			        AND cols.tbl = tabs.tbl
			 WHERE tabs.tbltype != 'S'
			   AND LOWER(cols.owner) LIKE LOWER(?)
			   AND LOWER(cols.tbl) LIKE LOWER(?)
			   AND LOWER(cols.col) LIKE LOWER(?)
			""";

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ixvinix.dsproxy.DsProxyDatabaseMetaData#getColumns(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
			throws SQLException {

		// The catalog argument is not used, and table_cat is NULL in every row.
		DsProxyPreparedStatement ps = getConnection().prepareStatement(SQL_GET_COLUMNS);
		// A null pattern becomes "%", which matches every name; getColumns(null, "PUB", null,
		// null) returns all columns of every table whose owner lowers to "pub".
		ps.setString(1, schemaPattern == null ? "%" : schemaPattern);
		ps.setString(2, tablePattern == null ? "%" : tablePattern);
		ps.setString(3, columnPattern == null ? "%" : columnPattern);
		DsProxyResultSet rs = ps.executeQuery();
		// The statement is not closed here because the caller still reads the result set; closing
		// it is left to the result set through this flag.
		rs.setCloseStatementOnClose();
		return rs;
	}

}
