/*
 * Holds a tree folder's child elements; Jackson maps it under the type name "folder", and its list
 * starts empty rather than null.
 */
package de.ixvinix.entity.tree;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree element holding other elements.
 */
@JsonTypeName("folder")
public class Folder extends TreeElement {

	private List<TreeElement> children = new ArrayList<>();

	public List<TreeElement> getChildren() {
		return children;
	}

	public void setChildren(List<TreeElement> children) {
		this.children = children;
	}
}
