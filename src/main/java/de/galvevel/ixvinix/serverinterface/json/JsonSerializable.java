package de.galvevel.ixvinix.serverinterface.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.ixvinix.json.JsonMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class to Deserialize Server messages using a abstract Payload object.
 *
 */
public abstract class JsonSerializable {
	
	/**
	 * Held as a tree so one message can later be converted to whichever payload type the caller
	 * asks for.
	 */
	private JsonNode payload;

	/**
	 * @param payload
	 */
	public JsonSerializable(JsonNode payload) {
		super();
		this.payload = payload;
	}

	/**
	 * Constructor for Object to be set as payload
	 * @param payload
	 */
	public JsonSerializable(Object payload) {
		super();
		// Overloads are chosen by the static type, so a JsonNode held in an Object variable comes
		// here and goes through the mapper rather than being stored as is.
		this.payload = JsonMapper.toJsonNode(payload);
	}

	/**
	 * Constructor for a JSON string to be set as payload
	 * @param payloadJson
	 * @throws IOException 
	 */
	public JsonSerializable(String payloadJson) throws IOException {
		// The text is parsed once into a tree, and the tree constructor does the storing.
		this(JsonMapper.toJsonNode(payloadJson));
	}

	public JsonNode getPayload() {
		return payload;
	}

	public void setPayload(JsonNode payload) {
		this.payload = payload;
	}
	
	/**
	 * Shortcut for static various.
	 * @param jsonServerR
	 * @param clazz
	 * @throws IOException 
	 * @throws JsonMappingException 
	 * @throws JsonParseException 
	 */
	public static <R> R fromJson(String jsonServerR, Class<R> clazz) throws IOException {
		return JsonMapper.fromJson(jsonServerR, clazz);
	}

	public <P> P getPayload(Class<P> payloadClass) throws IOException {
		ObjectMapper om = JsonMapper.objectMapper();
		// A missing payload gives null rather than an exception, so callers must check it.
		if (payload != null) {
			// The tree is read token by token without rendering it to text first, unlike the
			// collection variants below.
			return om.readValue(om.treeAsTokens(payload), payloadClass);
		}
		return null;
	}
	
	public <P> List<P> getPayload(TypeReference<List<P>> typeReference) throws IOException {
		ObjectMapper om = JsonMapper.objectMapper();
		if (payload != null) {
			// The generic element type is only known from the TypeReference, so the tree is
			// rendered to JSON text and parsed again with it.
			return om.readValue(JsonMapper.toJson(payload), typeReference);
		}
		return null;
	}
	
	public <P> Map<Long, P> getMapPayload(TypeReference<Map<Long, P>> typeReference) throws IOException {
		ObjectMapper om = JsonMapper.objectMapper();
		if (payload != null) {
			// JSON object keys are strings, so each key must parse as a Long or the read fails.
			return om.readValue(JsonMapper.toJson(payload), typeReference);
		}
		return null;
	}
	
	public <P> Set<P> getSetPayload(TypeReference<Set<P>> typeReference) throws IOException {
		ObjectMapper om = JsonMapper.objectMapper();
		if (payload != null) {
			return om.readValue(JsonMapper.toJson(payload), typeReference);
		}
		return null;
	}
	
	/**
	 * Shortcut to get directly payload
	 * @param jsonServerR
	 * @param serverRClass
	 * @param payloadClass
	 * @return the payload of the deserialized message
	 * @throws IOException 
	 * @throws JsonMappingException 
	 * @throws JsonParseException 
	 */
	public static <R extends JsonSerializable, P> P getPayload(String jsonServerR, Class<R> serverRClass, Class<P> payloadClass) throws IOException {
		R r = fromJson(jsonServerR, serverRClass);
		return r.getPayload(payloadClass);
	}

	/**
	 * @return this object as JSON String
	 * @throws JsonProcessingException
	 */
	public String toJson() throws JsonProcessingException {
		return JsonMapper.toJson(this);
	}
	
	/**
	 * @return this object as pretty JSON String
	 * @throws JsonProcessingException
	 */
	public String toPrettyJson() throws JsonProcessingException {
		return JsonMapper.toPrettyJson(this);
	}
	
	/**
	 * @return the payload object as JSON String
	 * @throws JsonProcessingException
	 */
	public String payloadToJson() throws JsonProcessingException {
		return JsonMapper.toJson(payload);
	}
	
}
