package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.dsproxy.DsProxyPreparedStatement;
import de.ixvinix.dsproxy.DsProxyStatement;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/** Deploys onto the database of a DsProxy connection. Object names are "object" or "schema.object"
 * (split at the first dot); their existence is checked with {@link DsProxyConnection#objectExists}.
 */
public class DsProxyDeployer implements Deployer {

    private final DsProxyConnection connection;

    public DsProxyDeployer(DsProxyConnection connection) {
        this.connection = connection;
    }

    /** Runs "DROP type name" if the object exists. */
    @Override
    public void dropObject(ObjectSpec spec) throws SQLException {
        if (exists(spec)) {
            executeStatement(null, "DROP " + spec.getType().toUpperCase() + " " + spec.getObject());
        }
    }

    /** Runs the statement; a schema is made the connection's current one for this statement only. */
    @Override
    public void executeStatement(String schema, String statement) throws SQLException {
        String previous = connection.getSchema();
        if (schema != null) {
            connection.setSchema(connection.identifierToMetadata(schema));
        }
        try (DsProxyStatement stmt = connection.createStatement()) {
            stmt.execute(statement);
        } finally {
            if (schema != null) {
                connection.setSchema(previous);
            }
        }
    }

    @Override
    public boolean exists(ObjectSpec spec) throws SQLException {
        String[] parts = spec.getObject().split("\\.", 2);
        return parts.length == 1 ? connection.objectExists(spec.getType(), null, parts[0], null)
                : connection.objectExists(spec.getType(), parts[0], parts[1], null);
    }

    /** Builds the version table of the table apart from the repository objects: "{table}_version" in
     * the same schema, made as an empty copy of the table's columns if it does not exist yet.
     */
    @Override
    public void applyVersioning(String schema, String table) throws SQLException {
        String versionTable = table + "_version";
        if (!connection.objectExists("table", schema, versionTable, null)) {
            executeStatement(schema, "CREATE TABLE " + versionTable + " AS SELECT * FROM " + table + " WHERE 1 = 0");
        }
    }

    /** Inserts the rows with one INSERT whose values are parameters, each given to the driver as the
     * type of its column.
     */
    @Override
    public void insertData(DataEntry data) throws SQLException {
        List<String> columns = data.getColumns();
        String sql = "INSERT INTO " + data.getTarget() + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        try (DsProxyPreparedStatement stmt = connection.prepareStatement(sql)) {
            ParameterMetaData parameters = stmt.getParameterMetaData();
            int[] sqlTypes = new int[columns.size()];
            for (int i = 0; i < sqlTypes.length; i++) {
                sqlTypes[i] = parameters.getParameterType(i + 1);
            }
            for (List<String> row : data.getRows()) {
                for (int i = 0; i < row.size(); i++) {
                    if (row.get(i) == null) {
                        stmt.setNull(i + 1, sqlTypes[i]);
                    } else {
                        stmt.setObject(i + 1, row.get(i), sqlTypes[i]);
                    }
                }
                stmt.executeUpdate();
            }
        }
    }
}
