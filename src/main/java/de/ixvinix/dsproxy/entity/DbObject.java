/*
 * Holds a database object's schema, name and type as strings, set only through the constructor and
 * read back through getters.
 */
package de.ixvinix.dsproxy.entity;

public class DbObject {
	private String schemaName;
	private String objectName;
	private String typeName;
	
	/**
	 * Leaves all three fields null.
	 */
	public DbObject() {}
	
	public DbObject(String schemaName, String objectName, String typeName) {
		this.schemaName = schemaName;
		this.objectName = objectName;
		this.typeName = typeName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	public String getTypeName() {
		return typeName;
	}
}
