/*
 * Describes one object that an action reads or writes. Its values come only from the six-argument
 * constructor, since there are no setters. The no-argument constructor leaves every field null.
 */
package de.galvevel.ixvinix.entity.validate;

/**
 * A data object (table, view...) that an {@link Action} reads or writes, on one server.
 */
public class ObjectDs {

	private Long objectId;
	/**
	 * The ids are boxed Longs, so any of them can be null. serverId ties the object to one server.
	 */
	private Long serverId;
	private Long objectTypeId;
	private String objectName;
	private String objectOwner;
	private String schemaVariable;

	public ObjectDs() {
	}

	public ObjectDs(Long objectId, Long serverId, Long objectTypeId, String objectName, String objectOwner,
			String schemaVariable) {
		this.objectId = objectId;
		this.serverId = serverId;
		this.objectTypeId = objectTypeId;
		this.objectName = objectName;
		this.objectOwner = objectOwner;
		this.schemaVariable = schemaVariable;
	}

	public Long getObjectId() {
		return objectId;
	}

	public Long getServerId() {
		return serverId;
	}

	public Long getObjectTypeId() {
		return objectTypeId;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getObjectOwner() {
		return objectOwner;
	}

	public String getSchemaVariable() {
		return schemaVariable;
	}
}
