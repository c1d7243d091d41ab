/*
 * Stands between an application and a JDBC driver. The constructor strips the proxy's own entries
 * from the properties, opens the driver connection and reads the driver's identifier-case
 * behaviour, which setters can then change. Statements, callable statements, metadata and batches
 * are created as proxies over the same physical connection, clobs go through a replaceable
 * provider, and every other Connection method forwards unchanged. The identifier helpers turn
 * user-written names into the form the catalog stores or the form SQL needs, and objectExists and
 * loadColumnInfo apply them before querying DatabaseMetaData. Product subclasses can override the
 * factory methods and the dependency hooks.
 */
package de.ixvinix.dsproxy;

import de.ixvinix.connectioninfo.ConnectionInfo;
import de.ixvinix.dsproxy.entity.DbObject;
import de.ixvinix.dsproxy.generic.DsProxyGenericClobProvider;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wraps a driver Connection. Every Connection call is forwarded to the physical connection;
 * statements, result sets, metadata and clobs are handed out as proxies. The subclasses of the
 * database products override what their product knows better: identifier case, object lookup
 * and dependency queries.
 */
public class DsProxyConnection implements Connection {

	/** Entry of the properties that holds the database id; kept from the driver. */
	public static final String DATABASE_ID = "databaseId";
	/** Prefix of the entries "schema.&lt;key&gt;" that name the schema of a schema key; kept from the driver. */
	public static final String SCHEMA_PREFIX = "schema.";

	/**
	 * Every proxy this connection creates receives this same driver connection, and close()
	 * forwards only to it.
	 */
	protected final Connection physicalConnection;
	private final String url;
	private final ConnectionInfo connectionInfo;
	private final String databaseProductName;
	/**
	 * Not final: it starts as the generic provider and can be replaced. Callers read it at each
	 * clob operation, so a replacement applies from the next call on.
	 */
	private DsProxyClobProvider dsProxyClobProvider;
	/**
	 * true wraps procedure calls in JDBC escape braces, and false sends plain CALL text; see
	 * prepareCallProcedure.
	 */
	private boolean useEscapeSyntaxForCall = true;
	private boolean neverChangeCaseStyle = false;
	/**
	 * These flags start from the driver's metadata. Together with quoteMixedCase and
	 * neverChangeCaseStyle, they decide how identifierToMetadata converts unquoted names.
	 */
	private boolean supportsIdentifierCase;
	private boolean storesUpperCaseIdentifiers;
	private boolean quoteMixedCase;

	/**
	 * Opens the physical connection. The case flags start from what the driver reports.
	 *
	 * @param url         URL as sent from an application.
	 * @param physicalUrl Physical URL to be used to connect to the database.
	 * @param info        Properties as sent by the application.
	 * @throws SQLException The connection cannot be opened
	 */
	public DsProxyConnection(String url, String physicalUrl, Properties info) throws SQLException {
		this.url = url;
		Properties physicalInfo = new Properties();
		Map<String, String> schemaNames = new LinkedHashMap<>();
		// Stays 0 when the properties hold no databaseId.
		long databaseId = 0;
		// Splits the application's properties three ways: databaseId is parsed as a long, each
		// schema.<key> entry is stored under the key without its prefix, and everything else goes
		// to the driver. For example, schema.main=APP maps main to APP. stringPropertyNames also
		// includes the defaults of info. A databaseId that is not a number throws
		// NumberFormatException, not SQLException.
		for (String key : info.stringPropertyNames()) {
			if (key.equals(DATABASE_ID)) {
				databaseId = Long.parseLong(info.getProperty(key));
			} else if (key.startsWith(SCHEMA_PREFIX)) {
				schemaNames.put(key.substring(SCHEMA_PREFIX.length()), info.getProperty(key));
			} else {
				physicalInfo.setProperty(key, info.getProperty(key));
			}
		}
		this.connectionInfo = new ConnectionInfo(databaseId, schemaNames);
		// The driver sees only the filtered properties, so databaseId and the schema entries never
		// reach it.
		this.physicalConnection = DriverManager.getConnection(physicalUrl, physicalInfo);
		DatabaseMetaData metaData = this.physicalConnection.getMetaData();
		this.databaseProductName = metaData.getDatabaseProductName();
		// quoteMixedCase starts equal to supportsMixedCaseQuotedIdentifiers, so a driver without
		// that support gets no quoting of mixed-case names until setQuoteMixedCase is called.
		this.storesUpperCaseIdentifiers = metaData.storesUpperCaseIdentifiers();
		this.supportsIdentifierCase = metaData.supportsMixedCaseQuotedIdentifiers();
		this.quoteMixedCase = this.supportsIdentifierCase;
		// Created last, when the physical connection and every other field are already set, since
		// the provider keeps a reference to this connection.
		this.dsProxyClobProvider = new DsProxyGenericClobProvider(this);
	}

	public Connection getPhysicalCon() {
		return this.physicalConnection;
	}

	public ConnectionInfo getConnectionInfo() {
		return this.connectionInfo;
	}

	public long getDatabaseID() {
		return this.connectionInfo.getDatabaseId();
	}

	public String getDatabaseProductName() {
		return this.databaseProductName;
	}

	public DsProxyClobProvider getDsProxyClobProvider() {
		return this.dsProxyClobProvider;
	}

	/**
	 * The clob calls of statements and of this connection fetch the provider at each use, so a new
	 * provider also affects statements that are already open.
	 */
	public void setDsProxyClobProvider(DsProxyClobProvider dsProxyClobProvider) {
		this.dsProxyClobProvider = dsProxyClobProvider;
	}

	public void setUseEscapeSyntaxForCall(boolean useEscapeSyntaxForCall) {
		this.useEscapeSyntaxForCall = useEscapeSyntaxForCall;
	}

	/** The database compares identifiers by case: names are never converted. */
	public void setNeverChangeCaseStyle(boolean neverChangeCaseStyle) {
		this.neverChangeCaseStyle = neverChangeCaseStyle;
	}

	/** The database keeps quoted identifiers in their case, so unquoted names get its stored case. */
	public void setSupportsIdentifierCase(boolean supportsIdentifierCase) {
		this.supportsIdentifierCase = supportsIdentifierCase;
	}

	/** Unquoted identifiers are stored in upper case (else lower case). */
	public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
		this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
	}

	/** Names in mixed case are quoted, so they keep their case. */
	public void setQuoteMixedCase(boolean quoteMixedCase) {
		this.quoteMixedCase = quoteMixedCase;
	}

	/**
	 * Requires a length above 1, so a lone double quote does not count as quoted; two quote
	 * characters count as a quoted empty name.
	 */
	private static boolean isQuoted(String identifier) {
		return identifier.length() > 1 && identifier.startsWith("\"") && identifier.endsWith("\"");
	}

	/**
	 * True only when the name contains both cases: Orders is mixed, ORDERS and orders are not, and
	 * 123, with no letters, is not either.
	 */
	private static boolean isMixedCase(String identifier) {
		return !identifier.equals(identifier.toUpperCase()) && !identifier.equals(identifier.toLowerCase());
	}

	/**
	 * The name as the catalog holds it: a quoted name without its quotes; a name kept as written
	 * when case is never changed, not supported, or when it is in mixed case and gets quoted; any
	 * other in the case the database stores unquoted names.
	 */
	public String identifierToMetadata(String identifier) {
		if (identifier == null) {
			return null;
		}
		// The quotes are stripped and each doubled quote inside becomes one, so "a""b" gives a"b;
		// a quoted name is never case-converted.
		if (isQuoted(identifier)) {
			return identifier.substring(1, identifier.length() - 1).replace("\"\"", "\"");
		}
		// With case supported, upper-case storage and quoteMixedCase all set, Orders is returned
		// unchanged while orders becomes ORDERS. With neverChangeCaseStyle set, or without case
		// support, every unquoted name stays as written.
		if (this.neverChangeCaseStyle || !this.supportsIdentifierCase || (this.quoteMixedCase && isMixedCase(identifier))) {
			return identifier;
		}
		return this.storesUpperCaseIdentifiers ? identifier.toUpperCase() : identifier.toLowerCase();
	}

	/**
	 * The name as written in SQL: a mixed-case name in double quotes when quoteMixedCase is set,
	 * any other as it is.
	 */
	public String identifierToQuoted(String identifier) {
		// Quotes only a mixed-case name that is not yet quoted, and only when quoteMixedCase is
		// set, doubling any inner quotes: Orders becomes "Orders", while orders, ORDERS and null
		// come back as given.
		if (identifier == null || isQuoted(identifier) || !(this.quoteMixedCase && isMixedCase(identifier))) {
			return identifier;
		}
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Only neverChangeCaseStyle stops the conversion; the case-support and storage flags are not
	 * consulted here.
	 */
	public String identifierToLower(String identifier) {
		return (identifier == null || this.neverChangeCaseStyle) ? identifier : identifier.toLowerCase();
	}

	public String identifierToUpper(String identifier) {
		return (identifier == null || this.neverChangeCaseStyle) ? identifier : identifier.toUpperCase();
	}

	/**
	 * The createStatement overloads get their object from this factory, and
	 * createDsProxyPreparedStatement likewise backs prepareStatement, so a subclass that overrides
	 * them changes every such statement handed out. prepareCall builds its statement directly
	 * instead.
	 */
	public DsProxyStatement createDsProxyStatement() throws SQLException {
		return new DsProxyStatement(this, this.physicalConnection);
	}

	public DsProxyPreparedStatement createDsProxyPreparedStatement() throws SQLException {
		return new DsProxyPreparedStatement(this, this.physicalConnection);
	}

	/**
	 * getMetaData goes through this factory, so every call builds a new proxy.
	 */
	public DsProxyDatabaseMetaData createDsProxyDatabaseMetaData() throws SQLException {
		return new DsProxyDatabaseMetaData(this, this.physicalConnection);
	}

	/**
	 * Opens a batch that inserts rows into the table.
	 */
	public DsProxyBatch createDsProxyBatch(String schemaName, String tableName, String[] columnNames, int batchSize, boolean useBulk) throws SQLException {
		// The batch is opened before it is returned; if open throws, the caller gets the exception
		// and no batch.
		DsProxyBatch dsProxyBatch = new DsProxyBatch(this, this.physicalConnection, schemaName, tableName, columnNames, batchSize, useBulk);
		dsProxyBatch.open();
		return dsProxyBatch;
	}

	/**
	 * Wraps a driver result set; a null result set gives an empty one.
	 */
	public DsProxyResultSet createResultSet(DsProxyStatement statement, ResultSet resultSet) {
		return new DsProxyResultSet(this, statement, resultSet);
	}

	/**
	 * Prepares the call of a procedure, given as "name(arguments)".
	 */
	public DsProxyStatement prepareCallProcedure(String sql) throws SQLException {
		// For sql p(1), this prepares {call p(1)} by default, or CALL p(1) once escape syntax is
		// turned off; the text is inserted as given, without quoting.
		return this.prepareCall(this.useEscapeSyntaxForCall ? "{call " + sql + "}" : "CALL " + sql);
	}

	/**
	 * Reads the schema from the driver each time, so a setSchema call takes effect at once;
	 * objectExists uses it when no schema is given.
	 */
	public String getCurrentSchema() throws SQLException {
		return this.getSchema();
	}

	/**
	 * Looks a table, view or column up through DatabaseMetaData, in the current schema when schema
	 * is null. Other types are not supported here.
	 */
	public boolean objectExists(String type, String schema, String object, String column) throws SQLException {
		// type is matched ignoring case. column yields null table types, which selects getColumns
		// below, and any other type throws before the database is queried. A null type throws
		// NullPointerException.
		String[] tableTypes = switch (type.toLowerCase()) {
			case "table" -> new String[] { "TABLE" };
			case "view" -> new String[] { "VIEW" };
			case "column" -> null;
			default -> throw new SQLFeatureNotSupportedException("Method objectExists for type \"" + type + "\" not implemented");
		};
		// The current schema is used as the driver reports it, while a given schema is first
		// converted by identifierToMetadata.
		String schemaName = (schema == null ? this.getCurrentSchema() : this.identifierToMetadata(schema));
		DatabaseMetaData metaData = this.getMetaData();
		// The names go to DatabaseMetaData as patterns, so _ and % inside them act as wildcards.
		try (ResultSet rs = (tableTypes == null)
				? metaData.getColumns(null, schemaName, this.identifierToMetadata(object), this.identifierToMetadata(column))
				: metaData.getTables(null, schemaName, this.identifierToMetadata(object), tableTypes)) {
			// Returns true when at least one row matches; try-with-resources closes the result set
			// either way.
			return rs.next();
		}
	}

	/**
	 * Statement that reads the dependencies of the objects within the schemas, given as a comma
	 * separated list of quoted names; only the database products know it.
	 */
	public String getObjectDependencyStatement(String schemas) throws SQLException {
		// Always throws here; a product subclass supplies the statement.
		throw new SQLFeatureNotSupportedException("Method getObjectDependencyStatement not implemented");
	}

	/**
	 * The table that stands behind an object; here the object itself.
	 */
	public DbObject getObjectDepTable(String schemaName, String objectName) throws SQLException {
		// Returns the given names with type TABLE, without querying the database.
		return new DbObject(schemaName, objectName, "TABLE");
	}

	/**
	 * Columns of a table in their order, from DatabaseMetaData.getColumns.
	 */
	public List<DsProxyColumn> loadColumnInfo(String schemaName, String tableName) throws SQLException {
		List<DsProxyColumn> columns = new ArrayList<>();
		// A null schema stays null after identifierToMetadata, so the driver searches every
		// schema, and same-named tables from different schemas end up in one list.
		try (ResultSet rs = this.getMetaData().getColumns(null, this.identifierToMetadata(schemaName), this.identifierToMetadata(tableName), null)) {
			while (rs.next()) {
				// getInt gives 0 for a NULL COLUMN_SIZE or DECIMAL_DIGITS, and getCompleteType
				// then returns the bare type name because size is not above 0. The rows keep the
				// driver's order.
				columns.add(new DsProxyColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
						rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS")));
			}
		}
		return columns;
	}

	@Override
	public DsProxyStatement createStatement() throws SQLException {
		// Each overload creates the proxy through the factory, then opens the driver statement
		// with the given options before returning it.
		DsProxyStatement statement = this.createDsProxyStatement();
		statement.open();
		return statement;
	}

	@Override
	public DsProxyStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		DsProxyStatement statement = this.createDsProxyStatement();
		statement.open(resultSetType, resultSetConcurrency);
		return statement;
	}

	@Override
	public DsProxyStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		DsProxyStatement statement = this.createDsProxyStatement();
		statement.open(resultSetType, resultSetConcurrency, resultSetHoldability);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql, resultSetType, resultSetConcurrency);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql, autoGeneratedKeys);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql, columnIndexes);
		return statement;
	}

	@Override
	public DsProxyPreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		DsProxyPreparedStatement statement = this.createDsProxyPreparedStatement();
		statement.open(sql, columnNames);
		return statement;
	}

	@Override
	public DsProxyCallableStatement prepareCall(String sql) throws SQLException {
		// Built directly rather than through a factory, then opened with the SQL; the three
		// prepareCall overloads differ only in the options they pass to open.
		DsProxyCallableStatement statement = new DsProxyCallableStatement(this, this.physicalConnection);
		statement.open(sql);
		return statement;
	}

	@Override
	public DsProxyCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		DsProxyCallableStatement statement = new DsProxyCallableStatement(this, this.physicalConnection);
		statement.open(sql, resultSetType, resultSetConcurrency);
		return statement;
	}

	@Override
	public DsProxyCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		DsProxyCallableStatement statement = new DsProxyCallableStatement(this, this.physicalConnection);
		statement.open(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		return statement;
	}

	@Override
	public DsProxyDatabaseMetaData getMetaData() throws SQLException {
		return this.createDsProxyDatabaseMetaData();
	}

	@Override
	public DsProxyClob createClob() throws SQLException {
		// Only clobs go through the provider; createBlob, createNClob and createSQLXML below
		// return driver objects.
		return this.dsProxyClobProvider.createClob();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// unwrap and isWrapperFor ask only the driver connection, so they answer for its classes
		// and not for this proxy.
		return this.physicalConnection.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return this.physicalConnection.isWrapperFor(iface);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return this.physicalConnection.nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.physicalConnection.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return this.physicalConnection.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		this.physicalConnection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		this.physicalConnection.rollback();
	}

	@Override
	public void close() throws SQLException {
		// Closes only the driver connection; this class keeps no list of the proxies it handed
		// out.
		this.physicalConnection.close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return this.physicalConnection.isClosed();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		this.physicalConnection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return this.physicalConnection.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		this.physicalConnection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return this.physicalConnection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		this.physicalConnection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return this.physicalConnection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return this.physicalConnection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		this.physicalConnection.clearWarnings();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return this.physicalConnection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		this.physicalConnection.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		this.physicalConnection.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return this.physicalConnection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return this.physicalConnection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return this.physicalConnection.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		this.physicalConnection.rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		this.physicalConnection.releaseSavepoint(savepoint);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return this.physicalConnection.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return this.physicalConnection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return this.physicalConnection.createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return this.physicalConnection.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		this.physicalConnection.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		this.physicalConnection.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return this.physicalConnection.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return this.physicalConnection.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return this.physicalConnection.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return this.physicalConnection.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		// Forwarded to the driver, and visible to getCurrentSchema, which asks the driver again.
		this.physicalConnection.setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return this.physicalConnection.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		this.physicalConnection.abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		this.physicalConnection.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return this.physicalConnection.getNetworkTimeout();
	}
}
