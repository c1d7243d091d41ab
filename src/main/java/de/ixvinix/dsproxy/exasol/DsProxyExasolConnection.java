package de.ixvinix.dsproxy.exasol;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.sql.SQLException;
import java.util.Properties;

public class DsProxyExasolConnection extends DsProxyConnection {

	public DsProxyExasolConnection(String url, String physicalUrl, Properties info) throws SQLException {
		super(url, physicalUrl, info);
	}

	/** returns the statement that should be executed for retrieving all
	 * views and synonyms within the schemas given as a comma separated
	 * list.
	 * The Statement has to return at least following columns:
	 * object_owner, object_name, object_type, referenced_object_owner,
	 * referenced_object_name, referenced_object_type, referenced_connection. */
	@Override
	public String getObjectDependencyStatement(String schemas) throws SQLException {
		// Grouping with MAX on the referenced type folds rows that differ only in that type into
		// one row per dependency. TO_CHAR(NULL) gives the required referenced_connection column a
		// character type.
		final String DEPENDENCY_QUERY = """
				    SELECT object_owner
				         , object_name
				         , object_type
				         , referenced_object_owner
				         , referenced_object_name
				         , MAX(referenced_object_type) referenced_object_type
				         , referenced_connection
				      FROM (SELECT object_schema object_owner
				                 , object_name
				                 , object_type
				                 , referenced_object_schema referenced_object_owner
				                 , referenced_object_name
				                 , referenced_object_type
				                 , TO_CHAR(NULL) referenced_connection
				              FROM exa_all_dependencies
				             WHERE object_type IN ('VIEW', 'SYNONYM')
				               AND referenced_object_type IN ('VIEW', 'TABLE', 'SYNONYM')
				           )
				     WHERE 1=1
				       AND object_owner IN ${schema_list}
				       AND referenced_object_owner IN ${schema_list}
				     GROUP BY object_owner
				         , object_name
				         , object_type
				         , referenced_object_owner
				         , referenced_object_name
				         , referenced_connection
				""";
		// The schemas text goes into both IN clauses as is, so it must already be a comma
		// separated list of quoted literals, e.g. 'A','B' becomes ('A','B').
		return DEPENDENCY_QUERY.replace("${schema_list}", "(" + schemas + ")");
	}
}
