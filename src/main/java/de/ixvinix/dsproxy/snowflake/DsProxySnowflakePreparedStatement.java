package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Snowflake flavour of the proxy prepared statement; it does what the generic one does.
 */
public class DsProxySnowflakePreparedStatement extends DsProxyPreparedStatement {

	public DsProxySnowflakePreparedStatement(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}
}
