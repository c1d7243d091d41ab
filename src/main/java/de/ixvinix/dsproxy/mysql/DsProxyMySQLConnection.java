package de.ixvinix.dsproxy.mysql;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.sql.SQLException;
import java.util.Properties;

/**
 * DsProxy MySQL Connection.
 *
 */
public class DsProxyMySQLConnection
	extends DsProxyConnection {

	/**
	 * Initialise connection.
	 * 
	 * @param url        URL as sent from an application.
	 * @param physicalUrl Physical URL to be used to connect to the database.
	 * @param info       Properties as sent by the application.
	 * @throws SQLException Unexpected error
	 */
	public DsProxyMySQLConnection(String url, String physicalUrl, Properties info) throws SQLException {
		// The flags are reset only after super(...) has run, so they override whatever the base
		// constructor set.
		super(url, physicalUrl, info);
		// reset defaults
		setNeverChangeCaseStyle(false);
		setSupportsIdentifierCase(false);
		setStoresUpperCaseIdentifiers(false);
		setQuoteMixedCase(false);
	}

}
