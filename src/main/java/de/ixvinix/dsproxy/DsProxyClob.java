package de.ixvinix.dsproxy;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * A Clob handed out by a clob provider.
 */
public abstract class DsProxyClob implements Clob {

	/**
	 * The Clob to bind to the driver; a clob that holds its content itself is its own physical
	 * clob.
	 */
	public Clob getPhysicalClob() throws SQLException {
		return this;
	}
}
