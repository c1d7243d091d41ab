/*
 * Checks that a DsProxyBatch sends its rows each time batch-size rows are pending and sends the
 * rest on commit or close. Rollback drops the pending rows, and also the rows already sent when
 * auto-commit is off. The generic test runs against in-memory H2 and against the local PostgreSQL
 * from Dsp.
 */
package de.ixvinix.dsproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixvinix.dsproxy.oracle.DsProxyOracleBatch;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class DsProxyBatchTest {

    /**
     * Column list shared by every batch; the order here gives the order of the values in each
     * appended row.
     */
    private static final String[] COLUMNS = { "id", "name" };

    /**
     * Reads the ids in the table in ascending order and joins them, so "124" means rows 1, 2 and 4
     * are stored.
     */
    private static String ids(DsProxyConnection con) throws SQLException {
        StringBuilder ids = new StringBuilder();
        try (DsProxyStatement stmt = con.createStatement(); DsProxyResultSet rs = stmt.executeQuery("SELECT id FROM dsp_b ORDER BY id")) {
            while (rs.next()) {
                ids.append(rs.getInt(1));
            }
        }
        return ids.toString();
    }

    @Test
    void insertsInBatchesOfBatchSize() throws Exception {
        for (String url : List.of("jdbc:h2:mem:dsp_b1", Dsp.PG)) {
            try (DsProxyConnection con = new DsProxyConnection(url, url, Dsp.props())) {
                Dsp.run(con, "DROP TABLE IF EXISTS dsp_b", "CREATE TABLE dsp_b (id INT, name VARCHAR(20))");
                // With batch size 2, the first row stays pending, which is why nothing is visible
                // yet, and the second row sends both.
                DsProxyBatch batch = con.createDsProxyBatch(null, "dsp_b", COLUMNS, 2, false);
                batch.appendRow(new Object[] { 1, "a" });
                assertEquals("", ids(con), url);
                batch.appendRow(new Object[] { 2, null });
                assertEquals("12", ids(con), url);
                batch.appendRow(new Object[] { 3, "c" });
                // the pending row is dropped, the sent ones stay with auto-commit
                batch.rollback();
                batch.appendRow(new Object[] { 4, "d" });
                batch.commit();
                // Rows 1 and 2 were sent before the rollback, row 3 was dropped while pending, and
                // row 4 was sent by commit.
                assertEquals("124", ids(con), url);
                batch.close();

                // Auto-commit goes off before the next batch, so that rollback can undo rows that
                // have already been sent.
                con.setAutoCommit(false);
                // Batch size 1 sends each row as soon as it is appended, so row 5 is visible at
                // once on the same connection.
                batch = con.createDsProxyBatch(null, "dsp_b", COLUMNS, 1, false);
                batch.appendRow(new Object[] { 5, "e" });
                assertEquals("1245", ids(con), url);
                // without auto-commit the sent rows are rolled back as well
                batch.rollback();
                assertEquals("124", ids(con), url);
                batch.appendRow(new Object[] { 6, "f" });
                batch.commit();
                batch.close();
                // Auto-commit is restored before the last read and the DROP, so the connection is
                // left as it was found.
                con.setAutoCommit(true);
                assertEquals("1246", ids(con), url);
                Dsp.run(con, "DROP TABLE dsp_b");
            }
        }
    }

    @Test
    void oracleBatchWithoutBulkInsertsAsTheGenericOne() throws Exception {
        try (DsProxyConnection con = new DsProxyConnection("jdbc:h2:mem:dsp_b2", "jdbc:h2:mem:dsp_b2", Dsp.props())) {
            Dsp.run(con, "CREATE TABLE dsp_b (id INT, name VARCHAR(20))");
            // The Oracle batch is built directly rather than through createDsProxyBatch, so open
            // must be called before rows are appended.
            DsProxyBatch batch = new DsProxyOracleBatch(con, con.getPhysicalCon(), "public", "dsp_b", COLUMNS, 10, false);
            batch.open();
            batch.appendRow(new Object[] { 7, "g" });
            batch.appendRow(new Object[] { 8, "h" });
            // Two rows are fewer than the batch size of 10, so neither has been sent yet.
            assertEquals("", ids(con));
            // close sends the pending rows
            batch.close();
            assertEquals("78", ids(con));
        }
    }
}
