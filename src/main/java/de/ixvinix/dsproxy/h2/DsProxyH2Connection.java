/*
 * Gives the proxy connection H2-specific answers for three questions. The current schema comes
 * from SELECT SCHEMA(). A connection is live if SELECT 1 runs. An object exists if a count over
 * information_schema, run as a prepared query, is not zero. All statements are created through
 * this connection's own createStatement and prepareStatement.
 */
package de.ixvinix.dsproxy.h2;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.DsProxyResultSet;
import de.ixvinix.dsproxy.DsProxyStatement;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;

/**
 * DsProxy H2 Connection.
 *
 */
public class DsProxyH2Connection
	extends DsProxyConnection {

	/**
	 * Initialise connection.
	 * 
	 * @param url        URL as sent from an application.
	 * @param physicalUrl Physical URL to be used to connect to the database.
	 * @param info       Properties as sent by the application.
	 * @throws SQLException Unexpected error
	 */
	public DsProxyH2Connection(String url, String physicalUrl, Properties info) throws SQLException {
		super(url, physicalUrl, info);
	}

	@Override
	public String getCurrentSchema() throws SQLException {
		// Stays null when the query returns no row.
		String schema = null;
		try (DsProxyStatement stmt = createStatement();
				DsProxyResultSet rs = stmt.executeQuery("SELECT SCHEMA()")) {
			if (rs.next()) {
				schema = rs.getString(1);
			}
		}
		return schema;
	}

	@Override
	public boolean isValid(int timeoutSecs) throws SQLException {
		boolean result = true;
		// Any SQLException while creating or running the probe gives false instead of being
		// thrown.
		try (DsProxyStatement stmt = createStatement()) {
			DsProxyResultSet rs = stmt.executeQuery("SELECT 1");
			if (rs != null) {
				// The result set is not a try resource here, so it is closed by hand before the
				// statement closes.
				rs.close();
			}
		} catch (SQLException e) {
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean objectExists(String type, String schema, String object, String column) throws SQLException {
		// placeholders: ! = schema, ? = object name, # = column name
		Map<String, String> OBJECT_TYPES = Map.of(
				"alias", "SELECT COUNT(*) FROM information_schema.aliases WHERE alias_schema = ! AND alias_name = ?", 
				"index", "SELECT COUNT(*) FROM information_schema.indexes WHERE table_schema = ! AND index_name = ? AND ordinal_position = 1", 
				"sequence", "SELECT COUNT(*) FROM information_schema.sequences WHERE sequence_schema = ! AND sequence_name = ?", 
				"synonym", "SELECT COUNT(*) FROM information_schema.synonyms WHERE synonym_schema = ! AND synonym_name = ?", 
				"table", "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ! AND table_type = 'TABLE' AND table_name = ?", 
				"trigger", "SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = ! AND trigger_name = ?", 
				"view", "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ! AND table_type = 'VIEW' AND table_name = ?", 
				"column", "SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = ! AND table_name = ? AND column_name = #" 
				);
		// The type lookup ignores case, so "TABLE" and "table" select the same query; a null type
		// throws NullPointerException here.
		String sql = OBJECT_TYPES.get(type.toLowerCase());
		if (schema != null) {
			// A null schema is kept null so that the query falls back to the session's schema()
			// instead of a bound value.
			schema = identifierToMetadata(schema);
		}
		object = identifierToMetadata(object);
		if (column != null) {
			column = identifierToMetadata(column);
		} else {
			// Only bound when the chosen query has a column placeholder.
			column = "";
		}
		if (sql != null) {
			// Checked before the replacement below turns '#' into '?'.
			boolean hasColumn = sql.contains("#");
			// For "table" with a null schema this gives "table_schema = schema() AND ...
			// table_name = ?", so one parameter; with schema "PUBLIC" it gives two.
			sql = sql
				.replace("!", schema == null ? "schema()" : "?")
				.replace("#", "?")
				;
			try (DsProxyPreparedStatement stmt = prepareStatement(sql)) {
				// Values are bound in placeholder order: schema, then object, then column.
				int index = 1;
				if (schema != null) {
					stmt.setString(index++, schema);
				}
				stmt.setString(index++, object);
				if (hasColumn) {
					stmt.setString(index++, column);
				}
				try (DsProxyResultSet rs = stmt.executeQuery()) {
					if (rs.next()) {
						return rs.getLong(1) != 0;
					}
					return false;
				}
			}
		}
		// Reached only when the type has no entry in the map.
		throw new SQLFeatureNotSupportedException("Method objectExists for type \"" + type + "\" not implemented");
	}

}
