/*
 * Checks that TestKeyfileReader reads connection details from the dsp_keys.json resource and
 * throws SQLException for a key it lacks.
 */
package de.ixvinix.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class TestKeyfileReaderTest {

    @Test
    void readsKeysOfTheResourceAndFailsOnAnUnknownKey() throws Exception {
        TestKeyfileReader reader = new TestKeyfileReader("dsp_keys.json");
        assertEquals("ixvinix", reader.readConnectionDetails("db.user"));
        // the later entry of a key wins
        assertEquals("ixvinix", reader.readConnectionDetails("db.password"));
        // db.host is absent from the resource, so the lookup throws.
        assertThrows(SQLException.class, () -> reader.readConnectionDetails("db.host"));
    }
}
