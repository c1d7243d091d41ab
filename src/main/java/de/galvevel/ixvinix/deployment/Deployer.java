package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;

/**
 * The target database of a {@link Repository} deployment: runs the steps of a version entry there.
 */
public interface Deployer {

    /** Drop the object if it exists. */
    void dropObject(ObjectSpec spec) throws Exception;

    /** Execute a statement, in the given schema or the current one if {@code schema} is null. */
    void executeStatement(String schema, String statement) throws Exception;

    /** @return {@code true} if the object exists in the target database. */
    boolean exists(ObjectSpec spec) throws Exception;

    /** Apply the table versioning of a table ({@code schema} null for the current schema). */
    void applyVersioning(String schema, String table) throws Exception;

    /** Insert the rows of the data entry into its target table. */
    void insertData(DataEntry data) throws Exception;
}
