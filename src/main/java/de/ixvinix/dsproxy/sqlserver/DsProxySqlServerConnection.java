/*
 * SQL Server variant of the proxy connection. Its constructor checks whether a prepared statement
 * over information_schema.tables can report metadata and stores a failure as the
 * never-change-case-style setting. It then turns off identifier case handling and mixed-case
 * quoting. Prepared statements are wrapped in a SQL Server-specific class. Two queries on the sys
 * catalog views resolve dependencies: one maps an object to the single user table it references,
 * the other builds SQL text that lists table, view and synonym dependencies within the given
 * schemas.
 */
package de.ixvinix.dsproxy.sqlserver;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.entity.DbObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * SqlServer implementation of a <code>java.sql.Connection</code>
 *
 */
public class DsProxySqlServerConnection extends DsProxyConnection {

	/**
	 * Open a SQL Server connection.
	 * 
	 * @param url              the loadbalanced URL
	 * @param physicalUrl      the physical URL
	 * @param info             the optional properties.
	 * @throws SQLException    in case of an error during connecting.
	 */
	public DsProxySqlServerConnection(String url, String physicalUrl, Properties info) throws SQLException {
		super(url, physicalUrl, info);
		boolean neverChangeCaseStyle = false;
		// The check needs the connection the base constructor opened, so it runs after super. An
		// SQLException from preparing, reading metadata or closing the statement lands in the
		// catch; if none is thrown the flag stays false.
		try (DsProxyPreparedStatement stmt = prepareStatement("SELECT * FROM information_schema.tables")) {
			stmt.getMetaData();
		} catch (SQLException e) {
			neverChangeCaseStyle = true;
		} 
		// These four settings are applied after the check on both paths, so the check itself runs
		// with the settings the base constructor left.
		setNeverChangeCaseStyle(neverChangeCaseStyle);
		setSupportsIdentifierCase(false);
		setStoresUpperCaseIdentifiers(false);
		setQuoteMixedCase(false);
	}

	@Override
	public DsProxyPreparedStatement createDsProxyPreparedStatement() throws SQLException {
		return new DsProxySqlServerPreparedStatement(this, getPhysicalCon());
	}
	
	/**
	 * Resolves schemaName.objectName to the one user table it references. A null name becomes the
	 * text null through String.valueOf. Only references that join to sys.objects rows of type U
	 * count, and the join matches on entity name alone.
	 */
	@Override
	public DbObject getObjectDepTable(String schemaName, String objectName) throws SQLException {	
		// single quotes are doubled to keep the names inside the SQL string literal
		String dependencyQuery = "SELECT r.referenced_schema_name, r.referenced_entity_name "
				+ " FROM sys.dm_sql_referenced_entities ('" + String.valueOf(schemaName).replace("'", "''") + "."
				+ String.valueOf(objectName).replace("'", "''") + "', 'OBJECT') r "
				+ " JOIN sys.objects o "
				+ "   ON o.name = r.referenced_entity_name"
				+ " WHERE o.type = 'U'";
		try (DsProxyPreparedStatement dsProxyPreparedStatement = prepareStatement(dependencyQuery)) {
			// Two rows are enough to tell one reference from several.
			dsProxyPreparedStatement.setFetchSize(2);
			try (ResultSet rs = dsProxyPreparedStatement.executeQuery()) {
				// With no rows the method falls through to the fallback. If view S.V reads only
				// table S.T, the result is S, T, TABLE. If it also reads S.U, the second next()
				// succeeds and the fallback returns S, V, TABLE.
				if (rs.next()) {
					DbObject dbObject = new DbObject(rs.getString(1), rs.getString(2), "TABLE");
					if (!rs.next()) {
						return dbObject; // single table reference, so let's go for it
					}
					// multiple tables are referenced, so return the original view
				}
			}
		}
		
		// The fallback type is always TABLE, even when the named object is a view.
		return new DbObject(schemaName, objectName, "TABLE");
	}
	
	
	/**
	 * Builds SQL text that pairs tables, views and synonyms with the objects they reference.
	 * USER_TABLE is renamed TABLE, names are upper-cased, DISTINCT removes repeated pairs and
	 * referenced_connection is always NULL.
	 */
	@Override
	public String getObjectDependencyStatement(String schemas) throws SQLException  {
		// The first branch reads sys.sql_dependencies and keeps only targets that are tables,
		// views or synonyms; the inner join and the IS NOT NULL filter drop objects without
		// dependencies despite the left join. The second branch parses each synonym's
		// base_object_name, where count_fields counts opening brackets. So [dbo].[T] gives 2, with
		// owner dbo and name T, and [db].[dbo].[T] gives 3, again with owner dbo and name T.
		// Three-part names whose database differs from ORIGINAL_DB_NAME() are dropped, as are all
		// other bracket counts.
		final String DEPENDENCY_QUERY = "" 
				+ "    SELECT DISTINCT\n"
				+ "           UPPER(object_owner) object_owner\n"
				+ "         , UPPER(object_name) object_name\n"
				+ "         , object_type\n"
				+ "         , UPPER(referenced_object_owner) referenced_object_owner\n"
				+ "         , UPPER(referenced_object_name) referenced_object_name\n"
				+ "         , referenced_object_type\n"
				+ "         , NULL AS referenced_connection\n"
				+ "      FROM (SELECT DISTINCT obj_lst.object_owner\n"
				+ "                 , obj_lst.object_name\n"
				+ "                 , obj_lst.object_type\n"
				+ "                 , ref_obj.object_owner AS referenced_object_owner\n"
				+ "                 , ref_obj.object_name AS referenced_object_name\n"
				+ "                 , ref_obj.object_type AS referenced_object_type\n"
				+ "              FROM (SELECT schm.name AS object_owner\n"
				+ "                         , obj.name AS object_name\n"
				+ "                         , CASE UPPER (obj.type_desc) WHEN 'USER_TABLE' THEN 'TABLE' ELSE UPPER (obj.type_desc) END AS object_type\n"
				+ "                         , obj.object_id AS object_id\n"
				+ "                      FROM sys.all_objects obj\n"
				+ "                         , sys.schemas schm\n"
				+ "                     WHERE obj.schema_id = schm.schema_id\n"
				+ "                       AND UPPER (obj.type_desc) IN ('USER_TABLE', 'VIEW', 'SYNONYM')\n"
				+ "                   ) obj_lst\n"
				+ "                    -- Alternativ: sql_expression_dependencies\n"
				+ "              LEFT OUTER JOIN sys.sql_dependencies deps\n"
				+ "                ON obj_lst.object_id = deps.object_id\n"
				+ "              JOIN (SELECT schm.name AS object_owner\n"
				+ "                         , obj.name AS object_name\n"
				+ "                         , CASE UPPER (obj.type_desc) WHEN 'USER_TABLE' THEN 'TABLE' ELSE UPPER (obj.type_desc) END AS object_type\n"
				+ "                         , obj.object_id AS object_id\n"
				+ "                      FROM sys.all_objects obj\n"
				+ "                         , sys.schemas schm\n"
				+ "                     WHERE obj.schema_id = schm.schema_id\n"
				+ "                       AND UPPER (obj.type_desc) IN ('USER_TABLE', 'VIEW', 'SYNONYM')\n"
				+ "                   ) ref_obj\n"
				+ "                ON deps.referenced_major_id = ref_obj.object_id\n"
				+ "             WHERE deps.referenced_major_id IS NOT NULL\n"
				+ "            UNION ALL\n"
				+ "            SELECT syns.object_owner\n"
				+ "                 , syns.object_name\n"
				+ "                 , syns.object_type\n"
				+ "                 , syns.referenced_object_owner AS referenced_object_owner\n"
				+ "                 , syns.referenced_object_name AS referenced_object_name\n"
				+ "                 , syn_ref_det.object_type AS referenced_object_type\n"
				+ "              FROM (SELECT syn_det.object_owner AS object_owner\n"
				+ "                         , syns.object_name\n"
				+ "                         , syns.object_type\n"
				+ "                         , CASE\n"
				+ "                             WHEN count_fields = 2 THEN syns.referenced_object_part1\n"
				+ "                             ELSE syns.referenced_object_part2\n"
				+ "                           END AS referenced_object_owner\n"
				+ "                         , CASE\n"
				+ "                             WHEN count_fields = 2 THEN syns.referenced_object_part2\n"
				+ "                             ELSE syns.referenced_object_part3\n"
				+ "                           END AS referenced_object_name\n"
				+ "                      FROM (SELECT syn.object_id\n"
				+ "                                 , syn.name AS object_name\n"
				+ "                                 , syn.type_desc AS object_type\n"
				+ "                                 , LEN(base_object_name) - LEN(REPLACE(base_object_name, '[', '')) count_fields\n"
				+ "                                 , substring (syn.base_object_name, 2, charindex (']', syn.base_object_name) - 2) AS referenced_object_part1\n"
				+ "                                 , substring (syn.base_object_name, charindex ('[', syn.base_object_name, 2) + 1, charindex (']', syn.base_object_name, charindex (']', syn.base_object_name, 1) + 1) - charindex ('[', syn.base_object_name, charindex ('[', syn.base_object_name, 1) + 1) - 1) AS referenced_object_part2\n"
				+ "                                 , REPLACE(substring (syn.base_object_name, charindex ('[', syn.base_object_name, charindex ('[', syn.base_object_name, 2)+1) + 1, 999), ']', '') AS referenced_object_part3\n"
				+ "                              FROM sys.synonyms syn\n"
				+ "                           ) syns\n"
				+ "                         , (SELECT schm.name AS object_owner\n"
				+ "                                 , obj.name AS object_name\n"
				+ "                                 , CASE UPPER (obj.type_desc) WHEN 'USER_TABLE' THEN 'TABLE' ELSE UPPER (obj.type_desc) END AS object_type\n"
				+ "                                 , obj.object_id AS object_id\n"
				+ "                              FROM sys.all_objects obj\n"
				+ "                                 , sys.schemas schm\n"
				+ "                             WHERE obj.schema_id = schm.schema_id\n"
				+ "                               AND UPPER (obj.type_desc) IN ('USER_TABLE', 'VIEW', 'SYNONYM')\n"
				+ "                           ) syn_det\n"
				+ "                     WHERE syns.object_id = syn_det.object_id\n"
				+ "                       AND syns.count_fields IN (2,3)\n"
				+ "                       -- ignore references to other databases\n"
				+ "                       AND NOT (syns.count_fields = 3 AND COALESCE (syns.referenced_object_part1, ORIGINAL_DB_NAME ()) != ORIGINAL_DB_NAME ())\n"
				+ "                   ) syns\n"
				+ "              LEFT OUTER JOIN (SELECT schm.name AS object_owner\n"
				+ "                                    , obj.name AS object_name\n"
				+ "                                    , CASE UPPER (obj.type_desc) WHEN 'USER_TABLE' THEN 'TABLE' ELSE UPPER (obj.type_desc) END AS object_type\n"
				+ "                                    , obj.object_id AS object_id\n"
				+ "                                 FROM sys.all_objects obj\n"
				+ "                                    , sys.schemas schm\n"
				+ "                                WHERE obj.schema_id = schm.schema_id\n"
				+ "                                  AND UPPER (obj.type_desc) IN ('USER_TABLE', 'VIEW', 'SYNONYM')\n"
				+ "                              ) syn_ref_det\n"
				+ "                ON syns.referenced_object_owner = syn_ref_det.object_owner\n"
				+ "               AND syns.referenced_object_name = syn_ref_det.object_name\n"
				+ "           ) dependencies\n"
				+ "     WHERE 1 = 1\n"
				+ "       AND (object_owner != referenced_object_owner OR object_name != referenced_object_name)\n"
				+ "       AND object_owner IN ${schema_list}\n"
				+ "       AND referenced_object_owner IN ${schema_list}\n";
		// Self-references are removed, and both the owner and the referenced owner must be in the
		// schema list. The schemas text fills both ${schema_list} slots verbatim inside
		// parentheses, so it must be a ready IN-list body such as 'dbo','sales'. A synonym
		// target's type comes from a left join and stays NULL when the target is not found among
		// the tables, views and synonyms.
		return DEPENDENCY_QUERY.replace("${schema_list}", "(" + schemas + ")");
	}

}
