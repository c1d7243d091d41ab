/*
 * Teradata flavour of the proxy connection, whose only added behaviour is building a catalog query
 * that lists dependencies between tables and views inside a caller-given set of schemas.
 */
package de.ixvinix.dsproxy.teradata;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.sql.SQLException;
import java.util.Properties;

public class DsProxyTeradataConnection extends DsProxyConnection {
    
    public DsProxyTeradataConnection(String url, String physicalUrl, Properties info) throws SQLException {
		super(url, physicalUrl, info);
	}
    
    @Override
    public String getObjectDependencyStatement(String schemas) throws SQLException {
    	// Each object in dbc.tvm gets its owner name from dbc.dbase and is paired with every table
    	// or view in dbc.tablesv whose quoted "database"."table" name appears in its create text,
    	// matched case-insensitively by NOT CS; kinds T and O map to TABLE, V to VIEW, and both
    	// sides must lie in the schema list.
    	String DEPENDENCY_QUERY = 
    		"    SELECT UPPER(d.databasename) AS object_owner\n" + 
    		"         , UPPER(t.tvmname) AS object_name\n" + 
    		"         , DECODE(t.tablekind, 'T', 'TABLE', 'O', 'TABLE', 'V', 'VIEW') AS object_type\n" + 
    		"         , UPPER(ta.databasename) AS referenced_object_owner\n" + 
    		"         , UPPER(ta.tablename) AS referenced_object_name\n" + 
    		"         , DECODE(ta.tablekind, 'T', 'TABLE', 'O', 'TABLE', 'V', 'VIEW') AS referenced_object_type\n" + 
    		"         , NULL AS referenced_connection\n" + 
    		"      FROM dbc.tvm t\n" + 
    		"         , dbc.dbase d\n" + 
    		"         , dbc.tablesv ta\n" + 
    		"     WHERE d.databaseid = t.databaseid\n" + 
    		"       AND UPPER(d.databasename) IN ${schema_list}\n" +
    		"       AND UPPER(ta.databasename) IN ${schema_list}\n" +
    		"       AND t.tablekind IN ('T', 'V', 'O')\n" + 
    		"       AND ta.tablekind IN ('T', 'V', 'O')\n" + 
    		"       AND NOT (ta.databasename = d.databasename AND ta.tablename = t.tvmname) -- not reference to itself\n" + 
    		"       AND t.createtext LIKE '%\"' !! ta.databasename !! '\".\"'!! TRIM(ta.tablename)!! '\"%' (NOT CS)\n";

		// The schema text is pasted verbatim at both placeholders, so callers must pass quoted,
		// comma-separated upper-case names, e.g. "'SALES','HR'" becomes IN ('SALES','HR').
		return DEPENDENCY_QUERY.replace("${schema_list}", "(" + schemas + ")");
    }
}
