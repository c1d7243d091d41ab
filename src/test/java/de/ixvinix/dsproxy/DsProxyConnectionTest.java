/*
 * Checks the dialect connections of dsproxy. Object lookup and column info are checked on H2 and
 * PostgreSQL, and identifier case handling on MariaDB. SQL Server, Snowflake and OpenEdge run over
 * H2, with their system catalogs or functions rebuilt there. For each dialect the tests check how
 * names are folded or quoted, which object types can be looked up, and what the dependency and
 * column queries return.
 */
package de.ixvinix.dsproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.dsproxy.entity.DbObject;
import de.ixvinix.dsproxy.exasol.DsProxyExasolConnection;
import de.ixvinix.dsproxy.h2.DsProxyH2Connection;
import de.ixvinix.dsproxy.mysql.DsProxyMySQLConnection;
import de.ixvinix.dsproxy.openedge.DsProxyOpenEdgeConnection;
import de.ixvinix.dsproxy.snowflake.DsProxySnowflakeConnection;
import de.ixvinix.dsproxy.snowflake.DsProxySnowflakePreparedStatement;
import de.ixvinix.dsproxy.snowflake.DsProxySnowflakeStatement;
import de.ixvinix.dsproxy.sqlserver.DsProxySqlServerConnection;
import de.ixvinix.dsproxy.teradata.DsProxyTeradataConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DsProxyConnectionTest {

    @Test
    void h2ConnectionFindsObjectsInTheCurrentSchema() throws Exception {
        // The extra properties pass through Dsp.props, next to user and password.
        DsProxyH2Connection con = new DsProxyH2Connection("jdbc:h2:mem:dsp_c1", "jdbc:h2:mem:dsp_c1",
                Dsp.props("databaseId", "7", "schema.stage", "PUBLIC"));
        // databaseId and schema.* are kept from H2, which would refuse them
        assertEquals(7L, con.getDatabaseID());
        // A schema.<key> property is read back by its key, "stage".
        assertEquals("PUBLIC", con.getConnectionInfo().getSchemaName("stage"));
        Dsp.run(con, "CREATE TABLE dsp_t (id INT, name VARCHAR(20))", "CREATE VIEW dsp_v AS SELECT id FROM dsp_t",
                "CREATE SEQUENCE dsp_s");
        assertEquals("PUBLIC", con.getCurrentSchema());
        // Type names are matched in any case, and a null schema means the current schema.
        assertTrue(con.objectExists("Table", null, "dsp_t", null));
        // A view is not found when asked for as a table, so the type is part of the match.
        assertFalse(con.objectExists("table", "public", "dsp_v", null));
        assertTrue(con.objectExists("view", "public", "dsp_v", null));
        assertTrue(con.objectExists("sequence", null, "dsp_s", null));
        // For columns the fourth argument names the column inside the table given as the third.
        assertTrue(con.objectExists("column", "public", "dsp_t", "name"));
        assertFalse(con.objectExists("column", null, "dsp_t", "nope"));
        // Object types outside those the connection knows raise SQLFeatureNotSupportedException
        // rather than returning false.
        assertThrows(SQLFeatureNotSupportedException.class, () -> con.objectExists("package", null, "dsp_t", null));
        assertTrue(con.isValid(1));
        con.close();
        // After close, isValid returns false instead of throwing.
        assertFalse(con.isValid(1));
    }

    @Test
    void genericConnectionOnPostgres() throws Exception {
        try (DsProxyConnection con = new DsProxyConnection(Dsp.PG, Dsp.PG, Dsp.props())) {
            Dsp.run(con, "DROP VIEW IF EXISTS dsp_pv", "DROP TABLE IF EXISTS dsp_pt",
                    "CREATE TABLE dsp_pt (id INT, amount NUMERIC(10,2), name VARCHAR(20))",
                    "CREATE VIEW dsp_pv AS SELECT id FROM dsp_pt");
            assertEquals("public", con.getCurrentSchema());
            // unquoted names are looked up in the lower case that PostgreSQL stores
            assertTrue(con.objectExists("table", null, "DSP_PT", null));
            assertFalse(con.objectExists("table", "public", "dsp_pv", null));
            // The type name is again matched in any case, here "VIEW".
            assertTrue(con.objectExists("VIEW", "public", "dsp_pv", null));
            // Column names are folded too, so "AMOUNT" finds amount.
            assertTrue(con.objectExists("column", null, "dsp_pt", "AMOUNT"));
            assertFalse(con.objectExists("column", null, "dsp_pt", "nope"));
            // The generic connection knows no sequences, and it has no dependency statement.
            assertThrows(SQLFeatureNotSupportedException.class, () -> con.objectExists("sequence", null, "dsp_pt", null));
            assertThrows(SQLFeatureNotSupportedException.class, () -> con.getObjectDependencyStatement("'a'"));
            List<String> types = new ArrayList<>();
            con.loadColumnInfo("public", "dsp_pt").forEach(c -> types.add(c.getColumnName() + " " + c.getCompleteType()));
            // The complete type uses PostgreSQL's own names, such as int4 for INT, with precision
            // and scale added where declared.
            assertEquals(List.of("id int4", "amount numeric(10,2)", "name varchar(20)"), types);
            Dsp.run(con, "DROP VIEW dsp_pv", "DROP TABLE dsp_pt");
        }
    }

    @Test
    void mySqlCaseFlagsOnMariaDb() throws Exception {
        try (DsProxyConnection generic = new DsProxyConnection(Dsp.MARIADB, Dsp.MARIADB, Dsp.props());
                DsProxyMySQLConnection con = new DsProxyMySQLConnection(Dsp.MARIADB, Dsp.MARIADB, Dsp.props())) {
            // the driver's defaults: mixed case is quoted and kept, other names get the stored case
            assertEquals("\"Dsp_M\"", generic.identifierToQuoted("Dsp_M"));
            assertEquals("dsp_m", generic.identifierToMetadata("DSP_M"));
            assertEquals("Dsp_M", generic.identifierToMetadata("\"Dsp_M\""));
            // MySQL keeps names as written and never quotes them
            assertEquals("DSP_M", con.identifierToMetadata("DSP_M"));
            assertEquals("Dsp_M", con.identifierToQuoted("Dsp_M"));
            // identifierToQuoted returns the name unquoted for MySQL, so the table is created as
            // Dsp_M.
            Dsp.run(con, "DROP TABLE IF EXISTS Dsp_M", "CREATE TABLE " + con.identifierToQuoted("Dsp_M") + " (Id INT)");
            // The column keeps its written case "Id", because MySQL names are not folded.
            assertEquals("Id", con.loadColumnInfo(null, "Dsp_M").get(0).getColumnName());
            Dsp.run(con, "DROP TABLE Dsp_M");
        }
    }

    @Test
    void dependencyStatementsHoldTheSchemaList() throws Exception {
        String url = "jdbc:h2:mem:dsp_c3";
        // Map values are the expected number of schema-list places in each dialect's dependency
        // statement. The Snowflake connection gets the H2 flag that makes H2 ignore settings it
        // does not know.
        Map<DsProxyConnection, Integer> lists = Map.of(new DsProxyExasolConnection(url, url, Dsp.props()), 2,
                new DsProxyTeradataConnection(url, url, Dsp.props()), 2, new DsProxySqlServerConnection(url, url, Dsp.props()), 2,
                new DsProxySnowflakeConnection(url, url + ";IGNORE_UNKNOWN_SETTINGS=TRUE", Dsp.props()), 1);
        for (Map.Entry<DsProxyConnection, Integer> entry : lists.entrySet()) {
            String sql = entry.getKey().getObjectDependencyStatement("'A','B'");
            // Splitting with limit -1 keeps trailing empty pieces, so n occurrences give exactly
            // n+1 pieces; for example, 2 places give 3.
            assertEquals(entry.getValue() + 1, sql.split("IN \\('A','B'\\)", -1).length, sql);
            // The ${schema_list} placeholder must have been replaced everywhere.
            assertFalse(sql.contains("${schema_list}"));
            entry.getKey().close();
        }
    }

    /** Stands for SQL Server's sys.dm_sql_referenced_entities: the rows of dsp_refs for the object. */
    public static ResultSet referencedEntities(Connection con, String object, String kind) throws SQLException {
        // Returns the dsp_refs rows whose referencing value is the given object, written as
        // "schema.name", for example "s.v1".
        PreparedStatement stmt = con.prepareStatement(
                "SELECT referenced_schema_name, referenced_entity_name FROM dsp_refs WHERE referencing = ?");
        stmt.setString(1, object);
        return stmt.executeQuery();
    }

    @Test
    void sqlServerDepTableOverH2() throws Exception {
        try (DsProxySqlServerConnection con = new DsProxySqlServerConnection("jdbc:h2:mem:dsp_c4", "jdbc:h2:mem:dsp_c4", Dsp.props())) {
            // Builds sys.objects and a sys.dm_sql_referenced_entities alias in H2, so the SQL
            // Server dependency query runs unchanged against the rows here.
            Dsp.run(con, "CREATE SCHEMA sys", "CREATE TABLE sys.objects (name VARCHAR(20), type VARCHAR(2))",
                    "INSERT INTO sys.objects VALUES ('t1', 'U'), ('t2', 'U'), ('v0', 'V')",
                    "CREATE TABLE dsp_refs (referencing VARCHAR(20), referenced_schema_name VARCHAR(20), referenced_entity_name VARCHAR(20))",
                    "INSERT INTO dsp_refs VALUES ('s.v1', 's', 't1'), ('s.v1', 's', 'v0'), ('s.v2', 's', 't1'), ('s.v2', 's', 't2')",
                    "CREATE ALIAS sys.dm_sql_referenced_entities FOR \"" + getClass().getName() + ".referencedEntities\"");
            // v1 references t1, of type U, and v0, of type V; only t1 counts as a table, so it
            // alone is returned with type TABLE.
            DbObject single = con.getObjectDepTable("s", "v1");
            assertEquals("s.t1.TABLE", single.getSchemaName() + "." + single.getObjectName() + "." + single.getTypeName());
            // more than one table: the object itself
            assertEquals("v2", con.getObjectDepTable("s", "v2").getObjectName());
            // v3 has no rows in dsp_refs, and the object itself is returned here too.
            assertEquals("v3", con.getObjectDepTable("s", "v3").getObjectName());
        }
    }

    @Test
    void snowflakeOverH2() throws Exception {
        String url = "jdbc:h2:mem:dsp_c5";
        try (DsProxySnowflakeConnection con = new DsProxySnowflakeConnection(url, url + ";IGNORE_UNKNOWN_SETTINGS=TRUE", Dsp.props())) {
            // Statements created through the Snowflake connection come back as its own wrapper
            // classes.
            assertInstanceOf(DsProxySnowflakeStatement.class, con.createStatement());
            assertInstanceOf(DsProxySnowflakePreparedStatement.class, con.prepareStatement("SELECT 1"));
            Dsp.run(con, "CREATE TABLE dsp_a1 (id INT)", "CREATE TABLE dspxa1 (id INT)");
            // the underscore is no wildcard
            try (ResultSet rs = con.getMetaData().getTables(null, "PUBLIC", "DSP_A1", null)) {
                // Only DSP_A1 may match: DSPXA1 would match too if "_" were a LIKE wildcard.
                assertTrue(rs.next());
                assertEquals("DSP_A1", rs.getString("TABLE_NAME"));
                assertFalse(rs.next());
            }
            assertFalse(con.getMetaData().getProcedures(null, null, "%").next());
            // the cached columns serve each call again
            assertEquals("ID", con.loadColumnInfo("PUBLIC", "DSP_A1").get(0).getColumnName());
            // The second call must return the same column as the first.
            assertEquals("ID", con.loadColumnInfo("PUBLIC", "DSP_A1").get(0).getColumnName());
        }
    }

    @Test
    void openEdgeColumnsFromItsCatalogOverH2() throws Exception {
        try (DsProxyOpenEdgeConnection con = new DsProxyOpenEdgeConnection("jdbc:h2:mem:dsp_c6", "jdbc:h2:mem:dsp_c6", Dsp.props())) {
            // Builds a small sysprogress catalog in H2: one table of type T, one of type S, and
            // columns for both.
            Dsp.run(con, "CREATE SCHEMA sysprogress",
                    "CREATE TABLE sysprogress.systables (owner VARCHAR(20), tbl VARCHAR(20), tbltype VARCHAR(1))",
                    "CREATE TABLE sysprogress.syscolumns (owner VARCHAR(20), tbl VARCHAR(20), col VARCHAR(20), coltype VARCHAR(20),"
                            + " width INT, scale INT, nullflag VARCHAR(1), id INT)",
                    "INSERT INTO sysprogress.systables VALUES ('PUB', 'Customer', 'T'), ('PUB', 'SysCat', 'S')",
                    "INSERT INTO sysprogress.syscolumns VALUES ('PUB', 'Customer', 'Name', 'VARCHAR', 30, 0, 'N', 2),"
                            + " ('PUB', 'Customer', 'Balance', 'numeric', 12, 2, 'Y', 1), ('PUB', 'SysCat', 'X', 'integer', 4, 0, 'Y', 1)");
            // OpenEdge reports the current schema in lower case, "pub".
            assertEquals("pub", con.getCurrentSchema());
            List<String> cols = new ArrayList<>();
            // The lookup is given lower-case names and returns lower-case column names; only
            // Customer's two columns come back, not SysCat's.
            con.loadColumnInfo("pub", "customer").forEach(c -> cols.add(c.getColumnName() + " " + c.getSqlType() + " " + c.getCompleteType()));
            // The test does not rely on row order, so the list is sorted before the compare.
            cols.sort(null);
            // 2 and 12 are java.sql.Types NUMERIC and VARCHAR; the type text keeps the catalog's
            // case, with width and scale added as (12,2) and (30).
            assertEquals(List.of("balance 2 numeric(12,2)", "name 12 VARCHAR(30)"), cols);
            // SysCat has column X in the catalog, yet the pattern "sys%" returns no row.
            ResultSet rs = con.getMetaData().getColumns(null, "pub", "sys%", null);
            assertFalse(rs.next());
            rs.close();
            // Closing this metadata result set also closes the statement behind it.
            assertTrue(rs.getStatement().isClosed());
        }
    }
}
