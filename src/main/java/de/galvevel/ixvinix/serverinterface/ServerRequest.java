package de.galvevel.ixvinix.serverinterface;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.serverinterface.json.JsonSerializable;

import java.io.IOException;

/**
 * A request to the server or to a module; the payload depends on the command.
 */
public class ServerRequest extends JsonSerializable {

	private long requestId;
	private String command;
	/**
	 * Name of a java.util.logging level the module should log with, may be null.
	 */
	private String loglevel;

	public ServerRequest() {
		super((JsonNode) null);
	}

	public ServerRequest(Object payload) {
		super(payload);
	}

	public static ServerRequest fromJson(String json) throws IOException {
		return JsonMapper.fromJson(json, ServerRequest.class);
	}

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}
}
