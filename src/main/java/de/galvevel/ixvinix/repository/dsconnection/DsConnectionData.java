package de.galvevel.ixvinix.repository.dsconnection;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The connection section of a repository export, kept as given.
 */
public class DsConnectionData extends JsonDocument {
}
