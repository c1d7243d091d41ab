package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.json.JsonMapper;
import de.ixvinix.util.VersionObject;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import org.hjson.HjsonOptions;
import org.hjson.JsonValue;
import org.hjson.Stringify;

/** Access to a IxviNix file system repository.
 */
public class Repository {

    /** List of all objects in the repository. */
    public List<ObjectEntry> objectList;

    /** We start with an empty object list. */
    public Repository() {
        // List order is the deployment order used by deploy.
        objectList = new LinkedList<>();
    }

    /** A single entry in the object list: table, view, sequence etc ... */
    public static class ObjectEntry {

        /** Format version - for now a constant 1. */
        Integer dsdbFormat;

        /** Current deplyoment type (current|always|version). */
        String deploymentType;

        /** The current version. */
        VersionEntry current;

        /** A list of all, older versions. */
        List<VersionEntry> versions;

        /** Default, empty object.  */
        public ObjectEntry() {
            // current stays null until it is set.
            dsdbFormat = 1;
            // deploy deploys nothing for values other than current, always or version.
            deploymentType = "current";
            versions = new ArrayList<>();
        }

        /** Return the current version list entry. */
        public VersionEntry getCurrent() {
            return current;
        }

        /** Set the current version list entry. */
        public void setCurrent(VersionEntry ve) {
            current = ve;
        }

        public String getDeploymentType() {
            return deploymentType;
        }

        public void setDeploymentType(String deploymentType) {
            this.deploymentType = deploymentType;
        }

        /** Deploy the object to the target database.
         * @param deployer Database connect, knows about deployment rules inside the target DB (tables only, drop before add etc).
         * @param oldVersion Version of the object in the target DB (null, if it does not exist and must be added).
         * @return The new, highest version after the deployment (or {@code null} if nothing is deployed).
         */
        public String deploy(Deployer deployer, String oldVersion) throws Exception {

            // not yet existing? 
            if (oldVersion == null) {
                current.deploy(deployer);
                return current.getVersion();
            }

            if ("current".equals(deploymentType)) {
                // The current version is deployed, if it is newer than the current DB version. Nothing is deployed otherwise.
                if (current.compareToVersion(oldVersion) > 0) {
                    current.deploy(deployer);
                    return current.getVersion();
                }
            } else {
                if ("always".equals(deploymentType)) {
                    // Always deploy 'current'.
                    current.deploy(deployer);
                    return current.getVersion();
                } else {
                    if ("version".equals(deploymentType)) {
                        // Deploy all versions, which are newer than the current DB version.
                        if ((versions == null) || (versions.size() == 0)) {
                            // Only this version (no older versions yet) - deploy this one only if it is higher than current DB version.
                            if (current.compareToVersion(oldVersion) > 0) {
                                current.deploy(deployer);
                                return current.getVersion();
                            }
                        } else {

                            // Does the target object really exist (as a prerequisite to retrieve the correct version)?
                            if (!targetObjectExists(deployer)) {
                                // Object does not exist, thus has to be created with the current version.
                                current.deploy(deployer);
                                return current.getVersion();
                            }

                            // Object exists - normal procedure: deploy all newer object. 
                            return deployNewer(deployer, oldVersion);
                        }
                    }
                }
            }
            return null;
        }

        /** Check, if the target object already exists before trying to upgrade.
         * @param deployer Deployer, which is visiting a specific target object. This is used to determine if the target object already exists.
         * @return {@code true}, if the target object exists. {@code false}, if it must be created first.
         */
        boolean targetObjectExists(Deployer deployer) throws Exception {
            // Any check required at all? Maybe there is no 'current' at this object list entry?
            if (current == null) {
                return false;
            }

            // Any optional drops in the versioning?
            List<ObjectSpec> specs = current.getOptionalDrop();
            // An empty or missing drop list gives nothing to check, so the target is taken to
            // exist and deployNewer runs.
            if ((specs == null) || specs.isEmpty()) {
                // The versioning of the current does not maintain any target objects for checking inside the target DB. 
                return true; // assume, it is there.
            }
            for (ObjectSpec spec : specs) {
                // Every spec must exist; the first missing one decides.
                if (!deployer.exists(spec)) {
                    // If one target object does not exist, return false for the whole operation.
                    return false;
                }
            }
            // After checking all targets the object is assumed to exist.
            return true;
        }

        /** If 'deploy all' is the target, when the current is part of the deployment this method is called
         * to deploy all versions, which are newer than the target database.
         * @param deployer Database connection and knowledge (in case specifics have to be learned).
         * @param oldVersion Version of the target object.
         * @return The current version if anything was deployed, or null if nothing is deployed.
         */
        public String deployNewer(Deployer deployer, String oldVersion) throws Exception {

            // Step 1: Order by version.
            List<VersionEntry> sortedList = versions.stream().sorted((a,b) -> a.compareToVersion(b.getVersion())).collect(Collectors.toList());

            // Step 2: Deploy all, higher than the DB version. 
            boolean somethingDeployed = false;
            for (VersionEntry ve : sortedList) {
                    
                // Deploy this version - if it is newer than that of the target object.
                if (ve.compareToVersion(oldVersion) > 0) {
                    ve.deploy(deployer);
                    somethingDeployed = true;
                }
            }

            // Step 3: Return the current version as the 'highest'.
            if (somethingDeployed) {
                // current's version is returned even when the highest deployed entry has another
                // label.
                return current.getVersion();
            } else {
                return null;
            }
        }

        /** Append a version entry to the versions list.
         * Order is not defined internally and must be sorted, if required. */
        public void addVersion(VersionEntry ve1) {
            if (versions == null) {
                // A new list is created only when versions was set to null; otherwise entries go
                // into whatever list is present.
                versions = new Vector<>();
            } 
            versions.add(ve1);
        }

        public void setVersions(List<VersionEntry> versions) {
            this.versions = versions;
        }

        public List<VersionEntry> getVersions() {
            return versions;
        }

        /** The IxviNixDb format version, currently always 1.
         */
        public Integer getDsdbFormat() {
            return dsdbFormat;
        }

    }

    /** A single entry in the versions list. 
     * This is deserialized - not downward referencing to the ObjectEntry.
     */
    public static class VersionEntry {

        /** Version label, used for ordering and comparison. */
        String version;

        /** Objects, which will be dropped at deployment, if they exist before deployment of the object. 
         * 'null' if nothing is dropped before deployment.
         */
        List<ObjectSpec> optionalDrop;

        /** List of all statements executed to deploy the object. */
        List<String> statements;

        /** List of statements executed, if the object does not exist.
         */
        List<ObjectSpecStatement> statementsIfNotExists;

        /** Name of the table (optionally with schema, dot-separated) whose versioning is applied at deployment. */
        String tableVersioning;

        /** List of constant data being inserted as final step. */
        List<DataEntry> data;

        public VersionEntry() {
            // Entries without a version label get "0".
            version = "0";
        }
        
        // default public getter/setter for all JSON attributes

        public List<ObjectSpec> getOptionalDrop() {
            return optionalDrop;
        }

        public void setOptionalDrop(List<ObjectSpec> optionalDrop) {
            this.optionalDrop = optionalDrop;
        }

        public List<String> getStatements() {
            return statements;
        }

        public void setStatements(List<String> statements) {
            this.statements = statements;
        }

        public List<ObjectSpecStatement> getStatementsIfNotExists() {
            return statementsIfNotExists;
        }

        public void setStatementsIfNotExists(List<ObjectSpecStatement> statementsIfNotExists) {
            this.statementsIfNotExists = statementsIfNotExists;
        }

        public String getTableVersioning() {
            return tableVersioning;
        }

        public List<DataEntry> getData() {
            return data;
        }

        public void setData(List<DataEntry> data) {
            this.data = data;
        }

        /** Define an object, which will be dropped before this version is deployed (=> might be another object than
         * the object(s) in this version). 
         */
        public void addObjectSpec(ObjectSpec ds) {
            if (optionalDrop == null) {
                optionalDrop = new Vector<>();
            }
            optionalDrop.add(ds);
        }

        /** Deploy this version of the repository entry.
         * @param deployer Database connection and knowledge (in case specifics have to be learned).
         */
        public void deploy(Deployer deployer) throws Exception {

            // Check, if any objects must be dropped.
            if (optionalDrop != null) {
                // Order is fixed: drops, plain statements, conditional statements, table
                // versioning, then data, so data lands in objects made by earlier steps. An
                // exception stops the remaining steps, and earlier steps are not undone here.
                for (ObjectSpec dropSpec : optionalDrop) {
                    deployer.dropObject(dropSpec);
                }
            }

            // Any static statements to execute against the dataabse (e.g. creating tables, views, sequences, types ...).
            if (statements != null) {
                for (String stmnt : statements) {
                    deployer.executeStatement(null, stmnt);
                }
            }

            // Statements to execute against the target database only if the specified object does not exist.
            if (statementsIfNotExists != null) {
                for (ObjectSpecStatement ds : statementsIfNotExists) {
                    // Existence is checked when this point is reached, after the plain statements
                    // ran, so an object they created counts as existing.
                    if (!deployer.exists(ds)) {
                        for (String stmnt : ds.getStatements()) {
                            deployer.executeStatement(null, stmnt);
                        }
                    }
                }
            }

            // Any table versioning for non-deployed target objects?
            if (tableVersioning != null) {
                // Limit 2 splits at the first dot only: "s.t" gives schema s and table t, "a.b.c"
                // gives schema a and table "b.c", and "t" has no schema.
                String parts[] = tableVersioning.split("\\.", 2);
                if (parts.length == 1) {
                    // no schema
                    deployer.applyVersioning(null, tableVersioning);
                } else {
                    deployer.applyVersioning(parts[0], parts[1]);
                }
            }

            // Any fixed data to insert into the specified objects?
            if (data != null) {
                for (DataEntry de : data) {
                    deployer.insertData(de);
                }
            }
        }

        public void addStatement(String s) {
            if (statements == null) {
                statements = new Vector<>();
            }
            statements.add(s);
        }

        /** Add a static statement to execute against the target database in case the specified DB object does not 
         * exist before the deploy operation.
         */
        public void addStatementIfNotExists(ObjectSpec obj, String s) {
            if (statementsIfNotExists == null) {
                statementsIfNotExists = new Vector<>();
            }
            for (ObjectSpecStatement o : statementsIfNotExists) {
                // ObjectSpec.equals compares only type and name, so this matches a plain
                // ObjectSpec. Statements for the same object collect in call order.
                if (o.equals(obj)) {
                    // We add to an existing list of statements for the object.
                    o.getStatements().add(s);
                    return;
                }
            }

            // If we reach this line, we are adding a new object spec with statements.
            ObjectSpecStatement o = new ObjectSpecStatement(obj.getType(), obj.getObject(), new Vector());
            o.getStatements().add(s);
            statementsIfNotExists.add(o);
        }

        /** Define constant data entries to be inserted into a table (in any order, this happens as last step of
         * the deployment of this version).
         * @param d One table of per data entry (with tablename and column list).
         */
        public void addData(DataEntry d) {
            if (data == null) {
                data = new Vector<>();
            }
            data.add(d);
        }

        /** Our version label. */
        public String getVersion() {
            return version;
        }

        /** Set the version label. */
        public void setVersion(String version) {
            this.version = version;
        }

        /** Compare our version to another one.
         * @return: =0 if both versions are equal, >0 if 'other' is lower, <0 if 'other' is higher. 
         */
        public int compareToVersion(String oldVersion) {
            // Any version label may be passed; the parameter name only reflects its use in deploy.
            VersionObject myVersion = new VersionObject(version);
            VersionObject otherVersion = new VersionObject(oldVersion);
            return myVersion.compareTo(otherVersion);
        }

        /** Set the table versioning part to build the version table separate from the mapped repository objects. 
         * @param tableVersioning Full qualified name - potentially dot-separated wuth schema and table name).
         */
        public void setTableVersioning(String tableVersioning) {
            this.tableVersioning = tableVersioning;
        }
    }

    /** Data can be specified as constant data (part of the DDL installations). 
     */
    public static class DataEntry {

        /** The target object. Maybe full qualified: "schema.object_name" or only "object_name".
         */
        String target;

        /** Column names of the rows to insert. */
        List<String> columns;

        /** List of rows to insert. We store the "string" representation of those values.
         */
        List<List<String>> rows;

        /** Define the table, which the iniital data should be loaded into, and its column list. */
        public DataEntry(String t, List<String> c) {
            target = t;
            columns = c;
            // Each row holds string values in the order of columns.
            rows = new Vector<>();
        }

        /** Add a list of values.
         * @param  v A row of values in the order of the column list.
         */
        public void addRow(List<String> v) {
            // Row length is not checked against the column list.
            rows.add(v);
        }

        /** Default, empty object (JSON). */
        public DataEntry() {
        }

        public List<String> getColumns() {
            return columns;
        }

        public String getTarget() {
            return target;
        }

        public List<List<String>> getRows() {
            return rows;
        }
    }

    /** Reference to a database object by type and name, e.g. declared as 'optional drop' to drop it before
     * the deployment.
     */
    public static class ObjectSpec {

        /** Type of object to drop before deployment ('table', 'view' etc ...). 
         */
        String type;

        /** Name of the object. */
        String object;

        public ObjectSpec() {
        }

        /** Definining request like: Drop the 'sequence object ...' */
        public ObjectSpec(String t, String o) {
            type = t;
            object = o;
        }

        public String getType() {
            return type;
        }

        public String getObject() {
            return object;
        }

        /** Tests, if two *optionalDrop* objects have the same type and object name. Used to combine statements to an existing *optionalDrop*. */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (! (o instanceof ObjectSpec)) {
                return false;
            }
            ObjectSpec other = (ObjectSpec) o;
            // Objects.equals tolerates null fields, so two specs with null type and name are
            // equal. Because of instanceof, an ObjectSpecStatement can equal a plain ObjectSpec.
            return Objects.equals(this.getType(), other.getType()) && Objects.equals(this.getObject(), other.getObject());
        }
    }

    /** Simple statement to execute, if the specified object does not exist.
     */
    public static class ObjectSpecStatement extends ObjectSpec {

        /** List of statements to execute, if the object does not exist.
         */
        List<String> statements;

        public ObjectSpecStatement() {
        }

        public ObjectSpecStatement(String t, String o, List<String> v) {
            super(t,o);
            statements = v;
        }

        public List<String> getStatements() {
            return statements;
        }

    }

    /** A repository can be written to a HJSON file at any time.
     * @param filename Target file to write the repository to. Warning: Will be overwritten in any case.
     */
    public void persist(String filename) throws IOException {
        // An existing file is truncated before writing.
        try (FileOutputStream fso = new FileOutputStream(filename)) {
            persist(fso);
        }
    }

    /** Write repository to a connected data stream. */
    public void persist(OutputStream fso) throws IOException {

        // Transition to HJSON by using JSON first.
        String json = JsonMapper.toJson(this);
        // JSON text is valid Hjson, so this parse turns the mapper output into a tree that Hjson
        // can write.
        JsonValue jv = JsonValue.readHjson(json);

        // Output default format.
        HjsonOptions opts = new HjsonOptions();
        // Closing the writer also closes the caller's stream. With no charset given, it encodes
        // with the platform default.
        try (Writer wr = new OutputStreamWriter(fso)) {
            jv.writeTo(wr, opts);
        }
    }

    /** Read a repository from a connected data stream.
     */
    public static Repository read(Reader rdr) throws IOException {

        // Read as HJSON and convert to plain JSON text to resolve variables before parsing.
        JsonValue jv = JsonValue.readHjson(rdr);
        // PLAIN gives JSON text, and the placeholder is removed from that text in keys and values
        // alike: "${object_schema}t" becomes "t".
        String jvString = jv.toString(Stringify.PLAIN);

        // Global variable support (currently only ${object_schema}, which is removed).
        jvString = jvString.replaceAll("\\$\\{object_schema}", "");

        // Parse to repository format afterwards with all variables resolved. 
        return JsonMapper.objectMapper().readValue(jvString, Repository.class);
    }

    /** Read a repository from HJSON file.
     */
    public static Repository read(String filename) throws IOException {
        // FileReader decodes with the platform default charset.
        try (FileReader rdr = new FileReader(filename)) {
            return read(rdr);
        }
    }

    /** Appends the entries of a second repository to this one.
     * @return This object, which receives the new entries.
     */
    public Repository append(Repository repToAdd) {

        // Copy entries from right 'repToAdd' to left 'this'.
        for (ObjectEntry e : repToAdd.objectList) {
            // Entries are added by reference, so both repositories share the same ObjectEntry
            // objects.
            addObject(e);
        }
        return this;
    }

    /** Append an object entry.
     */
    public void addObject(ObjectEntry oe) {
        objectList.add(oe);
    }

    /** Deploy all objects in this repository (database initialization and upgrade).
     */
    public String deploy(Deployer deployer, String oldVersion) throws Exception {
        String deployedVersion = null;

        for (ObjectEntry e : objectList) {

            // oldVersion == version of the target database.
            String version = e.deploy(deployer, oldVersion);

            // Collect deployment -> return the first non-null deployed version.
            if (deployedVersion == null) {
                deployedVersion = version;
            }
        }
        return deployedVersion;
    }
}
