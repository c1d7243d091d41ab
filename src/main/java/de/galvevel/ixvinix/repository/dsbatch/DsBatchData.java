package de.galvevel.ixvinix.repository.dsbatch;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The batch section of a repository export, kept as given.
 */
public class DsBatchData extends JsonDocument {
}
