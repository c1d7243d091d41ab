/*
 * Shared settings for the dsproxy tests. props builds connection properties from the user and
 * password in the test keyfile plus any extra key and value pairs. run executes SQL statements in
 * order on one statement of a given connection.
 */
package de.ixvinix.dsproxy;

import de.ixvinix.test.TestKeyfileReader;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** Connection settings of the dsproxy tests: user and password from the test keyfile. */
final class Dsp {

    /**
     * Local PostgreSQL and MariaDB databases that the tests on real servers connect to.
     */
    static final String PG = "jdbc:postgresql://localhost:5432/ixvinix";
    static final String MARIADB = "jdbc:mariadb://localhost:3306/ixvinix";

    /**
     * Entries are read in pairs, key then value; an odd count makes the last key read past the end
     * of the array.
     */
    static Properties props(String... entries) throws Exception {
        TestKeyfileReader keys = new TestKeyfileReader("/de/ixvinix/test/dsp_keys.json");
        Properties info = new Properties();
        info.setProperty("user", keys.readConnectionDetails("db.user"));
        info.setProperty("password", keys.readConnectionDetails("db.password"));
        // Extra entries are set after user and password, so a pair with either key replaces the
        // keyfile value.
        for (int i = 0; i < entries.length; i += 2) {
            info.setProperty(entries[i], entries[i + 1]);
        }
        return info;
    }

    /**
     * Each statement runs in the order given, and the first failure stops the rest and closes the
     * statement.
     */
    static void run(DsProxyConnection con, String... sqls) throws SQLException {
        try (Statement stmt = con.createStatement()) {
            for (String sql : sqls) {
                stmt.execute(sql);
            }
        }
    }
}
