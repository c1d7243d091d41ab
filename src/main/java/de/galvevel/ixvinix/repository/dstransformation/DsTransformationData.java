package de.galvevel.ixvinix.repository.dstransformation;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The transformation section of a repository export, kept as given.
 */
public class DsTransformationData extends JsonDocument {
}
