package de.galvevel.ixvinix.repository.dsauthorisationdata;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The authorisation section of a repository export, kept as given.
 */
public class DsAuthorisationData extends JsonDocument {
}
