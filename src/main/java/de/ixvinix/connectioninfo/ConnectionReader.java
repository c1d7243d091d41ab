package de.ixvinix.connectioninfo;

import java.sql.SQLException;

/**
 * Source of connection details (passwords, keys) by key.
 */
public abstract class ConnectionReader {

	/**
	 * @param key Key of the detail
	 * @return The detail stored under the key
	 * @throws SQLException The detail cannot be read
	 */
	public abstract String readConnectionDetails(String key) throws SQLException;
}
