package de.galvevel.ixvinix.repository.dsmasterdatageneral;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The general master data section of a repository export, kept as given.
 */
public class DsMasterDataGeneralData extends JsonDocument {
}
