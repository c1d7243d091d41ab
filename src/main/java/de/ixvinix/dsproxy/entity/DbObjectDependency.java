/*
 * Records a dependency between two database objects as a source and a dependent DbObject, each
 * built from three strings.
 */
package de.ixvinix.dsproxy.entity;

public class DbObjectDependency {
	private DbObject source;
	private DbObject dependent;
	
	/**
	 * Leaves both ends null.
	 */
	public DbObjectDependency() {}

	/**
	 * The s-prefixed arguments build the source, the d-prefixed ones the dependent.
	 */
	public DbObjectDependency(String sSchema, String sObjectName, String sTypeName, String dSchema, String dObjectName, String dTypeName) {
		this.source = new DbObject(sSchema, sObjectName, sTypeName);
		this.dependent = new DbObject(dSchema, dObjectName, dTypeName);
	}
	
	public DbObject getSource() {
		return source;
	}
	
	public DbObject getDependent() {
		return dependent;
	}
}
