package de.galvevel.ixvinix.repository.dsartifact;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The artifact section of a repository export, kept as given.
 */
public class DsArtifactData extends JsonDocument {
}
