package de.ixvinix.entity.tree;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An element of a tree of folders and artifacts. The JSON names the subtype in its "type"
 * property; the subtypes are registered with {@link CustomJsonMapper#mapper}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class TreeElement {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
