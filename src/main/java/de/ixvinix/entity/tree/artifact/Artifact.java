package de.ixvinix.entity.tree.artifact;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.ixvinix.entity.tree.TreeElement;

/**
 * A leaf of the tree.
 */
@JsonTypeName("artifact")
public class Artifact extends TreeElement {
}
