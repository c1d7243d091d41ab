package de.ixvinix.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a test keyfile: a key and its value.
 */
public class TestKeyValuePair {

    private final String key;
    private final String value;

    @JsonCreator
    public TestKeyValuePair(@JsonProperty("key") String key, @JsonProperty("value") String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
