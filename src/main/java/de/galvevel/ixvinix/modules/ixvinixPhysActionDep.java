package de.galvevel.ixvinix.modules;

/**
 * A database object that a physical action depends on; typeName "UNKNOWN" with no name means the
 * dependencies on that server could not be found out.
 */
public class ixvinixPhysActionDep {

	private Long serverId;
	private String name;
	private String owner;
	private String typeName;
	private String connection;
	private String schemaVariable;

	public ixvinixPhysActionDep() {
	}

	public ixvinixPhysActionDep(long serverId, String name, String owner, String typeName, String connection) {
		this(serverId, name, owner, typeName, connection, null);
	}

	public ixvinixPhysActionDep(long serverId, String name, String owner, String typeName, String connection,
			String schemaVariable) {
		this.serverId = serverId;
		this.name = name;
		this.owner = owner;
		this.typeName = typeName;
		this.connection = connection;
		this.schemaVariable = schemaVariable;
	}

	public Long getServerId() {
		return serverId;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getConnection() {
		return connection;
	}

	public String getSchemaVariable() {
		return schemaVariable;
	}
}
