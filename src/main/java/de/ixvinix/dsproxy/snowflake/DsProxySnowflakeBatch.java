package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyBatch;
import de.ixvinix.dsproxy.DsProxyConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Snowflake flavour of the batch; it inserts as the generic one does.
 */
public class DsProxySnowflakeBatch extends DsProxyBatch {

	public DsProxySnowflakeBatch(DsProxyConnection dsProxyConnection, Connection physicalConnection, String schemaName,
			String tableName, String[] columnNames, int batchSize, boolean useBulk) throws SQLException {
		super(dsProxyConnection, physicalConnection, schemaName, tableName, columnNames, batchSize, useBulk);
	}
}
