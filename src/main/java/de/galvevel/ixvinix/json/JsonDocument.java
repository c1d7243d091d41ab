package de.galvevel.ixvinix.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose members this client does not read: every member is kept as given, in its
 * order, and written back unchanged. Its own field is never a property, even for a mapper that
 * binds fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class JsonDocument {

    private final Map<String, Object> members = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> members() {
        return members;
    }

    @JsonAnySetter
    public void setMember(String name, Object value) {
        members.put(name, value);
    }
}
