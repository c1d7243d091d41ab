package de.ixvinix.dsproxy.openedge;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.sql.SQLException;
import java.util.Properties;

/**
 * DsProxy OpenEdge Connection.
 *
 */
public class DsProxyOpenEdgeConnection
	extends DsProxyConnection {

	/**
	 * Initialise connection.
	 * 
	 * @param url        URL as sent from an application.
	 * @param physicalUrl Physical URL to be used to connect to the database.
	 * @param info       Properties as sent by the application.
	 * @throws SQLException Unexpected error
	 */
	public DsProxyOpenEdgeConnection(String url, String physicalUrl, Properties info) throws SQLException {
		// The flags are reset only after super(...) has run, so they override whatever the base
		// constructor set.
		super(url, physicalUrl, info);
		// reset defaults
		setNeverChangeCaseStyle(false);
		setSupportsIdentifierCase(false);
		setStoresUpperCaseIdentifiers(false);
		setQuoteMixedCase(false);
	}

	@Override
	public DsProxyOpenEdgeDatabaseMetaData createDsProxyDatabaseMetaData() throws SQLException {
		// Metadata comes from the OpenEdge subclass, so getColumns reads the sysprogress catalog.
		return new DsProxyOpenEdgeDatabaseMetaData(this, getPhysicalCon());
	}

	@Override
	public String getSchema() throws SQLException {
		// Always "pub"; no query is sent to the database.
		return "pub";
	}

}
