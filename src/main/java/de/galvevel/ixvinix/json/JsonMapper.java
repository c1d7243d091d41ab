/*
 * Holds one shared, preconfigured Jackson ObjectMapper and offers static and instance helpers
 * around it. The helpers read JSON into objects or trees and write objects as compact or indented
 * JSON. Every helper delegates to the same static mapper, so all callers see the same settings,
 * and the instance methods behave the same on any JsonMapper.
 */
package de.galvevel.ixvinix.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;

public class JsonMapper {

    /**
     * Fields of any visibility are mapped without getters, null values are left out of output, and
     * beans with no properties serialise as {}. Unknown input properties are skipped, untyped
     * integers are read as Long, and java.time types are supported.
     */
    private final static ObjectMapper om = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .registerModule(new JavaTimeModule());

    public static ObjectMapper objectMapper() {
        return om;
    }

    public static <T> T fromJson(String jsonRequest, Class<T> clazz) throws IOException {
        return objectMapper().readValue(jsonRequest, clazz);
    }

    public static String toJson(Object o) throws JsonProcessingException {
        return objectMapper().writeValueAsString(o);
    }
    public static String toPrettyJson(Object o) throws JsonProcessingException {
        return objectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(o);
    }

    /**
     * Converts without an intermediate string under the same settings, so null fields are absent
     * from the tree.
     */
    public static JsonNode toJsonNode(Object o) {
        return om.valueToTree(o);
    }

    public static JsonNode toJsonNode(String json) throws IOException {
        return om.readTree(json);
    }

    public <T> T readValue(String string, Class<T> clazz) throws JsonProcessingException {
        return om.readValue(string, clazz);
    }

    public <T> T readValue(String string, TypeReference<T> typeReference) throws JsonProcessingException {
        return om.readValue(string, typeReference);
    }

    /**
     * Indents the output as toPrettyJson does, unlike toJson.
     */
    public String writeValueAsString(Object object) throws JsonProcessingException {
        return om.writerWithDefaultPrettyPrinter().writeValueAsString(object);
    }
}
