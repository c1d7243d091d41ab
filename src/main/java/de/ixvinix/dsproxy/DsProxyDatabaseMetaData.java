/*
 * Exposes the driver's database metadata behind a proxy connection. The constructor receives a
 * DsProxyConnection and its physical Connection, fetches the physical metadata once and keeps it.
 * From then on every method except getConnection calls the same-named method on that stored object
 * with unchanged arguments, then returns its result or lets its SQLException propagate.
 * getConnection hands back the proxy connection instead of the driver's. Result sets from the
 * catalog queries are the driver's own objects and are not wrapped; subclasses reach the driver
 * metadata through the protected field.
 */
package de.ixvinix.dsproxy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Wraps the driver's DatabaseMetaData and forwards every call; the database products override
 * the calls their catalog answers differently.
 */
public class DsProxyDatabaseMetaData implements DatabaseMetaData {

	/**
	 * The proxy connection that getConnection hands back; it is stored as given with no null
	 * check, so a null argument only shows up when a caller asks for the connection.
	 */
	private final DsProxyConnection dsProxyConnection;
	/**
	 * Driver metadata fetched from the physical connection at construction; protected so
	 * overriding subclasses can consult or delegate to it, and final so it cannot be swapped for
	 * another connection's metadata afterwards.
	 */
	protected final DatabaseMetaData physicalDatabaseMetaData;

	/**
	 * Calls getMetaData on the physical connection exactly once; if the driver throws, the
	 * SQLException leaves the constructor and no wrapper exists. A null physicalConnection ends in
	 * a NullPointerException here. The two connections are not checked against each other, so the
	 * caller must pass the physical connection that belongs to the given proxy.
	 */
	public DsProxyDatabaseMetaData(DsProxyConnection connection, Connection physicalConnection) throws SQLException {
		this.dsProxyConnection = connection;
		this.physicalDatabaseMetaData = physicalConnection.getMetaData();
	}

	/**
	 * Returns the proxy rather than the driver's connection, so code that walks from metadata back
	 * to its connection keeps going through the proxy layer. The narrower return type is a
	 * covariant override of DatabaseMetaData.getConnection and lets callers use proxy methods
	 * without a cast.
	 */
	@Override
	public DsProxyConnection getConnection() throws SQLException {
		return this.dsProxyConnection;
	}

	/**
	 * Whether unwrapping works is decided by the driver's metadata object alone; this wrapper's
	 * own type is not tested. The result is whatever the driver returns for the requested
	 * interface, or the SQLException it throws when it cannot unwrap.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return this.physicalDatabaseMetaData.unwrap(iface);
	}

	/**
	 * Like unwrap, the answer comes only from the driver's object; keep the two methods in step if
	 * either is changed to take this wrapper into account.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return this.physicalDatabaseMetaData.isWrapperFor(iface);
	}

	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		return this.physicalDatabaseMetaData.allProceduresAreCallable();
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		return this.physicalDatabaseMetaData.allTablesAreSelectable();
	}

	/**
	 * The URL and user name reported are those the driver knows for the physical connection,
	 * passed through unchanged.
	 */
	@Override
	public String getURL() throws SQLException {
		return this.physicalDatabaseMetaData.getURL();
	}

	@Override
	public String getUserName() throws SQLException {
		return this.physicalDatabaseMetaData.getUserName();
	}

	/**
	 * Reflects the driver's view of the database; this class keeps no setting that could alter the
	 * answer.
	 */
	@Override
	public boolean isReadOnly() throws SQLException {
		return this.physicalDatabaseMetaData.isReadOnly();
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		return this.physicalDatabaseMetaData.nullsAreSortedHigh();
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		return this.physicalDatabaseMetaData.nullsAreSortedLow();
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		return this.physicalDatabaseMetaData.nullsAreSortedAtStart();
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return this.physicalDatabaseMetaData.nullsAreSortedAtEnd();
	}

	/**
	 * Passed through unchanged, so callers see the real database product name and version behind
	 * the proxy.
	 */
	@Override
	public String getDatabaseProductName() throws SQLException {
		return this.physicalDatabaseMetaData.getDatabaseProductName();
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getDatabaseProductVersion();
	}

	@Override
	public String getDriverName() throws SQLException {
		return this.physicalDatabaseMetaData.getDriverName();
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getDriverVersion();
	}

	/**
	 * These two driver version getters, unlike most here, declare no SQLException, matching the
	 * DatabaseMetaData interface; a failure inside the driver could only surface as an unchecked
	 * exception.
	 */
	@Override
	public int getDriverMajorVersion() {
		return this.physicalDatabaseMetaData.getDriverMajorVersion();
	}

	@Override
	public int getDriverMinorVersion() {
		return this.physicalDatabaseMetaData.getDriverMinorVersion();
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		return this.physicalDatabaseMetaData.usesLocalFiles();
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		return this.physicalDatabaseMetaData.usesLocalFilePerTable();
	}

	/**
	 * The identifier case flags are the driver's; code that quotes or folds names before catalog
	 * lookups should rely on these same answers.
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMixedCaseIdentifiers();
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesUpperCaseIdentifiers();
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesLowerCaseIdentifiers();
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesMixedCaseIdentifiers();
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMixedCaseQuotedIdentifiers();
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesUpperCaseQuotedIdentifiers();
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesLowerCaseQuotedIdentifiers();
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return this.physicalDatabaseMetaData.storesMixedCaseQuotedIdentifiers();
	}

	/**
	 * Forwarded as is; per JDBC the driver returns a single space when identifier quoting is not
	 * supported.
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException {
		return this.physicalDatabaseMetaData.getIdentifierQuoteString();
	}

	/**
	 * The comma-separated keyword and function lists from the driver are returned verbatim, with
	 * no filtering or merging.
	 */
	@Override
	public String getSQLKeywords() throws SQLException {
		return this.physicalDatabaseMetaData.getSQLKeywords();
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		return this.physicalDatabaseMetaData.getNumericFunctions();
	}

	@Override
	public String getStringFunctions() throws SQLException {
		return this.physicalDatabaseMetaData.getStringFunctions();
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		return this.physicalDatabaseMetaData.getSystemFunctions();
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		return this.physicalDatabaseMetaData.getTimeDateFunctions();
	}

	/**
	 * The escape string is the driver's; callers building LIKE patterns for the catalog queries
	 * below must use it to match a literal underscore or percent sign.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException {
		return this.physicalDatabaseMetaData.getSearchStringEscape();
	}

	@Override
	public String getExtraNameCharacters() throws SQLException {
		return this.physicalDatabaseMetaData.getExtraNameCharacters();
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return this.physicalDatabaseMetaData.supportsAlterTableWithAddColumn();
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return this.physicalDatabaseMetaData.supportsAlterTableWithDropColumn();
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		return this.physicalDatabaseMetaData.supportsColumnAliasing();
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return this.physicalDatabaseMetaData.nullPlusNonNullIsNull();
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		return this.physicalDatabaseMetaData.supportsConvert();
	}

	/**
	 * fromType and toType are java.sql.Types constants, forwarded unchanged; no range check is
	 * done here, so unknown codes are left to the driver.
	 */
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return this.physicalDatabaseMetaData.supportsConvert(fromType, toType);
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		return this.physicalDatabaseMetaData.supportsTableCorrelationNames();
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return this.physicalDatabaseMetaData.supportsDifferentTableCorrelationNames();
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return this.physicalDatabaseMetaData.supportsExpressionsInOrderBy();
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOrderByUnrelated();
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		return this.physicalDatabaseMetaData.supportsGroupBy();
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		return this.physicalDatabaseMetaData.supportsGroupByUnrelated();
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return this.physicalDatabaseMetaData.supportsGroupByBeyondSelect();
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		return this.physicalDatabaseMetaData.supportsLikeEscapeClause();
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMultipleResultSets();
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMultipleTransactions();
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		return this.physicalDatabaseMetaData.supportsNonNullableColumns();
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMinimumSQLGrammar();
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCoreSQLGrammar();
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return this.physicalDatabaseMetaData.supportsExtendedSQLGrammar();
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return this.physicalDatabaseMetaData.supportsANSI92EntryLevelSQL();
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return this.physicalDatabaseMetaData.supportsANSI92IntermediateSQL();
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		return this.physicalDatabaseMetaData.supportsANSI92FullSQL();
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return this.physicalDatabaseMetaData.supportsIntegrityEnhancementFacility();
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOuterJoins();
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		return this.physicalDatabaseMetaData.supportsFullOuterJoins();
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return this.physicalDatabaseMetaData.supportsLimitedOuterJoins();
	}

	@Override
	public String getSchemaTerm() throws SQLException {
		return this.physicalDatabaseMetaData.getSchemaTerm();
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		return this.physicalDatabaseMetaData.getProcedureTerm();
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		return this.physicalDatabaseMetaData.getCatalogTerm();
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		return this.physicalDatabaseMetaData.isCatalogAtStart();
	}

	@Override
	public String getCatalogSeparator() throws SQLException {
		return this.physicalDatabaseMetaData.getCatalogSeparator();
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSchemasInDataManipulation();
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSchemasInProcedureCalls();
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSchemasInTableDefinitions();
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSchemasInIndexDefinitions();
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSchemasInPrivilegeDefinitions();
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCatalogsInDataManipulation();
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCatalogsInProcedureCalls();
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCatalogsInTableDefinitions();
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCatalogsInIndexDefinitions();
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions();
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		return this.physicalDatabaseMetaData.supportsPositionedDelete();
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		return this.physicalDatabaseMetaData.supportsPositionedUpdate();
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSelectForUpdate();
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		return this.physicalDatabaseMetaData.supportsStoredProcedures();
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSubqueriesInComparisons();
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSubqueriesInExists();
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSubqueriesInIns();
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSubqueriesInQuantifieds();
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return this.physicalDatabaseMetaData.supportsCorrelatedSubqueries();
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		return this.physicalDatabaseMetaData.supportsUnion();
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		return this.physicalDatabaseMetaData.supportsUnionAll();
	}

	/**
	 * Cursor and statement survival across commit or rollback is reported by the driver; nothing
	 * in this class changes the answer.
	 */
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOpenCursorsAcrossCommit();
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOpenCursorsAcrossRollback();
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOpenStatementsAcrossCommit();
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return this.physicalDatabaseMetaData.supportsOpenStatementsAcrossRollback();
	}

	/**
	 * Per JDBC, a zero from these limit getters means no limit or an unknown limit; each value is
	 * passed through without interpretation.
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxBinaryLiteralLength();
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxCharLiteralLength();
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnNameLength();
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnsInGroupBy();
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnsInIndex();
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnsInOrderBy();
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnsInSelect();
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxColumnsInTable();
	}

	@Override
	public int getMaxConnections() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxConnections();
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxCursorNameLength();
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxIndexLength();
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxSchemaNameLength();
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxProcedureNameLength();
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxCatalogNameLength();
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxRowSize();
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return this.physicalDatabaseMetaData.doesMaxRowSizeIncludeBlobs();
	}

	@Override
	public int getMaxStatementLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxStatementLength();
	}

	@Override
	public int getMaxStatements() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxStatements();
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxTableNameLength();
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxTablesInSelect();
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		return this.physicalDatabaseMetaData.getMaxUserNameLength();
	}

	/**
	 * Returns one of the Connection.TRANSACTION_* constants as the driver reports it.
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		return this.physicalDatabaseMetaData.getDefaultTransactionIsolation();
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsTransactions();
	}

	/**
	 * level is expected to be one of the Connection.TRANSACTION_* constants; the driver decides
	 * how to treat any other value.
	 */
	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return this.physicalDatabaseMetaData.supportsTransactionIsolationLevel(level);
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return this.physicalDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions();
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return this.physicalDatabaseMetaData.supportsDataManipulationTransactionsOnly();
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return this.physicalDatabaseMetaData.dataDefinitionCausesTransactionCommit();
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return this.physicalDatabaseMetaData.dataDefinitionIgnoredInTransactions();
	}

	/**
	 * Catalog and pattern arguments pass straight to the driver; per JDBC a null catalog or schema
	 * pattern does not narrow the search, and patterns use the LIKE wildcards. The ResultSet is
	 * the driver's own object and is not wrapped, so closing it is up to the caller.
	 */
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
	}

	/**
	 * A null types array asks the driver for tables of every type; otherwise only the listed table
	 * types, as named by getTableTypes, are returned.
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		return this.physicalDatabaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, types);
	}

	/**
	 * The no-argument form lists all schemas; the catalog and pattern overload further down goes
	 * to the matching driver method, with no filtering added by the wrapper.
	 */
	@Override
	public ResultSet getSchemas() throws SQLException {
		return this.physicalDatabaseMetaData.getSchemas();
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		return this.physicalDatabaseMetaData.getCatalogs();
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		return this.physicalDatabaseMetaData.getTableTypes();
	}

	/**
	 * Same null and pattern rules as getProcedures, applied by the driver to table and column
	 * names.
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern);
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
	}

	/**
	 * scope is one of the bestRow* constants of DatabaseMetaData and nullable says whether
	 * nullable columns may be included; both go to the driver unchanged.
	 */
	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return this.physicalDatabaseMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return this.physicalDatabaseMetaData.getVersionColumns(catalog, schema, table);
	}

	/**
	 * Takes plain names, not patterns, for schema and table, so the driver matches them as given.
	 */
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return this.physicalDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
	}

	/**
	 * Imported keys describe the keys this table references, exported keys the foreign keys that
	 * reference it; both are driver result sets passed through.
	 */
	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return this.physicalDatabaseMetaData.getImportedKeys(catalog, schema, table);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return this.physicalDatabaseMetaData.getExportedKeys(catalog, schema, table);
	}

	/**
	 * Arguments keep their order: the parent table triple first, then the foreign table triple,
	 * exactly as the driver call expects; swapping the triples would reverse the relationship
	 * searched.
	 */
	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return this.physicalDatabaseMetaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
	}

	/**
	 * Each row describes an SQL type the database supports; nothing is added or removed here.
	 */
	@Override
	public ResultSet getTypeInfo() throws SQLException {
		return this.physicalDatabaseMetaData.getTypeInfo();
	}

	/**
	 * unique limits the result to unique indexes; approximate lets the driver return estimated
	 * statistics instead of exact ones.
	 */
	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return this.physicalDatabaseMetaData.getIndexInfo(catalog, schema, table, unique, approximate);
	}

	/**
	 * type is a ResultSet.TYPE_* constant; this and the visibility and detection checks below all
	 * take the same kind of argument and forward it unchanged.
	 */
	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		return this.physicalDatabaseMetaData.supportsResultSetType(type);
	}

	/**
	 * concurrency is a ResultSet.CONCUR_* constant, judged by the driver together with the type.
	 */
	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return this.physicalDatabaseMetaData.supportsResultSetConcurrency(type, concurrency);
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.ownUpdatesAreVisible(type);
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.ownDeletesAreVisible(type);
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.ownInsertsAreVisible(type);
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.othersUpdatesAreVisible(type);
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.othersDeletesAreVisible(type);
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return this.physicalDatabaseMetaData.othersInsertsAreVisible(type);
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		return this.physicalDatabaseMetaData.updatesAreDetected(type);
	}

	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		return this.physicalDatabaseMetaData.deletesAreDetected(type);
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		return this.physicalDatabaseMetaData.insertsAreDetected(type);
	}

	/**
	 * Feature flags from here on are the driver's answers; the proxy adds no capability of its
	 * own.
	 */
	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		return this.physicalDatabaseMetaData.supportsBatchUpdates();
	}

	/**
	 * types holds java.sql.Types codes such as JAVA_OBJECT, STRUCT or DISTINCT; null asks for all
	 * user-defined types.
	 */
	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return this.physicalDatabaseMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types);
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		return this.physicalDatabaseMetaData.supportsSavepoints();
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		return this.physicalDatabaseMetaData.supportsNamedParameters();
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		return this.physicalDatabaseMetaData.supportsMultipleOpenResults();
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return this.physicalDatabaseMetaData.supportsGetGeneratedKeys();
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern);
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
	}

	/**
	 * holdability is a ResultSet holdability constant; getResultSetHoldability below returns the
	 * driver's default in the same terms.
	 */
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return this.physicalDatabaseMetaData.supportsResultSetHoldability(holdability);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return this.physicalDatabaseMetaData.getResultSetHoldability();
	}

	/**
	 * Database versions come from the server through the driver; the JDBC versions below describe
	 * the specification level the driver implements.
	 */
	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getDatabaseMajorVersion();
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getDatabaseMinorVersion();
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getJDBCMajorVersion();
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		return this.physicalDatabaseMetaData.getJDBCMinorVersion();
	}

	/**
	 * The driver reports which SQLSTATE convention its exceptions follow, as one of the sqlState*
	 * constants of DatabaseMetaData.
	 */
	@Override
	public int getSQLStateType() throws SQLException {
		return this.physicalDatabaseMetaData.getSQLStateType();
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		return this.physicalDatabaseMetaData.locatorsUpdateCopy();
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		return this.physicalDatabaseMetaData.supportsStatementPooling();
	}

	/**
	 * The RowIdLifetime enum value comes from the driver unchanged.
	 */
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return this.physicalDatabaseMetaData.getRowIdLifetime();
	}

	/**
	 * Catalog and schema pattern overload; null arguments do not restrict the result.
	 */
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return this.physicalDatabaseMetaData.getSchemas(catalog, schemaPattern);
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return this.physicalDatabaseMetaData.supportsStoredFunctionsUsingCallSyntax();
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return this.physicalDatabaseMetaData.autoCommitFailureClosesAllResultSets();
	}

	/**
	 * Describes the client info properties the driver supports; the ResultSet is returned
	 * unwrapped like the other catalog queries.
	 */
	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		return this.physicalDatabaseMetaData.getClientInfoProperties();
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getFunctions(catalog, schemaPattern, functionNamePattern);
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
	}

	/**
	 * Pseudo columns are hidden columns such as row identifiers; forwarded with the same null and
	 * pattern rules as getColumns.
	 */
	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return this.physicalDatabaseMetaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	/**
	 * Reports whether the driver returns all generated key columns when asked, passed through like
	 * the rest.
	 */
	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return this.physicalDatabaseMetaData.generatedKeyAlwaysReturned();
	}
}
