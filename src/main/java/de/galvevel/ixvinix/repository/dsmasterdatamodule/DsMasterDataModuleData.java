package de.galvevel.ixvinix.repository.dsmasterdatamodule;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The module master data section of a repository export, kept as given.
 */
public class DsMasterDataModuleData extends JsonDocument {
}
