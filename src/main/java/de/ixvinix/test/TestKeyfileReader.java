/*
 * Loads a JSON resource of key/value pairs into a map once, in the constructor, and then answers
 * each readConnectionDetails lookup from that map alone, throwing SQLException for keys it does
 * not hold.
 */
package de.ixvinix.test;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.connectioninfo.ConnectionReader;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader object, which returns keys read from a keyfile resource.
 */
public class TestKeyfileReader extends ConnectionReader {

    private Map<String, String> tokenMap;

    /**
     * Constructor
     * 
     * @param keyfileName String with the file name of keys for testing
     * @throws StreamReadException
     * @throws DatabindException
     * @throws IOException
     */
    public TestKeyfileReader(String keyfileName) throws StreamReadException, DatabindException, IOException {
        // A resource name without a leading slash is resolved relative to this class's package.
        InputStream is = this.getClass().getResourceAsStream(keyfileName);
        ObjectMapper objectMapper = new ObjectMapper();
        // The resource must hold a JSON array whose elements bind to TestKeyValuePair.
        TestKeyValuePair[] keyValuePairs = objectMapper.readValue(is, TestKeyValuePair[].class);
        tokenMap = new HashMap<>();
        for(TestKeyValuePair keyValuePair: keyValuePairs) {
            // On duplicate keys the later array element wins.
            tokenMap.put(keyValuePair.getKey(), keyValuePair.getValue());
        }
    }

    @Override
    public String readConnectionDetails(String key) throws SQLException {
        String token = tokenMap.get(key);
        // A key stored with a null value is rejected the same way as an absent key.
        if(token == null) {
            throw new SQLException("Unknown key specified");
        }
        return token;
    }
    
}
