/*
 * Checks the in-memory generic CLOB: overwriting at 1-based positions, growing past its end,
 * reading substrings and streams, and truncating. It then passes CLOB values through a prepared
 * statement, an updatable result set and a plain result set over H2, and reads each back as a
 * DsProxyGenericClob.
 */
package de.ixvinix.dsproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixvinix.dsproxy.generic.DsProxyGenericClob;
import de.ixvinix.dsproxy.h2.DsProxyH2Connection;

import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class DsProxyClobTest {

    /**
     * Short form of the factory used by every test here.
     */
    private static DsProxyGenericClob clob(String s) {
        return DsProxyGenericClob.createDsProxyGenericClob(s);
    }

    @Test
    void genericClobOverwritesWithinItsBounds() throws Exception {
        DsProxyGenericClob c = clob("abcdef");
        // Positions are 1-based: writing "XY" at 3 replaces "cd" in "abcdef" and returns 2, the
        // number of characters written.
        assertEquals(2, c.setString(3, "XY"));
        assertEquals("abXYef", c.getContent());
        // Position 7 is length plus one, so the write appends and the content grows to seven
        // characters.
        c.setString(7, "g");
        assertEquals("abXYefg", c.getContent());
        // With a length of 7, position 8 is the last one allowed; 9 leaves a gap and fails, and 0
        // is below the first position.
        assertThrows(SQLException.class, () -> c.setString(9, "x"));
        assertThrows(SQLException.class, () -> c.setString(0, "x"));
        // Writing an empty string writes nothing, and the length stays 7.
        assertEquals(0, c.setString(2, ""));
        assertEquals(7, c.length());
        // An empty string at position 1 leaves the content null with length 0, not an empty
        // string.
        c.setString(1, "");
        assertNull(c.getContent());
        assertEquals(0, c.length());

        DsProxyGenericClob d = clob("12345");
        // Worked case: characters 2 to 4 of "hello" are "ell", and they replace "234" in "12345",
        // giving "1ell5" and a return of 3.
        assertEquals(3, d.setString(2, "hello", 2, 3));
        assertEquals("1ell5", d.getContent());
        // All of "xyz" is written from position 5, which replaces "5" and extends the content to
        // seven characters.
        d.setString(5, "xyz", 1, 3);
        assertEquals("1ellxyz", d.getContent());
        // Starting at the second character, three characters would run past the end of "xyz", and
        // a length of 0 is also refused.
        assertThrows(SQLException.class, () -> d.setString(1, "xyz", 2, 3));
        assertThrows(SQLException.class, () -> d.setString(1, "xyz", 1, 0));
    }

    @Test
    void genericClobReadsAndTruncates() throws Exception {
        DsProxyGenericClob c = clob("abc");
        // The requested length is cut at the end: from position 2 of "abc" only "bc" remains.
        assertEquals("bc", c.getSubString(2, 5));
        // Position 4 is just past the end of "abc", so the result is empty rather than an error.
        assertEquals("", c.getSubString(4, 1));
        assertThrows(SQLException.class, () -> c.getSubString(0, 1));
        // The stream starts at position 2 and holds one character, so the second read hits the
        // end.
        Reader reader = c.getCharacterStream(2, 1);
        assertEquals('b', reader.read());
        assertEquals(-1, reader.read());
        c.truncate(2);
        assertEquals("ab", c.getContent());
        assertThrows(SQLException.class, () -> c.truncate(-1));
        // Truncating to 0 leaves a length of 0 and a stream that is empty at once.
        c.truncate(0);
        assertEquals(0, c.length());
        assertEquals(-1, c.getCharacterStream().read());
    }

    @Test
    void clobColumnThroughTheGenericProvider() throws Exception {
        // H2 here goes through the generic CLOB provider, so every read returns a
        // DsProxyGenericClob.
        try (DsProxyH2Connection con = new DsProxyH2Connection("jdbc:h2:mem:dsp_l1", "jdbc:h2:mem:dsp_l1", Dsp.props())) {
            Dsp.run(con, "CREATE TABLE dsp_l (id INT PRIMARY KEY, c CLOB)");
            try (DsProxyPreparedStatement ps = con.prepareStatement("INSERT INTO dsp_l VALUES (?, ?)")) {
                ps.setInt(1, 1);
                ps.setClob(2, clob("clob text"));
                ps.execute();
                ps.setInt(1, 2);
                // Rows 2 and 4 set null through the two setNull overloads; both read back as null
                // content with length 0.
                ps.setNull(2, Types.CLOB);
                ps.execute();
                ps.setInt(1, 3);
                // A Reader is accepted as the CLOB source, and its text is what row 3 holds until
                // the update.
                ps.setClob(2, new StringReader("from a reader"));
                ps.execute();
                ps.setInt(1, 4);
                ps.setNull(2, Types.CLOB, "CLOB");
                ps.execute();
            }
            // CONCUR_UPDATABLE lets updateClob on the result set replace row 3's reader text in
            // the table.
            try (DsProxyStatement stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                    DsProxyResultSet rs = stmt.executeQuery("SELECT id, c FROM dsp_l WHERE id = 3")) {
                rs.next();
                rs.updateClob(2, clob("updated"));
                rs.updateRow();
            }
            StringBuilder read = new StringBuilder();
            try (DsProxyStatement stmt = con.createStatement(); DsProxyResultSet rs = stmt.executeQuery("SELECT c FROM dsp_l ORDER BY id")) {
                while (rs.next()) {
                    DsProxyGenericClob c = (DsProxyGenericClob) rs.getClob("c");
                    read.append(c.getContent()).append(c.length()).append(';');
                }
            }
            // Worked result: "clob text" has 9 characters, rows 2 and 4 give "null0", and row 3
            // now holds "updated", 7 characters.
            assertEquals("clob text9;null0;updated7;null0;", read.toString());
            try (DsProxyStatement stmt = con.createStatement()) {
                // execute followed by getResultSet must also wrap the CLOB, not just executeQuery.
                stmt.execute("SELECT c FROM dsp_l WHERE id = 1");
                ResultSet rs = stmt.getResultSet();
                rs.next();
                assertEquals("clob text", ((DsProxyGenericClob) rs.getClob(1)).getContent());
            }
        }
    }
}
