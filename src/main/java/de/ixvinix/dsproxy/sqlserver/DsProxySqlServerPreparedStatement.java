package de.ixvinix.dsproxy.sqlserver;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * SqlServer flavour of the proxy prepared statement; it does what the generic one does.
 */
public class DsProxySqlServerPreparedStatement extends DsProxyPreparedStatement {

	public DsProxySqlServerPreparedStatement(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		super(connection, physicalConnection);
	}
}
