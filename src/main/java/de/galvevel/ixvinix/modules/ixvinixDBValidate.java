/*
 * Checks SQL text against a live database connection and finds the tables and views a statement
 * reads, writing the results into an ixvinixTransformationAnswer. Both jobs pick a
 * dialect-specific routine by comparing the connection's database product name with fixed strings.
 * Validation compiles or prepares the statement without running it. When a dialect routine returns
 * unknown, a generic prepare-and-metadata check decides instead. Dependency discovery wraps the
 * statement in a throwaway view named from the request id and the current time, reads that view's
 * references from the catalog, then drops the view or rolls back. Any failure there becomes a
 * single "UNKNOWN" dependency entry.
 */
package de.galvevel.ixvinix.modules;

import com.microsoft.sqlserver.jdbc.SQLServerError;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import de.ixvinix.dsproxy.DsProxyCallableStatement;
import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.DsProxyResultSet;
import de.ixvinix.dsproxy.DsProxyStatement;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers and keeps no state between calls, so every routine works solely
 * through the connection and the answer object passed to it.
 */
public class ixvinixDBValidate {

    /**
     * Statement text is logged at FINEST and caught failures mostly at FINE; the Snowflake
     * dependency path logs its failures at SEVERE instead.
     */
    private static final Logger LOGGER = Logger.getLogger(ixvinixDBValidate.class.getName());

	/**
	 * Here unknown means a dialect routine could not decide. validateSQLStatement turns unknown
	 * into valid or invalid with a generic check, so only invalid ever makes the public result
	 * false.
	 */
	public static enum ValidateResult {
		valid, invalid, unknown
	};

	/**
	 * Returns the index of the n-th occurrence of c, or -1 when s has fewer than n of them; n of
	 * zero or less skips the loop and also gives -1. Example: s = "a\nb\nc", c = '\n', n = 2 finds
	 * 1 first, then searches from 2 and returns 3.
	 */
	static private int nthIndexOf(final String s, final char c, int n) {
		int i = -1;
		while (n-- > 0) {
			i = s.indexOf(c, i + 1);
			if (i == -1) {
				break;
			}
		}
		return i;
	}

	/**
	 * Reverse lookup from a schema name reported by the catalog to the configured schema key that
	 * maps to it. The match is exact and case-sensitive, and the first hit in the key set's
	 * iteration order wins. Returns null when there are no keys, no match, or schemaName is null,
	 * because equals(null) is false.
	 */
	static private String getSchemaVariable(DsProxyConnection dbCon, String schemaName) {
		// getConnectionInfo is called again for every key inside the loop, so the key set and the
		// name lookups come from separate calls.
		Set<String> schemaKeys = dbCon.getConnectionInfo().getSchemaKeys();
		if (schemaKeys != null) {
			for (String schemaKey : schemaKeys) {
				String schema = dbCon.getConnectionInfo().getSchemaName(schemaKey);
				if ((schema != null) && (schema.equals(schemaName))) {
					return schemaKey;
				}
			}
		}
		return null;
	}
	/**
	 * Compiles the statement on SQL Server without running it. Any exception from the two execute
	 * calls marks it invalid and fills code, message, source and, when possible, position in the
	 * response.
	 */
	static private ValidateResult validateSQLServerStatement(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		ValidateResult result = ValidateResult.valid;

		try {
                    DsProxyStatement statement = dbCon.createStatement();
                    // SET NOEXEC is a session setting, so it has to be switched on before the
                    // statement is sent. The finally block switches it off again; otherwise later
                    // statements on this connection would only be compiled.
                    statement.execute("set noexec on;");
                    // The statement is sent with a leading semicolon. Positions below are still
                    // computed on the unprefixed SQLStatement.
                    statement.execute(";"+SQLStatement);
		}  catch (Exception e) {
			long errorCode = -1L;
			String errorMessage = e.getMessage();
			if (e instanceof SQLException) {
				if (e instanceof SQLServerException) {
					SQLServerException sse = (SQLServerException)e;
					SQLServerError myError = sse.getSQLServerError();
					if (myError != null) {
						// The server reports only a 1-based line number, and the position is
						// derived from it below. The line number is also appended to the message
						// even when it is zero or less.
						int lineNumber = (int)myError.getLineNumber();
						errorMessage += "!! Line Number = " + lineNumber;
						if (lineNumber >= 1) {
						  long errorPosition = 1;
						  if (lineNumber > 1) {
							  errorPosition = nthIndexOf(SQLStatement, '\n', lineNumber - 1) + 1;
						  }
						  errorMessage += ", Error Position = " + errorPosition;
						  if (errorPosition != -1) {
							response.setErrorPosition(errorPosition);
						  }
						}
					}
				}
				// SQLException.getErrorCode is read after the position handling, for any
				// SQLException. A zero code becomes -1 so the response never carries 0, which the
				// Oracle path uses to mean "no error".
				errorCode = ((SQLException)e).getErrorCode();
				if (errorCode == 0) {
					errorCode = -1L;
				}
			}
			
			response.setErrorCode(errorCode);
			// A null or empty driver message is replaced so the response always holds readable
			// text for the failure.
			if ((errorMessage == null) || (errorMessage.length() == 0)) {
				errorMessage = "Unknown Error during Validation";
			}
			response.setErrorMessage(errorMessage);
			response.setErrorSource("validateSQLServerStatement");
			result = ValidateResult.invalid;
                } finally {
                    try {
                        // A fresh statement object is used for the reset, and any failure during
                        // it is swallowed so it cannot change the validation result already
                        // decided.
                        DsProxyStatement statement = dbCon.createStatement();
                        statement.execute("set noexec off;");
                    } catch (Exception e) {
                    }
                }
		return result;
	}
	/**
	 * Prepares the statement on Exasol and asks for its result metadata, which makes the server
	 * parse it. Any exception counts as invalid, with error code -1 and the driver message.
	 */
	static private ValidateResult validateExasolSQLStatement(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		ValidateResult result = ValidateResult.valid;

        LOGGER.log(Level.FINEST, "Statement = " + SQLStatement);
		
        // try-with-resources closes the prepared statement whether or not getMetaData throws.
        try (DsProxyPreparedStatement prepareCall = dbCon.prepareStatement(SQLStatement)) {
            prepareCall.getMetaData();
        } catch (Exception e) {
			String errorMessage = e.getMessage();
			response.setErrorCode(-1L);
			response.setErrorMessage(e.getMessage());
			response.setErrorSource("validateExasolSQLStatement");
			// The position is taken from a "[line N, column M]" fragment in the message. Only
			// SQLExceptions whose message contains "[line " are parsed; others leave the position
			// unset.
			if ((e instanceof SQLException) && (errorMessage != null) && (errorMessage.indexOf("[line ") != -1)) {
				int linePos = errorMessage.indexOf("[line ") + "[line ".length();
				int lineEnd = errorMessage.indexOf(", column ", linePos);
				int lineNo = Integer.valueOf(errorMessage.substring(linePos, lineEnd));

				int columnPos = lineEnd + ", column ".length();
				int columnEnd = errorMessage.indexOf("]", columnPos);
				int columnNo = Integer.valueOf(errorMessage.substring(columnPos, columnEnd));

				long errorPosition = 0;
				if (lineNo > 1) {
					errorPosition = nthIndexOf(SQLStatement, '\n', lineNo - 1);
				}
				if (errorPosition != -1) {
					response.setErrorPosition(errorPosition + columnNo + 1);
				}
			}
			result = ValidateResult.invalid;
		}
		return result;
	}

	/**
	 * Same prepare-and-metadata check as the Exasol routine, with error code -1 and the raw driver
	 * message on failure.
	 */
	static private ValidateResult validatePostgresSQLStatement(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		ValidateResult result = ValidateResult.valid;

        LOGGER.log(Level.FINEST, "Statement = " + SQLStatement);
		
        try (DsProxyPreparedStatement prepareCall = dbCon.prepareStatement(SQLStatement)) {
            prepareCall.getMetaData();
        } catch (Exception e) {
			String errorMessage = e.getMessage();
			response.setErrorCode(-1L);
			response.setErrorMessage(errorMessage);
			response.setErrorSource("validatePostgresSQLStatement");
			if ((e instanceof SQLException) && (errorMessage != null)) {
			    // the error offset is reported in a last line like "Position: 17"
			    int startIndex = errorMessage.lastIndexOf("\n");
				// The reported offset is 1-based and the response stores it 0-based. Example: a
				// last line "  Position: 17" passes the pattern, the prefix is stripped to "17",
				// and 16 is stored.
				if (errorMessage.substring(startIndex + 1).matches("^ *Position: [0-9]+$")) {
					String pos = errorMessage.substring(startIndex + 1).replaceAll(" *Position: ", "");
					response.setErrorPosition(Integer.parseInt(pos) - 1);
				}
			} 
			result = ValidateResult.invalid;
		}
		return result;
	}

	/**
	 * Runs one anonymous block as a callable statement and reports only whether it ran without any
	 * exception. The statement is closed in finally, and close failures are ignored. Used as a
	 * capability probe before the Oracle check.
	 */
	static private boolean runSQLBlock(DsProxyConnection dbCon, String plsqlBlock) {
		DsProxyCallableStatement statement = null;
		boolean result = true;

                try {
                    statement = dbCon.prepareCall(plsqlBlock);
                    statement.execute();
                }catch (Exception e) {
                    result = false;
                } finally {
                    try {
                        if (statement != null) {
                            statement.close();
                        }
                    } catch (Exception e) {
                    }
                }
		return result;
	}

	/**
	 * Uses Oracle's dbms_sql.parse on the statement text inside a PL/SQL block. The result comes
	 * back through bind variables, so the block's own failure and a parse failure are handled on
	 * separate paths.
	 */
	static private ValidateResult validateOracleSQLStatement(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		// Both probes must succeed: creating a temporary BLOB and opening a dbms_sql cursor. If
		// either fails, the routine returns unknown without touching the response, so
		// validateSQLStatement falls back to the generic prepare check.
		if (runSQLBlock(dbCon, "DECLARE b BLOB; BEGIN dbms_lob.createtemporary(b, FALSE); END;") && 
			runSQLBlock(dbCon, "DECLARE c INTEGER; BEGIN c := dbms_sql.open_cursor(); END;")) {
			StringBuffer plsqlBlock = new StringBuffer("DECLARE c INTEGER; x CLOB; b_x BLOB; c_x CLOB; dest_offset NUMBER;");
			plsqlBlock.append(" src_offset NUMBER; cnt INTEGER; lang_context INTEGER; warning VARCHAR2(1000);");
			plsqlBlock.append(" error_code NUMBER; error_position NUMBER; error_msg VARCHAR2(1800 CHAR);");
			plsqlBlock.append(" BEGIN");
			// All three outputs start as "no error", so a successful parse returns code 0, empty
			// message and position 0.
			plsqlBlock.append(" error_code := 0; error_position := 0; error_msg := '';");
			plsqlBlock.append(" c := dbms_sql.open_cursor();");
			// Bind :1 carries the statement text into a CLOB variable. Binds :2 to :4 return code,
			// message and position, matching the setString and registerOutParameter calls below.
			plsqlBlock.append(" x := :1;");
			plsqlBlock.append(" BEGIN");
			// Parse errors are caught inside the inner BEGIN/EXCEPTION, so they arrive as output
			// values rather than as a Java exception.
			plsqlBlock.append(" dbms_sql.parse(c, x, dbms_sql.native);");
			plsqlBlock.append(" EXCEPTION WHEN OTHERS THEN");
			plsqlBlock.append(" error_code := SQLCODE; error_msg := SQLERRM; error_position := dbms_sql.last_error_position() + 1;");
			plsqlBlock.append(" dbms_lob.createtemporary(b_x, FALSE); dbms_lob.createtemporary(c_x, FALSE);");
			plsqlBlock.append(" dest_offset := 1; src_offset := 1; lang_context := 0;");
			// The statement is converted to a BLOB, and only its first error_position units are
			// converted back into a CLOB. LENGTH of that CLOB then turns the reported offset into
			// a character count for error_position.
			plsqlBlock.append(" dbms_lob.converttoblob(b_x, x, dbms_lob.getlength(x), dest_offset, src_offset, 0, lang_context, warning);");
			plsqlBlock.append(" dest_offset := 1; src_offset := 1; lang_context := 0;");
			plsqlBlock.append(" dbms_lob.converttoclob(c_x, b_x, error_position, dest_offset, src_offset, 0, lang_context, warning);");
			plsqlBlock.append(" error_position := LENGTH(c_x);");
			// Both temporary LOBs are freed within the exception handler that created them.
			plsqlBlock.append(" dbms_lob.freetemporary(b_x); dbms_lob.freetemporary(c_x);");
			plsqlBlock.append(" END;");
			plsqlBlock.append(" :2 := error_code;");
			plsqlBlock.append(" :3 := error_msg;");
			plsqlBlock.append(" :4 := error_position;");
			plsqlBlock.append(" END;");

		        ValidateResult result = ValidateResult.valid;
			DsProxyCallableStatement validateStatement = null;
			try {
				validateStatement = dbCon.prepareCall(plsqlBlock.toString());
				// Parameter order must match the placeholders in the block: 1 is the statement, 2
				// is a NUMERIC code, 3 is a VARCHAR message, 4 is a NUMERIC position.
				validateStatement.setString(1, SQLStatement);
				validateStatement.registerOutParameter(2, Types.NUMERIC);
				validateStatement.registerOutParameter(3, Types.VARCHAR);
				validateStatement.registerOutParameter(4, Types.NUMERIC);
	                        validateStatement.execute();

				long errorCode = validateStatement.getLong(2);
				String errorMessage = validateStatement.getString(3);
				long errorPosition = validateStatement.getLong(4);

				// The code is written even on success, so a valid statement leaves error code 0 in
				// the response; message, source and position are set only for a nonzero code.
				response.setErrorCode(errorCode);
				if (errorCode != 0) {
					response.setErrorMessage(errorMessage);
					response.setErrorSource("validateOracleSQLStatement");
					response.setErrorPosition(errorPosition);
					result = ValidateResult.invalid;
				}
			} catch (Exception e) {
				// Reached when the PL/SQL block itself fails. The driver's code is copied as is,
				// without the zero-to--1 mapping used elsewhere, and no position is set.
				String errorMessage = e.getMessage();
				if (e instanceof SQLException) {
					long errorCode = ((SQLException)e).getErrorCode();
					response.setErrorCode(errorCode);
				} else {
					response.setErrorCode(-1L);
				}
				response.setErrorMessage(errorMessage);
				response.setErrorSource("validateOracleSQLStatement");
				result = ValidateResult.invalid;
			} finally {
				try {
					// The callable statement is closed in finally, and close errors are ignored so
					// they cannot override the result.
					if (validateStatement != null) {
						validateStatement.close();
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
		return ValidateResult.unknown;
	}
	/**
	 * Finds Oracle dependencies by wrapping the statement in a view and reading the view's rows in
	 * user_dependencies.
	 */
	static private List<ixvinixPhysActionDep> getOracleStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		// The view name combines the request id with the current milliseconds, so repeated calls
		// for one request get different names.
		String viewName = "vw_DS_" + response.getRequestId() + "_" + System.currentTimeMillis();
		boolean canGetDependencies = true;
		DsProxyCallableStatement dropViewStatement = null;

		try {
			// The WHERE 1=0 wrapper keeps the view empty. The newline before the closing
			// parenthesis stops a trailing "--" comment in the statement from swallowing the ")".
			DsProxyCallableStatement createViewStatement = dbCon.prepareCall("CREATE OR REPLACE VIEW \""+viewName+"\" AS (SELECT 1 huhu FROM ("+SQLStatement+"\n) WHERE 1=0)");
			createViewStatement.execute();
		}
		catch (Exception e) {
                    LOGGER.log(Level.FINE, e.getMessage(), e);
                    canGetDependencies = false;
		}

		if (canGetDependencies) {
			try {
				// Outer-joins all_tables to drop temporary or secondary tables. It then
				// outer-joins all_dependencies on name, owner and the literal type 'SYNONYM', so a
				// synonym is reported as the object it points to. NVL falls back to the direct
				// reference when no synonym matches.
				String depQuery = "SELECT DISTINCT\n       NVL(syn.referenced_owner, drv.referenced_owner) referenced_owner\n     , NVL(syn.referenced_name, drv.referenced_name) referenced_name\n     , NVL(syn.referenced_type, drv.referenced_type) referenced_type\n     , NVL(syn.referenced_link_name, drv.referenced_link_name) referenced_connection\n  FROM (SELECT ud.referenced_owner\n             , ud.referenced_name\n             , ud.referenced_type\n             , ud.referenced_link_name\n             , CASE WHEN atab.temporary = 'Y' OR atab.secondary = 'Y' THEN 'Y' ELSE 'N' END ignore_dependency \n          FROM user_dependencies ud\n             , all_tables atab \n         WHERE ud.name = '" + viewName + "'\n           AND ud.referenced_owner = atab.owner(+)\n           AND ud.referenced_name = atab.table_name(+)\n       ) drv\n     , (SELECT syn.name\n             , syn.owner\n             , 'SYNONYM' syn\n             , TO_CHAR(NULL) syn_connection\n             , syn.referenced_owner\n             , syn.referenced_name\n             , syn.referenced_type\n             , syn.referenced_link_name\n          FROM all_dependencies syn\n       ) syn\n WHERE drv.ignore_dependency = 'N'\n   AND drv.referenced_name = syn.name(+)\n   AND drv.referenced_owner = syn.owner(+)\n   AND drv.referenced_type = syn.syn(+)\n   AND DECODE(drv.referenced_link_name, syn.syn_connection(+), 1, 0) = 1\n";
			    
				DsProxyStatement getDependencyStatement = dbCon.createStatement();
				DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery);
				while (getDependencyResultSet.next()) {
					String referencedOwner 		= getDependencyResultSet.getString("referenced_owner");
					String referencedName 		= dbCon.identifierToLower(getDependencyResultSet.getString("referenced_name"));
					String referencedType 		= getDependencyResultSet.getString("referenced_type");
					String referencedConnection = getDependencyResultSet.getString("referenced_connection");
					// Owner is kept as returned while the name goes through identifierToLower. The
					// schema variable is looked up with the raw owner, so the match in
					// getSchemaVariable depends on its case.
					depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner, referencedType, referencedConnection, getSchemaVariable(dbCon, referencedOwner)));
				}
				getDependencyStatement.close();
			}
			catch (Exception e) {
                            LOGGER.log(Level.FINE, e.getMessage(), e);
                            canGetDependencies = false;
			} finally {
				try {
					// The view is dropped in finally whether or not the catalog query succeeded,
					// and drop failures are ignored. A failed create skips this block, so no drop
					// is tried then.
					dropViewStatement = dbCon.prepareCall("DROP VIEW \""+viewName+"\"");
					dropViewStatement.execute();
				}
				catch (Exception e) {
				}
			}
		}
		// On failure any rows already collected stay in the list, and one "UNKNOWN" entry without
		// name, owner or schema variable is appended after them.
		if (!canGetDependencies) {
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
		}
		return depList;
	}

	/**
	 * PostgreSQL variant of the view-based lookup. The catalog rows are read through pg_depend and
	 * pg_rewrite, and the transaction is rolled back at the end.
	 */
	static private List<ixvinixPhysActionDep> getPostgresStatementDependency(DsProxyConnection dbCon,
			ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		String viewName = "vw_IXVINIX_" + response.getRequestId() + "_" + System.currentTimeMillis();
		boolean canGetDependencies = true;
		DsProxyPreparedStatement dropViewStatement = null;

		try {
			// The derived table gets the alias "a". The trailing newline before ")" keeps a
			// closing line comment from hiding the parenthesis.
			String stmt = "CREATE OR REPLACE VIEW \""+viewName+"\" AS (SELECT 1 huhu FROM ("+SQLStatement+"\n) a WHERE 1=0)";
			DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement(stmt);
			createViewStatement.execute();
		}
		catch (Exception e) {
            LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getPostgresStatementDependency - Cannot create view for validation in database: " + viewName + " = " + SQLStatement);
            LOGGER.log(Level.FINE, e.getMessage(), e);
            canGetDependencies = false;
		}
		if (canGetDependencies) {
			try {
			    // A view's rewrite rule lists the view itself among its dependencies, so the WHERE
			    // clause removes the row where source and dependent are the same relation. Schema
			    // and name come back upper-cased, and the type is reduced to VIEW or TABLE. The
			    // join to information_schema.tables keeps only relations listed there.
			    String depQuery = "SELECT "
			    		+ "DISTINCT UPPER(source_ns.nspname) AS referenced_object_schema,"
		    			+ " UPPER(source_table.relname) AS referenced_object_name,"
		    			+ " CASE WHEN tabs.table_type = 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS referenced_object_type"
		    			+ " FROM pg_depend"
		    			+ " JOIN pg_rewrite"
		    			+ " ON pg_depend.objid = pg_rewrite.oid"
		    			+ " JOIN pg_class as dependent_view"
		    			+ " ON pg_rewrite.ev_class = dependent_view.oid"
		    			+ " JOIN pg_class as source_table"
		    			+ " ON pg_depend.refobjid = source_table.oid"
		    			+ " JOIN pg_namespace dependent_ns"
		    			+ " ON dependent_ns.oid = dependent_view.relnamespace"
		    			+ " JOIN pg_namespace source_ns"
		    			+ " ON source_ns.oid = source_table.relnamespace"
		    			+ " JOIN information_schema.tables tabs"
		    			+ " ON source_ns.nspname = tabs.table_schema"
		    			+ " AND source_table.relname = tabs.table_name"
		    			+ " AND dependent_view.relname = '"+viewName+"'"
		    			+ " AND dependent_ns.nspname = current_schema()"
		    			+ " WHERE NOT (dependent_ns.nspname = source_ns.nspname"
		    			+ " AND dependent_view.relname = source_table.relname)"
		    			;
			    
				DsProxyStatement getDependencyStatement = dbCon.createStatement();
				DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery);
				while (getDependencyResultSet.next()) {
					String referencedOwner 		= getDependencyResultSet.getString("referenced_object_schema");
					String referencedName 		= dbCon.identifierToLower(getDependencyResultSet.getString("referenced_object_name"));
					String referencedType 		= getDependencyResultSet.getString("referenced_object_type");
					depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner,
							referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
				}
				getDependencyStatement.close();
			}
			catch (Exception e) {
				LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getPostgresStatementDependency - Cannot read metadata during validation in database");
	            LOGGER.log(Level.FINE, e.getMessage(), e);
				canGetDependencies = false;
			} finally {
				try {
					// The view is dropped before the rollback; each step ignores its own failure.
					dropViewStatement = dbCon.prepareStatement("DROP VIEW \""+viewName+"\"");
					dropViewStatement.execute();
				}
				catch (Exception e) {
				}
				try {
					// When auto-commit is off, the rollback also discards the uncommitted create
					// and drop.
					dbCon.rollback();
				} catch (Exception e) {}
			}
		}
		if (!canGetDependencies) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getPostgresStatementDependency - Set Result to unknown");
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
		}
		return depList;
	}
	
	/**
	 * Exasol variant. Dependencies are read from exa_all_dependencies for the view in
	 * CURRENT_SCHEMA.
	 */
	static private List<ixvinixPhysActionDep> getExasolStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		String viewName = "vw_IXVINIX_" + response.getRequestId() + "_" + System.currentTimeMillis();
		boolean canGetDependencies = true;

		// try-with-resources closes the create statement; a failure here skips the lookup and also
		// skips the rollback below.
		try (DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement("CREATE OR REPLACE VIEW \""+viewName+"\" AS (SELECT 1 huhu FROM ("+SQLStatement+"\n) WHERE 1=0)");) {

			createViewStatement.execute();
		} catch (Exception e) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getExasolStatementDependency - Cannot create view for validation in database: " + viewName+ " = " + SQLStatement);
            LOGGER.log(Level.FINE, e.getMessage(), e);
			canGetDependencies = false;
		}
		if (canGetDependencies) {
			// The view name is matched exactly as written, so the lookup works only if the view is
			// stored under the same case used in the quoted CREATE.
			String depQuery = "SELECT referenced_object_schema, referenced_object_name, referenced_object_type FROM exa_all_dependencies WHERE object_name = '"+viewName+"' AND object_schema = CURRENT_SCHEMA";
			try (DsProxyStatement getDependencyStatement = dbCon.createStatement();
					DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery);) {	

				while (getDependencyResultSet.next()) {
					String referencedOwner 		= getDependencyResultSet.getString("referenced_object_schema");
					String referencedName 		= dbCon.identifierToLower(getDependencyResultSet.getString("referenced_object_name"));
					String referencedType 		= getDependencyResultSet.getString("referenced_object_type");
					
					depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner, referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
				}
			} catch (Exception e) {
				LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getExasolStatementDependency - Cannot read metadata during validation in database");
	            LOGGER.log(Level.FINE, e.getMessage(), e);
				canGetDependencies = false;
			} finally {
				try {
					// The view is never dropped explicitly; the rollback is the only cleanup, so
					// this relies on the create still being uncommitted. A rollback failure is
					// logged but does not change the result.
					dbCon.rollback();
				} catch (Exception e) {
					LOGGER.fine(
							ixvinixDBValidate.class.getSimpleName()+" getExasolStatementDependency - Rollback error. Cannot drop view during validation in database: "
									+ viewName);
                    LOGGER.log(Level.FINE, e.getMessage(), e);
				}
			}
		}
		if (!canGetDependencies) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getExasolStatementDependency - Set Result to unknown");
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
		}
		return depList;
	}

	/**
	 * Vertica variant. The recursive query follows view-on-view references, so objects under
	 * nested views are reported as well as direct ones.
	 */
	static private List<ixvinixPhysActionDep> getVerticaStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		String viewName = "vw_IXVINIX_" + response.getRequestId() + "_" + System.currentTimeMillis();
		boolean canGetDependencies = true;
		// The statement becomes a derived table with alias x inside an empty view, and the newline
		// guards against a trailing line comment.
		String createView = "CREATE OR REPLACE VIEW \"" + viewName + "\" AS SELECT 1 huhu FROM (" + SQLStatement
				+ "\n) x WHERE 1=0";

		try (DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement(createView);) {
			createViewStatement.execute();
		} catch (Exception e) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getVerticaStatementDependency - Cannot create view for validation in database:\n" + createView);
            LOGGER.log(Level.FINE, e.getMessage(), e);
			canGetDependencies = false;
		}
		if (canGetDependencies) {
			try {
				// The current schema is read first because the dependency query filters on it. An
				// empty result raises an exception, which leads to the UNKNOWN entry.
				String currentSchema = null;
				try (DsProxyStatement getSchemaStatement = dbCon.createStatement();
						DsProxyResultSet getSchemaResultSet = getSchemaStatement.executeQuery("SELECT current_schema() cs");) {
					if (getSchemaResultSet.next()) {
						currentSchema = getSchemaResultSet.getString("cs");
					} else {
						throw new Exception ("Cannot retrieve current schema");
					}
				}
				String depQuery;
				// The anchor takes every direct view-to-table row from view_tables. The recursive
				// part appends whatever each referenced view references in turn, keeping the
				// original view's name. The final join to all_tables supplies the object type and
				// drops references not found there.
				depQuery = "WITH RECURSIVE x(table_name, schema_name, reference_table_name, reference_schema_name) AS "
						+ "(SELECT table_name, table_schema schema_name, reference_table_name, reference_table_schema reference_schema_name FROM v_catalog.view_tables vt "
						+ "UNION ALL SELECT x.table_name, x.schema_name, vt.reference_table_name, vt.reference_table_schema FROM v_catalog.view_tables vt "
						+ "JOIN x ON vt.table_name = x.reference_table_name AND vt.table_schema = x.reference_schema_name) "
						+ "SELECT reference_schema_name referenced_object_schema "
						+ ", reference_table_name referenced_object_name "
						+ ", ref_tabs.table_type referenced_object_type "
						+ "FROM x "
						+ "JOIN v_catalog.all_tables ref_tabs ON x.reference_table_name = ref_tabs.table_name AND x.reference_schema_name = ref_tabs.schema_name "
						+ "WHERE x.table_name = '" + viewName + "' AND x.schema_name = '" + currentSchema + "'";

				try (DsProxyStatement getDependencyStatement = dbCon.createStatement();
						DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery);) {

					while (getDependencyResultSet.next()) {
						String referencedOwner = getDependencyResultSet.getString("referenced_object_schema");
						String referencedName = dbCon
								.identifierToLower(getDependencyResultSet.getString("referenced_object_name"));
						String referencedType = getDependencyResultSet.getString("referenced_object_type");

						depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner,
								referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
					}
				}
			} catch (Exception e) {
				LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getVerticaStatementDependency - Cannot read metadata during validation in database");
	            LOGGER.log(Level.FINE, e.getMessage(), e);
				canGetDependencies = false;
			} finally {
				try {
					// As in the Exasol path, cleanup relies on rollback alone; no DROP is issued.
					dbCon.rollback();
				} catch (Exception e) {
					LOGGER.fine(
							ixvinixDBValidate.class.getSimpleName()+" getVerticaStatementDependency - Rollback error. Cannot drop view during validation in database: "
									+ viewName);
                    LOGGER.log(Level.FINE, e.getMessage(), e);
				}
			}
		}
		if (!canGetDependencies) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" getVerticaStatementDependency - Set Result to unknown");
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
		}
		return depList;
	}

	/**
	 * Teradata variant. The view is committed right after creation, so it must be dropped and
	 * committed again in finally.
	 */
	static private List<ixvinixPhysActionDep> getTeradataStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		// The upper-case prefix matters because the catalog query compares UPPER(t.tvmname)
		// against this name.
		String viewName = "VW_IXVINIX_"+response.getRequestId()+"_"+System.currentTimeMillis();
		boolean canGetDependencies = true;
		DsProxyPreparedStatement dropViewStatement = null;

		try {
			DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement("REPLACE VIEW \"" + viewName + "\" AS SELECT 1 AS huhu FROM (" + SQLStatement + "\n) a WHERE 1 = 0");
			createViewStatement.execute();
			// After this commit the view is persistent. A later failure still reaches the drop in
			// finally, because the create succeeded.
			dbCon.commit();
		} catch (Exception e) {
			canGetDependencies = false;
		}
		if (canGetDependencies) {
			try {
				// DECODE maps table kinds T and O to TABLE and V to VIEW; the WHERE clause limits
				// rows to those three kinds.
				StringBuffer depQuery = new StringBuffer("SELECT UPPER(ta.databasename) AS referenced_object_schema, UPPER(ta.tablename) AS referenced_object_name, DECODE(ta.tablekind, 'T', 'TABLE', 'O', 'TABLE', 'V', 'VIEW') AS referenced_object_type");
				depQuery.append(" FROM dbc.tvm t, dbc.dbase d, dbc.tablesv ta");
				// References are found by text search. An object counts when the view's create
				// text contains "database"."table" for it, compared case-insensitively via NOT CS,
				// with !! as concatenation. The view itself is excluded.
				depQuery.append(" WHERE d.databaseid = t.databaseid AND UPPER(t.tvmname) = '" + viewName + "' AND t.tablekind = 'V' AND ta.tablekind IN ('T', 'V', 'O') AND NOT (ta.databasename = d.databasename AND ta.tablename = t.tvmname) AND t.createtext LIKE '%\"' !! ta.databasename !! '\".\"'!! ta.tablename!! '\"%' (NOT CS);");
	    
				DsProxyStatement getDependencyStatement = dbCon.createStatement();
				DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery.toString());
				while (getDependencyResultSet.next()) {
					String referencedOwner = getDependencyResultSet.getString("referenced_object_schema");
					String referencedName = dbCon.identifierToLower(getDependencyResultSet.getString("referenced_object_name"));
					String referencedType = getDependencyResultSet.getString("referenced_object_type");

					depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner, referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
				}
				getDependencyStatement.close();
			} catch (Exception e) {
				canGetDependencies = false;
			} finally {
				try {
					// The drop uses the name unquoted. It is committed so the removal persists,
					// and any failure is ignored.
					dropViewStatement = dbCon.prepareStatement("DROP VIEW " + viewName + ";");
					dropViewStatement.execute();
					dbCon.commit();
				} catch (Exception e) {}
			}
		}
		if (!canGetDependencies) {
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
		}
		return depList;
	}

	/**
	 * SQL Server variant. The statement itself becomes the view body rather than being wrapped in
	 * a subquery.
	 */
	static private List<ixvinixPhysActionDep> getSQLServerStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = new ArrayList<>();
		String viewName = "VW_IXVINIX_"+response.getRequestId()+"_"+System.currentTimeMillis();
		boolean canGetDependencies = true;
		DsProxyPreparedStatement dropViewStatement = null;

            try {
                // Leading semicolons and whitespace are stripped so the body starts at the query.
                // Example: ";\n  SELECT a FROM t" becomes "SELECT a FROM t".
                String createViewString =  "CREATE VIEW \""+viewName+"\" AS \n" + SQLStatement.replaceAll("^[; \r\n\t]*", "");
                LOGGER.log(Level.FINEST, createViewString);
                DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement(createViewString);
                createViewStatement.execute();
            } catch (Exception e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
		canGetDependencies = false;
            }
            if (canGetDependencies) {
            	try {
                // VIEW_TABLE_USAGE lists the tables and views the new view uses in the current
                // schema and database. The join to TABLES turns the table type into VIEW or TABLE.
                String depQuery = "SELECT "
                + "dep.TABLE_SCHEMA"
                + " AS referenced_object_schema"
                + ", dep.TABLE_NAME"
                + " AS referenced_object_name"
                + ", CASE WHEN UPPER(tab.TABLE_TYPE) LIKE '%VIEW%' THEN 'VIEW' ELSE 'TABLE' END"
                + " AS referenced_object_type"
                + " FROM INFORMATION_SCHEMA.VIEW_TABLE_USAGE dep"
                + ", INFORMATION_SCHEMA.TABLES tab"
                + " WHERE dep.VIEW_NAME = ?"
                + " AND dep.VIEW_SCHEMA = SCHEMA_NAME()"
                + " AND dep.VIEW_CATALOG = DB_NAME()"
                + " AND dep.TABLE_NAME = tab.TABLE_NAME"
                + " AND dep.TABLE_SCHEMA = tab.TABLE_SCHEMA"
                + " AND dep.TABLE_CATALOG = tab.TABLE_CATALOG"
                + "\n";
	    
                DsProxyPreparedStatement getDependencyStatement = dbCon.prepareStatement(depQuery);
                // The view name is bound as a parameter here, while the other dialects place it
                // directly in the query text.
                getDependencyStatement.setString(1, viewName);
                DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery();
                while (getDependencyResultSet.next()) {
                    String referencedOwner = getDependencyResultSet.getString("referenced_object_schema");
                    String referencedName = dbCon.identifierToLower(getDependencyResultSet.getString("referenced_object_name"));
                    String referencedType = getDependencyResultSet.getString("referenced_object_type");
                    depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner, referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
                }
                getDependencyStatement.close();

            } catch (Exception e) {
                canGetDependencies = false;
            } finally {
                try {
                    // The view is dropped in finally without a commit, and errors are ignored.
                    dropViewStatement = dbCon.prepareStatement("DROP VIEW " + viewName + ";");
                    dropViewStatement.execute();
                } catch (Exception e) {}
            }
        }
        if (!canGetDependencies) {
            depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			
        }
        return depList;
    }
	
	/**
	 * Snowflake variant. References come from the GET_OBJECT_REFERENCES table function, and
	 * failures are logged at SEVERE.
	 */
	private static List<ixvinixPhysActionDep> getSnowflakeStatementDependency(DsProxyConnection dbCon,
			ixvinixTransformationAnswer response, String SQLStatement) {
        List<ixvinixPhysActionDep> depList = new ArrayList<>();
        String viewName = "vw_IXVINIX_" + response.getRequestId() + "_" + System.currentTimeMillis();
        boolean canGetDependencies = true;
        // The view name is left unquoted, so Snowflake stores it upper-cased; the lookup below
        // passes the same name through identifierToUpper.
        String createView = "CREATE OR REPLACE VIEW " + viewName + " AS SELECT 1 huhu FROM ("	+ SQLStatement + "\n) x WHERE 1=0";

        try (DsProxyPreparedStatement createViewStatement = dbCon.prepareStatement(createView);) {
			createViewStatement.execute();
		} catch (Exception e) {
			LOGGER.fine(ixvinixDBValidate.class.getSimpleName()+" Cannot create view for validation in database:\n" + createView);
            LOGGER.log(Level.FINE, e.getMessage(), e);
			canGetDependencies = false;
		}
		if (canGetDependencies) {
			try {
				// Database and schema are read in one query. A missing row throws, which ends in
				// the UNKNOWN entry.
				String currentDatabase = null, currentSchema = null;
				try (DsProxyStatement getSchemaStatement = dbCon.createStatement();
						DsProxyResultSet getSchemaResultSet = getSchemaStatement.executeQuery("SELECT CURRENT_DATABASE() AS CDB, CURRENT_SCHEMA() AS CS");) {
					if (getSchemaResultSet.next()) {
						currentDatabase = getSchemaResultSet.getString("CDB");
						currentSchema = getSchemaResultSet.getString("CS");
					} else {
						throw new Exception ("Cannot retrieve current database and schema");
					}
				}
				// Database, schema and view name are all passed through identifierToUpper before
				// being written as literals into the function call.
				String depQuery = ""
						+ "SELECT * FROM "
						+ "TABLE(GET_OBJECT_REFERENCES("
						+ "\nDATABASE_NAME=>'"+dbCon.identifierToUpper(currentDatabase)+"',"
						+ "\nSCHEMA_NAME=>'"+dbCon.identifierToUpper(currentSchema)+"',"
						+ "\nOBJECT_NAME=>'"+dbCon.identifierToUpper(viewName)+"'));\n";

				try (DsProxyStatement getDependencyStatement = dbCon.createStatement();
						DsProxyResultSet getDependencyResultSet = getDependencyStatement.executeQuery(depQuery);) {

					while (getDependencyResultSet.next()) {
						String referencedOwner = getDependencyResultSet.getString("REFERENCED_SCHEMA_NAME");
						String referencedName = dbCon.identifierToLower(getDependencyResultSet.getString("REFERENCED_OBJECT_NAME"));
						String referencedType = getDependencyResultSet.getString("REFERENCED_OBJECT_TYPE");

						depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), referencedName, referencedOwner,
								referencedType, null, getSchemaVariable(dbCon, referencedOwner)));
					}
				}
			} catch (Exception e) {
				LOGGER.severe(ixvinixDBValidate.class.getSimpleName()+" Cannot read metadata during validation in database");
	            LOGGER.log(Level.SEVERE, e.getMessage(), e);
				canGetDependencies = false;
			} finally {
				try {
					// The drop runs in finally whether or not the lookup succeeded, and a failure
					// is logged rather than rethrown.
					DsProxyPreparedStatement dropViewStatement = dbCon.prepareStatement("DROP VIEW " + viewName + ";");
					dropViewStatement.execute();
				} catch (Exception e) {
					LOGGER.severe(ixvinixDBValidate.class.getSimpleName()+" Cannot drop view during validation in database: " + viewName);
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		if (!canGetDependencies) {
			LOGGER.severe(ixvinixDBValidate.class.getSimpleName()+" Set Result to unknown");
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));
                }
		return depList;
	}

	/**
	 * Checks a procedure call by preparing it with prepareCallProcedure and requesting metadata.
	 * Returns true when no exception occurs; otherwise it fills code, message and source in the
	 * response.
	 */
	static public boolean validateProcedureCall(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		// The resulting statement is recorded with a "call " prefix before validation, so it is
		// set even when validation fails.
		response.setResultingStatement("call " + SQLStatement);

                try (DsProxyStatement prepareCall = dbCon.prepareCallProcedure(SQLStatement)) {
			// getMetaData is called through each matching subtype; a statement of neither type is
			// accepted without a metadata call.
			if (prepareCall instanceof DsProxyCallableStatement) {
				((DsProxyCallableStatement)prepareCall).getMetaData();
			}
			if (prepareCall instanceof DsProxyPreparedStatement) {
				((DsProxyPreparedStatement)prepareCall).getMetaData();
			}
                        return true;
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			if ((errorMessage == null) || (errorMessage.length() == 0)) {
				errorMessage = "Unknown Error during Validation";
			}
			long errorCode = -1L;
			if (e instanceof SQLException) {
				errorCode = ((SQLException)e).getErrorCode();
				// A zero driver code becomes -1, as in the other paths, so a failure never reports
				// 0.
				if (errorCode == 0) {
					errorCode = -1L;
				}
			}
			response.setErrorCode(errorCode);
			response.setErrorMessage(errorMessage);
			response.setErrorSource("validateProcedureCall");
			return false;
		}
	}

	/**
	 * Entry point for query validation. Returns true only when the final result is valid, because
	 * the fallback below turns every unknown into valid or invalid.
	 */
	static public boolean validateSQLStatement(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		// The statement is recorded before validation, so the response keeps it even when the
		// check fails.
		response.setResultingStatement(SQLStatement);

		ValidateResult result;

        String databaseProductName = dbCon.getDatabaseProductName();
        LOGGER.log(Level.FINEST, "validateSQLStatement: databaseProductName = " + databaseProductName);
        // Product names are compared exactly and case-sensitively. Any other name, including the
        // dependency-only dialects, goes straight to the generic check.
        if ("Oracle".equals(databaseProductName)) {
                result = validateOracleSQLStatement(dbCon, response, SQLStatement);
        } else if ("EXASolution".equals(databaseProductName)) {
                result = validateExasolSQLStatement(dbCon, response, SQLStatement);
        } else if ("Microsoft SQL Server".equals(databaseProductName)) {
            	result = validateSQLServerStatement(dbCon, response, SQLStatement);
        } else if ("PostgreSQL".equals(databaseProductName)) {
            	result = validatePostgresSQLStatement(dbCon, response, SQLStatement);
        } else {
    		result = ValidateResult.unknown;
        }

		// Generic fallback: a prepare plus metadata request. It is used for unmatched products and
		// when the Oracle probes fail.
		if (result == ValidateResult.unknown) {
			try (DsProxyPreparedStatement prepareCall = dbCon.prepareStatement(SQLStatement)) {
				prepareCall.getMetaData();
				result = ValidateResult.valid;
			} catch (Exception e) {
				String errorMessage = e.getMessage();
	            LOGGER.log(Level.FINE, errorMessage, e);
				if ((errorMessage == null) || (errorMessage.length() == 0)) {
					errorMessage = "Unknown Error during Validation";
				}
				long errorCode = -1L;
				if (e instanceof SQLException) {
					errorCode = ((SQLException) e).getErrorCode();
					if (errorCode == 0) {
						errorCode = -1L;
					}
				}
				response.setErrorCode(errorCode);
				response.setErrorMessage(errorMessage);
				response.setErrorSource("validateSQLStatement");
				result = ValidateResult.invalid;
			}
		}
		return (result != ValidateResult.invalid);
	}

	static private List<ixvinixPhysActionDep> getStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		SQLStatement = SQLStatement.replaceAll("(?i)/\\*ds-replace-start ([^*]*)\\*/.*?/\\*ds-replace-end\\*/", "$1");

		String databaseProductName = dbCon.getDatabaseProductName();
        LOGGER.log(Level.FINEST, "getStatementDependency: databaseProductName = " + databaseProductName);
        // Each branch returns a newly built list, so callers receive a non-null list.
        if ("Oracle".equals(databaseProductName)) {
			return getOracleStatementDependency(dbCon, response, SQLStatement);
        } else if ("EXASolution".equals(databaseProductName)) {
			return getExasolStatementDependency(dbCon, response, SQLStatement);    
        } else if ("PostgreSQL".equals(databaseProductName)) {
			return getPostgresStatementDependency(dbCon, response, SQLStatement);    
        } else if ("Teradata".equals(databaseProductName)) {
			return getTeradataStatementDependency(dbCon, response, SQLStatement);    
        } else if ("Vertica Database".equals(databaseProductName)) {
			return getVerticaStatementDependency(dbCon, response, SQLStatement);    
        } else if ("Microsoft SQL Server".equals(databaseProductName)) {
			return getSQLServerStatementDependency(dbCon, response, SQLStatement);    
        } else  if ("Snowflake".equals(databaseProductName)) {
			return getSnowflakeStatementDependency(dbCon, response, SQLStatement);    
		} else {
			// Unsupported products get a list holding just one "UNKNOWN" entry for the
			// connection's database id.
			List<ixvinixPhysActionDep> depList = new ArrayList<>();
			depList.add(new ixvinixPhysActionDep(dbCon.getDatabaseID(), null, null, "UNKNOWN", null));			

			return depList;
		}
	}

	/**
	 * Two entries count as the same when name, owner, type name and server id are all equal, with
	 * nulls compared null-safely; other fields are ignored. This is a linear scan of depList.
	 */
	static private boolean hasEntry(List<ixvinixPhysActionDep> depList, ixvinixPhysActionDep dep) {
		boolean result = false;
		for (ixvinixPhysActionDep entry : depList) {
			if (Objects.equals(entry.getName(), dep.getName())  &&
				Objects.equals(entry.getOwner(), dep.getOwner()) && 
				Objects.equals(entry.getTypeName(), dep.getTypeName()) && 
				Objects.equals(entry.getServerId(), dep.getServerId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Merges newDepList into oldDepList in place and returns oldDepList, so that list must be
	 * modifiable. A null old list returns the new list itself.
	 */
	static protected List<ixvinixPhysActionDep> updateDependency(List<ixvinixPhysActionDep> oldDepList, List<ixvinixPhysActionDep> newDepList) {
		if (oldDepList == null) {
			return newDepList;
		}
		if (newDepList != null) {
			// Each added entry becomes visible to hasEntry for the next one, so duplicates within
			// newDepList are also dropped. Example: old [A], new [B, B, A] gives [A, B].
			newDepList.forEach(dep -> {
				if (!hasEntry(oldDepList, dep)) {
					oldDepList.add(dep);
				}
			});
		}
		return oldDepList;
	}

	/**
	 * Adds the statement's dependencies to those already in the response instead of replacing
	 * them.
	 */
	static public void updateStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> oldDepList = response.getDependencyList();
		List<ixvinixPhysActionDep> newDepList = getStatementDependency(dbCon, response, SQLStatement);

		newDepList = updateDependency(oldDepList, newDepList);

		// An empty merged list is stored as null rather than as an empty list.
		if (newDepList.size() > 0) {
			response.setDependencyList(newDepList);
		} else {
			response.setDependencyList(null);
		}
	}
	
	/**
	 * Replaces the response's dependency list with the statement's dependencies, or null if none
	 * were found.
	 */
	static public void setStatementDependency(DsProxyConnection dbCon, ixvinixTransformationAnswer response, String SQLStatement) {
		List<ixvinixPhysActionDep> depList = getStatementDependency(dbCon, response, SQLStatement);

		if (depList.size() > 0) {
			response.setDependencyList(depList);
		} else {
			response.setDependencyList(null);
		}
	}

	/**
	 * Marks every distinct source server as having unknown dependencies, one "UNKNOWN" entry per
	 * server id.
	 */
	static public void markSourcesAsValidateUnknown(ixvinixTransformationRequest request, ixvinixTransformationAnswer response) {
		// A HashSet collapses repeated server ids, and null ids are skipped; the order of the
		// resulting entries is not defined.
		HashSet<Long> serverList = new HashSet<>();

		if ((request.getAction() != null) && (request.getAction().getSources() != null)) {
			request.getAction().getSources().forEach(action -> {
				Long sid = action.getServerId();
				if (sid != null) {
					serverList.add(sid);
				}
			});
			List<ixvinixPhysActionDep> deps = new LinkedList<>();
			serverList.forEach(sid -> {
				deps.add(new ixvinixPhysActionDep(sid.longValue(), null, null, "UNKNOWN", null));
			});

			// With no usable server id the response's existing dependency list is left as it was.
			if (!deps.isEmpty()) {
				response.setDependencyList(deps);
			}
		}
	}
}
