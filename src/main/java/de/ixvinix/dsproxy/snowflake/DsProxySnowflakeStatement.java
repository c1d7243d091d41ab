package de.ixvinix.dsproxy.snowflake;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyStatement;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Snowflake flavour of the proxy statement; it does what the generic one does.
 */
public class DsProxySnowflakeStatement extends DsProxyStatement {

	public DsProxySnowflakeStatement(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}
}
