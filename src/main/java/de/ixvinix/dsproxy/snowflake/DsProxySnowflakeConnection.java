/*
 * Snowflake variant of the proxy connection. It sets allowPutGet to true in the properties before
 * they reach the base constructor, turns off escape syntax for calls and installs the generic clob
 * provider. Statements, metadata and batches are Snowflake-specific wrappers around the physical
 * connection.
 */
package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyBatch;
import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.generic.DsProxyGenericClobProvider;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Snowflake implementation of a <code>java.sql.Connection</code>
 *
 */
public class DsProxySnowflakeConnection extends DsProxyConnection {
	
	/**
	 * Open a snowflake connection.
	 * 
	 * @param url              the loadbalanced URL
	 * @param physicalUrl      the physical URL
	 * @param info             the optional properties.
	 * @throws SQLException    in case of an error during connecting.
	 */
	public DsProxySnowflakeConnection(String url, String physicalUrl, Properties info) throws SQLException {
		// The property helper runs inside the super call, so it has to be static, and the base
		// constructor already sees allowPutGet as true; the two setters below run only after the
		// base constructor returns.
		super(url, physicalUrl, addAllowPutGet(info));
		setUseEscapeSyntaxForCall(false);
		setDsProxyClobProvider(new DsProxyGenericClobProvider(this));
	}
	
	/**
	 * Writes into the caller's Properties object itself and overwrites any allowPutGet value it
	 * held; a null info fails here with a NullPointerException.
	 */
	private static Properties addAllowPutGet(Properties info) {
		info.put("allowPutGet", "true");
		return info;
	}
	
	@Override
	public DsProxySnowflakeStatement createDsProxyStatement() throws SQLException {
		return new DsProxySnowflakeStatement(this, getPhysicalCon());
	}

	@Override
	public DsProxySnowflakePreparedStatement createDsProxyPreparedStatement() throws SQLException {
		return new DsProxySnowflakePreparedStatement(this, getPhysicalCon());
	}

	@Override
	public DsProxySnowflakeDatabaseMetaData createDsProxyDatabaseMetaData() throws SQLException {
		return new DsProxySnowflakeDatabaseMetaData(this, getPhysicalCon());
	}

	@Override
	public DsProxyBatch createDsProxyBatch(String schemaName, String tableName, String[] columnNames, int batchSize, boolean useBulk) throws SQLException {
		DsProxyBatch dsProxyBatch = new DsProxySnowflakeBatch(this, getPhysicalCon(), schemaName, tableName, columnNames, batchSize, useBulk);
		// The batch is opened before it is returned; if open throws, no batch is handed out.
		dsProxyBatch.open();
		return dsProxyBatch;
	}

	@Override
	public String getObjectDependencyStatement(String schemas) throws SQLException  {
		// Pairs each base table named TV_ (any case) with views named VV_ or VD_ in the same
		// catalog and schema that share the rest of the name: SUBSTR(name, 4) drops the prefix, so
		// TV_ORDERS matches VV_ORDERS and VD_ORDERS.
		final String DEPENDENCY_QUERY
			= "    SELECT vw.table_schema object_owner\n"
			+ "         , vw.table_name object_name\n"
			+ "         , 'VIEW' object_type\n"
			+ "         , tab.table_schema referenced_object_owner\n"
			+ "         , tab.table_name referenced_object_name\n"
			+ "         , 'TABLE' referenced_object_type\n"
			+ "         , NULL referenced_connection\n"
			+ "     FROM information_schema.tables tab\n"
			+ "     JOIN information_schema.tables vw\n"
			+ "       ON tab.table_catalog = vw.table_catalog\n"
			+ "      AND tab.table_schema = vw.table_schema\n"
			+ "      AND SUBSTR(tab.table_name, 4) = SUBSTR(vw.table_name, 4)\n"
			+ "    WHERE tab.table_schema IN ${schema_list}\n"
			+ "      AND vw.table_schema = tab.table_schema\n"
			+ "      AND tab.table_type = 'BASE TABLE'\n"
			+ "      AND UPPER(SUBSTR(tab.table_name, 1, 3)) = 'TV_'\n"
			+ "      AND vw.table_type = 'VIEW'\n"
			+ "      AND UPPER(SUBSTR(vw.table_name, 1, 3)) IN ('VV_', 'VD_')\n";
		
		// The schemas text goes in verbatim inside parentheses, so it must already be an IN-list
		// body: 'A','B' gives IN ('A','B').
		return DEPENDENCY_QUERY.replace("${schema_list}", "(" + schemas + ")");
	}

}
