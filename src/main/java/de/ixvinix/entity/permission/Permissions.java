package de.ixvinix.entity.permission;

import de.galvevel.ixvinix.json.JsonDocument;

/**
 * The system permissions carried by the control protocol, kept as given.
 */
public class Permissions extends JsonDocument {
}
