package de.ixvinix.connectioninfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the repository knows of a connection: the id of its database and the schema names behind
 * the schema keys that statements refer to.
 */
public class ConnectionInfo {

	private final long databaseId;
	private final Map<String, String> schemaNames = new LinkedHashMap<>();

	public ConnectionInfo(long databaseId, Map<String, String> schemaNames) {
		this.databaseId = databaseId;
		this.schemaNames.putAll(schemaNames);
	}

	public long getDatabaseId() {
		return databaseId;
	}

	public Set<String> getSchemaKeys() {
		return schemaNames.keySet();
	}

	public String getSchemaName(String schemaKey) {
		return schemaNames.get(schemaKey);
	}
}
