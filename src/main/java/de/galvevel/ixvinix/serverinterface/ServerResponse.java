/*
 * A normal answer is built from a request id and a payload. An error answer is built from a
 * request id and a ServerError. fromJson rebuilds either form through JsonMapper.
 */
package de.galvevel.ixvinix.serverinterface;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.serverinterface.json.JsonSerializable;

import java.io.IOException;
import java.util.Map;

/**
 * The answer to a {@link ServerRequest}: a payload, or an error, plus optional debug data keyed by
 * {@link ChannelType} names.
 */
public class ServerResponse extends JsonSerializable {

	private long requestId;
	private ServerError error;
	private Map<String, String> debugData;

	public ServerResponse() {
		// The cast selects the JsonNode constructor of JsonSerializable, so the response starts
		// with a null payload node.
		super((JsonNode) null);
	}

	public ServerResponse(long requestId, Object payload) {
		super(payload);
		this.requestId = requestId;
	}

	public static ServerResponse fromJson(String json) throws IOException {
		return JsonMapper.fromJson(json, ServerResponse.class);
	}

	/**
	 * Uses the no-argument constructor, so an error response has no payload, only a request id and
	 * an error.
	 */
	public static ServerResponse errorResponse(long requestId, int code, String source, String details,
			StackTraceElement[] stackTrace) {
		ServerResponse response = new ServerResponse();
		response.requestId = requestId;
		response.error = new ServerError(code, source, details, stackTrace);
		return response;
	}

	/**
	 * The error message is the exception's class and message.
	 */
	public static ServerResponse exceptionResponse(long requestId, int code, String source, Exception e) {
		// toString gives the class name, then ": message" when the message is not null, for
		// example "java.io.IOException: disk full".
		return errorResponse(requestId, code, source, e.toString(), e.getStackTrace());
	}

	/**
	 * Only an error response, or parsed JSON that has an error, gives true.
	 */
	public boolean hasErrorOnServerOccurred() {
		return error != null;
	}

	public long getRequestId() {
		return requestId;
	}

	public ServerError getError() {
		return error;
	}

	public Map<String, String> getDebugData() {
		return debugData;
	}

	/**
	 * debugData stays null unless it is set here after construction.
	 */
	public void setDebugData(Map<String, String> debugData) {
		this.debugData = debugData;
	}
}
